/*
 * Constant holder for the web server's root address.
 */
package com.example.ottweb.utils.http;

/**
 * Addresses of the OTT web server.
 */
public class HttpContains {
    public static final String WEB_ROOT = "http://www.baidu.com/";
}
