// Stand-in for the WeChat app's provider for the open SDK (content://com.tencent.mm.sdk.comm.provider): a
// launchWXMiniprogram query opens the mini program (its id, path and version) in the WeChat stand-in's screen;
// every other query finds nothing.
package com.tencent.mm.plugin.base.stub;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.tencent.mm.opensdk.constants.ConstantsAPI;

public class MMPluginProvider extends ContentProvider {

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        if (uri.getPath().equals("/launchWXMiniprogram")) {
            getContext().startActivity(new Intent().setClassName("com.tencent.mm", WXEntryActivity.class.getName())
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("_wxapi_command_type", ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM)
                    .putExtra("userName", args[1]).putExtra("path", args[2]).putExtra("type", args[3]));
        }
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
