package com.jalrorix.commonlib.model;

/**
 * A button of the photo viewer's status bar, as a web command sends it (Cmd.status_bar).
 */
public class PhotoViewBtnConfig {
}
