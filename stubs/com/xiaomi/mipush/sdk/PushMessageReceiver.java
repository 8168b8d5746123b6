/*
 * Small working replacement for the client of the Xiaomi push SDK, which no registry serves and whose server
 * can't be had here. Results and messages reach the app as broadcasts to the PushMessageReceiver that its
 * manifest declares. Not the SDK.
 */
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * A broadcast of ACTION_RECEIVE_MESSAGE says in EXTRA_TYPE what it carries: a command result ("command"),
 * a message ("pass_through", "arrived" or "clicked", with the extras content, topic, alias, user_account)
 * or the permissions the client needs ("permissions", with the string array "permissions").
 */
public abstract class PushMessageReceiver extends BroadcastReceiver {
    static final String ACTION_RECEIVE_MESSAGE = "com.xiaomi.mipush.RECEIVE_MESSAGE";
    static final String EXTRA_TYPE = "message_type";
    static final String TYPE_COMMAND = "command";

    @Override
    public void onReceive(Context context, Intent intent) {
        String type = String.valueOf(intent.getStringExtra(EXTRA_TYPE));
        switch (type) {
            case TYPE_COMMAND:
                MiPushCommandMessage command = new MiPushCommandMessage(intent);
                if (MiPushClient.COMMAND_REGISTER.equals(command.getCommand())) {
                    onReceiveRegisterResult(context, command);
                }
                onCommandResult(context, command);
                break;
            case "pass_through":
                onReceivePassThroughMessage(context, new MiPushMessage(intent));
                break;
            case "arrived":
                onNotificationMessageArrived(context, new MiPushMessage(intent));
                break;
            case "clicked":
                onNotificationMessageClicked(context, new MiPushMessage(intent));
                break;
            case "permissions":
                onRequirePermissions(context, intent.getStringArrayExtra("permissions"));
                break;
        }
    }

    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
    }

    public void onCommandResult(Context context, MiPushCommandMessage message) {
    }

    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
    }

    public void onRequirePermissions(Context context, String[] permissions) {
    }
}
