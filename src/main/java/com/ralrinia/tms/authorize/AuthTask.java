/*
 * Gives callers one shared entry point that hands a Context to an IAuthNative implementation,
 * loads a native library, and then fetches the authorization result on a background thread. The
 * shorter init overloads all lead into the three-argument init, with DefaultAuthNativeImp and the
 * library name from AuthorizeConstance as defaults. One of them must run before loadAuthObj,
 * because loadAuthObj uses the stored authNative.
 */
package com.ralrinia.tms.authorize;

import android.content.Context;

import com.ralrinia.tms.authorize.intface.DefaultAuthNativeImp;
import com.ralrinia.tms.authorize.intface.IAuthNative;
import com.ralrinia.tms.authorize.listener.AuthListener;
import com.ralrinia.tms.authorize.tool.AuthorizeConstance;
import com.ralrinia.tms.authorize.tool.AuthorizeTool;

public class AuthTask {


    private static AuthTask getAuthTask;
    private Context context;
    private static String TAG = "GetAuthTask";
    private IAuthNative  authNative;

    private AuthTask(){
    }

    /**
     * Creates the single instance lazily on the first call and returns that same instance
     * afterwards.
     */
    public static AuthTask getInstance() {
        if (getAuthTask == null){
            getAuthTask = new AuthTask();
        }
        return getAuthTask;
    }

    /**
     * 不需要其它项目的认证类 使用DefaultAuthNativeImp
     * @param context
     */
    public void init(Context context) {
        this.init(context, DefaultAuthNativeImp.getInstance());
    }

    /**
     * 使用设定的认证类
     * @param context
     * @param authNative
     */
    public void init(Context context, IAuthNative authNative){
        this.init(context, authNative, AuthorizeConstance.LOAD_SO_FILE__NAME);
    }


    public void init(Context context, String so) {
        this.init(context, DefaultAuthNativeImp.getInstance(), so);
    }

    /**
     * 使用设定的认证类和so库名
     * @param context
     * @param authNative
     * @param so
     */
    public void init(Context context, IAuthNative authNative, String so) {
        this.context = context;
        this.authNative = authNative;
        // The implementation is initialised before loadSO runs. loadSO loads at most one library
        // per process, so once any library has loaded, a later so name is ignored.
        authNative.init(context);
        AuthorizeTool.loadSO(so);
    }

    /**
     * 调用这个方法前必须先调用init
     * @param authListener
     */
    public void loadAuthObj(final AuthListener authListener) {
        // The lookup runs on a new plain thread, so both listener callbacks arrive off the
        // caller's thread. A null or empty bbNO counts as failure, and any other value counts as
        // success.
        new Thread(){
            @Override
            public void run() {
                AuthObject authObject = authNative.getAuthObject();
                if (authObject.getBbNO() == null || authObject.getBbNO().equals("")){
                    authListener.onAuthFailed();
                }else{
                    authListener.onAuthSuccess(authObject);
                }
            }
        }.start();
    }
}
