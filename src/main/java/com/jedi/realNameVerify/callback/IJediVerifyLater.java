/*
 * Told when the player chooses to verify later; JediPlatformVerify passes true.
 */
package com.jedi.realNameVerify.callback;

public interface IJediVerifyLater {
    void OnVerifyLater(boolean isUserChooseVerifyLater);
}
