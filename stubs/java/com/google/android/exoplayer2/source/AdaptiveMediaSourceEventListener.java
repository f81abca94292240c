// Stand-in for ExoPlayer's AdaptiveMediaSourceEventListener (exoplayer-core r2.5, not served): the framework player loads HLS by itself and reports no loads.
package com.google.android.exoplayer2.source;

public interface AdaptiveMediaSourceEventListener {
}
