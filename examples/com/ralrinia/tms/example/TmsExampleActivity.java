/*
 * Sets up feedback with automatic crash reporting and loads the box's authorisation. Only on
 * success does it start the upgrade check, because UpgradeTask.init needs the BB number and
 * special number from the loaded AuthObject. onResume and onPause forward to the behavior recorder
 * so each screen visit is timed between the two calls. Pressing the D-pad centre key sends a
 * comment along with the log.
 */
package com.ralrinia.tms.example;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

import com.ralrinia.tms.authorize.AuthObject;
import com.ralrinia.tms.authorize.AuthTask;
import com.ralrinia.tms.authorize.listener.AuthListener;
import com.ralrinia.tms.behavior.DefaultBehaviorImp;
import com.ralrinia.tms.behavior.intface.IBehavior;
import com.ralrinia.tms.feedback.FeedBackTask;
import com.ralrinia.tms.feedback.listener.IResponse;
import com.ralrinia.tms.upgrade.UpgradeTask;
import com.ralrinia.tms.upgrade.listener.IUpgradeListener;

/**
 * Example: an app's screen that uses the TMS SDK. It loads the box's authorisation and, once the
 * box is authorised, checks for a newer version of the app; it reports its crashes, records its
 * usage, and sends the user's comment with the log when OK is pressed.
 */
public class TmsExampleActivity extends Activity {
    private static final String TAG = "TmsExample";
    private final IBehavior behavior = new DefaultBehaviorImp();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FeedBackTask.getInstance().init(this);
        FeedBackTask.getInstance().setAutoExceptionCatch(true);
        // The upgrade check lives inside the success callback, so a box that is not authorised
        // never checks for updates.
        AuthTask.getInstance().init(this);
        AuthTask.getInstance().loadAuthObj(new AuthListener() {
            public void onAuthSuccess(AuthObject authObject) {
                UpgradeTask.getInstance().init(authObject.getBbNO(), authObject.getSpecialNumber(), 2, TmsExampleActivity.this);
                UpgradeTask.getInstance().start(new IUpgradeListener() {
                    public void newVersionFound() { Log.i(TAG, "a newer version is offered"); }
                    public void noNewversionOnserver() { Log.i(TAG, "this is the newest version"); }
                });
            }

            public void onAuthFailed() {
                Log.i(TAG, "the box is not authorised");
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Must be paired with behavior.onPause below; together the two calls mark the start and
        // end of one screen visit.
        behavior.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        behavior.onPause(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the D-pad centre (OK) key sends feedback. Every other key keeps the default
        // handling.
        if (keyCode != KeyEvent.KEYCODE_DPAD_CENTER) {
            return super.onKeyDown(keyCode, event);
        }
        // The true flag is passed as commlog, so the log goes with the comment.
        FeedBackTask.getInstance().commentReport("comment from the example", true, new IResponse() {
            public void onSuccess() { Log.i(TAG, "comment sent"); }
            public void onFailed() { Log.i(TAG, "comment not sent"); }
        });
        // Returning true consumes the OK key, so the default handling never sees it.
        return true;
    }
}
