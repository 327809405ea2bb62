package com.torrelio.shimarsvehiclecheck;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void version() {
        Page page = new Page();
        assertEquals("onJSBridgeCallback(1,\"1.0\")", page.call("getAppVersion", null));
    }
}
