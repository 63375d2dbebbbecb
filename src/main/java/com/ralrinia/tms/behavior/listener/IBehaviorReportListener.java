/*
 * Callback that receives a JSONObject on success or a bare failure signal with no detail.
 */
package com.ralrinia.tms.behavior.listener;

import org.json.JSONObject;

public interface IBehaviorReportListener {
    public void onSuccess(JSONObject object);
    public void onFailed();
}
