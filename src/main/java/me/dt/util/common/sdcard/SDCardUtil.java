package me.dt.util.common.sdcard;

import android.content.Context;

import java.io.File;

public class SDCardUtil {

    /** The app's own directory on external storage (internal files dir when none), ending with "/". */
    public static String getAppDirPath(Context context) {
        File dir = context.getExternalFilesDir(null);
        if (dir == null) dir = context.getFilesDir();
        dir.mkdirs();
        return dir.getAbsolutePath() + "/";
    }
}
