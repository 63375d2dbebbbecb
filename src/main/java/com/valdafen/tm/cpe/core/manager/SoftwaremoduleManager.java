/*
 * Software module lifecycle: install, update and uninstall with a delay in seconds, start and stop
 * by name, and run a command.
 */
package com.valdafen.tm.cpe.core.manager;

import com.valdafen.tm.cpe.core.manager.listener.OperatorListner;

public interface SoftwaremoduleManager extends CpeManager {

    /**
     * Every method returns void and reports through the OperatorListner it is given.
     */
    public void install(String url,String username, String password, int delaySeconds,
        boolean isReboot,boolean isForce, OperatorListner listener);

    public void uninstall(String name, int delaySeconds, OperatorListner listener);

    public void update(String url,String username, String password, int delaySeconds, boolean isReboot,
        boolean isForce, OperatorListner listener);

    public void stop(String name, OperatorListner listener);

    public void start(String name, OperatorListner listener);

    public void executeCmd(String cmd,OperatorListner listener);
}
