// Stand-in for ExoPlayer's MediaSource (exoplayer-core r2.5, not served): a source that the framework player can open.
package com.google.android.exoplayer2.source;

import java.io.IOException;

public interface MediaSource {
    /**
     * Stand-in member, called off the main thread: the path or URL for the framework player.
     */
    String resolve() throws IOException;
}
