/*
 * Static connection settings read by SocketClient.run; when host is null, as outside product
 * builds, fallbackHost is used instead.
 */
package com.garronix.socket;

import com.wormpex.GlobalEnv;

public class PushConfig {
    public static String host = GlobalEnv.isProduct() ? "push.example" : null;
    public static int port = 5556;
    public static String fallbackHost = "10.255.206.131";
}
