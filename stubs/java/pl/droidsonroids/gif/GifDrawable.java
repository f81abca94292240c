// Stand-in for android-gif-drawable's GifDrawable (its native library does not load here): the framework's ImageDecoder and AnimatedImageDrawable.
package pl.droidsonroids.gif;

import android.content.res.Resources;
import android.graphics.ImageDecoder;
import android.graphics.drawable.AnimatedImageDrawable;
import android.graphics.drawable.DrawableWrapper;

import java.io.IOException;

/**
 * An animated GIF from a resource, decoded by the framework; where the framework gives only its
 * first frame, that frame shows still.
 */
public class GifDrawable extends DrawableWrapper {

    public GifDrawable(Resources res, int id) throws IOException {
        super(ImageDecoder.decodeDrawable(ImageDecoder.createSource(res, id)));
    }

    /** How many times the animation plays; 0 plays it for ever. */
    public void setLoopCount(int loopCount) {
        if (getDrawable() instanceof AnimatedImageDrawable) {
            ((AnimatedImageDrawable) getDrawable()).setRepeatCount(loopCount == 0 ? AnimatedImageDrawable.REPEAT_INFINITE : loopCount - 1);
        }
    }

    public void start() {
        if (getDrawable() instanceof AnimatedImageDrawable) {
            ((AnimatedImageDrawable) getDrawable()).start();
        }
    }
}
