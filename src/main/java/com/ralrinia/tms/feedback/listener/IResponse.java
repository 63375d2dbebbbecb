/*
 * Callback pair reporting whether an operation succeeded or failed.
 */
package com.ralrinia.tms.feedback.listener;

public interface IResponse {
  public void onSuccess();
  
  public void onFailed();
}
