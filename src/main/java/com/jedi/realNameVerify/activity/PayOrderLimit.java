/*
 * An activity saying the amount exceeds the single-payment limit and asking for less; its button
 * finishes it.
 */
package com.jedi.realNameVerify.activity;

import android.app.Activity;
import android.os.Bundle;

public class PayOrderLimit extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PayNotice.show(this, "本次充值金额超过单笔充值上限，请选择较小的金额。");
    }
}
