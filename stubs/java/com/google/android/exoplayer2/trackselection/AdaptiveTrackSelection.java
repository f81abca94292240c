// Stand-in for ExoPlayer's AdaptiveTrackSelection (exoplayer-core r2.5, not served): the framework player picks the HLS variant itself.
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.upstream.BandwidthMeter;

public final class AdaptiveTrackSelection {

    public static final class Factory {
        public Factory(BandwidthMeter bandwidthMeter) {
        }
    }
}
