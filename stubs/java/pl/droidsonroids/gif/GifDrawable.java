// Stand-in for android-gif-drawable (its native library does not load here): a GIF resource played with
// the framework's decoder (ImageDecoder: an AnimatedImageDrawable where the host animates GIFs, else its
// first frame), a given number of times (0 = for ever).
package pl.droidsonroids.gif;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.ImageDecoder;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.AnimatedImageDrawable;
import android.graphics.drawable.Drawable;

import java.io.IOException;

public class GifDrawable extends Drawable implements Animatable, Drawable.Callback {
    private final Drawable gif;

    /**
     * Unlike the library's GifDrawable, which plays once built, nothing plays here until start()
     * is called.
     */
    public GifDrawable(Resources res, int id) throws IOException {
        gif = ImageDecoder.decodeDrawable(ImageDecoder.createSource(res, id));
        gif.setCallback(this);
    }

    public void setLoopCount(int loopCount) {
        // A still first frame ignores the loop count.
        if (gif instanceof AnimatedImageDrawable) {
            ((AnimatedImageDrawable) gif).setRepeatCount(loopCount == 0 ? AnimatedImageDrawable.REPEAT_INFINITE : loopCount - 1);
        }
    }

    @Override
    public void start() {
        if (gif instanceof Animatable) {
            ((Animatable) gif).start();
        }
    }

    @Override
    public void stop() {
        if (gif instanceof Animatable) {
            ((Animatable) gif).stop();
        }
    }

    @Override
    public boolean isRunning() {
        return gif instanceof Animatable && ((Animatable) gif).isRunning();
    }

    @Override
    public void draw(Canvas canvas) {
        gif.draw(canvas);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        gif.setBounds(bounds);
    }

    @Override
    public int getIntrinsicWidth() {
        return gif.getIntrinsicWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return gif.getIntrinsicHeight();
    }

    @Override
    public void setAlpha(int alpha) {
        gif.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        gif.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Fixed in this stub; the library reports OPAQUE for an opaque GIF at full alpha.
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void invalidateDrawable(Drawable who) {
        invalidateSelf();
    }

    @Override
    public void scheduleDrawable(Drawable who, Runnable what, long when) {
        scheduleSelf(what, when);
    }

    @Override
    public void unscheduleDrawable(Drawable who, Runnable what) {
        unscheduleSelf(what);
    }
}
