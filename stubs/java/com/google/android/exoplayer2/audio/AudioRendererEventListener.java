// Stand-in for ExoPlayer's AudioRendererEventListener (exoplayer-core r2.5, not served): the framework player has no renderer events, so it has no members.
package com.google.android.exoplayer2.audio;

public interface AudioRendererEventListener {
}
