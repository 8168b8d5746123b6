/*
 * Small working replacement for the client of the Xiaomi push SDK, which no registry serves and whose server
 * can't be had here. Results and messages reach the app as broadcasts to the PushMessageReceiver that its
 * manifest declares. Not the SDK.
 */
package com.xiaomi.mipush.sdk;

import android.content.Intent;

import java.util.List;

public class MiPushCommandMessage {
    static final String EXTRA_COMMAND = "command";
    static final String EXTRA_ARGUMENTS = "command_arguments";
    static final String EXTRA_RESULT_CODE = "result_code";

    private final String command;
    private final List<String> commandArguments;
    private final long resultCode;

    MiPushCommandMessage(Intent intent) {
        command = intent.getStringExtra(EXTRA_COMMAND);
        commandArguments = intent.getStringArrayListExtra(EXTRA_ARGUMENTS);
        resultCode = intent.getLongExtra(EXTRA_RESULT_CODE, -1L);
    }

    public String getCommand() {
        return command;
    }

    public List<String> getCommandArguments() {
        return commandArguments;
    }

    public long getResultCode() {
        return resultCode;
    }

    @Override
    public String toString() {
        return "command={" + command + "}, resultCode={" + resultCode + "}, commandArguments={" + commandArguments + "}";
    }
}
