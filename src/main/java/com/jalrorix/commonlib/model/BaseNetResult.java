package com.jalrorix.commonlib.model;

/**
 * The server's plain answer: a code and its description.
 */
public class BaseNetResult {
    public String retcode;
    public String description;
}
