/*
 * Callbacks for AuthTask.loadAuthObj, invoked on its worker thread.
 */
package com.ralrinia.tms.authorize.listener;

import com.ralrinia.tms.authorize.AuthObject;

public interface AuthListener {
    void onAuthSuccess(AuthObject authObject);
    void onAuthFailed();
}
