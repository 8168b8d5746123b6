/*
 * Small working replacement for the client of the Xiaomi push SDK, which no registry serves and whose server
 * can't be had here. Results and messages reach the app as broadcasts to the PushMessageReceiver that its
 * manifest declares. Not the SDK.
 */
package com.xiaomi.mipush.sdk;

import android.content.Context;

import com.xiaomi.channel.commonutils.logger.LoggerInterface;

public class Logger {
    private static LoggerInterface logger;

    public static void setLogger(Context context, LoggerInterface newLogger) {
        logger = newLogger;
        newLogger.setTag(context.getPackageName());
    }

    static void log(String content) {
        if (logger != null) {
            logger.log(content);
        }
    }
}
