/*
 * Listens for connectivity-change broadcasts and, when one reports that no network is left, shows
 * a system-level yes/no dialog over whatever is on screen. The positive button first asks the
 * package manager whether a fixed settings activity resolves. If it does, that activity is
 * launched in a new task; if not, the failure is logged and a toast is shown. Either button
 * dismisses the dialog, and every other broadcast is ignored.
 */
package com.valdafen.tm.cpe.broadcasts;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import java.util.List;

public class PromptReceiver extends BroadcastReceiver {

    private static final String TAG = "BootStrapReceiver";

    @Override
    public void onReceive(final Context context, Intent intent) {
        Log.d(TAG, "receive boot start broadcast ,start cpe service :" + intent.getAction());

        // Both conditions must hold: a change that only switches networks leaves
        // EXTRA_NO_CONNECTIVITY absent or false, so no dialog appears.
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())
                && intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage("网络中断，是否进入单向直播电视？")
                    .setPositiveButton("是", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String packageName = "com.mstar.tv.setting";
                            String className = "com.mstar.tv.setting.ui.root.RootActivity";
                            Intent intent = new Intent("android.intent.action.VIEW");
                            intent.setClassName(packageName, className);
                            intent.putExtra("com.android.settings.ApplicationPkgName", packageName);
                            // The lookup only checks that the named component resolves; the intent
                            // actually started below is built separately and carries neither the
                            // action nor the extra.
                            List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent, 0);
                            if (list.size() > 0) {
                                Intent dvb = new Intent();
                                // A receiver's context is not an activity, so starting an activity
                                // from it needs FLAG_ACTIVITY_NEW_TASK.
                                dvb.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                dvb.setComponent(new ComponentName(packageName, className));
                                context.startActivity(dvb);
                            } else {
                                Log.d(TAG, "packageName:" + packageName + ",className:" + className + " does not exists!");
                                String showText = "单向直播应用不存在，请检测您的设备上是否有安装！";
                                Toast.makeText(context, showText, showText.length()).show();
                            }
                            dialog.dismiss();
                        }
                    }).setNegativeButton("否", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            AlertDialog ad = builder.create();
            // A receiver has no activity window for the dialog, so the window gets a system alert
            // type; outside touches are ignored so only a button closes it.
            ad.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            ad.setCanceledOnTouchOutside(false);
            ad.show();
        }
    }
}
