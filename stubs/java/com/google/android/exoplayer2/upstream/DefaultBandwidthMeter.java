// Stand-in for ExoPlayer's DefaultBandwidthMeter (exoplayer-core r2.5, not served): the framework player makes the transfers and reports no samples, so the listener is never called.
package com.google.android.exoplayer2.upstream;

import android.os.Handler;

public final class DefaultBandwidthMeter implements BandwidthMeter {

    public DefaultBandwidthMeter(Handler eventHandler, EventListener eventListener) {
    }
}
