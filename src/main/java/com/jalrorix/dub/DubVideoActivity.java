package com.jalrorix.dub;

import com.jalrorix.commonlib.activity.AbsFunctionActivity;

/**
 * The dubbing screen of a lesson's dubbing card (route /hfx/dubVideo), opened with the challenge's "url".
 */
public class DubVideoActivity extends AbsFunctionActivity {
}
