/*
 * Small working replacement for the client of the Xiaomi push SDK, which no registry serves and whose server
 * can't be had here. Results and messages reach the app as broadcasts to the PushMessageReceiver that its
 * manifest declares. Not the SDK.
 */
package com.xiaomi.channel.commonutils.logger;

public interface LoggerInterface {
    void setTag(String tag);

    void log(String content, Throwable t);

    void log(String content);
}
