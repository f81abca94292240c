// Stand-in for ExoPlayer's Cache (exoplayer-core r2.5, not served): whole files kept under a key.
package com.google.android.exoplayer2.upstream.cache;

import java.io.File;

public interface Cache {
    /**
     * Stand-in member: the file that holds the whole content of key; it exists once committed.
     */
    File getFile(String key);

    /**
     * Stand-in member: makes the downloaded file of key the cached one, then lets the evictor trim.
     */
    void commitFile(String key, File downloaded);
}
