/*
 * Small working replacement for the client of the Xiaomi push SDK, which no registry serves and whose server
 * can't be had here. Results and messages reach the app as broadcasts to the PushMessageReceiver that its
 * manifest declares. Not the SDK.
 */
package com.xiaomi.mipush.sdk;

import android.content.Intent;

public class MiPushMessage {
    private final String content, topic, alias, userAccount;

    MiPushMessage(Intent intent) {
        content = intent.getStringExtra("content");
        topic = intent.getStringExtra("topic");
        alias = intent.getStringExtra("alias");
        userAccount = intent.getStringExtra("user_account");
    }

    public String getContent() {
        return content;
    }

    public String getTopic() {
        return topic;
    }

    public String getAlias() {
        return alias;
    }

    public String getUserAccount() {
        return userAccount;
    }

    @Override
    public String toString() {
        return "content={" + content + "}, topic={" + topic + "}, alias={" + alias + "}, userAccount={" + userAccount + "}";
    }
}
