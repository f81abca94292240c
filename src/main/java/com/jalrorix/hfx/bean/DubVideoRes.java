package com.jalrorix.hfx.bean;

/**
 * The payload of DubVideoNewRes.
 */
public class DubVideoRes {
}
