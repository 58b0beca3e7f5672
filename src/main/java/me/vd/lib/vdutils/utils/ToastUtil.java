package me.vd.lib.vdutils.utils;

import android.content.Context;

/** Shows a short toast through the base library's ToastUtil, which posts it to the main thread when called from another. */
public class ToastUtil {

    public static void showMsg(Context context, String msg) {
        me.dt.util.ui.tips.ToastUtil.show(context, msg);
    }
}
