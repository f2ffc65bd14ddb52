/*
 * onSuccess may throw JSONException; the realNameVerify HttpRequest then calls onError instead.
 */
package com.jedi.realNameVerify.http;

import org.json.JSONException;

public interface IRequestCallback {
    void onSuccess(String response) throws JSONException;

    void onError(String msg);
}
