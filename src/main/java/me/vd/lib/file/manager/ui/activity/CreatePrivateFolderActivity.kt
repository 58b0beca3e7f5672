/*
 * Collects a password and an email, each typed twice, checks them, and creates a private folder
 * through PrivateFolderManager. A shared text watcher enables the create button once all four
 * fields hold non-blank text. A shared focus listener highlights the focused field's title and
 * validates a field when it loses focus. Pressing create checks the input again on the IO
 * dispatcher, calls createPrivateFolder, and then on the main thread either finishes with a result
 * or opens NewPrivateFolderActivity.
 */
package me.vd.lib.file.manager.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.isVisible

import com.vd.lib_pub_sdk.dt.DTHelper

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import me.vd.lib.file.manager.R
import me.vd.lib.file.manager.manager.PrivateFolderManager
import me.vd.lib.file.manager.ui.BaseActivity
import me.vd.lib.file.manager.ui.fragment.FileListFragment
import me.vd.lib.log.glog.GLog
import me.vd.lib.vdutils.utils.UiUtils

class CreatePrivateFolderActivity : BaseActivity() {

    /**
     * Maps each EditText id to its title view. It is filled in onCreate and read by the focus
     * listener so that only the focused field's title is enabled.
     */
    private val titleViews = mutableMapOf<Int, View>()
    private val focusChangeListener =
        View.OnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                // On gaining focus, every title is disabled and then only the one keyed by the
                // focused view's id is re-enabled. The early return means validation runs only
                // when a field loses focus.
                titleViews.values.forEach {
                    it.isEnabled = false
                }
                titleViews[v?.id]?.isEnabled = true
                return@OnFocusChangeListener
            }
            // Matches the view that lost focus against each field, so leaving one field validates
            // only that field.
            if (v == findViewById<EditText>(R.id.et_password)) {
                validatePassword()
            } else if (v == findViewById<EditText>(R.id.et_password_again)) {
                validatePasswordAgain()
            } else if (v == findViewById<EditText>(R.id.et_email)) {
                validateEmail()
            } else if (v == findViewById<EditText>(R.id.et_email_again)) {
                validateEmailAgain()
            }
        }


    private val textWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        }

        // Runs after an edit in any of the four fields. It checks only that every field holds
        // non-whitespace text, not format or matching. For example, a single space in the confirm
        // email field keeps the button disabled.
        override fun afterTextChanged(s: Editable?) {
            val email = findViewById<EditText>(R.id.et_email).text.toString().isNotBlank()
            val confirmEmail =
                findViewById<EditText>(R.id.et_email_again).text.toString().isNotBlank()
            val password = findViewById<EditText>(R.id.et_password).text.toString().isNotBlank()
            val confirmPassword =
                findViewById<EditText>(R.id.et_password_again).text.toString().isNotBlank()
            findViewById<TextView>(R.id.btn_create).isEnabled =
                email && confirmEmail && password && confirmPassword
        }

    }

    private fun validatePassword() {
        val etPassword = findViewById<EditText>(R.id.et_password)
        val tvPasswordAgainError = findViewById<TextView>(R.id.tv_password_error)
        // Despite the variable name, this toggles the error under the first password field. It is
        // shown whenever checkPasswordFormat rejects the text.
        tvPasswordAgainError.isVisible =
            !PrivateFolderManager.checkPasswordFormat(etPassword.text.toString())
    }

    private fun validatePasswordAgain() {
        val tvError = findViewById<TextView>(R.id.tv_password_again_error)
        // Shows the mismatch error whenever the two passwords differ at all, including by case or
        // spaces.
        tvError.isVisible = !isPasswordSame()
    }

    private fun validateEmail() {
        val tvError = findViewById<TextView>(R.id.tv_email_error)
        val email = findViewById<EditText>(R.id.et_email)
        if (PrivateFolderManager.checkEmailFormat(email.text.toString())) {
            tvError.isVisible = false
        } else {
            // An empty field still makes the error view visible but with empty text, so nothing
            // readable appears. Non-empty malformed input shows the format message.
            tvError.text =
                if (email.text.isEmpty()) "" else getString(R.string.private_folder_error_email_format)
            tvError.isVisible = true
        }
    }

    private fun validateEmailAgain() {
        val tvError = findViewById<TextView>(R.id.tv_email_again_error)
        tvError.isVisible = !isEmailSame()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.lib_file_manager_activity_create_private_folder)
        findViewById<TextView>(R.id.tv_title).text =
            getString(R.string.private_folder_create_title)
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
        findViewById<TextView>(R.id.btn_title_menu).isVisible = false
        // Keys are EditText ids so they match the v?.id lookup in the focus listener.
        titleViews[R.id.et_password] = findViewById<TextView>(R.id.tv_password_title)
        titleViews[R.id.et_password_again] =
            findViewById<TextView>(R.id.tv_confirm_password_title)
        titleViews[R.id.et_email] = findViewById<TextView>(R.id.tv_email_title)
        titleViews[R.id.et_email_again] = findViewById<TextView>(R.id.tv_confirm_email_title)
        findViewById<EditText>(R.id.et_password).onFocusChangeListener = focusChangeListener
        findViewById<EditText>(R.id.et_password_again).onFocusChangeListener =
            focusChangeListener
        findViewById<EditText>(R.id.et_email).onFocusChangeListener = focusChangeListener
        findViewById<EditText>(R.id.et_email_again).onFocusChangeListener = focusChangeListener
        findViewById<EditText>(R.id.et_password).addTextChangedListener(textWatcher)
        findViewById<EditText>(R.id.et_password_again).addTextChangedListener(textWatcher)
        findViewById<EditText>(R.id.et_email).addTextChangedListener(textWatcher)
        findViewById<EditText>(R.id.et_email_again).addTextChangedListener(textWatcher)
        findViewById<TextView>(R.id.btn_create).setOnClickListener {
            // The event is reported on every tap, before any check runs.
            DTHelper.reportEvent("create_privacyfolder", null)
            showLoadingDialog()
            launch {
                //create
                var result = false
                withContext(Dispatchers.IO) {
                    // Repeats the four checks the validators use. Each early return leaves result
                    // false.
                    if (!PrivateFolderManager.checkPasswordFormat(findViewById<EditText>(R.id.et_password).text.toString())) return@withContext
                    if (!isPasswordSame()) return@withContext
                    if (!PrivateFolderManager.checkEmailFormat(findViewById<EditText>(R.id.et_email).text.toString())) return@withContext
                    if (!isEmailSame()) return@withContext
                    try {
                        result = PrivateFolderManager.instant.createPrivateFolder(
                            findViewById<EditText>(
                                R.id.et_password
                            ).text.toString(),
                            findViewById<EditText>(R.id.et_email).text.toString()
                        )
                    } catch (e: Exception) {
                        // A thrown exception is only logged, so result stays false and the failure
                        // branch runs.
                        GLog.e(e.message)
                    }
                }
                withContext(Dispatchers.Main) {
                    dismissLoadingDialog()
                    // Result is true only if all four checks passed and createPrivateFolder
                    // returned true. Otherwise all four validators run again so each failing field
                    // shows its error.
                    if (result) {
                        // The extra is set only by startForeResult. In that case the caller
                        // receives RESULT_OK; otherwise NewPrivateFolderActivity is opened. Both
                        // paths finish this screen.
                        if (intent.getBooleanExtra(FileListFragment.CREATE_PRIVATE_FOLDER_FOR_MOVE, false)) {
                            setResult(RESULT_OK)
                            finish()
                        } else {
                            NewPrivateFolderActivity.start(this@CreatePrivateFolderActivity)
                            finish()
                        }
                    } else {
                        //密码
                        validatePassword()
                        validatePasswordAgain()
                        //确认邮箱
                        validateEmail()
                        validateEmailAgain()
                    }
                }
            }
        }
        // Waits 300 ms before focusing the password field and showing the keyboard. The focus
        // change also enables the password title through the focus listener.
        findViewById<EditText>(R.id.et_password).postDelayed({
            findViewById<EditText>(R.id.et_password).requestFocus()
            UiUtils.showSoftKeyboard(findViewById<EditText>(R.id.et_password))
        }, 300)
    }

    /**
     * Uses exact string equality, so two empty fields count as equal. The create button stays
     * disabled in that case anyway, because the text watcher requires non-blank text.
     */
    private fun isEmailSame(): Boolean {
        val email = findViewById<EditText>(R.id.et_email).text.toString()
        val confirmEmail = findViewById<EditText>(R.id.et_email_again).text.toString()
        return email == confirmEmail
    }

    private fun isPasswordSame(): Boolean {
        val password = findViewById<EditText>(R.id.et_password).text.toString()
        val confirmPassword = findViewById<EditText>(R.id.et_password_again).text.toString()
        return password == confirmPassword
    }

    companion object {
        @JvmStatic
        fun start(context: Context) {
            // Starts without the move extra, so a successful create opens
            // NewPrivateFolderActivity.
            context.startActivity(Intent(context, CreatePrivateFolderActivity::class.java))
        }

        /**
         * Adds the move extra so that success sets RESULT_OK and finishes. The caller sees that
         * result for requestCode in its onActivityResult.
         */
        fun startForeResult(context: AppCompatActivity, requestCode: Int) {
            val intent = Intent(context, CreatePrivateFolderActivity::class.java)
            intent.putExtra(FileListFragment.CREATE_PRIVATE_FOLDER_FOR_MOVE, true)
            context.startActivityForResult(intent, requestCode)
        }
    }
}
