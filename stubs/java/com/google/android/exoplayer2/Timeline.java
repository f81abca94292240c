// Stand-in for ExoPlayer's Timeline (exoplayer-core r2.5, not served): only a listener parameter type here.
package com.google.android.exoplayer2;

public class Timeline {
}
