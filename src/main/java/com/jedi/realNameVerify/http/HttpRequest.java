/*
 * Adapts com.almevia.HttpRequest.doPost to IRequestCallback and delivers both outcomes on the
 * given activity's UI thread, so callbacks may touch views. The activity must be non-null, since
 * every result goes through its runOnUiThread.
 */
package com.jedi.realNameVerify.http;

import android.app.Activity;

import com.almevia.HttpCallbackListener;

import org.json.JSONException;

public class HttpRequest {
    // 发送Post请求，结果回到界面线程
    public static void doPost(final Activity activity, String url, String param, final IRequestCallback callback) {
        com.almevia.HttpRequest.doPost(url, param, new HttpCallbackListener() {
            @Override
            public void onFinish(final String response) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A JSONException thrown while the response is handled becomes onError
                        // with the exception's message, so onSuccess can use throwing getters
                        // without its own catch.
                        try {
                            callback.onSuccess(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            callback.onError(e.getMessage());
                        }
                    }
                });
            }

            @Override
            public void onError(final String msg) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onError(msg);
                    }
                });
            }
        });
    }
}
