/*
 * Reboots the device through PowerManager after recording a reboot flag and the parameter key in
 * the context settings.
 */
package com.valdafen.tm.cpe.diagnostics.method;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.PowerManager;

import com.valdafen.tm.cpe.core.CpeContext;

import java.util.Map;

/**
 * @ClassName:Reboot
 * @Description: 设备重启类用于cpe设备的重启
 */
public class Reboot {

    @SuppressLint("NewApi")
    public void execute(Map parmsAcs, CpeContext context, String parameterKey) throws Exception {
        // Both values are stored before the reboot call, since PowerManager.reboot does not return
        // when the reboot succeeds.
        context.getSettings().setRebootValue(true);
        context.getSettings().setRebootParameterKey(parameterKey);

        PowerManager powerManager = (PowerManager) context.getAndroidContext()
                .getSystemService(Context.POWER_SERVICE);
        powerManager.reboot(null);
    }

}
