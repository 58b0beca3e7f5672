/*
 * Adds a Kotlin extension on AlertDialog that passes the receiver and the three colors straight to
 * AlertDialogUtils.setAlertDialogColor.
 */
package me.vd.lib.file.manager.widget.alertDialog

import androidx.annotation.ColorInt
import androidx.appcompat.app.AlertDialog

// 拓展
fun AlertDialog.setColors(@ColorInt contentColor: Int,
                          @ColorInt positiveButtonColor: Int,
                          @ColorInt negativeButtonColor: Int){
    AlertDialogUtils.setAlertDialogColor(this, contentColor, positiveButtonColor, negativeButtonColor)
}
