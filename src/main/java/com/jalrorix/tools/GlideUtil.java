/*
 * Runs Glide loads of URLs or files into image views, or into a bitmap callback. The overloads
 * that take placeholder, error and cache settings get their RequestOptions from options, so the
 * disk cache code 0, 1 or 2 is mapped in one place; loadCircleImage builds its own circle-cropped
 * options. Each request follows the lifecycle of the context passed to Glide.with.
 */
package com.jalrorix.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import java.io.File;

/**
 * Loads images into views with Glide.
 */
public class GlideUtil {

    public static void loadImage(Context context, String url, ImageView imageView) {
        Glide.with(context).load(url).into(imageView);
    }

    /** Loads url cropped to a circle; placeholderRes shows meanwhile, errorRes (or the placeholder when 0) on failure. */
    public static void loadCircleImage(Context context, ImageView imageView, String url, int placeholderRes, int errorRes) {
        RequestOptions options = RequestOptions.circleCropTransform()
                .placeholder(placeholderRes)
                .error(errorRes != 0 ? errorRes : placeholderRes);
        Glide.with(context).load(url).apply(options).into(imageView);
    }

    /**
     * Receives the outcome of loadBitmap: the decoded bitmap, or the error drawable.
     */
    public interface Callback2 {
        void onLoadFailed(Drawable errorDrawable);

        void onResourceReady(Bitmap bitmap);
    }

    // diskCache: 0 as Glide decides, 1 all, 2 none
    private static RequestOptions options(int placeholderRes, int errorRes, boolean skipMemoryCache, int diskCache) {
        // The array is indexed by diskCache, so a value outside 0 to 2 throws
        // ArrayIndexOutOfBoundsException.
        DiskCacheStrategy[] strategies = {DiskCacheStrategy.AUTOMATIC, DiskCacheStrategy.ALL, DiskCacheStrategy.NONE};
        // errorRes is passed as given here, with no fallback to the placeholder.
        return new RequestOptions().placeholder(placeholderRes).error(errorRes)
                .skipMemoryCache(skipMemoryCache).diskCacheStrategy(strategies[diskCache]);
    }

    /** Loads url into the view; diskCache is 0 (as Glide decides), 1 (all) or 2 (none, for images that change each time). */
    public static void loadImage(Context context, String url, int placeholderRes, int errorRes, boolean skipMemoryCache,
                                 int diskCache, ImageView imageView) {
        Glide.with(context).load(url).apply(options(placeholderRes, errorRes, skipMemoryCache, diskCache)).into(imageView);
    }

    /** Loads url as a bitmap for the callback. */
    public static void loadBitmap(Context context, String url, int placeholderRes, int errorRes, boolean skipMemoryCache,
                                  int diskCache, final Callback2 callback) {
        Glide.with(context).asBitmap().load(url).apply(options(placeholderRes, errorRes, skipMemoryCache, diskCache))
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        callback.onResourceReady(resource);
                    }

                    @Override
                    public void onLoadFailed(Drawable errorDrawable) {
                        callback.onLoadFailed(errorDrawable);
                    }
                });
    }

    public static void loadImage(Context context, File file, ImageView imageView) {
        Glide.with(context).load(file).into(imageView);
    }
}
