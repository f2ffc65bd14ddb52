/*
 * Stand-in for Tencent GDT's GDTAction (conversion reports for ads); not the SDK. Each report is
 * logged and kept in order as {action, JSON text or null}, so a run or a test can read it.
 */
package com.qq.gdt.action;

import android.util.Log;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class GDTAction {
    public static final List<String[]> actions = new ArrayList<>();

    public static void logAction(String action) {
        logAction(action, null);
    }

    public static void logAction(String action, JSONObject data) {
        String json = data == null ? null : data.toString();
        Log.d("GDTAction", action + " " + json);
        synchronized (actions) {
            actions.add(new String[]{action, json});
        }
    }
}
