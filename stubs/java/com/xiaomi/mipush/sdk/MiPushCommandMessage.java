// Stand-in for Xiaomi push's MiPushCommandMessage (com.xiaomi.mipush.sdk): the result of a MiPushClient
// command (one of MiPushClient.COMMAND_*), its arguments and its result code (0 = success).
package com.xiaomi.mipush.sdk;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MiPushCommandMessage implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String command;
    private final ArrayList<String> commandArguments;
    private final long resultCode;
    private final String reason;

    public MiPushCommandMessage(String command, List<String> arguments, long resultCode, String reason) {
        this.command = command;
        this.commandArguments = arguments == null ? null : new ArrayList<>(arguments);
        this.resultCode = resultCode;
        this.reason = reason;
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

    public String getReason() {
        return reason;
    }

    @Override
    public String toString() {
        return "MiPushCommandMessage{command=" + command + ", arguments=" + commandArguments + ", resultCode="
                + resultCode + ", reason=" + reason + "}";
    }
}
