/*
 * Bitmap helpers that write a bitmap to a file, blur it, fit it onto a white square or encode it
 * as JPEG bytes. doBlur shrinks the image first so that its per-pixel box blur visits fewer
 * pixels. drawableBitmapOnWhiteBg scales down but never up, and centres the result.
 * compressBmpToFile logs write failures instead of throwing them.
 */
package com.jalrorix.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Bitmap helpers: saving, blurring, thumbnails.
 */
public class ImageUtil {

    /** Saves the bitmap: PNG for a .png file, else JPEG at the quality. */
    public static void compressBmpToFile(Bitmap bitmap, int quality, File file) {
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            // The suffix test is case-sensitive, so photo.PNG is written as JPEG; PNG output
            // ignores the quality.
            bitmap.compress(file.getName().endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, quality, out);
        } catch (IOException e) {
            Logger.e(e, "save " + file);
        }
    }

    /**
     * A blurred copy, made at 1/scale of the size with a box blur of the radius, under the overlay
     * colour.
     */
    public static Bitmap doBlur(Bitmap source, int radius, float scale, int overlayColor) {
        // A 1080x720 source with scale 4 becomes 270x180; Math.max keeps each side at least 1
        // pixel.
        int w = Math.max(1, (int) (source.getWidth() / scale));
        int h = Math.max(1, (int) (source.getHeight() / scale));
        Bitmap small = Bitmap.createScaledBitmap(source, w, h, true);
        int[] pixels = new int[w * h];
        small.getPixels(pixels, 0, w, 0, 0, w, h);
        int[] out = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int r = 0, g = 0, b = 0, n = 0;
                // Each output pixel averages a square window of side 2*radius+1 (25 samples for
                // radius 2); samples past an edge are clamped to the nearest edge pixel.
                for (int dy = -radius; dy <= radius; dy++) {
                    for (int dx = -radius; dx <= radius; dx++) {
                        int px = Math.min(w - 1, Math.max(0, x + dx));
                        int py = Math.min(h - 1, Math.max(0, y + dy));
                        int c = pixels[py * w + px];
                        r += Color.red(c);
                        g += Color.green(c);
                        b += Color.blue(c);
                        n++;
                    }
                }
                // Color.rgb makes every pixel opaque, so the source's alpha is dropped.
                out[y * w + x] = Color.rgb(r / n, g / n, b / n);
            }
        }
        // A bitmap built from an int array is immutable; the mutable copy is what lets the Canvas
        // draw the overlay on it.
        Bitmap blurred = Bitmap.createBitmap(out, w, h, Bitmap.Config.ARGB_8888).copy(Bitmap.Config.ARGB_8888, true);
        // drawColor blends with SRC_OVER, so a translucent overlay tints the blur and an opaque
        // one covers it.
        new Canvas(blurred).drawColor(overlayColor);
        return blurred;
    }

    /** The bitmap fitted into a white square of at most maxSize pixels, as a thumbnail. */
    public static Bitmap drawableBitmapOnWhiteBg(Bitmap bitmap, int maxSize) {
        // A 400x200 bitmap with maxSize 100 gives ratio 0.25: 100x50 on a 100x100 square, 25
        // pixels from the top. A 60x30 bitmap keeps ratio 1 and gets a 60x60 square.
        float ratio = Math.min(1f, (float) maxSize / Math.max(bitmap.getWidth(), bitmap.getHeight()));
        int w = Math.round(bitmap.getWidth() * ratio);
        int h = Math.round(bitmap.getHeight() * ratio);
        int size = Math.max(w, h);
        Bitmap out = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(bitmap, null, new Rect((size - w) / 2, (size - h) / 2, (size + w) / 2, (size + h) / 2), null);
        return out;
    }

    public static byte[] bmpToByteArray(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // JPEG at quality 85 has no alpha channel, so transparent areas do not survive.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
        return out.toByteArray();
    }
}
