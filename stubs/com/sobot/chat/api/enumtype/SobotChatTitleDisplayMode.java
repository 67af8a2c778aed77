/* Stand-in for the customer service chat SDK's title modes (see SobotApi). */
package com.sobot.chat.api.enumtype;

public enum SobotChatTitleDisplayMode {
    Default,
    ShowFixedText
}
