package com.jalrorix.commonlib.model;

/**
 * A push tag, as a web command sends it (Cmd.push_tags).
 */
public class PushTagBean {
}
