/*
 * Binds the billing plug-in's service through OrderHelper's shared connection, sends first-use
 * statistics and logs the market, then shows a single button that orders product "p1". An order
 * runs on its own thread. It first asks OrderHelper for authentication, then builds a product and
 * fee map and logs the plug-in's answer. onDestroy sends the use-time statistics and unbinds the
 * same connection object that onCreate bound.
 */
package com.example.ottweb.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;

import com.example.ottweb.utils.MarketConfigUtils;
import com.example.ottweb.utils.OrderHelper;
import com.example.ottweb.utils.StatisticsUtils;
import com.ott.plugin.service.IMyService;

import java.util.HashMap;
import java.util.Map;

/**
 * Example: an OTT app's screen using the ottweb utilities. The app names
 * com.example.ottweb.OttApplication as its Application in its manifest. The screen binds the
 * billing plug-in with OrderHelper's connection, reports first use, reads the market, orders a
 * product on a button, and reports the use time when it closes.
 */
public class OttExampleActivity extends Activity {
    private static final String TAG = "OttExample";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The interface's class name is the action, and setPackage makes the intent explicit,
        // which bindService requires on newer Android versions.
        Intent plugin = new Intent(IMyService.class.getName()).setPackage("com.ott.plugin");
        // BIND_AUTO_CREATE starts the plug-in's service if it is not running. The connection is
        // OrderHelper's single instance, so onDestroy must pass that same object to unbindService.
        bindService(plugin, OrderHelper.getInstance().getServiceConnection(), BIND_AUTO_CREATE);
        StatisticsUtils.sendFirstUseStatisticsInfo(this);
        Log.i(TAG, "market " + MarketConfigUtils.getInstance(this).getMarket()
                + ", uninstall feedback " + StatisticsUtils.getUninstallFeedbackUrl(this));

        Button order = new Button(this);
        order.setText("Order");
        order.setOnClickListener(v -> order("p1"));
        setContentView(order);
    }

    /** Binder calls wait for the plug-in, so they run off the main thread. */
    private void order(final String productId) {
        new Thread(() -> {
            OrderHelper helper = OrderHelper.getInstance();
            // A null authentication is taken to mean the plug-in is not bound yet, so no order is
            // sent.
            if (helper.authentication() == null) {
                Log.w(TAG, "billing plug-in not bound");
                return;
            }
            Map<String, String> info = new HashMap<>();
            info.put(OrderHelper.Constant.PRODUCTID, productId);
            info.put(OrderHelper.Constant.FEE, OrderHelper.FEE);
            Log.i(TAG, "order answer " + helper.ValueAddedOrder(info));
        }).start();
    }

    @Override
    protected void onDestroy() {
        StatisticsUtils.sendUseTimeStatisticsInfo(this);
        // Unbinding a connection that is not bound throws IllegalArgumentException, so this
        // depends on the bind in onCreate having succeeded.
        unbindService(OrderHelper.getInstance().getServiceConnection());
        super.onDestroy();
    }
}
