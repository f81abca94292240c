/*
 * Loads images into views through one Glide request manager, bound to the context given at
 * construction, and shows the failure drawable when there is no URI.
 */
package vn.soltarix.mediapicker.image;

import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import vn.soltarix.mediapicker.R;

public class GlideImageLoader implements ImageDisplayer {

    private RequestManager requestManager;

    public GlideImageLoader(Context context) {
        requestManager = Glide.with(context);
    }

    @Override
    public void display(Uri imageUri, ImageView imageView) {
        if (imageUri != null) {
            // Crops to fill the view and shows the failure drawable both while loading and on
            // error; disk caching is off, so each display reloads from the URI.
            RequestOptions options = new RequestOptions().centerCrop()
                    .placeholder(R.drawable.ic_picker_imagefail)
                    .error(R.drawable.ic_picker_imagefail)
                    .diskCacheStrategy(DiskCacheStrategy.NONE);

            requestManager.load(imageUri)
                    .apply(options)
                    .into(imageView);
        } else {
            // A null URI skips these options and only shows the failure drawable.
            requestManager.load(R.drawable.ic_picker_imagefail).into(imageView);
        }
    }
}
