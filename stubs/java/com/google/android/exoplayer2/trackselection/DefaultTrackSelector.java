// Stand-in for ExoPlayer's DefaultTrackSelector (exoplayer-core r2.5, not served): the framework player selects the tracks itself.
package com.google.android.exoplayer2.trackselection;

public class DefaultTrackSelector {

    public DefaultTrackSelector(AdaptiveTrackSelection.Factory adaptiveTrackSelectionFactory) {
    }
}
