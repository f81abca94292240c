// Stand-in for FileProvider7 (com.zhy.base:fileprovider, not served): hands on to the support library's
// FileProvider, which the manifest declares as <package>.fileprovider.
package com.zhy.base.fileprovider;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import java.io.File;

public class FileProvider7 {

    public static Uri getUriForFile(Context context, File file) {
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }

    /** Lets the app that the intent reaches read (and write, when writeAble) the uri. */
    public static void grantPermissions(Context context, Intent intent, Uri uri, boolean writeAble) {
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | (writeAble ? Intent.FLAG_GRANT_WRITE_URI_PERMISSION : 0));
    }
}
