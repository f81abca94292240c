// Stand-in for ExoPlayer's DefaultHttpDataSourceFactory (exoplayer-core r2.5, not served): the framework player fetches http sources itself, with its own agent and timeouts.
package com.google.android.exoplayer2.upstream;

import android.net.Uri;

public final class DefaultHttpDataSourceFactory implements DataSource.Factory {

    public DefaultHttpDataSourceFactory(String userAgent, BandwidthMeter listener, int connectTimeoutMillis,
                                        int readTimeoutMillis, boolean allowCrossProtocolRedirects) {
    }

    @Override
    public String resolve(Uri uri) {
        return uri.toString();
    }
}
