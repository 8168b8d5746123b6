/*
 * Small working replacement for the client of the Xiaomi push SDK, which no registry serves and whose server
 * can't be had here. Results and messages reach the app as broadcasts to the PushMessageReceiver that its
 * manifest declares. Not the SDK.
 */
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.UUID;

public class MiPushClient {
    static final String COMMAND_REGISTER = "register";
    static final String COMMAND_SUBSCRIBE_TOPIC = "subscribe-topic";

    /**
     * The registration id is made from the app id and the device's ANDROID_ID.
     */
    public static void registerPush(Context context, String appId, String appKey) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String regId = UUID.nameUUIDFromBytes((appId + ":" + androidId).getBytes()).toString();
        Logger.log("register " + appId + ": " + regId);
        sendCommandResult(context, COMMAND_REGISTER, regId);
    }

    public static void subscribe(Context context, String topic, String category) {
        Logger.log("subscribe-topic " + topic);
        sendCommandResult(context, COMMAND_SUBSCRIBE_TOPIC, topic);
    }

    private static void sendCommandResult(Context context, String command, String argument) {
        Intent intent = new Intent(PushMessageReceiver.ACTION_RECEIVE_MESSAGE).setPackage(context.getPackageName());
        intent.putExtra(PushMessageReceiver.EXTRA_TYPE, PushMessageReceiver.TYPE_COMMAND);
        intent.putExtra(MiPushCommandMessage.EXTRA_COMMAND, command);
        intent.putExtra(MiPushCommandMessage.EXTRA_RESULT_CODE, 0L);
        intent.putStringArrayListExtra(MiPushCommandMessage.EXTRA_ARGUMENTS, new ArrayList<>(Collections.singletonList(argument)));
        context.sendBroadcast(intent);
    }
}
