/*
 * Five-star rating dialog, together with the persisted rules that decide when it may appear.
 * shouldShowRateDialog reads the MMKV keys for rated state, show count and last show time, plus
 * the open count and DownloadManager's download count, and compares them with appraiseConfig.
 * recordShowTime and incrementShowCount write the last two of those keys. Inside the dialog, the
 * submit button is enabled only once a star is chosen. Submitting logs the rating, sends a high
 * score to the store and a low one to a toast, and sets KEY_HAS_RATE_US, so the check returns
 * false from then on.
 */
package video.downloaderbrowser.app.widget.dialog

import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import me.dt.libbase.mmkv.MMKVManager
import me.vd.lib.browser.download.DownloadManager
import me.vd.lib.vdutils.utils.ToastUtil
import video.downloaderbrowser.app.R
import video.downloaderbrowser.app.VDApplication
import video.downloaderbrowser.app.other.GooglePlay
import video.downloaderbrowser.app.widget.ScoreStarView
import video.downloaderbrowser.app.eventtrack.VDDTUtil
import java.util.LinkedHashMap

/**
 * 五星打分弹窗
 */

class RateDialog : BaseFragmentDialog() {

    /**
     * Kept disabled and grey until the score is above zero.
     */
    private var submitButton: TextView? = null

    internal var scoreStarView: ScoreStarView? = null

    companion object {
        /**
         * 是否显示打分弹窗（没打过分、弹出次数与间隔未超出配置，且启动次数和下载次数满足配置）
         */
        fun shouldShowRateDialog(): Boolean {
            // Once any rating has been submitted, the dialog is never offered again.
            val hasRated = MMKVManager.getInstance().getBoolean(null, "KEY_HAS_RATE_US", false)
            if (hasRated) return false
            val showCount = MMKVManager.getInstance().getInt(null, "KEY_RATE_US_DIALOG_SHOW_COUNT", 0)
            // The comparison is strict, so the dialog may still show when the count equals the
            // maximum; with a maximum of 3, counts 0 to 3 pass, which allows four shows.
            if (showCount > VDApplication.appConfig.appraiseConfig.getMaxShowRateTime()) return false
            val lastTimeDialogShown = MMKVManager.getInstance().getLong(null, "KEY_SHOW_RATE_DIALOG_TIME", 0L)
            val currentTime = System.currentTimeMillis()
            // The interval is in days and is converted to milliseconds; 2 days gives 172,800,000
            // ms. With the default last time of 0, this check passes on first use.
            if (currentTime < lastTimeDialogShown + VDApplication.appConfig.appraiseConfig.getShowTimeInterval() * 24 * 60 * 60 * 1000) return false

            val downloadCount = DownloadManager.instance.downloadCount
            val openTime = MMKVManager.getInstance().getInt(null, "KEY_OPEN_TIME", 0);
            // The open count must lie in the inclusive range, while downloads must strictly exceed
            // the setting; with range 3..10 and download setting 2, opening 3 times with 3
            // downloads returns true.
            return openTime in VDApplication.appConfig.appraiseConfig.getMinOpenTime() .. VDApplication.appConfig.appraiseConfig.getMaxOpenTime()
                    && downloadCount > VDApplication.appConfig.appraiseConfig.getDownload()
        }

        /**
         * 记录当前Rate Dialog弹出的时间戳
         */
        fun recordShowTime() {
            MMKVManager.getInstance().put(null, "KEY_SHOW_RATE_DIALOG_TIME", System.currentTimeMillis());
        }

        /**
         * 增加Rate Dialog弹出的次数
         */
        fun incrementShowCount() {
            // A read-then-write increment; a missing key starts from 0, so the first call stores
            // 1.
            val showCount = MMKVManager.getInstance().getInt(null, "KEY_RATE_US_DIALOG_SHOW_COUNT", 0)
            MMKVManager.getInstance().put(null, "KEY_RATE_US_DIALOG_SHOW_COUNT", showCount + 1);
        }
    }

    override fun createContentView(): View {
        val contentView = LayoutInflater.from(context).inflate(R.layout.dialog_rate, null, false)
        scoreStarView = contentView.findViewById(R.id.scoreStarView)
        submitButton = contentView.findViewById(R.id.tvSubmit)

        // Re-evaluates the button state each time the star selection changes.
        scoreStarView?.setOnScoreChangeListener(object : ScoreStarView.OnScoreChangeListener {
            override fun onScoreChanged() {
                updateSubmitButton()
            }
        })

        // Sets the initial button state for the score the view starts with.
        updateSubmitButton()
        submitButton?.setOnClickListener {
            val hashMap = LinkedHashMap<String, String>()
            // A missing star view is logged as 0.
            hashMap["star_rating"] = "${scoreStarView?.getScore() ?: 0}"
            VDDTUtil.instance.onDT("rate_us", hashMap)
            // Called before dismiss, because it still needs the fragment's context.
            submitRating()
            dismiss()
        }

        // The close button id comes from the file manager library's resources; the safe call
        // tolerates a layout without it.
        contentView.findViewById<View>(me.vd.lib.file.manager.R.id.ivClose)?.setOnClickListener {
            VDDTUtil.instance.onDT("rate_us_cancel", null)
            dismiss()
        }
        return contentView
    }

    private fun updateSubmitButton() {
        val score = scoreStarView?.getScore() ?: 0
        submitButton?.let {
            // A score of 0 or less disables the button, so submit cannot fire without a rating.
            if (score <= 0) {
                it.setTextColor(ContextCompat.getColor(context!!, R.color.color_bbbbbb))
                it.setBackgroundResource(R.drawable.bg_btn_retry_unclick)
                it.isEnabled = false
            } else {
                it.setTextColor(ContextCompat.getColor(context!!, R.color.color_white))
                it.setBackgroundResource(R.drawable.bg_btn_retry)
                it.isEnabled = true
            }
        }
    }


    private fun submitRating() {
        // Scores 4 and 5 open the store page; scores 1 to 3 show a thank-you toast.
        if ((scoreStarView?.getScore() ?: 0) >= 4) {
            // 跳转应用市场评价
            GooglePlay.openStorePage(context!!)
        } else {
            // 显示感谢提示
            ToastUtil.showMsg(context, getString(R.string.tip_thanks_for_your_feedback))
        }
        // Set for every submitted score, not only for high ones.
        MMKVManager.getInstance().put(null, "KEY_HAS_RATE_US", true)
    }

    override fun shouldCancelOnTouchOutside(): Boolean {
        // Touching outside does not cancel; the close icon or submit is the only way out.
        return false
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
