// Stand-in for ExoPlayer's DefaultExtractorsFactory (exoplayer-core r2.5, not served): the framework player reads the containers itself.
package com.google.android.exoplayer2.extractor;

public final class DefaultExtractorsFactory {
}
