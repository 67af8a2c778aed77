/* Stand-in for the customer service chat SDK's server address (see SobotApi). */
package com.sobot.chat.api.apiUtils;

public class SobotBaseUrl {

    private static String sHost;

    public static void setHost(String host) {
        sHost = host;
    }

    public static String getHost() {
        return sHost;
    }
}
