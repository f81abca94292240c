package com.security.env;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class SecurityEnvTest {

    @Test
    public void loadsItsNativeLibrary() {
        // Initialising the class loads libsecurityenv, which would throw UnsatisfiedLinkError if missing.
        assertEquals(0, SecurityEnv.status);
        assertEquals(1, SecurityEnv.version);
    }
}
