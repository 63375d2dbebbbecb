package com.valdafen.tm.cpe.core.manager.mode.autoconfig;

import java.util.List;

/**
 * Plain holder for a parameter's name, notification setting and access list. The list is stored as
 * passed, without a copy.
 */
public class ParameterAttributeStruct {

    /**
     * <p>参数名
     */
    private String mName;

    /**
     * <p>参数
     */
    private Integer mNotification;

    /**
     * <p>列表
     */
    private List<String> mAccessList;

    /**
     * 获取 mName
     *
     * @return mName
     */
    public String getName() {
        return mName;
    }

    /**
     * 设置 mName
     *
     * @param name name
     */
    public void setName(String name) {
        this.mName = name;
    }

    /**
     * 获取 mNotification
     *
     * @return mNotification
     */
    public Integer getNotification() {
        return mNotification;
    }

    /**
     * 设置 mNotification
     *
     * @param notification notification
     */
    public void setNotification(Integer notification) {
        this.mNotification = notification;
    }

    /**
     * 获取 mAccessList
     *
     * @return mAccessList
     */
    public List<String> getAccessList() {
        return mAccessList;
    }

    /**
     * 设置 mAccessList
     *
     * @param accessList accessList
     */
    public void setAccessList(List<String> accessList) {
        this.mAccessList = accessList;
    }

    @Override
    public String toString() {

        // The output starts with the label ParameterInfoStruct rather than this class name.
        return "ParameterInfoStruct [name=" + mName + ", notification=" + mNotification + ", accessList=" + mAccessList
                + "]";
    }

}
