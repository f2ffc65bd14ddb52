/*
 * Stand-in for the Unity engine's UnityPlayer (the host that loads this plug-in); not the engine.
 * UnitySendMessage prints one line a message and keeps the messages in order, so a run or a
 * test can read what reached the game.
 */
package com.unity3d.player;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer {
    public static final List<String[]> messages = new ArrayList<>();

    public static void UnitySendMessage(String gameObject, String method, String message) {
        synchronized (messages) {
            messages.add(new String[]{gameObject, method, message});
        }
        System.out.println("UnitySendMessage " + gameObject + "." + method + " " + message);
    }
}
