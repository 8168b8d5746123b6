package org.cocos2dx.lua.plugin;

/**
 * Integer codes for the seven kinds of share, pay and login requests, numbered 1 to 7 with no
 * repeats.
 */
public class Request {
	public static final int REQUEST_WX_IMG_SHARE = 1;
	public static final int REQUEST_WX_WEBPAGE_SHARE = 2;
	public static final int REQUEST_QQ_IMG_SHARE = 3;
	
	public static final int REQUEST_QQ_WEBPAGE_SHARE = 4;
	public static final int REQUEST_WX_PAY = 5;	
	public static final int REQUEST_WX_LOGIN = 6;
	public static final int REQUEST_WX_LOGIN_OUT = 7;
}
