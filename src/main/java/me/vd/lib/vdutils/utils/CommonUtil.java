/*
 * Small process and runtime helpers: the current process name, a throwable's printed stack trace
 * as text, and whether a service class is among the running services.
 */
package me.vd.lib.vdutils.utils;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Process;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.List;

@SuppressWarnings("deprecation")
public class CommonUtil {

    public static String getCurProcessName(Context context) {
        // From Android P the name comes straight from Application. On earlier versions the process
        // list is searched for this pid, giving null when it is absent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) return Application.getProcessName();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        if (processes != null) {
            int pid = Process.myPid();
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                if (info.pid == pid) return info.processName;
            }
        }
        return null;
    }

    public static String getCrashReport(Throwable e) {
        StringWriter writer = new StringWriter();
        // The text includes any cause chain that printStackTrace prints.
        e.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }

    public static boolean isServiceExisted(Context context, String className) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // The class name must match exactly, fully qualified; the platform may limit this list to
        // the app's own services.
        List<ActivityManager.RunningServiceInfo> services = am == null ? null : am.getRunningServices(Integer.MAX_VALUE);
        if (services == null) return false;
        for (ActivityManager.RunningServiceInfo info : services) {
            if (info.service.getClassName().equals(className)) return true;
        }
        return false;
    }
}
