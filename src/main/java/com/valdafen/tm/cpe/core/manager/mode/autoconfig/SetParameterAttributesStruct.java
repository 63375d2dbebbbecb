package com.valdafen.tm.cpe.core.manager.mode.autoconfig;

import java.util.List;

/**
 * One entry of a SetParameterAttributes request: the new notification and access list, each
 * applied only when its change flag is set.
 */
public class SetParameterAttributesStruct {

    private String mName;

    private Integer mNotification;

    private boolean mNotificationChange;

    private boolean mAccessListChange;

    private List<String> mAccessList;

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public Integer getNotification() {
        return mNotification;
    }

    public void setNotification(Integer notification) {
        this.mNotification = notification;
    }

    public boolean isNotificationChange() {
        return mNotificationChange;
    }

    public void setNotificationChange(boolean notificationChange) {
        this.mNotificationChange = notificationChange;
    }

    public boolean isAccessListChange() {
        return mAccessListChange;
    }

    public void setAccessListChange(boolean accessListChange) {
        this.mAccessListChange = accessListChange;
    }

    public List<String> getAccessList() {
        return mAccessList;
    }

    public void setAccessList(List<String> accessList) {
        this.mAccessList = accessList;
    }

    @Override
    public String toString() {
        return "SetParameterAttributesStruct [name=" + mName + ", notification=" + mNotification
                + ", notificationChange=" + mNotificationChange + ", accessList=" + mAccessList + "]";
    }
}
