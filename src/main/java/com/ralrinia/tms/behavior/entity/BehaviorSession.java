/*
 * A usage session's data, with a JSON round trip for saving it to a file: toFileJson writes six
 * keys and the JSONObject constructor reads the same six back. The two key sets must stay
 * identical, or reloading a saved file fails.
 */
package com.ralrinia.tms.behavior.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One usage session of the app: when it started, was last used and for how long, its status, and
 * its screen visits (desc, a JSON object whose "list" holds them). It is kept as a JSON file.
 */
public class BehaviorSession {
    private String pkgName;
    private long startTime;
    private long updateTime;
    private long useTime;
    /**
     * status and desc start as empty strings so toFileJson always writes them as strings.
     */
    private String status = "";
    private String desc = "";

    public BehaviorSession() {
    }

    /**
     * Each getter here throws JSONException when its key is missing. org.json's put drops a key
     * whose value is null, so a session saved while pkgName was still null cannot be read back.
     */
    public BehaviorSession(JSONObject json) throws JSONException {
        pkgName = json.getString("pkgName");
        startTime = json.getLong("startTime");
        updateTime = json.getLong("updateTime");
        useTime = json.getLong("useTime");
        status = json.getString("status");
        desc = json.getString("desc");
    }

    /**
     * Timestamps and useTime are stored as JSON numbers, and getLong reads them back unchanged.
     */
    public JSONObject toFileJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("pkgName", pkgName);
        json.put("startTime", startTime);
        json.put("updateTime", updateTime);
        json.put("useTime", useTime);
        json.put("status", status);
        json.put("desc", desc);
        return json;
    }

    public String getPkgName() {
        return pkgName;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public long getUseTime() {
        return useTime;
    }

    public void setUseTime(long useTime) {
        this.useTime = useTime;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }
}
