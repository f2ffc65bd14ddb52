/*
 * Receives a finished check; JediPlatformVerify fills it from the server's data fields, and the
 * last two are 0.
 */
package com.jedi.realNameVerify.callback;

public interface IJediCallback {
    void callback(boolean isUserFinishVerify, int isUserCanPlay, int isUserCanPay, int age, int userPayAmount, int ts, int userPlayTs,
                  int can_ol_time, int extra3, int extra4);
}
