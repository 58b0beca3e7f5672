/*
 * Lets the user ask PrivateFolderManager to recover the private-folder password by entering an
 * email address. Each edit hides the inline error and enables the recover button only while the
 * text is not blank. A tap shows a loading dialog, then runs the format check and the request on
 * the IO dispatcher. It then switches to the Main dispatcher to show a success dialog, a toast or
 * an inline error. The success flag is shared between that IO work and the button handler, so no
 * new request starts after one has succeeded.
 */
package me.vd.lib.file.manager.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View

import androidx.appcompat.app.AlertDialog

import kotlinx.android.synthetic.main.lib_file_manager_activity_recover_private_folder_password.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import me.vd.lib.file.manager.R
import me.vd.lib.file.manager.manager.PrivateFolderManager
import me.vd.lib.file.manager.ui.BaseActivity
import me.vd.lib.log.glog.GLog
import me.vd.lib.vdutils.utils.ToastUtil
import me.vd.lib.vdutils.utils.UiUtils

class RecoverPrivateFolderActivity : BaseActivity() {

    companion object {
        @JvmStatic
        fun start(activity: Context) {
            activity.startActivity(
                Intent(
                    activity,
                    RecoverPrivateFolderActivity::class.java
                )
            )
        }
    }

    /**
     * Becomes true only when findPrivateFolderPwd returns true; once set, button taps return
     * without sending another request.
     */
    var success = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.lib_file_manager_activity_recover_private_folder_password)
        tv_title.text = getString(R.string.private_folder_recover_title)
        iv_back.setOnClickListener {
            finish()
        }
        btn_title_menu.visibility = View.GONE
        et_email.addTextChangedListener(textWatcher)
        btn_recover.setOnClickListener {
            if (success) {
                return@setOnClickListener
            }
            recoverPrivateFolderPassword()
        }

        // Focus and the soft keyboard are requested 300 ms after onCreate, on the main thread
        // through the field's message queue.
        et_email.postDelayed({
            et_email.requestFocus()
            UiUtils.showSoftKeyboard(et_email)
        }, 300)
    }

    private fun recoverPrivateFolderPassword() {
        showLoadingDialog()
        launch {
            var result: Boolean = false
            var errorCode: Int = 0
            var error: Exception? = null

            withContext(Dispatchers.IO) {
                // A badly formed address returns before any request, leaving result false,
                // errorCode 0 and error null. The Main block then calls updateErrorInfo(0), which
                // checks the format again.
                if (!PrivateFolderManager.checkEmailFormat(et_email.text.toString())) {
                    return@withContext
                }
                try {
                    result = PrivateFolderManager.instant.findPrivateFolderPwd(et_email.text.toString())
                    success = result
                    // The error code is read from the shared manager instance after the call
                    // rather than returned by it.
                    errorCode = PrivateFolderManager.instant.errorCode
                    GLog.d("errorCode = $errorCode")
                    println("errorCode = $errorCode")
                } catch (e: Exception) {
                    // The exception is kept so the Main block can toast its message, or its
                    // toString when the message is null.
                    error = e
                    GLog.e(e.message)
                }
            }

            withContext(Dispatchers.Main) {
                dismissLoadingDialog()
                // Precedence is success first, then a caught exception, then the error code.
                if (result) {
                    showSuccessContent()
                } else {
                    val failure = error
                    if (failure != null) {
                        ToastUtil.showMsg(
                            this@RecoverPrivateFolderActivity,
                            failure.message ?: failure.toString()
                        )
                    } else {
                        updateErrorInfo(errorCode)
                    }
                }
            }
        }
    }

    private fun showSuccessContent() {
        AlertDialog.Builder(this)
            .setTitle(getString(R.string.private_folder_retrieve_password_success_title))
            .setMessage(
                getString(R.string.private_folder_retrieve_password_success_content)
            )
            .setPositiveButton(getString(R.string.ok)) { d, _ ->
                d?.dismiss()
                // The dialog cannot be cancelled, so OK is the only way to leave it, and OK also
                // closes this screen.
                finish()
            }
            .setCancelable(false)
            .create()
            .show()
    }

    private fun updateErrorInfo(errorCode: Int) {
        // Too-frequent requests show only a toast and leave the inline error line hidden.
        if (errorCode == PrivateFolderManager.ERROR_CODE_OPERATE_TOO_FREQUENT) {
            ToastUtil.showMsg(
                this,
                getString(R.string.private_folder_error_operate_too_frequent)
            )
            return
        }
        tv_email_error.visibility = View.VISIBLE
        // The format is checked against the field's current text, so a badly formed address gets
        // the format message. A well-formed one falls through to the message below.
        if (!PrivateFolderManager.checkEmailFormat(et_email.text.toString())) {
            tv_email_error.text =
                getString(R.string.private_folder_error_email_format)
            return
        }
        // A well-formed address that the server rejected gets
        // the "not set" message.
        tv_email_error.text =
            getString(R.string.private_folder_error_email_not_set)
    }

    private val textWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

        }

        override fun afterTextChanged(s: Editable?) {
            // Any edit clears a previous inline error until the next failed request.
            tv_email_error.visibility = View.GONE
            setRecoverBtnEnable()
        }
    }

    private fun setRecoverBtnEnable() {
        // Whitespace-only input counts as blank, so "   " keeps the button disabled.
        btn_recover.isEnabled = !et_email.text.toString().isBlank()
    }
}
