/*
 * Stand-in for the Unity engine's player (not rebuilt): it holds the running activity and, in
 * place of the engine's message to a game object, prints each message as one line and keeps it in
 * order for the example and the tests to read.
 */
package com.unity3d.player;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer {

    public static Activity currentActivity;

    /** Every message sent, in order, each as {object, method, message}. */
    public static final List<String[]> messages = new ArrayList<>();

    public static synchronized void UnitySendMessage(String object, String method, String message) {
        messages.add(new String[]{object, method, message});
        System.out.println("UnitySendMessage " + object + " " + method + " " + message);
    }
}
