/*
 * Deletes installer files of this same app that would not upgrade it, and returns the entries it
 * acted on so the caller can drop them from its list.
 */
package me.vd.lib.file.manager.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import me.vd.lib.file.manager.model.file.MediaModel;

/** Finds installers of this app in a file list that are not newer than the installed app, and deletes them. */
public class ApkFileUtil {

    public static List<MediaModel> checkLowVersionVidNowApk(Context context, List<? extends MediaModel> list) {
        List<MediaModel> result = new ArrayList<>();
        if (context == null || list == null) return result;
        PackageManager pm = context.getPackageManager();
        long installed;
        try {
            installed = pm.getPackageInfo(context.getPackageName(), 0).getLongVersionCode();
        } catch (Exception e) {
            return result;
        }
        // Loops over a copy, so changes made to the caller's list while this runs do not affect
        // the loop.
        for (MediaModel model : new ArrayList<>(list)) {
            if (model == null || !"TYPE_MEDIA_APK".equals(model.getMediaType()) || model.getMediaLocalPath() == null) continue;
            PackageInfo info = pm.getPackageArchiveInfo(model.getMediaLocalPath(), 0);
            // An archive counts only if it has this app's package name and a version code not
            // above the installed one: with 120 installed, an archive of 120 is deleted and one of
            // 121 is kept.
            if (info != null && context.getPackageName().equals(info.packageName) && info.getLongVersionCode() <= installed) {
                new File(model.getMediaLocalPath()).delete();
                result.add(model);
            }
        }
        return result;
    }
}
