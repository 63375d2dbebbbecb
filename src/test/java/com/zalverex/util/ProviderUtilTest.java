/*
 * Reads the StreamNet settings through ProviderUtil from a running CPE's data model, before and
 * after the ACS sets them. The ACS's set is queued with acsSends and applied in the session that
 * the connection request opens. provider is created before the change and still returns the new
 * values afterwards, so its getters read the data model on each call. forgetTheContext clears the
 * static instance so that other tests get one built with their own context.
 */
package com.zalverex.util;

import static org.junit.Assert.assertEquals;

import com.valdafen.tm.cpe.CpeTestSupport;
import com.zalverex.Constant;
import com.zalverex.configuration.DeviceConfiguration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The StreamNet settings that StreamNetManage starts with, as the ACS sets them in the data model. */
@RunWith(RobolectricTestRunner.class)
public class ProviderUtilTest {

    @After
    public void forgetTheContext() throws Exception {
        java.lang.reflect.Field instance = ProviderUtil.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Test
    public void readsTheDataModelsStreamNetSettings() throws Exception {
        CpeTestSupport cpe = new CpeTestSupport().start();
        try {
            ProviderUtil provider = ProviderUtil.getInstance(cpe.context);
            // seeded: no tracker (the built-in one), no limits
            assertEquals(Constant.TRACKER, provider.getTracker());
            assertEquals(0, provider.getMaxConnectionCount());
            String net = "Device.StreamNet.";
            cpe.acsSends(CpeTestSupport.set("sn", net + "TrackerServerURL", "http://t1/;http://t2/", net + "UploadSpeed", "100",
                    net + "DownloadSpeed", "200", net + "MaxConnectionCount", "50"));
            cpe.session("6 CONNECTION REQUEST");
            // The raw ";"-separated string is returned unsplit.
            assertEquals("http://t1/;http://t2/", provider.getTracker());
            assertEquals(100, provider.getUploadSpeed());
            assertEquals(200, provider.getDownloadSpeed());
            assertEquals(50, provider.getMaxConnectionCount());
            // OUI "990001_STB" and the MAC without colons
            String mac = new DeviceConfiguration().getMac(cpe.context);
            // If getMac returns null, the expected value becomes "990001_null".
            assertEquals("990001_" + (mac == null ? null : mac.replace(":", "")), provider.getPeerId());
        } finally {
            cpe.stop();
        }
    }
}
