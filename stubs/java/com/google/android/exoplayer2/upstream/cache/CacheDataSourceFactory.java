// Stand-in for ExoPlayer's CacheDataSourceFactory (exoplayer-core r2.5, not served): stores the whole file in the cache and hands the cached file to the framework player.
package com.google.android.exoplayer2.upstream.cache;

import android.net.Uri;

import com.google.android.exoplayer2.upstream.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

public final class CacheDataSourceFactory implements DataSource.Factory {
    private final Cache cache;
    private final DataSource.Factory upstreamFactory;

    /**
     * flags and maxCacheFileSize are not used: playback always waits for the whole file, as
     * FLAG_BLOCK_ON_CACHE waits for cached data.
     */
    public CacheDataSourceFactory(Cache cache, DataSource.Factory upstreamFactory, int flags, long maxCacheFileSize) {
        this.cache = cache;
        this.upstreamFactory = upstreamFactory;
    }

    /**
     * Called off the main thread; the first play of uri downloads it, later ones read the cache.
     */
    @Override
    public String resolve(Uri uri) throws IOException {
        String key = uri.toString();
        File file = cache.getFile(key);
        if (!file.exists()) {
            File part = new File(file.getPath() + ".part");
            try (InputStream in = new URL(upstreamFactory.resolve(uri)).openStream();
                 OutputStream out = new FileOutputStream(part)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; )
                    out.write(buffer, 0, n);
            } catch (IOException e) {
                part.delete();
                throw e;
            }
            cache.commitFile(key, part);
        }
        return file.getPath();
    }
}
