/*
 * Holds publisher settings: context, app id, secret key, developer app name, client user id and
 * placement id. It also holds a ReceiveNotifier, all exposed through plain getters and setters
 * with no validation.
 */
package com.sydedor.AdPublisher;

import android.content.Context;

public class AppConfig {
	private Context context;
	 
	private String appId;		// AppID
	private String secretKey;	// SecretKey
	private String devAppName;	// 开发者的APP名字
	private String clientUserId;// 开发者应用的用户ID
	private String placeId;		// 广告位置
	
	/**
	 * Stored for other code to fetch; this class never invokes it.
	 */
	private ReceiveNotifier receiveNotifier;
	
	public Context getCtx() {
		return context;
	}
	public void setCtx(Context ctx) {
		context = ctx;
	}
	
	public String getAppID() {
		return appId;
	}
	public void setAppID(String appid) {
		appId = appid;
	}
	
	public String getSecretKey() {
		return secretKey;
	}
	public void setSecretKey(String secretkey) {
		secretKey = secretkey;
	}
	
	public String getDevAppName() {
		return devAppName;
	}
	public void setDevAppName(String name) {
		devAppName = name;
	}
	
	public String getClientUserID() {
		return clientUserId;
	}
	
	public String getPlaceID() {
		return placeId;
	}
	public void setPlaceID(String id) {
		placeId = id;
	}
	
	public void setClientUserID(String userid) {
		clientUserId = userid;
	}
	
	public ReceiveNotifier getReceiveNotifier() {
		return receiveNotifier;
	}
	public void setReceiveNotifier(ReceiveNotifier notifier) {
		receiveNotifier = notifier;
	}
}
