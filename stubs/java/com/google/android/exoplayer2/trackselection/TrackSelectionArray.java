// Stand-in for ExoPlayer's TrackSelectionArray (exoplayer-core r2.5, not served): only a listener parameter type here.
package com.google.android.exoplayer2.trackselection;

public final class TrackSelectionArray {
}
