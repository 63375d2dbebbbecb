/*
 * Bean for one screen visit: a key, a resume time and a pause time. Both times stay 0 until their
 * setters are called.
 */
package com.ralrinia.tms.behavior.entity;

/**
 * One visit of a screen: its name and when it was resumed and paused.
 */
public class BehaviorObject {
    private String key;
    private long resumeTime;
    private long pauseTime;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public long getResumeTime() {
        return resumeTime;
    }

    public void setResumeTime(long resumeTime) {
        this.resumeTime = resumeTime;
    }

    public long getPauseTime() {
        return pauseTime;
    }

    public void setPauseTime(long pauseTime) {
        this.pauseTime = pauseTime;
    }
}
