// Stand-in for ExoPlayer's SimpleCache (exoplayer-core r2.5, not served): one file per key in the cache folder.
package com.google.android.exoplayer2.upstream.cache;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

public final class SimpleCache implements Cache {
    private final File cacheDir;
    private final LeastRecentlyUsedCacheEvictor evictor;

    public SimpleCache(File cacheDir, LeastRecentlyUsedCacheEvictor evictor) {
        this.cacheDir = cacheDir;
        this.evictor = evictor;
        cacheDir.mkdirs();
    }

    /**
     * Reading a cached file marks it as used now, for the evictor.
     */
    @Override
    public synchronized File getFile(String key) {
        File file = new File(cacheDir, UUID.nameUUIDFromBytes(key.getBytes(StandardCharsets.UTF_8)).toString());
        if (file.exists())
            file.setLastModified(System.currentTimeMillis());
        return file;
    }

    @Override
    public synchronized void commitFile(String key, File downloaded) {
        downloaded.renameTo(getFile(key));
        evictor.evict(cacheDir);
    }
}
