package com.jalrorix.tools;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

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

    public static void loadImage(Context context, File file, ImageView imageView) {
        Glide.with(context).load(file).into(imageView);
    }
}
