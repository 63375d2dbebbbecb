/*
 * Two-outcome callback with no payload on either the success or the failure branch.
 */
package com.ralrinia.tms.behavior.listener;

public interface IJsonFileRemoveListener {
  public void onSuccess();
  public void onFailed();
}
