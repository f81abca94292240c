package com.jalrorix.commonlib.event;

/**
 * The user's account changed (login, logout): screens showing it reload.
 */
public class PicRefreshUserInfo {
}
