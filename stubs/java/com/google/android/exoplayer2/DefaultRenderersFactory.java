// Stand-in for ExoPlayer's DefaultRenderersFactory (exoplayer-core r2.5, not served): the framework player renders by itself, so it holds nothing.
package com.google.android.exoplayer2;

import android.content.Context;

public class DefaultRenderersFactory {

    /**
     * drmSessionManager and extensionRendererMode are not used: the framework player has no
     * extension renderers.
     */
    public DefaultRenderersFactory(Context context, Object drmSessionManager, int extensionRendererMode) {
    }
}
