// Stand-in for android-gif-drawable (its native library does not load here): a GIF resource played with
// the framework's GIF decoder (Movie), a given number of times (0 = for ever).
package pl.droidsonroids.gif;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Movie;
import android.graphics.PixelFormat;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

import java.io.IOException;

public class GifDrawable extends Drawable implements Animatable {
    private final Movie movie;
    private int loopCount;
    private long startTime;
    private boolean running;

    public GifDrawable(Resources res, int id) throws IOException {
        movie = Movie.decodeStream(res.openRawResource(id));
        if (movie == null) {
            throw new IOException("not a GIF: " + id);
        }
    }

    public void setLoopCount(int loopCount) {
        this.loopCount = loopCount;
    }

    @Override
    public void start() {
        startTime = SystemClock.uptimeMillis();
        running = true;
        invalidateSelf();
    }

    @Override
    public void stop() {
        running = false;
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    @Override
    public void draw(Canvas canvas) {
        int duration = Math.max(1, movie.duration());
        long elapsed = running ? SystemClock.uptimeMillis() - startTime : 0;
        if (loopCount > 0 && elapsed >= (long) duration * loopCount) {
            running = false;
            elapsed = duration - 1;
        }
        movie.setTime((int) (elapsed % duration));
        canvas.save();
        canvas.scale((float) getBounds().width() / movie.width(), (float) getBounds().height() / movie.height(), getBounds().left, getBounds().top);
        movie.draw(canvas, getBounds().left, getBounds().top);
        canvas.restore();
        if (running) {
            invalidateSelf();
        }
    }

    @Override
    public int getIntrinsicWidth() {
        return movie.width();
    }

    @Override
    public int getIntrinsicHeight() {
        return movie.height();
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
