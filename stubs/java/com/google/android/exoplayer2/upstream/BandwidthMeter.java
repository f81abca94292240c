// Stand-in for ExoPlayer's BandwidthMeter (exoplayer-core r2.5, not served).
package com.google.android.exoplayer2.upstream;

public interface BandwidthMeter {

    interface EventListener {
        void onBandwidthSample(int elapsedMs, long bytes, long bitrate);
    }
}
