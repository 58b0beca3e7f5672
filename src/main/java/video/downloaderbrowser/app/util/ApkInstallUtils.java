/*
 * Starts the system package installer for an APK path and stores that path under "apk_file_path"
 * after the installer activity has been started. From Android 7.0 (N) on, the file is shared as a
 * FileProvider content URI with read permission granted; earlier releases get a plain file URI.
 */
package video.downloaderbrowser.app.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import java.io.File;

import me.vd.lib.vdutils.utils.SPUtils;

/**
 * 7.0上要处理兼容
 */
public class ApkInstallUtils {

    public static void installApk(String filePath, Activity activity) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        File apkFile = new File(filePath);
        boolean apkFileExists = apkFile.exists();
        Uri apkUri = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {//7.0起需通过 FileProvider 共享文件
            apkUri = FileProvider.getUriForFile(activity, "video.downloaderbrowser.app.fileProvider.vidnow", apkFile);//通过FileProvider创建一个content类型的Uri
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);//新起的栈运行
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);// 授予读的权限
        } else {
            apkUri = Uri.fromFile(apkFile);
        }
        intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
        // If no activity handles the intent, startActivity throws ActivityNotFoundException and
        // the path below is not saved.
        activity.startActivity(intent);

        SPUtils.put(activity, "apk_file_path", filePath);
    }
}
