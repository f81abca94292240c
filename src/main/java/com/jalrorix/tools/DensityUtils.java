package com.jalrorix.tools;

/**
 * The switch of the screens' density adaptation; the login screens turn it off.
 */
public class DensityUtils {
    public static boolean enabled = true;

    public static void setEnable(boolean enable) {
        enabled = enable;
    }
}
