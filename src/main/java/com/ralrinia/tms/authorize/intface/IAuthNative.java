/*
 * The contract for a source of AuthObject: init receives the Context before getAuthObject is
 * called.
 */
package com.ralrinia.tms.authorize.intface;

import android.content.Context;

import com.ralrinia.tms.authorize.AuthObject;

public  interface  IAuthNative{
    public AuthObject getAuthObject();
    public void init(Context context);
}
