/*
 * Wraps the IMyService billing interface reached through AIDL. Construction builds a
 * ServiceConnection whose onServiceConnected stores the proxy in mService; until that callback
 * runs, mService is null. authentication sends SPID with empty SN and STBID, parses the reply and
 * stores the raw text in shared preferences under AUTHENTICATION_RESULT. ValueAddedOrder reads
 * that stored reply back to add USERTOKEN and CLIENTID to the order, so a successful
 * authentication has to come first. Both calls print any exception and return null.
 */
package com.example.ottweb.utils;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.example.ottweb.entity.response.AuthenticationResponse;
import com.example.ottweb.utils.http.HttpContains;
import com.ott.plugin.service.IMyService;

import java.util.Map;
import java.util.Random;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderHelper {

	private static final String TAG = OrderHelper.class.getSimpleName();
	
	private static OrderHelper mInstance = null;
	
	public static final String SPID = "990028";
	
	public static final String AUTHENTICATION_RESULT = "AUTHENTICATION_RESULT";
	
	public static final String FEE = "1";
	
	
	/**
	 * Set only in onServiceConnected; a disconnect does not clear it, so it keeps the last proxy.
	 */
	public IMyService mService = null;
	private ServiceConnection serviceConnection = null;
	
	/**
	 * Written by authentication, then replaced from shared preferences on every order request.
	 */
	private AuthenticationResponse mAuthenticationResponse = null;
	
	/**
	 * 
	 * Description: OrderHelper 的构造函数
	 */
	private OrderHelper() {
		init();
	}
	
	/**
	 * 
	 * Description: OrderHelper 的单例模式
	 */
	public static OrderHelper getInstance() {
		if (mInstance == null) {
			mInstance = new OrderHelper();
		}
		return mInstance;
	}	
	
	
	  /**
     * 
     * Description: 得到 IMyService 服务
     */
	public IMyService getIMyService() {
		return mService;
	};
	
	
	 /**
     * 
     * Description: 请求计费认证 
     */
	public String authentication() {
		String result = null;
		try {
			String request = getAuthenticationRequestJson();
			// Returns null when the service is not bound yet, leaving the stored result as it was.
			if (getIMyService() == null) {
				return null;
			}
			result = getIMyService().Authentication(request);
			Log.d(TAG, "Authentication Result received");
			
			// 保存认证结果
			mAuthenticationResponse = JSON.parseObject(result, AuthenticationResponse.class);
			// Parsing runs first, so a reply that fastjson cannot parse throws before this save
			// and the earlier stored result is kept.
			SharedPreferencesUtil.saveString(AUTHENTICATION_RESULT, result);
		} catch (Exception e) {
			e.printStackTrace();
			result = null;
		}
		return result;
	}

	
	/**
	 * Key names for request JSON; Constant.SPID is the key "SPID", while the outer SPID is the
	 * value sent with it.
	 */
	public class Constant {
		public static final String
			APPID = "appId", // 应用标识
			APPNAME = "appName", // 应用名字
			SPID = "SPID", // 服务提供商 ID
			SN = "SN", // 手机终端序列号(机顶盒序列号)
			STBID = "STBID", // 手机终端 ID
			MAC = "MAC", // MAC 地址
			USERTOKEN = "USERTOKEN",
			CLIENTID = "CLIENTID",
			TRANSACTIONID = "TRANSACTIONID",
			NOTIFICATIONURL = "NOTIFICATIONURL",
			TIMESTAMP = "TIMESTAMP",
			PRODUCTID = "PRODUCTID",
			PACKAGEID = "PACKAGEID",
			PACKAGENAME = "packageName",
			COLUMNID = "COLUMNID",
			COLUMNNAME = "COLUMNNAME",
			PROGRAMID = "PROGRAMID",
			PROGRAMNAME = "PROGRAMNAME",
			ISCOUPON = "ISCOUPON",
			ISSCORE = "ISSCORE",
			FEE = "FEE",
			OPERATE = "operate",
			RESULT = "RESULT",
			MESSAGE = "MESSAGE";
	}

	/**
	 * 
	 * Description: 得到封装好的认证请求：JSON 字符串
	 * 包括：
	 * 	SPID ：运行商唯一标识
	 * 	SN ： 机顶盒序列号
	 * 	STBID ： 手机终端 ID
	 * @throws JSONException
	 */
	private String getAuthenticationRequestJson() throws JSONException {
		JSONObject json = new JSONObject();
		json.put(Constant.SPID, SPID);// 运营商唯一标识
		// SN and STBID are always sent as empty strings.
		json.put(Constant.SN, "");// 机顶盒序列号
		json.put(Constant.STBID, "");// 手机终端ID
		String request = json.toString();
		Log.d(TAG, "Authentication request json : " + request);
		return request;
	}

	/**
	 * 
	 * Description: 得到封装好的增值业务订购请求：JSON 字符串
	 * 包括传入的非空订购参数，以及：
	 *  SPID
	 *  USERTOKEN
	 *  TRANSACTIONID
	 *  CLIENTID
	 *  NOTIFICATIONURL
	 */
	private String getValueAddedOrderRequestJson(Map<String, String> packageInfo) throws JSONException {
		// If the stored reply yields no object, getUSERTOKEN below throws a NullPointerException,
		// which ValueAddedOrder catches before returning null.
		String authenticationResult = SharedPreferencesUtil.getString(OrderHelper.AUTHENTICATION_RESULT, "");
		mAuthenticationResponse = JSON.parseObject(authenticationResult, AuthenticationResponse.class);
		
		// SPID, then epoch millis, seven zeros and a random 0 to 9998 with no padding; with
		// 13-digit millis the id is 27 to 30 characters, e.g. random 42 gives 6+13+7+2 = 28.
		String transactionId = SPID 
			+ System.currentTimeMillis() 
			+ "0000000"
			+ (new Random().nextInt(9999));
		
		String urlNotify = HttpContains.WEB_ROOT + "center/order_notify.jsp";

		JSONObject json = new JSONObject();
		// 把原来的封装好的订购参数放入到 JSON 中
		for (Map.Entry<String, String> entity: packageInfo.entrySet()) {
			String key = entity.getKey();
			// String.valueOf turns a null value into the text "null", which is not empty, so it is
			// still sent.
			String value = String.valueOf(entity.getValue());
			if (!StringUtils.isEmpty(value)) {
				json.put(key, value);
			}
		}
		
		
		// These five keys go in after the loop, so they overwrite any entries of the same name
		// from packageInfo.
		json.put(Constant.SPID, SPID);// 运营商唯一标识
		
		json.put(Constant.USERTOKEN, mAuthenticationResponse.getUSERTOKEN());// 用户认证标识
		json.put(Constant.TRANSACTIONID, transactionId);// 交易流水号
		json.put(Constant.CLIENTID, mAuthenticationResponse.getCLIENTID());// 用户标识
		json.put(Constant.NOTIFICATIONURL, urlNotify);// 通知地址

		String request = json.toString();
		Log.d(TAG, "Add order request json built, transaction id : " + transactionId);
		return request;
	}
	
	  /**
     * 
     * Description: 增值业务订购，返回结果
     */
	public String ValueAddedOrder(Map<String, String> packageInfo) {
		String result = null;
		try {
			String request = getValueAddedOrderRequestJson(packageInfo);
			// There is no null check here; an unbound service throws a NullPointerException,
			// caught below, and null is returned.
			result = getIMyService().ValueAddedOrder(request);
			Log.d(TAG, "Add order result : " + result);
		} catch (Exception e) {
			e.printStackTrace();
			result = null;
		}
		return result;
	}

	/********************************************** getter **************************************************/
	
	/**
	 * 
	 * Description: 得到服务连接器
	 */
	public ServiceConnection getServiceConnection() {
		return serviceConnection;
	}
	

	
	/**
	 * 
	 * Description: 初始化
	 * 		得到 AIDL service connection
	 */
	private void init() {
		 /**
	     * ServiceConnection：绑定 service
	     */
		serviceConnection = new ServiceConnection() {

			@Override
			public void onServiceDisconnected(ComponentName name) {
				// Only logs; mService still holds the old proxy.
				Log.d(TAG, "=====onServiceDisconnected : " + name.getClassName());
			}
			
			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				Log.d(TAG, "=====onServiceConnected : connected " + name.getClassName());
				// asInterface turns the raw binder into an IMyService proxy, or the local object
				// when the service runs in the same process.
				mService = IMyService.Stub.asInterface(service);
			}
		};
	}
	
}
