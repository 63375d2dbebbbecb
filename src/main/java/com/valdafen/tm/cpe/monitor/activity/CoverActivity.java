package com.valdafen.tm.cpe.monitor.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.valdafen.tm.cpe.R;
import com.valdafen.tm.cpe.monitor.monitortask.LoadImageAsyncTask;

/**
 * 锁屏界面: covers the screen until the lock is taken away (CoverScreenExecuteAble with command
 * "0"). Back does not leave it; when it is left otherwise, the lock alarm brings it back.
 */
public class CoverActivity extends Activity {

	private final BroadcastReceiver mUnlockReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lock_screen);
		String code = getIntent().getStringExtra(CoverScreenExecuteAble.EXTRA_MESSAGE);
		((TextView) findViewById(R.id.lock_message)).setText(code == null
				? getString(R.string.lock_screen_message) : getString(R.string.lock_screen_code, code));
		String adUrl = getIntent().getStringExtra(CoverScreenExecuteAble.EXTRA_AD_URL);
		if (adUrl != null && adUrl.length() > 0) {
			new LoadImageAsyncTask((ImageView) findViewById(R.id.lock_ad), adUrl, 1, true, null, null).execute();
		}
		registerReceiver(mUnlockReceiver, new IntentFilter(CoverScreenExecuteAble.ACTION_UNLOCK));
	}

	@Override
	public void onBackPressed() {
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (!isFinishing()) {
			new CoverScreenExecuteAble(this).startLockScreenAlarmManager();
		}
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(mUnlockReceiver);
		super.onDestroy();
	}
}
