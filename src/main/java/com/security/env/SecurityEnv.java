/*
 * Loads the native securityenv library at class initialization and exposes two mutable static
 * ints.
 */
package com.security.env;

public class SecurityEnv {
    public static int status;//0:默认状态

    public static int version = 1;

    static {
        System.loadLibrary("securityenv");
    }
}
