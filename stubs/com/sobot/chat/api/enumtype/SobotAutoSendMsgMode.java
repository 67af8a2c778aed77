/* Stand-in for the customer service chat SDK's auto-send modes (see SobotApi). */
package com.sobot.chat.api.enumtype;

public enum SobotAutoSendMsgMode {
    Default,
    SendToRobot,
    SendToOperator,
    SendToAll;

    private String content;

    public SobotAutoSendMsgMode setContent(String content) {
        this.content = content;
        return this;
    }

    public String getContent() {
        return content;
    }
}
