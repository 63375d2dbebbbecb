/*
 * Constants for the authorization request: the server endpoint, the product code, the native
 * library name, the success flag, and the negative result codes returned by
 * authorizeMachineFromServer.
 */
package com.ralrinia.tms.authorize.tool;

public class AuthorizeConstance {


    //请求接口地址
    public static String AUTH_URL = "http://auth.example/interface/babaoService.jsp";


    //产品类型 默认为03
    public static final String PRODUCT = "03";
    //加载 so文件名
    public static final String LOAD_SO_FILE__NAME="AuthorizeNative20";
    //认证成功标记
    public static final String SUCCESS = "0";
    //认证失败
    public static final int AUTHRIZEFAIED = -3;
    //服务器异常
    public static final int SERVERANOMALY = -2;
}
