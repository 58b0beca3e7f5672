/*
 * Shows a PIN entry screen that gates access to the private folder. A typed PIN is checked off the
 * main thread through PrivateFolderManager, and the result is applied back on the main thread. A
 * match opens NewPrivateFolderActivity and closes this screen; otherwise one of two error lines is
 * shown. Removing a typed digit hides both error lines, and the forgotten-password link opens
 * RecoverPrivateFolderActivity.
 */
package me.vd.lib.file.manager.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import me.vd.lib.file.manager.R
import me.vd.lib.file.manager.manager.PrivateFolderManager
import me.vd.lib.file.manager.ui.BaseActivity
import me.vd.lib.file.manager.widget.typeyourpin.TypeYourPinInterface
import me.vd.lib.file.manager.widget.typeyourpin.TypeYourPinLayout
import me.vd.lib.vdutils.utils.UiUtils

class InputPinCodeActivity : BaseActivity() {
    companion object {
        @JvmStatic
        fun start(context: Context) {
            val intent = Intent(context, InputPinCodeActivity::class.java)
            // CLEAR_TOP with SINGLE_TOP reuses an existing instance of this screen and drops
            // activities above it, rather than stacking a second PIN screen.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.lib_file_manager_activity_private_folder_input_password)
        findViewById<TextView>(R.id.tv_title).text = getString(R.string.private_folder)
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { onBackPressed() }
        findViewById<TextView>(R.id.btn_title_menu).visibility = View.GONE
        findViewById<TypeYourPinLayout>(R.id.inputEditView).apply {
            this.setTypeYourPinInterface(object : TypeYourPinInterface {
                override fun onPinTyped(pin: String) {
                    checkPassword(pin)
                }

                override fun onPinUnTyped() {
                    clearError()
                }

            })
        }
        findViewById<LinearLayout>(R.id.ll_root).setOnClickListener {
            UiUtils.hideSoftKeyboard(findViewById<TypeYourPinLayout>(R.id.inputEditView))
        }
        findViewById<TextView>(R.id.tv_forget_password).setOnClickListener {
            RecoverPrivateFolderActivity.start(this)
        }
    }

    override fun onResume() {
        super.onResume()
        // The focus request is queued on the view for 500 ms, while the input is cleared at once,
        // so each return to this screen starts with an empty PIN.
        findViewById<TypeYourPinLayout>(R.id.inputEditView).postDelayed({
            findViewById<TypeYourPinLayout>(R.id.inputEditView).requestPinEditTextFocus()
        }, 500)
        findViewById<TypeYourPinLayout>(R.id.inputEditView).clearInput()
    }

    override fun onBackPressed() {
        // Going back from this screen ends the private folder session before the activity is
        // popped.
        NewPrivateFolderActivity.finishSession(this)
        super.onBackPressed()
    }

    /**
     * Each typed PIN starts its own coroutine. A PIN that fails the format check leaves both flags
     * false, so it shows the ordinary wrong-password error. The lockout check runs before the
     * password comparison, so during a lockout even a correct PIN is refused.
     */
    private fun checkPassword(password: String) = launch {
        var success = false
        var isErrorTooManyTime = false
        withContext(Dispatchers.IO) {
            if (PrivateFolderManager.checkPasswordFormat(password)) {
                if (PrivateFolderManager.instant.checkPrivateFolderPasswordInErrorTime()) {
                    isErrorTooManyTime = true
                } else if (PrivateFolderManager.instant.checkPrivateFolderPasswordLocal(password)) {
                    success = true
                }
            }
        }

        // The views are updated on Main because they may only be touched from the main thread.
        withContext(Dispatchers.Main) {
            if (success) {
                gotoPrivateFolderPage()
            } else {
                updateErrorInfo(isErrorTooManyTime)
            }
        }
    }

    private fun clearError() {
        findViewById<TextView>(R.id.tv_password_error).visibility = View.GONE
        findViewById<TextView>(R.id.tv_password_error_too_much_time).visibility = View.GONE
    }

    private fun gotoPrivateFolderPage() {
        NewPrivateFolderActivity.start(this)
        // Finishing removes the PIN screen, so going back from the folder page does not return
        // here.
        finish()
    }

    /**
     * After each failed check, exactly one of the two error lines is visible.
     */
    private fun updateErrorInfo(isErrorTooMuchTime: Boolean) {
        if (isErrorTooMuchTime) {
            findViewById<TextView>(R.id.tv_password_error).visibility = View.GONE
            findViewById<TextView>(R.id.tv_password_error_too_much_time).visibility = View.VISIBLE
        } else {
            findViewById<TextView>(R.id.tv_password_error).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_password_error_too_much_time).visibility = View.GONE
        }
    }
}
