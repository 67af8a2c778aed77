/*
 * Stand-in for the customer service chat SDK (a server and its screens: not rebuilt). It keeps
 * what it is given (app key, uid, the Information each page was opened with, the title mode, the
 * hidden-history time, evaluation exit) and opens no screen. Unread counts per uid are 0 until a
 * test sets one.
 */
package com.sobot.chat;

import android.content.Context;

import com.sobot.chat.api.enumtype.SobotChatTitleDisplayMode;
import com.sobot.chat.api.model.Information;

import java.util.HashMap;
import java.util.Map;

public class SobotApi {

    public static String appkey;
    public static String uid;
    /** The page last opened ("chat", "postMsg", "helpCenter"), and the Information it was given. */
    public static String openedPage;
    public static Information openedInformation;
    public static boolean onlyShowTicket;
    public static SobotChatTitleDisplayMode titleMode = SobotChatTitleDisplayMode.Default;
    public static String titleText = "";
    public static long hideHistoryTime;
    public static boolean evaluationCompletedExit;
    public static final Map<String, Integer> unreadCounts = new HashMap<>();

    public static void initSobotSDK(Context context, String appkey, String uid) {
        SobotApi.appkey = appkey;
        SobotApi.uid = uid;
    }

    public static void setEvaluationCompletedExit(Context context, boolean exit) {
        evaluationCompletedExit = exit;
    }

    public static void hideHistoryMsg(Context context, long time) {
        hideHistoryTime = time;
    }

    public static void startSobotChat(Context context, Information information) {
        openedPage = "chat";
        openedInformation = information;
    }

    public static void startToPostMsgActivty(Context context, String appkey, String uid, boolean isOnlyShowTicket) {
        openedPage = "postMsg";
        onlyShowTicket = isOnlyShowTicket;
    }

    public static void openSobotHelpCenter(Context context, Information information) {
        openedPage = "helpCenter";
        openedInformation = information;
    }

    public static void exitSobotChat(Context context) {
        openedPage = null;
        openedInformation = null;
    }

    public static int getUnreadMsg(Context context, String uid) {
        Integer count = unreadCounts.get(uid);
        return count == null ? 0 : count;
    }

    public static void setChatTitleDisplayMode(Context context, SobotChatTitleDisplayMode mode, String content) {
        titleMode = mode;
        titleText = content;
    }
}
