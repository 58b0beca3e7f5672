/*
 * Lets the user change the private-folder password through three fields: current, new and repeat.
 * Focus and text listeners keep the field titles, the inline error views and the confirm button in
 * step with the input. The confirm click checks format and match, calls
 * PrivateFolderManager.instant.resetPrivateFolderPwd on the IO dispatcher, then on the main
 * dispatcher shows a success dialog, field errors, an exception dialog or the wrong-password hint.
 * errorTime lives as long as the activity and decides when the retrieve-password link appears.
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
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import me.vd.lib.file.manager.R
import me.vd.lib.file.manager.manager.PrivateFolderManager
import me.vd.lib.file.manager.ui.BaseActivity
import me.vd.lib.log.glog.GLog
import me.vd.lib.vdutils.utils.UiUtils

/**
 * 修改私密文件夹密码
 */
class ModifyPrivateFolderActivity : BaseActivity() {

    /**
     * Counts resets that the manager rejected by returning false. Exceptions and format failures
     * do not count, and nothing here resets it, so it spans this activity instance.
     */
    var errorTime = 0

    /**
     * Maps each password EditText id to its title view so focus can highlight one title. It is
     * filled in onCreate before the listeners are attached.
     */
    private val titleViews = mutableMapOf<Int, View>()

    /**
     * On gaining focus, every title is disabled and then only the focused field's title is
     * enabled. On losing focus, only the validator for the field that lost focus runs, so its
     * error appears after leaving the field rather than while typing.
     */
    private val focusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
        if (hasFocus) {
            titleViews.forEach {
                it.value.isEnabled = false
            }
            titleViews[v?.id]?.isEnabled = true
        } else {
            if (v == findViewById<EditText>(R.id.et_current_password)) {
                validateCurrentPassword()
            } else if (v == findViewById<EditText>(R.id.et_password)) {
                validateNewPassword()
            } else if (v == findViewById<EditText>(R.id.et_password_again)) {
                validatePasswordAgain()
            }
        }
    }

    private val textWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

        // Any edit in any of the three fields re-reads all three, so confirm is enabled only while
        // none is blank. A whitespace-only entry counts as blank.
        override fun afterTextChanged(s: Editable?) {
            val currentPassword = findViewById<EditText>(R.id.et_current_password).text.toString()
            val password = findViewById<EditText>(R.id.et_password).text.toString()
            val passwordAgain = findViewById<EditText>(R.id.et_password_again).text.toString()
            findViewById<TextView>(R.id.btn_confirm).isEnabled =
                currentPassword.isNotBlank() && password.isNotBlank() && passwordAgain.isNotBlank()
        }

    }

    companion object {
        /**
         * Entry point for opening this screen; no extras are passed.
         */
        @JvmStatic
        fun start(context: Context) {
            context.startActivity(Intent(context, ModifyPrivateFolderActivity::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.lib_file_manager_activity_modify_private_folder_password)
        findViewById<TextView>(R.id.tv_title).text = getString(R.string.private_folder_modify_title)
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
        findViewById<TextView>(R.id.btn_title_menu).visibility = View.GONE

        // The keys are EditText ids, which match v.id in the focus listener.
        titleViews[R.id.et_current_password] = findViewById<TextView>(R.id.tv_current_password_title)
        titleViews[R.id.et_password] = findViewById<TextView>(R.id.tv_new_password_title)
        titleViews[R.id.et_password_again] = findViewById<TextView>(R.id.tv_password_again_title)

        findViewById<EditText>(R.id.et_current_password).onFocusChangeListener = focusChangeListener
        findViewById<EditText>(R.id.et_password).onFocusChangeListener = focusChangeListener
        findViewById<EditText>(R.id.et_password_again).onFocusChangeListener = focusChangeListener

        findViewById<EditText>(R.id.et_current_password).addTextChangedListener(textWatcher)
        findViewById<EditText>(R.id.et_password).addTextChangedListener(textWatcher)
        findViewById<EditText>(R.id.et_password_again).addTextChangedListener(textWatcher)

        findViewById<TextView>(R.id.tv_retrieve_password).setOnClickListener {
            RecoverPrivateFolderActivity.start(this)
        }
        // Results pass from the IO block to the Main block through the three local variables
        // below, and only one outcome branch runs on Main.
        findViewById<TextView>(R.id.btn_confirm).setOnClickListener {
            launch {
                var resetSunccess = false
                var checkFail = false
                var resetError: String? = null
                withContext(Dispatchers.IO) {
                    // Checks stop at the first failure, in the order current format, new format,
                    // match. The reset is called only when all three pass.
                    if (!PrivateFolderManager.checkPasswordFormat(findViewById<EditText>(R.id.et_current_password).text.toString())) {
                        checkFail = true
                        return@withContext
                    }
                    if (!PrivateFolderManager.checkPasswordFormat(findViewById<EditText>(R.id.et_password).text.toString())) {
                        checkFail = true
                        return@withContext
                    }
                    if (!passwordsMatch()) {
                        checkFail = true
                        return@withContext
                    }
                    try {
                        resetSunccess = PrivateFolderManager.instant.resetPrivateFolderPwd(
                            findViewById<EditText>(R.id.et_current_password).text.toString(),
                            findViewById<EditText>(R.id.et_password).text.toString()
                        )
                        if (!resetSunccess) {
                            // A false result means the current password was rejected. On Main this
                            // case is recognised by neither checkFail nor resetError being set.
                            errorTime++
                        }
                    } catch (e: Exception) {
                        GLog.e(e.message)
                        // Falls back to toString when the exception has no localized message, so
                        // the dialog always has text.
                        resetError = e.localizedMessage ?: e.toString()
                    }
                }
                withContext(Dispatchers.Main) {
                    if (resetSunccess) {
                        AlertDialog.Builder(this@ModifyPrivateFolderActivity)
                            .setMessage(getString(R.string.private_folder_modify_password_success))
                            .setPositiveButton(getString(R.string.private_folder_got_it)) { dialog, _ ->
                                dialog?.dismiss()
                                // The activity closes only after the user acknowledges the success
                                // dialog.
                                finish()
                            }
                            .create().show()
                    } else {
                        if (checkFail) {
                            // All three validators run whichever check failed, so every invalid
                            // field shows its error at once.
                            validateCurrentPassword()
                            validateNewPassword()
                            validatePasswordAgain()
                        } else if (resetError != null) {
                            AlertDialog.Builder(this@ModifyPrivateFolderActivity)
                                .setMessage(resetError)
                                .setPositiveButton(getString(R.string.private_folder_got_it)) { dialog, _ ->
                                    dialog?.dismiss()
                                }
                                .create().show()
                        } else {
                            // The current password was rejected, so its error row is shown even
                            // though its format passed.
                            findViewById<LinearLayout>(R.id.ll_current_password_error).visibility =
                                View.VISIBLE
                            // errorTime is compared after the increment, so the link appears from
                            // the fourth rejection on: at 3 it stays invisible, at 4 it shows.
                            // INVISIBLE keeps the link's layout space.
                            if (errorTime > 3) {
                                findViewById<TextView>(R.id.tv_retrieve_password).visibility =
                                    View.VISIBLE
                            } else {
                                findViewById<TextView>(R.id.tv_retrieve_password).visibility =
                                    View.INVISIBLE
                            }
                        }
                    }
                }

            }
        }

        // Focus and the soft keyboard are deferred by 300 ms after onCreate. Taking focus also
        // fires the focus listener, which highlights the current-password title.
        findViewById<EditText>(R.id.et_current_password).postDelayed({
            findViewById<EditText>(R.id.et_current_password).requestFocus()
            UiUtils.showSoftKeyboard(findViewById<EditText>(R.id.et_current_password))
        }, 300)
    }

    /**
     * Exact string comparison, so two empty new-password fields count as matching.
     */
    private fun passwordsMatch(): Boolean {
        return findViewById<EditText>(R.id.et_password).text.toString() == findViewById<EditText>(R.id.et_password_again).text.toString()
    }

    /**
     * Unlike the new-password check, an empty current password is not exempt, so the row shows
     * whenever checkPasswordFormat rejects the text.
     */
    fun validateCurrentPassword() {
        if (PrivateFolderManager.checkPasswordFormat(findViewById<EditText>(R.id.et_current_password).text.toString())) {
            findViewById<LinearLayout>(R.id.ll_current_password_error).visibility = View.INVISIBLE
        } else {
            findViewById<LinearLayout>(R.id.ll_current_password_error).visibility = View.VISIBLE
        }
    }

    /**
     * An empty new password hides the error. GONE removes the view from layout, unlike the
     * INVISIBLE used for the current-password row.
     */
    fun validateNewPassword() {
        if (findViewById<EditText>(R.id.et_password).text.toString()
                .isEmpty() || PrivateFolderManager.checkPasswordFormat(findViewById<EditText>(R.id.et_password).text.toString())
        ) {
            findViewById<TextView>(R.id.tv_password_error).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.tv_password_error).visibility = View.VISIBLE
        }
    }

    /**
     * Compares only the two new-password fields; the current password plays no part.
     */
    fun validatePasswordAgain() {
        if (passwordsMatch()) {
            findViewById<TextView>(R.id.tv_password_again_error).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.tv_password_again_error).visibility = View.VISIBLE
        }
    }
}
