package com.jalrorix.commonlib.event;

/**
 * The reading report was closed with back.
 */
public class FinishVoiceActivity {
}
