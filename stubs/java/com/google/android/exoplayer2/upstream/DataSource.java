// Stand-in for ExoPlayer's DataSource (exoplayer-core r2.5, not served): the framework player reads the media, so a factory only says where it reads from.
package com.google.android.exoplayer2.upstream;

import android.net.Uri;

import java.io.IOException;

public interface DataSource {

    interface Factory {
        /**
         * Stand-in member: the path or URL that the framework player reads for uri.
         */
        String resolve(Uri uri) throws IOException;
    }
}
