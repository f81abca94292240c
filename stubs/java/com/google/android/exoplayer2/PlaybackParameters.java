// Stand-in for ExoPlayer's PlaybackParameters (exoplayer-core r2.5, not served): only a listener parameter type here.
package com.google.android.exoplayer2;

public class PlaybackParameters {
}
