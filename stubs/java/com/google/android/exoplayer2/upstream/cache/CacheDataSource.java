// Stand-in for ExoPlayer's CacheDataSource (exoplayer-core r2.5, not served): only its flag.
package com.google.android.exoplayer2.upstream.cache;

public final class CacheDataSource {
    public static final int FLAG_BLOCK_ON_CACHE = 1;
}
