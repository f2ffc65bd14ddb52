/*
 * Told when the player abandons the verify dialog; JediPlatformVerify passes true.
 */
package com.jedi.realNameVerify.callback;

public interface IJediVerifyAbandon {
    void OnVerifyAbandon(boolean isUserAbandonVerify);
}
