/*
 * Bean for the box's authorisation, with one getter and setter per field; toString prints every
 * field, MAC included. BehaviorReport reads bbNO and mac while holding this object's own lock.
 * Code that updates the same instance while reports run needs to lock it the same way, so the two
 * values are read as a pair.
 */
package com.ralrinia.tms.authorize;

/**
 * The device's authorisation: the BB number that its licence grants, and the identity
 * (MAC, manufacturer, special number, client id) that it is asked for.
 */
public class AuthObject {
    private String bbNO;
    private String mac;
    private String facturer;
    private String specialNumber;
    private String clintId;

    public String getBbNO() {
        return bbNO;
    }

    public void setBbNO(String bbNO) {
        this.bbNO = bbNO;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getFacturer() {
        return facturer;
    }

    public void setFacturer(String facturer) {
        this.facturer = facturer;
    }

    public String getSpecialNumber() {
        return specialNumber;
    }

    public void setSpecialNumber(String specialNumber) {
        this.specialNumber = specialNumber;
    }

    public String getClintId() {
        return clintId;
    }

    public void setClintId(String clintId) {
        this.clintId = clintId;
    }

    @Override
    public String toString() {
        return "AuthObject{bbNO=" + bbNO + ", mac=" + mac + ", facturer=" + facturer
                + ", specialNumber=" + specialNumber + ", clintId=" + clintId + "}";
    }
}
