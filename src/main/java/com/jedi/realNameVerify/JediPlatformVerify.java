/*
 * A single instance that drives the real-name check. init must run before doVerify, which builds
 * its dialog on the stored activity; init also overwrites the shared CommonUtils.URL_VERIFY.
 * Submitting signs the entered name and ID with JediRealNameVerifyHelper.key and posts them. A
 * zero code closes the dialog and passes the server's numbers to IJediCallback. Any other outcome
 * only shows a toast and leaves the dialog open for another try. doGuestVerifyAgain shows a
 * separate alert once guest time has run out.
 */
package com.jedi.realNameVerify;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import com.almevia.AppUtils;
import com.almevia.JediRealNameVerifyHelper;
import com.jedi.cabbagesdk.base.ExitDialogRESFinder;
import com.jedi.realNameVerify.callback.IJediCallback;
import com.jedi.realNameVerify.callback.IJediVerifyAbandon;
import com.jedi.realNameVerify.callback.IJediVerifyAgain;
import com.jedi.realNameVerify.callback.IJediVerifyLater;
import com.jedi.realNameVerify.common.CommonUtils;
import com.jedi.realNameVerify.common.MyMD5Util;
import com.jedi.realNameVerify.http.HttpRequest;
import com.jedi.realNameVerify.http.IRequestCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JediPlatformVerify {
    private static JediPlatformVerify sInstance;

    private Activity mActivity;
    private String mGameId;
    private String mChannel;
    //游客时长已用完时不再提供“稍后认证”
    private boolean veryfyLater_timeOut;

    /**
     * Created on first use and then kept; each init call on it replaces the stored activity, game
     * id and channel.
     */
    public static JediPlatformVerify getInstance() {
        if (sInstance == null) {
            sInstance = new JediPlatformVerify();
        }
        return sInstance;
    }

    public void init(Activity activity, String gameId, String channel) {
        mActivity = activity;
        mGameId = gameId;
        mChannel = channel;
        CommonUtils.URL_VERIFY = AppUtils.getMetaData(activity, "JEDI_VERIFY_URL");
    }

    public String getGameId() {
        return mGameId;
    }

    public void setVeryfyLater_timeOut(boolean timeOut) {
        veryfyLater_timeOut = timeOut;
    }

    //实名认证弹窗：姓名、身份证号，提交 / 稍后认证 / 放弃
    public void doVerify(final String account, final IJediVerifyLater later, final IJediCallback callback, final IJediVerifyAbandon abandon) {
        final Dialog dialog = new Dialog(mActivity);
        // Not cancelable, so neither back nor an outside touch closes it; only a successful
        // submit, later or abandon do.
        dialog.setCancelable(false);
        dialog.setContentView(AppUtils.getLayoutId(mActivity, "jedi_verify_dialog"));
        final EditText nameEdit = dialog.findViewById(ExitDialogRESFinder.getDialogId(mActivity, "id", "jedi_verify_name"));
        final EditText idEdit = dialog.findViewById(ExitDialogRESFinder.getDialogId(mActivity, "id", "jedi_verify_id_number"));
        View laterButton = dialog.findViewById(ExitDialogRESFinder.getDialogId(mActivity, "id", "jedi_verify_later"));
        // The flag is read only while the dialog is built, so setVeryfyLater_timeOut affects the
        // next dialog, not one already showing.
        laterButton.setVisibility(veryfyLater_timeOut ? View.GONE : View.VISIBLE);

        dialog.findViewById(ExitDialogRESFinder.getDialogId(mActivity, "id", "jedi_verify_submit")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = nameEdit.getText().toString().trim();
                String idNumber = idEdit.getText().toString().trim();
                // Both values are trimmed first, so spaces alone count as empty; the dialog then
                // stays open and a toast asks for both.
                if (name.isEmpty() || idNumber.isEmpty()) {
                    CommonUtils.showToast(mActivity, "请输入真实姓名和身份证号码");
                    return;
                }
                submit(account, name, idNumber, dialog, callback);
            }
        });
        laterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Later and abandon both close the dialog before they report true to their
                // callback.
                dialog.dismiss();
                later.OnVerifyLater(true);
            }
        });
        dialog.findViewById(ExitDialogRESFinder.getDialogId(mActivity, "id", "jedi_verify_abandon")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                abandon.OnVerifyAbandon(true);
            }
        });
        dialog.show();
    }

    private void submit(String account, String name, String idNumber, final Dialog dialog, final IJediCallback callback) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("account", account);
            jsonObject.put("channel", mChannel);
            jsonObject.put("idCard", idNumber);
            jsonObject.put("name", name);

            // Signs the four fields in the same order as the JSON, then signKey: with account a,
            // channel yyb, ID i and name n it hashes
            // account=a&channel=yyb&idCard=i&name=n&signKey=K. K itself is not part of the posted
            // form.
            String key = "account=" + account + "&channel=" + mChannel + "&idCard=" + idNumber + "&name=" + name + "&signKey=" + JediRealNameVerifyHelper.key;
            String sign = MyMD5Util.encode(key);
            String param = "func=" + CommonUtils.func_verify + "&param=" + jsonObject.toString() + "&pid=" + mGameId + "&sign=" + sign;
            HttpRequest.doPost(mActivity, CommonUtils.URL_VERIFY, param, new IRequestCallback() {
                @Override
                public void onSuccess(String response) throws JSONException {
                    // The response is a JSON array whose element at index 1 holds code, msg and
                    // data. A shorter array or a missing field throws JSONException, which the
                    // http.HttpRequest wrapper turns into onError; that shows a toast and leaves
                    // the dialog open.
                    JSONObject obj1 = new JSONArray(response).getJSONObject(1);
                    // A non-zero code shows the server's msg and keeps the dialog open for a
                    // corrected entry.
                    if (obj1.getInt("code") != 0) {
                        CommonUtils.showToast(mActivity, obj1.getString("msg"));
                        return;
                    }
                    dialog.dismiss();
                    JSONObject data = obj1.getJSONObject("data");
                    // Passes true for the finished check, then data's isPlay, isPay, age,
                    // totalPay, ts, totalPlayTs and leftTs in that order, and 0 for both extra
                    // values.
                    callback.callback(true, data.getInt("isPlay"), data.getInt("isPay"), data.getInt("age"), data.getInt("totalPay"),
                            data.getInt("ts"), data.getInt("totalPlayTs"), data.getInt("leftTs"), 0, 0);
                }

                @Override
                public void onError(String msg) {
                    CommonUtils.showToast(mActivity, msg);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //游客时长用完：提示再次认证
    public void doGuestVerifyAgain(final IJediVerifyAgain callback) {
        // Not cancelable, so the player must press a button; as with any AlertDialog button,
        // pressing it closes the alert and then calls the matching callback method.
        new AlertDialog.Builder(mActivity)
                .setTitle("实名认证")
                .setMessage("您的游客体验时长已用完，完成实名认证后可继续游戏。")
                .setCancelable(false)
                .setPositiveButton("去认证", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.OnVerifyAgainEnsure();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.OnVerifyAgainCancel();
                    }
                })
                .show();
    }
}
