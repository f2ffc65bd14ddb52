/*
 * An activity telling the player that users under eight cannot pay; its button finishes it.
 */
package com.jedi.realNameVerify.activity;

import android.app.Activity;
import android.os.Bundle;

public class PayAgeBelowEight extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PayNotice.show(this, "根据国家规定，未满8周岁的用户无法充值。");
    }
}
