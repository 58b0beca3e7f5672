/*
 * Lets the user send feedback made of an email address and a message body from a screen whose
 * title-bar icon triggers the send. Sending first checks the email format, a non-blank body and a
 * five-minute gap since the last successful send, showing a dialog and stopping at the first check
 * that fails. The email is then encrypted and both fields are posted on the IO dispatcher. The
 * result is handled on the main thread, where success stores a timestamp and shows a success
 * overlay, and failure shows a toast.
 */
package video.downloaderbrowser.app.setting.feedback

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import me.dt.libbase.io.sp.SpUtils
import me.vd.lib.log.glog.GLog
import me.vd.lib.vdutils.utils.StringUtils
import me.vd.lib.vdutils.utils.ToastUtil
import me.vd.lib.vdutils.utils.UiUtils

import video.downloaderbrowser.app.R
import video.downloaderbrowser.app.VDApplication
import video.downloaderbrowser.app.base.BaseActivity
import video.downloaderbrowser.app.http.ApiManager
import video.downloaderbrowser.app.model.BaseResponse
import video.downloaderbrowser.app.model.vo.request.RequestFeedback
import video.downloaderbrowser.app.util.RSAUtil

class FeedbackActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_feedback)
        findViewById<TextView>(R.id.tv_title).setText(R.string.title_feedback)
        findViewById<TextView>(R.id.btn_title_menu).visibility = View.GONE
        findViewById<ImageView>(R.id.iv_menu).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.iv_menu).setImageResource(R.mipmap.icon_feedback_send)
        // The title-bar menu icon is used as the send button.
        findViewById<ImageView>(R.id.iv_menu).setOnClickListener { sendFeedback() }
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }

        val etEmail = findViewById<EditText>(R.id.et_email)
        // The colour is re-evaluated only when the field loses focus, so it does not update while
        // the user is typing.
        etEmail.setOnFocusChangeListener { _, hasFocus ->
            if (!hasFocus) {
                etEmail.setTextColor(ContextCompat.getColor(this, if (isEmailValid()) R.color.color_333333 else R.color.color_FB4E20))
            }
        }
    }

    private fun isEmailValid(): Boolean {
        return StringUtils.isEmail(findViewById<EditText>(R.id.et_email).text.toString())
    }

    private fun sendFeedback() {
        if (!isEmailValid()) {
            showErrorDialog(getString(R.string.feedback_error_email_format_title), getString(R.string.feedback_error_email_content))
            return
        }
        // Trimming makes a body of only spaces or newlines count as empty.
        if (findViewById<EditText>(R.id.et_content).text.trim().isEmpty()) {
            showErrorDialog(getString(R.string.feedback_error_content_null_title), "")
            return
        }
        // A missing key yields 0, so a first-ever send always passes the time check.
        val lastFeedbackTime = SpUtils.get(this, "sp_file_name", "KEY_FEEDBACK_TIME", 0L) as Long
        // The wait is five minutes in milliseconds. For example, if the last send was at
        // 1,000,000, sending stays blocked up to and including 1,300,000.
        if ((lastFeedbackTime + 5 * 60 * 1000L) >= System.currentTimeMillis()) {
            showErrorDialog(getString(R.string.feedback_error_time_limit_title), getString(R.string.feedback_error_time_limit_content))
            return
        }

        launch(Dispatchers.IO) {
            var response: BaseResponse<Any>? = null
            var errMsg = ""
            try {
                // Only the email is encrypted with this key string; the content is sent as typed.
                val encodeEmail = RSAUtil.encryptWithPublicKey(
                    findViewById<EditText>(R.id.et_email).text.toString(),
                    "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDFyBI1-oehfVL4VPmyjpt2zZIvmITAvTPkVXNsLfdhd80Q3LB6ajRR5iSkr0RdUuXpwYFn7OP8SKsY6VBeYxKz-cBGPF9g6x4JXOZNpcBW-Z3QLjG7vSgumm32ZrvBSFuTIfW0GR9kqdFaKpQCF_rv64OTs_uA8bKX7XeitLoa-QIDAQAB"
                )
                val requestFeedback = RequestFeedback()
                requestFeedback.content = findViewById<EditText>(R.id.et_content).text.toString()
                requestFeedback.email = encodeEmail

                response = ApiManager.getKotlinCoroutineApi().submitFeedback(requestFeedback.requestBody)
            } catch (e: Exception) {
                errMsg = e.message.toString()
                GLog.d("feed back error = ${e.message}")
            }

            // Switching to the main thread is needed because toasts, preferences writes and view
            // changes follow.
            withContext(Dispatchers.Main) {
                if (response?.isSuccess == true) {
                    // save submit feedback timestamp
                    SpUtils.put(VDApplication.get(), "sp_file_name", "KEY_FEEDBACK_TIME", System.currentTimeMillis())
                    showFeedbackSuccess()
                } else {
                    // A server reply's message takes precedence; the exception text is used only
                    // when no response arrived.
                    val showErrMsg = if (response != null) response.msg else errMsg
                    ToastUtil.showMsg(VDApplication.get(), showErrMsg)
                }
            }
        }
    }

    private fun showErrorDialog(title: String, content: String) {
        AlertDialog.Builder(this).setTitle(title).setMessage(content)
            .setPositiveButton(getString(R.string.ok)) { dialog, _ -> dialog?.dismiss() }
            .create().show()
    }

    private fun showFeedbackSuccess() {
        UiUtils.hideSoftKeyboard(findViewById<EditText>(R.id.et_email))

        val incSuccess = findViewById<View>(R.id.inc_success)
        incSuccess.visibility = View.VISIBLE

        findViewById<ImageView>(R.id.iv_menu).visibility = View.GONE

        // The empty click listener consumes taps on the overlay so the views beneath it do not
        // react.
        findViewById<View>(R.id.inc_success).setOnClickListener { }
        findViewById<Button>(R.id.btn_ok).setOnClickListener { finish() }
    }

    companion object {
        /**
         * Opens this screen from any Context.
         */
        fun start(context: Context) {
            context.startActivity(Intent(context, FeedbackActivity::class.java))
        }
    }
}
