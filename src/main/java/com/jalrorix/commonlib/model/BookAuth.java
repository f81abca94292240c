/*
 * Carries an int error code with errmsg and auth_user strings.
 */
package com.jalrorix.commonlib.model;

public class BookAuth {
    public int  error_code;
    public String errmsg;
    public String auth_user;
}
