package com.jalrorix.commonlib.model;

/**
 * The answer to sending an SMS code: retcode, a message to show, msg saying what happened, and
 * img_code "NEED" when an image code is wanted first.
 */
public class LoginResult {
    public String retcode;
    public String message;
    public String msg;
    public String img_code;

    @Override
    public String toString() {
        return "LoginResult{retcode=" + retcode + ", message=" + message + ", msg=" + msg + ", img_code=" + img_code + "}";
    }
}
