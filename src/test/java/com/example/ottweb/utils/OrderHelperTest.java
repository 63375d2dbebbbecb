/*
 * Robolectric tests for the OrderHelper singleton, which sends requests to a plug-in service over
 * a bound binder. Each test first clears the helper's service. It then binds either the plug-in's
 * own MyService binder or a hand-made IMyService.Stub through Robolectric's shadow bindService.
 * The tests check that an order goes out only after authentication produced a token, that nothing
 * is sent while unbound, and that an empty authentication answer blocks ordering.
 */
package com.example.ottweb.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;

import com.example.ottweb.OttApplication;
import com.ott.plugin.service.IMyService;
import com.ott.plugin.service.MyService;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Authentication and value-added orders through the billing plug-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = OttApplication.class)
public class OrderHelperTest {

    /**
     * A singleton shared by every test, which is why each test resets mService first.
     */
    private final OrderHelper helper = OrderHelper.getInstance();

    @Before
    public void unbind() {
        // Otherwise a binder bound by an earlier test would still answer calls.
        helper.mService = null;
    }

    /** Binds the plug-in's binder as the app does, with OrderHelper's connection. */
    private void bind(IBinder binder) {
        Application app = RuntimeEnvironment.getApplication();
        ComponentName plugin = new ComponentName("com.ott.plugin", MyService.class.getName());
        // Makes the shadow application hand this binder to any bindService call for the plug-in's
        // component.
        shadowOf(app).setComponentNameAndServiceForBindService(plugin, binder);
        app.bindService(new Intent().setComponent(plugin), helper.getServiceConnection(), Context.BIND_AUTO_CREATE);
        // Runs the queued onServiceConnected on the main looper, so mService is set before the
        // test goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Map<String, String> order() {
        Map<String, String> order = new HashMap<>();
        order.put(OrderHelper.Constant.PRODUCTID, "p1");
        order.put(OrderHelper.Constant.FEE, OrderHelper.FEE);
        order.put(OrderHelper.Constant.COLUMNID, "");
        return order;
    }

    @Test
    public void authenticatesThenOrdersWithTheTokenItGot() throws Exception {
        // onBind(null) gives the plug-in's own binder, so both calls run through MyService's real
        // logic in the same process.
        bind(new MyService().onBind(null));
        JSONObject auth = new JSONObject(helper.authentication());
        assertEquals("0", auth.getString("RESULT"));

        JSONObject answer = new JSONObject(helper.ValueAddedOrder(order()));
        assertEquals("unpaid", answer.getString("MESSAGE"));
        assertEquals("1", answer.getString("RESULT"));
        // The transaction id has to begin with the helper's SPID.
        assertTrue(answer.getString("TRANSACTIONID").startsWith(OrderHelper.SPID));
    }

    @Test
    public void nothingIsSentWhileThePlugInIsNotBound() {
        assertNull(helper.authentication());
        // A stored result with a token and a client id, so the null answer below can come only
        // from the missing binding.
        SharedPreferencesUtil.saveString(OrderHelper.AUTHENTICATION_RESULT, "{\"USERTOKEN\":\"t\",\"CLIENTID\":\"c\"}");
        assertNull(helper.ValueAddedOrder(order()));
    }

    @Test
    public void anEmptyAnswerLeavesNoTokenToOrderWith() {
        final String[] orders = {null};
        bind(new IMyService.Stub() {
            @Override
            public String Authentication(String request) {
                // The empty answer comes back unchanged from authentication, yet it leaves
                // ValueAddedOrder no token to send.
                return "";
            }

            @Override
            public String ValueAddedOrder(String request) {
                // Records any order request that reaches the binder; the test expects it to stay
                // null.
                return orders[0] = request;
            }
        });
        assertEquals("", helper.authentication());
        assertNull(helper.ValueAddedOrder(order()));
        assertNull(orders[0]);
    }
}
