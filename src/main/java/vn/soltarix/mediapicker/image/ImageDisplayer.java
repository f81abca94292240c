package vn.soltarix.mediapicker.image;

import android.net.Uri;
import android.widget.ImageView;

/**
 * Shows a picked image's thumbnail in an ImageView.
 */
public interface ImageDisplayer {
    void display(Uri imageUri, ImageView imageView);
}
