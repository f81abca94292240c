/*
 * Stacks three full-size children in this FrameLayout, with later ones drawn on top: the
 * TextureView the player renders into, a shutter ImageView, and the PlayControlView. The shutter
 * and the visibility listener reach the controller through its package fields. setPlayer connects
 * the player to both the texture and the controller, and a tap on the view shows or hides the
 * controller.
 */
package com.google.android.exoplayer.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.android.exoplayer2.SimpleExoPlayer;

/**
 * Shows the player's video on a TextureView, a shutter image over it until the video is ready,
 * and the PlayControlView on top. A tap shows or hides the controls.
 */
public class PlayerView extends FrameLayout {

    public interface VisibilityListener {
        void onVisibilityChange(boolean visible);
    }

    private final TextureView textureView;
    private final ImageView shutterView;
    private final PlayControlView controller;

    public PlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textureView = new TextureView(context);
        // Added first, so the shutter and the controls cover it.
        addView(textureView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        shutterView = new ImageView(context);
        shutterView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Hidden until a caller shows it through getShutterView. The controller hides it again on
        // STATE_READY.
        shutterView.setVisibility(GONE);
        addView(shutterView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        controller = new PlayControlView(context);
        // Lets the controller's onPlayerStateChanged hide the shutter once the video is ready.
        controller.shutterView = shutterView;
        addView(controller, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Taps that the controller's own buttons don't take fall through to here and toggle the
        // controls.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (controller.isVisible()) {
                    controller.hide();
                } else {
                    controller.show();
                }
            }
        });
    }

    public void setPlayer(SimpleExoPlayer player) {
        // The video goes to this view's texture. The controller then registers as the player's
        // listener and fills in its labels.
        player.setVideoTextureView(textureView);
        controller.setPlayer(player);
    }

    public PlayControlView getController() {
        return controller;
    }

    public boolean isControllerVisible() {
        return controller.isVisible();
    }

    public void setVisibilityListener(VisibilityListener listener) {
        // Called only when show or hide actually changes the controller's visibility.
        controller.visibilityListener = listener;
    }

    public void setShowLock(boolean showLock) {
        controller.setShowLock(showLock);
    }

    /**
     * Hidden until shown by the caller, and hidden again when the video is ready.
     */
    public ImageView getShutterView() {
        return shutterView;
    }
}
