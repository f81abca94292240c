package com.jalrorix.dub;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

/**
 * The dubbing screen with steps (route /hfx/dubVideops): the dubbing screen, first showing its
 * steps over it until tapped, whose dubbing is saved with its score panel.
 */
public class DubVideoNewActivity extends DubVideoActivity {

    View step_layout;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        step_layout.setVisibility(View.VISIBLE);
        step_layout.setOnClickListener(v -> v.setVisibility(View.GONE));
    }

    @Override
    protected Class<?> saveScreen() {
        return DubSaveVideoNewActivity.class;
    }
}
