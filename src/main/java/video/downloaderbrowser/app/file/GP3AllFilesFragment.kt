/*
 * Shows the all-files tab and a subscription bar that is hidden for premium users. The bar is set
 * up once after the view is built. It is set up again whenever the parent GP3FileListFragment
 * passes on a PremiumStateChangeEvent through onPremiumStateChanged. loadData asks the FileManager
 * singleton whether tag 3 is already loaded: if so it refreshes the adapter, otherwise it shows
 * the progress view and calls startLoadDownload.
 */
package video.downloaderbrowser.app.file

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout

import androidx.appcompat.app.AppCompatActivity

import me.vd.lib.file.manager.manager.FileManager
import me.vd.lib.file.manager.ui.fragment.BaseFileFragment
import me.vd.lib.file.manager.ui.fragment.FileListFragment
import me.vd.lib.log.glog.GLog
import me.vd.lib.vdutils.utils.UiUtils

import video.downloaderbrowser.app.R
import video.downloaderbrowser.app.eventtrack.VDDTUtil
import video.downloaderbrowser.app.gpbilling.GooglePlayBillingSdkUtil
import video.downloaderbrowser.app.gpbilling.SubscribeIntroActivity
import video.downloaderbrowser.app.listener.PremiumStateChangeListener
import video.downloaderbrowser.app.widget.PrimiumBarView

class GP3AllFilesFragment(inSelect : Boolean = false, type : Int = FileListFragment.COMMON_FILELIST)
    : BaseFileFragment(inSelect, type), PremiumStateChangeListener {

    /**
     * Key for FileManager.getLoadState in loadData; the audio tab uses 2 and the parent looks for
     * the video tab by 0, so each tab keeps its own number.
     */
    override val fragmentTag get() = 3

    private var isPremium = false;

    override fun onViewCreated(view: View, state: Bundle?) {
        super.onViewCreated(view, state)
        // Runs after super so the layout exists; before that, view is null and every step in
        // onPremiumStateChanged is skipped.
        onPremiumStateChanged()

    }

    /**
     * Every view step is guarded by view?, so a call while the fragment has no view only refreshes
     * isPremium and logs. The click listener is set again on each call, replacing the previous
     * one.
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
                    UiUtils.dp2px(this@GP3AllFilesFragment.context, 16f),
                    UiUtils.dp2px(this@GP3AllFilesFragment.context, 0f),
                    UiUtils.dp2px(this@GP3AllFilesFragment.context, 16f),
                    UiUtils.dp2px(this@GP3AllFilesFragment.context, 2f))
            }
        }
        view?.findViewById<PrimiumBarView>(R.id.premiumVar)?.run {
            setClickBarListener(object : PrimiumBarView.ClickBarListener {
                override fun onBarClick() {
                    // Needs an attached activity when the bar is tapped, since activity!! throws
                    // otherwise.
                    SubscribeIntroActivity.start(activity!!)
                    VDDTUtil.onDT("subscription_4", null)
                }
            })
        }
    }

    override fun loadData() {
        if (!FileManager.getInstance().getLoadState(fragmentTag)) {
            // Assumes the base class has already bound progressView; !! throws if it is null.
            progressView!!.visibility = View.VISIBLE
            FileManager.getInstance().startLoadDownload(activity as AppCompatActivity)
        } else {
            updateAdapter()
        }
    }

    override fun onLoadFail(msg: String) {
        GLog.w(msg)
        // Clears the progress indicator shown in loadData so a failed load does not leave it
        // spinning.
        hideLoading()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


}
