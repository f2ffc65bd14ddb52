/*
 * The two answers to the guest-time-over alert: go verify, or cancel.
 */
package com.jedi.realNameVerify.callback;

public interface IJediVerifyAgain {
    void OnVerifyAgainEnsure();

    void OnVerifyAgainCancel();
}
