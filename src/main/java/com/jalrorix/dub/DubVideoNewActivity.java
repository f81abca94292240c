package com.jalrorix.dub;

import com.jalrorix.commonlib.activity.AbsFunctionActivity;

/**
 * The dubbing screen with steps (route /hfx/dubVideops).
 */
public class DubVideoNewActivity extends AbsFunctionActivity {
}
