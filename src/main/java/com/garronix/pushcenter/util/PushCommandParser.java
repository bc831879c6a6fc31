/*
 * Turns command results from the MiPush SDK and from the socket connection into PushCommand
 * objects for PushManager.
 */
package com.garronix.pushcenter.util;

import com.garronix.pushcenter.PushCommand;
import com.garronix.pushmodel.CommonResponse;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;

import java.util.List;

public class PushCommandParser {
    public static PushCommand parseMiCommand(MiPushCommandMessage message) {
        PushCommand result = new PushCommand();
        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        // A missing or short argument list gives null instead of throwing; an empty list leaves
        // both arguments null.
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments.get(1) : null);
        // Only "register" sets a type and success flag; every other command returns a PushCommand
        // with its defaults untouched.
        if ("register".equals(command)) {
            result.setType(PushCommand.TYPE.REGISTER_MI);
            // Result code 0 means success; only then is the first argument stored under REG_ID_KEY.
            if (message.getResultCode() == 0L) {
                result.setSuccess(true);
                // A successful register with arguments [regId] stores that regId; one with an
                // empty argument list stores null under REG_ID_KEY.
                result.putExtra(PushCommand.REG_ID_KEY, cmdArg1);
            } else {
                result.setSuccess(false);
            }
        } else if ("set-alias".equals(command)) {
            if (message.getResultCode() == 0L) {

            }
        } else if ("unset-alias".equals(command)) {
            if (message.getResultCode() == 0L) {

            }
        } else if ("set-account".equals(command)) {
            if (message.getResultCode() == 0L) {

            }
        } else if ("unset-account".equals(command)) {
            if (message.getResultCode() == 0L) {

            }
        } else if ("subscribe-topic".equals(command)) {
            if (message.getResultCode() == 0L) {

            }
        } else if ("unsubscibe-topic".equals(command)) {
            if (message.getResultCode() == 0L) {

            }
        } else if ("accept-time".equals(command)) {
            if (message.getResultCode() == 0L) {

            }
        } else {
            String reason = message.getReason();
        }
        return result;
    }

    /**
     * success mirrors the connection response; no registration id or other extra is attached.
     */
    public static PushCommand fromBPushConnect(CommonResponse result) {
        PushCommand command = new PushCommand();
        command.setSuccess(result.isSuccess());
        command.setType(PushCommand.TYPE.REGISTER_B);
        return command;
    }
}
