/*
 * Receives push-service callbacks and keeps the latest registration ID, topic and alias in static
 * fields, so that other code can read them without a reference to the receiver. A command result
 * updates its field only when its result code is 0. A pass-through or notification message updates
 * at most one of topic, alias or user account. Tapping a notification reopens the app through its
 * launcher intent. ThirdActivity.thirdLoginStatistics reads the registration ID and topic through
 * the two static getters.
 */
package org.cocos2dx.lua.thirdsdk;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.List;

public class DemoMessageReceiver extends PushMessageReceiver {

	/**
	 * These public statics are shared by every receiver instance and are read from outside through
	 * getmRegId and getmTopic.
	 */
	public static  String User_mRegId;
	public static  String mRegId;
	public static  String mTopic;
	public static  String mAlias;
	private  String mUserAccount;
	private  String mStartTime;
	private  String mEndTime;

	private static  String getUsmRegid;
	private  String mAccount;
	private   String mMessage;

	@Override
	public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
		Log.i("DemoApplication.TAG", "onReceivePassThroughMessage is called. " + message.toString());
		mMessage = message.getContent();
		// The first non-empty value among topic, alias and user account is stored, and the later
		// ones are ignored even when present.
		if (!TextUtils.isEmpty(message.getTopic())) {
			mTopic = message.getTopic();
		} else if (!TextUtils.isEmpty(message.getAlias())) {
			mAlias = message.getAlias();
		} else if (!TextUtils.isEmpty(message.getUserAccount())) {
			mUserAccount = message.getUserAccount();
		}
	}

	@Override
	public void onNotificationMessageClicked(Context context, MiPushMessage message) {
		//进入程序方法
		Log.i("Tag--MiPush-1",message.toString());
		String packageName = context.getPackageName();
		// The launcher intent opens the app's main entry activity rather than any screen named in
		// the message.
		Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
		context.startActivity(launchIntent);



	}

	@Override
	public void onNotificationMessageArrived(Context context, MiPushMessage message) {
		Log.i("DemoApplication.TAG", "onNotificationMessageArrived is called. " + message.toString());
		mMessage = message.getContent();
		if (!TextUtils.isEmpty(message.getTopic())) {
			mTopic = message.getTopic();
		} else if (!TextUtils.isEmpty(message.getAlias())) {
			mAlias = message.getAlias();
		} else if (!TextUtils.isEmpty(message.getUserAccount())) {
			mUserAccount = message.getUserAccount();
		}
		Log.i("Tag--MiPush-2",message.toString());
	}

	@Override
	public void onCommandResult(Context context, MiPushCommandMessage message) {
		String command = message.getCommand();
		List<String> arguments = message.getCommandArguments();
		// Absent arguments become null, so each branch below can assign cmdArg1 or cmdArg2 without
		// checking the list size again.
		String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
		String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments.get(1) : null);
		if ("register".equals(command)) {
			// Only a zero result code stores the argument; any other code keeps the previous
			// value.
			if (message.getResultCode() == 0L) {
				mRegId = cmdArg1;

			}
		} else if ("set-alias".equals(command)) {
			if (message.getResultCode() == 0L) {
				mAlias = cmdArg1;
			}
		} else if ("unset-alias".equals(command)) {
			if (message.getResultCode() == 0L) {
				mAlias = cmdArg1;
			}
		} else if ("subscribe-topic".equals(command)) {
			if (message.getResultCode() == 0L) {
				mTopic = cmdArg1;
			}}
		else if ("unsubscibe-topic".equals(command)) {
			if (message.getResultCode() == 0L) {
				mTopic = cmdArg1;
			}
		} else if ("accept-time".equals(command)) {
			// An accept-time result carries two arguments: the start time first and the end time
			// second.
			if (message.getResultCode() == 0L) {
				mStartTime = cmdArg1;
				mEndTime = cmdArg2;
			}
		}

		Log.i("DemoApplication.TAG", "onCommandResult is called. " + mRegId);
		Log.i("Tag--MiPush-3",""+mRegId);
	}

	@Override
	public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
		String command = message.getCommand();
		List<String> arguments = message.getCommandArguments();
		String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
		String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments.get(1) : null);
		// Registration is handled here as well as in onCommandResult, so mRegId is set whichever
		// of the two callbacks reports it.
		if ("register".equals(command)) {
			if (message.getResultCode() == 0L) {
				mRegId = cmdArg1;
			}
		}
		Log.i("Tag--MiPush-4",message.toString());
	}

	@Override
	public void onRequirePermissions(Context context, String[] permissions) {
		super.onRequirePermissions(context, permissions);
	}

	/**
	 * Returns null until a register command has come back with result code 0.
	 */
	public static String getmRegId(){
		return mRegId;

	}
	public static String getmTopic(){
		return mTopic;

	}
}
