package com.valdafen.tm.cpe.monitor.activity;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

/**
 * 执行锁屏命令: shows the lock screen (CoverActivity) or takes it away, and keeps the alarm that
 * locks the screen again ("com.valdafen.tm.lockscreen") while the lock screen is left.
 */
public class CoverScreenExecuteAble {

	static final String ACTION_UNLOCK = "com.valdafen.tm.unlockscreen";
	static final String EXTRA_MESSAGE = "notyfyMessage";
	static final String EXTRA_AD_URL = "adUrl";
	private static final long LOCK_SCREEN_INTERVAL = 60000L;

	private final Context mContext;
	private final AlarmManager mLockScreenAlarmManager;
	private final PendingIntent mLockScreenPendingIntent;

	public CoverScreenExecuteAble(Context context) {
		mContext = context;
		mLockScreenAlarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		mLockScreenPendingIntent = PendingIntent.getBroadcast(context, 0,
				new Intent("com.valdafen.tm.lockscreen"), PendingIntent.FLAG_UPDATE_CURRENT);
	}

	public void executeCoverScreen(Command command) {
		if ("1".equals(command.getCommandValue())) {
			Intent intent = new Intent(mContext, CoverActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra(EXTRA_MESSAGE, command.getNotyfyMessage());
			intent.putExtra(EXTRA_AD_URL, command.getAdUrl());
			mContext.startActivity(intent);
		} else {
			mContext.sendBroadcast(new Intent(ACTION_UNLOCK).setPackage(mContext.getPackageName()));
		}
	}

	/** Locks the screen again after an interval, and each interval after, until stopped. */
	void startLockScreenAlarmManager() {
		mLockScreenAlarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
				SystemClock.elapsedRealtime() + LOCK_SCREEN_INTERVAL, LOCK_SCREEN_INTERVAL, mLockScreenPendingIntent);
	}

	public void stopLockScreenAlarmManager() {
		mLockScreenAlarmManager.cancel(mLockScreenPendingIntent);
	}
}
