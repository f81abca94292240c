// Stand-in for ExoPlayer's MetadataRenderer (exoplayer-core r2.5, not served): only its Output type, which the framework player never feeds.
package com.google.android.exoplayer2.metadata;

public final class MetadataRenderer {

    public interface Output {
    }
}
