package me.dt.util.ui.tips;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

/** Shows a short toast; called off the main thread, the toast is posted to it. */
public class ToastUtil {

    public static void show(Context context, String msg) {
        if (context == null || TextUtils.isEmpty(msg)) return;
        Runnable show = () -> Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
        if (Looper.myLooper() == Looper.getMainLooper()) show.run(); else new Handler(Looper.getMainLooper()).post(show);
    }
}
