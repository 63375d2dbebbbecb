/*
 * A Robolectric test that the market name read through MarketConfigUtils for the running
 * application is "default".
 */
package com.example.ottweb.utils;

import static org.junit.Assert.assertEquals;

import com.example.ottweb.OttApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = OttApplication.class)
public class MarketConfigUtilsTest {

    @Test
    public void marketComesFromRawMarketConfig() {
        // getInstance receives the OttApplication that Robolectric created from the @Config
        // annotation.
        assertEquals("default", MarketConfigUtils.getInstance(RuntimeEnvironment.getApplication()).getMarket());
    }
}
