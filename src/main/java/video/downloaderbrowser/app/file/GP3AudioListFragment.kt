/*
 * Shows the audio tab with the same premium bar handling as the all-files tab. Its view is set up
 * in onViewCreated and refreshed by the parent through onPremiumStateChanged. Data comes from
 * FileManager under tag 2: an unloaded tag shows the progress view and calls startLoadAudio, while
 * a loaded one just refreshes the adapter.
 */
package video.downloaderbrowser.app.file

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout

import androidx.appcompat.app.AppCompatActivity

import me.vd.lib.file.manager.manager.FileManager
import me.vd.lib.file.manager.ui.fragment.BaseFileFragment
import me.vd.lib.log.glog.GLog
import me.vd.lib.vdutils.utils.UiUtils

import video.downloaderbrowser.app.R
import video.downloaderbrowser.app.eventtrack.VDDTUtil
import video.downloaderbrowser.app.gpbilling.GooglePlayBillingSdkUtil
import video.downloaderbrowser.app.gpbilling.SubscribeIntroActivity
import video.downloaderbrowser.app.listener.PremiumStateChangeListener
import video.downloaderbrowser.app.widget.PrimiumBarView

class GP3AudioListFragment(inSelect : Boolean = false) : BaseFileFragment(inSelect), PremiumStateChangeListener {

    /**
     * Tag 2 is this tab's key in FileManager's load state, distinct from the all-files tab's 3.
     */
    override val fragmentTag: Int get() {
        return 2
    }

    private var isPremium = false;

    override fun onViewCreated(view: View, state: Bundle?) {
        super.onViewCreated(view, state)
        // Applies the current premium state once the view exists; later changes come from the
        // parent's event handler.
        onPremiumStateChanged()

    }

    /**
     * isPremium is read fresh from GooglePlayBillingSdkUtil on each call. Without a view, only
     * that and the log run. A premium user gets primiumBarFl GONE, everyone else VISIBLE. The
     * bar's padding is 16dp left and right, 0dp top and 2dp bottom.
     */
    override fun onPremiumStateChanged() {
        isPremium = GooglePlayBillingSdkUtil.isPremium2()
        GLog.d("setPremiumView isPremium = $isPremium")
        view?.findViewById<FrameLayout>(R.id.primiumBarFl)?.run {
            visibility = if (isPremium) View.GONE else View.VISIBLE
        }

        view?.findViewById<FrameLayout>(R.id.primiumBarFl)?.run {
            findViewById<PrimiumBarView>(R.id.premiumVar)?.run {
                updateLayoutParams()
            }
        }
        view?.findViewById<FrameLayout>(R.id.primiumBarFl)?.run {
            findViewById<PrimiumBarView>(R.id.premiumVar)?.run {
                setPadding(
                    UiUtils.dp2px(this@GP3AudioListFragment.context, 16f),
                    UiUtils.dp2px(this@GP3AudioListFragment.context, 0f),
                    UiUtils.dp2px(this@GP3AudioListFragment.context, 16f),
                    UiUtils.dp2px(this@GP3AudioListFragment.context, 2f)
                )
            }
        }
        view?.findViewById<PrimiumBarView>(R.id.premiumVar)?.run {
            setClickBarListener(object : PrimiumBarView.ClickBarListener {
                override fun onBarClick() {
                    //统计订阅调用
                    SubscribeIntroActivity.start(activity!!)
                    VDDTUtil.onDT("subscription_4", null)
                }
            })
        }
    }

    override fun loadData() {
        if (!FileManager.getInstance().getLoadState(fragmentTag)) {
            // progressView!! throws if the base class has not bound it yet.
            progressView!!.visibility = View.VISIBLE
            // Loading needs the fragment to be attached to an AppCompatActivity; the cast fails
            // otherwise.
            FileManager.getInstance().startLoadAudio(activity as AppCompatActivity)
        } else {
            updateAdapter()
        }
    }

    override fun onLoadFail(msg: String) {
        GLog.w(msg)
        // Hides the progress shown by loadData after a failed load.
        hideLoading()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


}
