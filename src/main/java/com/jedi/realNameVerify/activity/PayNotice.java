/*
 * Called by the pay-notice activities from onCreate, after super. It replaces the activity's whole
 * content, so the jedi_pay_notice layout and both of its ids must exist.
 */
package com.jedi.realNameVerify.activity;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.almevia.AppUtils;
import com.jedi.cabbagesdk.base.ExitDialogRESFinder;

// 支付限制提示页：显示提示文字，按钮关闭页面
class PayNotice {
    static void show(final Activity activity, String notice) {
        activity.setContentView(AppUtils.getLayoutId(activity, "jedi_pay_notice"));
        ((TextView) activity.findViewById(ExitDialogRESFinder.getDialogId(activity, "id", "jedi_pay_notice_text"))).setText(notice);
        activity.findViewById(ExitDialogRESFinder.getDialogId(activity, "id", "jedi_pay_notice_close")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pressing the button finishes the activity itself, not only the notice view.
                activity.finish();
            }
        });
    }
}
