package com.jalrorix.hfx.ui;

import com.jalrorix.commonlib.activity.AbsFunctionActivity;

/**
 * Plays a recorded audio work (route /hfx/hfxPlayAudio).
 */
public class HfxPlayAudioActivity extends AbsFunctionActivity {
}
