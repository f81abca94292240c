/*
 * Holds a response's return code, description and DubVideoRes payload.
 */
package com.jalrorix.hfx.bean;

public class DubVideoNewRes {
    public String retcode;
    public String description;
    public DubVideoRes data;
}
