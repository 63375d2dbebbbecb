/*
 * Plain bean with a getter and setter for each of the user token and the client id.
 */
package com.example.ottweb.entity.response;

/**
 * The billing plug-in's answer to an authentication: the user token and client id that an order
 * carries.
 */
public class AuthenticationResponse {
    private String USERTOKEN;
    private String CLIENTID;

    public String getUSERTOKEN() {
        return USERTOKEN;
    }

    public void setUSERTOKEN(String USERTOKEN) {
        this.USERTOKEN = USERTOKEN;
    }

    public String getCLIENTID() {
        return CLIENTID;
    }

    public void setCLIENTID(String CLIENTID) {
        this.CLIENTID = CLIENTID;
    }
}
