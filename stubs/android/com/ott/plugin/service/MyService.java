package com.ott.plugin.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the billing plug-in's service (another app; billing is not rebuilt). Authentication
 * gives a fresh user token and client id; an order that carries that token is answered unpaid,
 * any other is refused. Only a test's own call to setPaid may have it answer paid.
 */
public class MyService extends Service {

    private static boolean paid;

    public static void setPaid(boolean value) {
        paid = value;
    }

    private final IMyService.Stub binder = new IMyService.Stub() {
        private String token;

        @Override
        public String Authentication(String request) {
            try {
                token = UUID.randomUUID().toString();
                return new JSONObject().put("RESULT", "0").put("USERTOKEN", token)
                        .put("CLIENTID", new JSONObject(request).getString("SPID") + "-" + token.hashCode())
                        .toString();
            } catch (JSONException e) {
                return answer("1", "bad request", null);
            }
        }

        @Override
        public String ValueAddedOrder(String request) {
            try {
                JSONObject order = new JSONObject(request);
                if (token == null || !token.equals(order.optString("USERTOKEN"))) {
                    return answer("1", "not authenticated", order.optString("TRANSACTIONID"));
                }
                return paid ? answer("0", "paid", order.optString("TRANSACTIONID"))
                        : answer("1", "unpaid", order.optString("TRANSACTIONID"));
            } catch (JSONException e) {
                return answer("1", "bad request", null);
            }
        }
    };

    private static String answer(String result, String message, String transactionId) {
        try {
            return new JSONObject().put("RESULT", result).put("MESSAGE", message)
                    .put("TRANSACTIONID", transactionId).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
