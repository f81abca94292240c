/*
 * Wraps one SysConfig reference given at construction, in a public field that can be reassigned.
 */
package com.calroza.booksapp.model;

import com.jalrorix.commonlib.model.SysConfig;

public class SysConfigHolder {
    public SysConfig sysConfig;

    public SysConfigHolder(SysConfig sysConfig) {
        this.sysConfig = sysConfig;
    }
}
