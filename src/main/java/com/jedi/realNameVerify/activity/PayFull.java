/*
 * An activity saying this month's total payment limit is reached; its button finishes it.
 */
package com.jedi.realNameVerify.activity;

import android.app.Activity;
import android.os.Bundle;

public class PayFull extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PayNotice.show(this, "您本月的累计充值金额已达上限，本次无法充值。");
    }
}
