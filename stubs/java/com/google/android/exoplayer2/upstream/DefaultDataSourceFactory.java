// Stand-in for ExoPlayer's DefaultDataSourceFactory (exoplayer-core r2.5, not served): files are read as they are, anything else through the base factory.
package com.google.android.exoplayer2.upstream;

import android.content.Context;
import android.net.Uri;

import com.google.android.exoplayer2.util.Util;

import java.io.IOException;

public final class DefaultDataSourceFactory implements DataSource.Factory {
    private final DataSource.Factory baseDataSourceFactory;

    public DefaultDataSourceFactory(Context context, BandwidthMeter listener, DataSource.Factory baseDataSourceFactory) {
        this.baseDataSourceFactory = baseDataSourceFactory;
    }

    @Override
    public String resolve(Uri uri) throws IOException {
        return Util.isLocalFileUri(uri) ? uri.getPath() : baseDataSourceFactory.resolve(uri);
    }
}
