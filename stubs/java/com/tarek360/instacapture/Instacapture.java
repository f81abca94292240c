// Stand-in for the Instacapture library (com.github.tarek360:instacapture, not served): draws the
// screen's window into a bitmap, leaving out the ignored views.
package com.tarek360.instacapture;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.tarek360.instacapture.listener.ScreenCaptureListener;

public class Instacapture {

    public static void capture(Activity activity, ScreenCaptureListener listener, View... ignoredViews) {
        listener.onCaptureStarted();
        // Only the activity's own window is drawn here, so open dialogs are left out; the library
        // also captures dialog windows.
        View root = activity.getWindow().getDecorView();
        int[] visibility = new int[ignoredViews.length];
        try {
            for (int i = 0; i < ignoredViews.length; i++) {
                visibility[i] = ignoredViews[i].getVisibility();
                ignoredViews[i].setVisibility(View.INVISIBLE);
            }
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            listener.onCaptureComplete(bitmap);
        } catch (RuntimeException e) {
            listener.onCaptureFailed(e);
        } finally {
            for (int i = 0; i < ignoredViews.length; i++) {
                ignoredViews[i].setVisibility(visibility[i]);
            }
        }
    }
}
