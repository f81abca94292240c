// Stand-in for ExoPlayer's LeastRecentlyUsedCacheEvictor (exoplayer-core r2.5, not served).
package com.google.android.exoplayer2.upstream.cache;

import java.io.File;
import java.util.Arrays;

public final class LeastRecentlyUsedCacheEvictor {
    private final long maxBytes;

    public LeastRecentlyUsedCacheEvictor(long maxBytes) {
        this.maxBytes = maxBytes;
    }

    /**
     * Stand-in member: deletes the least recently used files until the folder holds at most
     * maxBytes.
     */
    void evict(File cacheDir) {
        File[] files = cacheDir.listFiles();
        long total = 0;
        for (File file : files)
            total += file.length();
        Arrays.sort(files, (a, b) -> Long.compare(a.lastModified(), b.lastModified()));
        for (int i = 0; i < files.length && total > maxBytes; i++) {
            total -= files[i].length();
            files[i].delete();
        }
    }
}
