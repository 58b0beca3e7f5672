/*
 * Recolors the message text and the positive and negative buttons of an AppCompat AlertDialog by
 * reflection. Each setter reads the dialog's private mAlert object, then reads a view field on
 * that object's class, casts it to TextView and sets its text color. The combined setter runs the
 * three in turn, and they share no state, so each can also be called alone. A missing or
 * inaccessible field is logged through GLog.e instead of being thrown.
 */
package me.vd.lib.file.manager.widget.alertDialog

import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.appcompat.app.AlertDialog
import me.vd.lib.log.glog.GLog

class AlertDialogUtils {

    companion object {
        /**
         * 给AlertDialog 添加颜色
         *
         * @param contentColor
         * @param positiveButtonColor
         * @param negativeButtonColor
         */
        @JvmStatic
        fun setAlertDialogColor(
            alertDialog: AlertDialog,
            @ColorInt contentColor: Int,
            @ColorInt positiveButtonColor: Int,
            @ColorInt negativeButtonColor: Int
        ) {
            // The order does not change the result: each call touches a different view and fails
            // on its own, so a missing button field does not stop the other two from being
            // colored.
            setAlertDialogContentColor(alertDialog, contentColor)
            setAlertDialogPositiveColor(alertDialog, positiveButtonColor)
            setAlertDialogNegativeColor(alertDialog, negativeButtonColor)
        }

        /**
         * 设置AlertDialog 的内容字体颜色
         *
         * @param color
         */
        @JvmStatic
        fun setAlertDialogContentColor(alertDialog: AlertDialog, @ColorInt color: Int) {
            try {
                // getDeclaredField looks only at fields declared on AlertDialog itself, not
                // inherited ones, so mAlert must be declared directly on that class.
                val field = AlertDialog::class.java.getDeclaredField("mAlert")
                field.isAccessible = true
                // 获得mAlert变量的值
                val mAlert = field[alertDialog]
                // mAlert.javaClass is the runtime class of the held object, so the view field is
                // looked up on whatever concrete class mAlert holds.
                val mMessage = mAlert.javaClass.getDeclaredField("mMessageView")
                mMessage.isAccessible = true
                // 获取mMessageView的值
                val mMessageObj = mMessage[mAlert]
                (mMessageObj as TextView).setTextColor(color)
            } catch (e: IllegalAccessException) {
                // The error is only logged: the method returns normally and the text keeps its
                // current color.
                GLog.e(e.message)
            } catch (e: NoSuchFieldException) {
                GLog.e(e.message)
            }
        }

        /**
         * 更改AlertDialog 积极按钮字体颜色
         *
         * @param color
         */
        @JvmStatic
        fun setAlertDialogPositiveColor(alertDialog: AlertDialog, @ColorInt color: Int) {
            try {
                val field = AlertDialog::class.java.getDeclaredField("mAlert")
                field.isAccessible = true
                // 获得mAlert变量的值
                val mAlert = field[alertDialog]
                // This is the same two-step lookup as the content setter, but it ends at the
                // positive button field instead of the message view.
                val mButton = mAlert.javaClass.getDeclaredField("mButtonPositive")
                mButton.isAccessible = true
                // 获取mButtonPositive的值
                val mButtonObj = mButton[mAlert]
                (mButtonObj as TextView).setTextColor(color)
            } catch (e: IllegalAccessException) {
                GLog.e(e.message)
            } catch (e: NoSuchFieldException) {
                GLog.e(e.message)
            }
        }

        /**
         * 更改AlertDialog 消极按钮颜色
         *
         * @param color
         */
        @JvmStatic
        fun setAlertDialogNegativeColor(alertDialog: AlertDialog, @ColorInt color: Int) {
            try {
                val field = AlertDialog::class.java.getDeclaredField("mAlert")
                field.isAccessible = true
                // 获得mAlert变量的值
                val mAlert = field[alertDialog]
                val mButton = mAlert.javaClass.getDeclaredField("mButtonNegative")
                mButton.isAccessible = true
                // 获取mButtonNegative的值
                val mButtonObj = mButton[mAlert]
                (mButtonObj as TextView).setTextColor(color)
            } catch (e: IllegalAccessException) {
                GLog.e(e.message)
            } catch (e: NoSuchFieldException) {
                GLog.e(e.message)
            }
        }
    }
}
