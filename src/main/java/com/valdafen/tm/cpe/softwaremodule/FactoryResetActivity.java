/*
 * Shows a factory-reset countdown and then wipes user data through
 * RecoverySystem.rebootWipeUserData. onCreate posts the first tick to the handler, which updates
 * the title once a second and finishes the activity when the count passes zero. The wipe is
 * started by the button and by onStop and onDestroy, so finishing the activity, or leaving it any
 * other way, also triggers it.
 */
package com.valdafen.tm.cpe.softwaremodule;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RecoverySystem;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.valdafen.tm.cpe.R;

import java.io.IOException;

public class FactoryResetActivity extends Activity {

	private final String TAG = "FactoryResetActivity" ;
	
	private TextView factoryResetNotifyTitle;
	
	private Button executeNow;
	
	private final int factoryReset = 9999 ;
	/**
	 * Seconds shown at the first tick; the handler counts it down once per message.
	 */
	private int time = 30 ;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		WindowManager.LayoutParams params = getWindow().getAttributes();
		DisplayMetrics dm = new DisplayMetrics();
		
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        params.x = 0;
        params.y = dm.heightPixels;
		setContentView(R.layout.factoryreset_notify_message);
		
		Log.i("FactoryResetActivity", "========FactoryResetActivity = factory reset =============") ;
		factoryResetNotifyTitle = (TextView) findViewById(R.id.factoryreset_message_title);
		executeNow = (Button) findViewById(R.id.execute_now_button) ;
		executeNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	doFactoryReset() ;
            }
        });
		
		Log.i("FactoryResetActivity", "========FactoryResetActivity = factory reset =============" + factoryResetNotifyTitle) ;
		
		Message msgs = new Message() ;
		msgs.what = factoryReset ;
		handler.sendMessage(msgs);
	}
	private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
        	super.handleMessage(msg);
            switch (msg.what) {
             case factoryReset:
            	 // Shows time, then decrements it: starting at 30 the title reads 30, 29, down to
            	 // 0, and after 0 time is -1, so finish runs on the 31st tick, about 30 seconds
            	 // after the immediate first one.
            	 factoryResetNotifyTitle.setText(""+(time--)+"秒后恢复出厂设置!");
		         if(time < 0) {
		        	 FactoryResetActivity.this.finish() ;
		         } else {
		        	Message msgs = new Message() ;
		             msgs.what = factoryReset ;
		             handler.sendMessageDelayed(msgs, 1000);
		         }
               break;
             default:
               break;
            }
        }
    };
    
    private void doFactoryReset() {
    	// The wipe runs on a new thread rather than the main thread; an IOException from the call
    	// is only printed.
    	new Thread() {
			public void run() {

				try {
					RecoverySystem.rebootWipeUserData(FactoryResetActivity.this);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}.start();
    }
    
    protected void onDestroy() {
    	super.onDestroy();
    	Log.d(TAG, "on destory!!!");
    	doFactoryReset();
    }
    
    protected void onStop() {
    	Log.d(TAG, "on stop!!!");
    	super.onStop();
    	doFactoryReset(); 
    }
}
