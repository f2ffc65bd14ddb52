/*
 * An activity telling a guest that paying needs real-name verification first; its button finishes
 * it.
 */
package com.jedi.realNameVerify.activity;

import android.app.Activity;
import android.os.Bundle;

public class GuestPay extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PayNotice.show(this, "根据国家规定，游客模式下无法充值，请先完成实名认证。");
    }
}
