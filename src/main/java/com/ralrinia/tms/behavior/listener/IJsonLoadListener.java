/*
 * Callback that receives a JSONObject on success or the causing Exception on failure.
 */
package com.ralrinia.tms.behavior.listener;

import org.json.JSONObject;

public interface IJsonLoadListener {
  public void onSuccess(JSONObject object);
  public void onFailed(Exception e);
}
