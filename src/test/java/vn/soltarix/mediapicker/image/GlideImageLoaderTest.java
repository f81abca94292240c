/*
 * Checks GlideImageLoader.display by drawing what an ImageView ends up holding and reading its
 * centre pixel. A readable image file shows its own colour, while a missing file or a null uri
 * shows the failure drawable. Native graphics mode gives real PNG encoding, decoding and drawing,
 * so the colours are real pixels.
 */
package vn.soltarix.mediapicker.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.request.Request;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GlideImageLoaderTest {
    /**
     * Both failure cases are compared against this centre colour.
     */
    private static final int FAIL = 0xFFBDBDBD; // ic_picker_imagefail
    private final Context context = RuntimeEnvironment.getApplication();

    /** Displays the uri in a 40x40 view and returns the colour in the middle of what it shows once Glide is done. */
    private int shown(Uri uri) throws InterruptedException {
        ImageView view = new ImageView(context);
        view.setLayoutParams(new ViewGroup.LayoutParams(40, 40));
        new GlideImageLoader(context).display(uri, view);
        // Polls at most 200 times at 10 ms intervals, about 2 seconds, while the Request held in
        // the view's tag is running, idling the main looper each time so Glide's results reach the
        // view.
        for (int i = 0; i < 200 && ((Request) view.getTag()).isRunning(); i++) {
            Thread.sleep(10);
            shadowOf(getMainLooper()).idle();
        }
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        // The view is never laid out, so the drawable is given explicit 40x40 bounds before it is
        // drawn into the bitmap.
        view.getDrawable().setBounds(0, 0, 40, 40);
        view.getDrawable().draw(new Canvas(bitmap));
        return bitmap.getPixel(20, 20);
    }

    @Test
    public void loadsAThumbnailOrShowsTheFailImage() throws Exception {
        File file = new File(context.getCacheDir(), "green.png");
        // A 60x30 green PNG; its centre pixel must come out pure green.
        Bitmap green = Bitmap.createBitmap(60, 30, Bitmap.Config.ARGB_8888);
        green.eraseColor(Color.GREEN);
        try (FileOutputStream out = new FileOutputStream(file)) {
            green.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        assertEquals(Color.GREEN, shown(Uri.fromFile(file)));
        assertEquals(FAIL, shown(Uri.fromFile(new File(context.getCacheDir(), "none.png"))));
        // A null uri falls back to the same failure image as a missing file.
        assertEquals(FAIL, shown(null));
    }
}
