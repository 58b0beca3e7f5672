/*
 * Shows a thank-you dialog for feedback, with layout, placement and analytics chosen from the page
 * url. feedbackType is worked out once, when the dialog is constructed, from two
 * LocalWebViewHelper checks. It then drives the gravity, the animation, which ViewStub is
 * inflated, the guide texts and the event names. Pressing the feedback button encrypts a fixed
 * contact string, sends it with the url from an IO coroutine behind a LoadingDialog, and reports
 * the result to feedbackCallback on the main thread. Every click also closes the dialog straight
 * away, so feedbackCallback must be set before the click for the result to be delivered.
 */
package video.downloaderbrowser.app.widget.dialog

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewStub
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.airbnb.lottie.LottieAnimationView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import me.vd.lib.log.glog.GLog
import me.vd.lib.vdutils.utils.UiUtils
import video.downloaderbrowser.app.R
import video.downloaderbrowser.app.businessmodule.webview.LocalWebViewHelper
import video.downloaderbrowser.app.eventtrack.VDDTUtil
import video.downloaderbrowser.app.http.ApiManager
import video.downloaderbrowser.app.model.BaseResponse
import video.downloaderbrowser.app.model.vo.request.RequestFeedback
import video.downloaderbrowser.app.util.RSAUtil

/**
 * 感谢你的反馈 dialog
 */
class FeedbackDialog(
    private val url: String = "",
    private val mContext: Context? = null
) : BottomFragmentDailog(), View.OnClickListener {

    /**
     * Values of feedbackType, compared only inside this class through when branches.
     */
    companion object {
        //  没有视频
        const val FEEDBACK_TYPE_NO_VIDEO = 0

        //  搜索页视频反馈
        const val FEEDBACK_TYPE_SEARCH_VIDEO = 1

        //  视频列表反馈
        const val FEEDBACK_TYPE_VIDEO_LIST = 2
    }


    /**
     * 网络请求的回调
     */
    interface OnFeedBackCallback {
        /**
         * Called on the main thread once the server response has isSuccess set.
         */
        fun onFeedbackSuccess()

        /**
         * Gets the server msg if there is one, otherwise the exception message, or an empty string
         * when neither exists.
         */
        fun onFeedbackError(msg: String)
    }

    /**
     * 反馈弹窗的类型
     */
    private val feedbackType = when {
        // The video-page check runs first, so a url matching both checks gets the video-list
        // layout.
        LocalWebViewHelper.isVideoPage(url) -> FEEDBACK_TYPE_VIDEO_LIST
        LocalWebViewHelper.isSearchVideoPage(url) -> FEEDBACK_TYPE_SEARCH_VIDEO
        else -> FEEDBACK_TYPE_NO_VIDEO
    }

    /**
     * The plain no-video dialog sits at the bottom of the screen, and both guide variants are
     * centred.
     */
    override fun getGravity(): Int {
        return if (feedbackType == FEEDBACK_TYPE_NO_VIDEO) {
            Gravity.BOTTOM
        } else Gravity.CENTER
    }

    /**
     * Guide variants use the platform's standard dialog animation instead of the base class's one.
     */
    override fun getAnimationStyle(): Int {
        return if (feedbackType == FEEDBACK_TYPE_NO_VIDEO) {
            super.getAnimationStyle()
        } else {
            android.R.style.Animation_Dialog
        }
    }

    /**
     * If this is null when the request completes, the result is dropped through the safe calls
     * below.
     */
    var feedbackCallback: OnFeedBackCallback? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A dialog recreated by the system has lost its page url and callback, so it closes unseen.
        if (mContext == null) {
            showsDialog = false
            dismiss()
        }
    }

    @SuppressLint("InflateParams")
    override fun createContentView(): View {
        // Only one of the two ViewStubs is inflated, and the button lookups come after that
        // inflate so views brought in by the stub are in the tree.
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_feedback, null)
        if (feedbackType == FEEDBACK_TYPE_NO_VIDEO) {
            view.findViewById<ViewStub>(R.id.vs_normal_feedback).inflate()
            // btnClose is wired only in the no-video variant and btnGotIt only in the guide
            // variants, and onClick handles both ids.
            view.findViewById<View>(R.id.btnFeedback).setOnClickListener(this@FeedbackDialog)
            view.findViewById<View>(R.id.btnClose).setOnClickListener(this@FeedbackDialog)
        } else {
            view.findViewById<ViewStub>(R.id.vs_special_feedback).inflate()
            view.findViewById<View>(R.id.btnFeedback).setOnClickListener(this@FeedbackDialog)
            view.findViewById<View>(R.id.btnGotIt).setOnClickListener(this@FeedbackDialog)

            // The video-list variant gets a taller intro area (200dp against 160dp for search),
            // plus its own image, animation and three guide strings.
            if (feedbackType == FEEDBACK_TYPE_VIDEO_LIST) {
                view.findViewById<ConstraintLayout>(R.id.contentIntro).apply {
                    // Changes the existing layout params in place, before the view is returned to
                    // the base dialog.
                    this.layoutParams.height = UiUtils.dp2px(mContext, 200f)
                }
                view.findViewById<ImageView>(R.id.iv_video_list).apply {
                    this.visibility = View.VISIBLE
                }
                view.findViewById<LottieAnimationView>(R.id.lottileView)
                    .setAnimation(R.raw.feedback_video_list_anim)

                view.findViewById<TextView>(R.id.tv_guide_1).apply {
                    this.text = getString(R.string.download_video_list_guide_1)
                }
                view.findViewById<TextView>(R.id.tv_guide_2).apply {
                    this.text = getString(R.string.download_video_list_guide_2)
                }
                view.findViewById<TextView>(R.id.tv_guide_3).apply {
                    this.text = getString(R.string.download_video_list_guide_3)
                }

            } else {
                // Search-video variant, which reuses the same view ids with search-specific image,
                // animation and texts.
                view.findViewById<ImageView>(R.id.iv_video_search).apply {
                    this.visibility = View.VISIBLE
                }
                view.findViewById<ConstraintLayout>(R.id.contentIntro).apply {
                    this.layoutParams.height = UiUtils.dp2px(mContext, 160f)
                }
                view.findViewById<LottieAnimationView>(R.id.lottileView)
                    .setAnimation(R.raw.feedback_video_search_anim)

                view.findViewById<TextView>(R.id.tv_guide_1).apply {
                    this.text = getString(R.string.download_video_search_guide_1)
                }
                view.findViewById<TextView>(R.id.tv_guide_2).apply {
                    this.text = getString(R.string.download_video_search_guide_2)
                }
                view.findViewById<TextView>(R.id.tv_guide_3).apply {
                    this.text = getString(R.string.download_video_search_guide_3)
                }

            }
        }

        return view
    }

    override fun onClick(v: View) {
        // The else branch is needed because feedbackType is an Int, though the three constants
        // already cover the assigned values.
        val feedbackEventName = when (feedbackType) {
            FEEDBACK_TYPE_VIDEO_LIST -> "guide_videolist_feedback"
            FEEDBACK_TYPE_NO_VIDEO -> "web_feedback"
            FEEDBACK_TYPE_SEARCH_VIDEO -> "guide_search_feedback"
            else -> {
                "web_feedback"
            }
        }

        // FEEDBACK_TYPE_NO_VIDEO falls into else, which gives the same name that btnClose logs.
        val gotItEventName = when (feedbackType) {
            FEEDBACK_TYPE_VIDEO_LIST -> "guide_videolist_gotit"
            FEEDBACK_TYPE_SEARCH_VIDEO -> "guide_search_gotit"
            else -> "guide_novideo_gotit"
        }

        when (v.id) {
            R.id.btnFeedback -> {
                // Logs the click together with the page url under the "website" key.
                VDDTUtil.instance.onDT(feedbackEventName, mutableMapOf("website" to url))
                //  上传反馈
                val feedback = RequestFeedback()
                // Encrypts a fixed contact string with the embedded RSA public key; the result
                // goes into the email field, while the page url becomes the content.
                val content = RSAUtil.encryptWithPublicKey(
                    "feedback@mail.example",
                    "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDFyBI1-oehfVL4VPmyjpt2zZIvmITAvTPkVXNsLfdhd80Q3LB6ajRR5iSkr0RdUuXpwYFn7OP8SKsY6VBeYxKz-cBGPF9g6x4JXOZNpcBW-Z3QLjG7vSgumm32ZrvBSFuTIfW0GR9kqdFaKpQCF_rv64OTs_uA8bKX7XeitLoa-QIDAQAB"
                )
                feedback.setContent(url)
                feedback.setEmail(content)
                // Needs the dialog to be attached because of the `!!`; the loading dialog is
                // dismissed only in the main-thread block below.
                val loadingDialog = LoadingDialog(context!!)
                loadingDialog.show()

                // This coroutine is not cancelled by the dismiss() at the end of onClick, so the
                // result still reaches feedbackCallback after the dialog has closed.
                GlobalScope.launch(Dispatchers.IO) {
                    var response: BaseResponse<Any>? = null
                    var error = ""
                    try {
                        response = ApiManager.getKotlinCoroutineApi()
                            .submitFeedback(feedback.requestBody)

                    } catch (e: Exception) {
                        // A null exception message becomes the text "null" here.
                        error = e.message.toString()
                        GLog.d("feed back error = " + e.message)
                    }
                    withContext(Dispatchers.Main) {
                        //隐藏加载对话框
                        loadingDialog.dismiss()
                        // For example, isSuccess false with msg "x" reports "x"; a thrown
                        // exception gives a null response, so its message is reported instead.
                        if (response != null && response.isSuccess) {
                            feedbackCallback?.onFeedbackSuccess()
                        } else {
                            feedbackCallback?.onFeedbackError(response?.msg ?: error)
                        }
                    }
                }
            }
            R.id.btnGotIt -> {
                VDDTUtil.instance.onDT(gotItEventName, null)
            }
            R.id.btnClose -> {
                // Logs the same event name that btnGotIt uses for the no-video type.
                VDDTUtil.instance.onDT("guide_novideo_gotit", null)
            }
        }
        // Runs for every click, so the feedback dialog closes before the request finishes.
        dismiss()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
