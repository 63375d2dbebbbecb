/*
 * Monitoring controls: keep-alive, app-status and net-and-desk monitors each start with a delay
 * and period, the keep-alive interval can be adjusted, and callAcsWhenBoot takes a parameter list.
 */
package com.valdafen.tm.cpe.core.manager;

import com.valdafen.tm.cpe.core.manager.mode.autoconfig.ParameterNode;

import java.util.List;

public interface MonitorManager extends CpeManager {

    public void adjustKeeyAliveInterval(long interval,long timelong);

    public void startAppStatusMonitor(long delay,long period);

    public void startNetAndDeskMonitor(long delay,long period);

    public void callAcsWhenBoot(List<ParameterNode> list);

    public void startKeeyAlive(long delay,long period);

}
