/*
 * Static bridge that keeps WeChat and QQ app credentials and share content in static fields, and
 * forwards login, share and pay requests to one HostPluginConnection. Either init or
 * init_newPlugin must run before any other method, since the others use the connection those two
 * create. Share and pay methods read the stored credentials and share text rather than taking them
 * as arguments.
 */
package org.cocos2dx.lua.plugin;

import android.app.Activity;
import android.util.Log;

import java.util.Calendar;
import java.util.Hashtable;

import org.cocos2dx.lua.tools.ParseParamString;

public class PluginProxy {
	//节流相关
	public static final int MIN_CLICK_DELAY_TIME = 3000;
	/**
	 * Time of the last accepted WeChat login; because it starts at 0, the first call always gets
	 * through.
	 */
	private static long lastClickTime = 0;
	
	private static String wx_app_id;
	private static String wx_secret;
	private static String wx_mch_id;
	private static String wx_api_key;
	private static String qq_app_id;
    
    private static HostPluginConnection connection;

	public static String webpage_url;
	public static String shareTitle;
	public static String shareSummary;
	public static String hostPackageName;
    
    public static void init(Activity ctx, int pluginServiceVersion, String inwx_app_id, String inwx_mch_id, String inwx_api_key
                            , String inqq_app_id, String inwebpage_url, String inshareTitle, String inshareSummary, String inhostPackageName)
    {
        wx_app_id = inwx_app_id;
        wx_mch_id = inwx_mch_id;
        wx_api_key = inwx_api_key;
		qq_app_id = inqq_app_id;

		webpage_url = inwebpage_url;
		shareTitle = inshareTitle;
		shareSummary = inshareSummary;
		hostPackageName = inhostPackageName;
        
        // The connection is built only once, so a later init call updates the fields but keeps the
        // first connection and its plugin service version.
        if(null == connection) {
        	connection = new HostPluginConnection(ctx, pluginServiceVersion);
        }   
    }
	
	//将主包要用的App信息传给插件
	public static void init_newPlugin(Activity ctx, String strParam)
    {
	    if(strParam == null) return;
	    // A null parse result returns early and leaves every stored value unchanged.
	    Hashtable<String, String> infoTable = ParseParamString.parse(strParam, ";");
	    if(infoTable == null) return;
	    
	    // Keys missing from the table set the field to null, because Hashtable.get returns null.
	    wx_app_id = infoTable.get("wx_app_id");
	    wx_secret = infoTable.get("wx_secret");
	    wx_mch_id = infoTable.get("wx_mch_id");
	    wx_api_key = infoTable.get("wx_api_key");
        qq_app_id = infoTable.get("qq_app_id");
        
        hostPackageName = infoTable.get("hostPackageName");
        HostPluginConnection.PLUGIN_PACKAGE_NAME = infoTable.get("plugin_package_name");
        HostPluginConnection.PLUGIN_FILE_NAME = infoTable.get("plugin_file_name");
        // A missing or non-numeric version throws NumberFormatException after the fields above are
        // already overwritten, and no connection is created.
        int pluginServiceVersion = Integer.parseInt(infoTable.get("pluginServiceVersion"));
        
        if(null == connection) {
        	connection = new HostPluginConnection(ctx, pluginServiceVersion);
        }
          
    }
	
	public static void init_ShareData(String strParam)
    {
	    if(strParam == null) return;
	    Hashtable<String, String> infoTable = ParseParamString.parse(strParam, ";");
	    if(infoTable == null) return;
	    
	    webpage_url = infoTable.get("webpage_url");
	    shareTitle = infoTable.get("shareTitle");
	    shareSummary = infoTable.get("shareSummary");
    }
	
	/**
	 * Throws NullPointerException if no init method has created the connection yet.
	 */
	public static void setWxLoginResultCallback(int luaCallbackId)
    {
		connection.registerLoginResultReceiver(luaCallbackId);
    }
	
	public static void setShareResultCallback(int luaCallbackId)
    {
		connection.registerShareResultReceiver(luaCallbackId);
    }

	public static void shareWebPageToWX(String thumb_img_path, String share_to_timeline)
	{
		// Boolean.parseBoolean gives true only for "true" in any case; any other string, or null,
		// means a share to a single chat.
		connection.shareWebPageToWX(wx_app_id, thumb_img_path, webpage_url, shareTitle, shareSummary
		        , Boolean.parseBoolean(share_to_timeline), hostPackageName);
	}
	
	public static void shareImgToWX(String img_path, String share_to_timeline)
	{
		connection.shareImgToWX(wx_app_id, img_path, Boolean.parseBoolean(share_to_timeline), hostPackageName);
	}
	
	public static void shareWebPageToQQ(String thumb_img_path, String share_to_timeline)
	{
		connection.shareWebPageToQQ(qq_app_id, shareTitle, webpage_url, shareSummary
		        , thumb_img_path, Boolean.parseBoolean(share_to_timeline), hostPackageName);
	}
	
	public static void shareImgToQQ(String img_path, String share_to_timeline)
	{
		boolean isTimeline = Boolean.parseBoolean(share_to_timeline);
		// A timeline image share to QQ goes through the web page path, with the image as the
		// thumbnail and the stored url, title and summary.
		if(isTimeline) {
			connection.shareWebPageToQQ(qq_app_id, shareTitle, webpage_url, shareSummary
			        , img_path, isTimeline, hostPackageName);
		} else{
			connection.shareImgToQQ(qq_app_id, img_path, isTimeline, hostPackageName);
		}
	}
    
	
    public static void on_click_wx(String param1, String price, String notifyUrl, String orderId, String productName, String playerId) {
        // Arguments are reordered here: productName becomes the body, orderId the trade number and
        // playerId the attach field.
        payByWX(productName, orderId, notifyUrl, price, playerId);
        Log.i("WXPayWrapper", price);
        return;
    }

    /**
     * 微信登录
     */
	public static void loginToWx() {
		long currentTime = Calendar.getInstance().getTimeInMillis();
		// Example: a login accepted at 10000 ms blocks a call at 12500 ms (gap 2500) but not one
		// at 13001 ms; rejected calls leave lastClickTime unchanged.
		if (currentTime - lastClickTime > MIN_CLICK_DELAY_TIME) {
			lastClickTime = currentTime;
			connection.loginWx(wx_app_id, wx_secret);
		}
	}

	//退出微信登录
	public static void loginOutWx(){
	    connection.loginOutWx();
	}

	// 微信支付
	private static void payByWX(String body, String out_trade_no, String notify_url, String totalFee, String attach) {
        // Converts a whole-unit price to hundredths, so "12" becomes "1200"; a value such as
        // "12.5" throws NumberFormatException.
        String totalFeeCount = String.valueOf(Integer.parseInt(totalFee) * 100);
        connection.payByWX(wx_app_id, wx_mch_id, wx_api_key, attach, body, out_trade_no, notify_url, totalFeeCount);
    }

}
