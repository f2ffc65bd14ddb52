/*
 * Connects a game to the YSDK platform for login, payment, anti-addiction, sharing and crash
 * hooks, and reports each result back to the game through onCabbageCallBack with an action string
 * and a Bundle. init must run first with an Activity context: it registers every YSDK listener,
 * reads the properties and manifest switches, and builds the exit dialog. Login state lives in
 * static fields (openId, token, loginType) that the login listener fills and doLogin and doLogout
 * read or clear. doPay stores the trade number that serverPayResult later returns. Optional
 * GDTAction reports run only when init found both keys in the properties file.
 */
package channel.yyb.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.jedi.cabbagesdk.base.CabbageBaseSDK;
import com.jedi.cabbagesdk.base.CabbageExit;
import com.jedi.cabbagesdk.base.CabbageSDKListener;
import com.jedi.cabbagesdk.base.ExitDialogRESFinder;
import com.qq.gdt.action.GDTAction;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.AntiAddiction.listener.AntiAddictListener;
import com.tencent.ysdk.module.AntiAddiction.model.AntiAddictRet;
import com.tencent.ysdk.module.bugly.BuglyListener;
import com.tencent.ysdk.module.pay.PayListener;
import com.tencent.ysdk.module.pay.PayRet;
import com.tencent.ysdk.module.share.ShareApi;
import com.tencent.ysdk.module.share.ShareCallBack;
import com.tencent.ysdk.module.share.impl.IScreenImageCapturer;
import com.tencent.ysdk.module.share.impl.ShareRet;
import com.tencent.ysdk.module.user.PersonInfo;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserRelationRet;
import com.tencent.ysdk.module.user.WakeupRet;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

public class CabbageClientSDK extends CabbageBaseSDK {

    /**
     * Must be an Activity, because init, the login toasts and onResume cast it to Activity.
     */
    private Context mContext;

    private CabbageExit exitDialog;

    /**
     * Starts as ePlatform.None and is overwritten with the platform value from each wakeup
     * notification.
     */
    protected static int platform = ePlatform.None.val();

    /**
     * Filled by startCpaturer and read by the screen capturer registered in init.
     */
    private Bitmap screen_bitmap;

    private String actionId;

    private String secretKey;


    private LoginTypeDialog loginDialog;

    /**
     * Set by doLogin when it opens the login dialog; while it is false, a successful login is
     * cached but LOGIN_SUCCESS is not sent.
     */
    private boolean isClickLogin = false;

    /**
     * Set once the player picks QQ or WX in the dialog; it gates whether the failure flags 1002,
     * 2004 and 3100 reach the game.
     */
    private boolean isChooseLogin = false;

    /**
     * Trade number from the most recent doPay, returned later by serverPayResult as jh_trade_no.
     */
    private String ysdkExt;

    private static boolean isTryUseToken = false;

    /**
     * openId and token are static and shared by all instances; doLogin treats both being null as
     * "not logged in"; doLogout, a wakeup flag other than 3302 and the pay flag 3100 reset them.
     */
    private static String openId = null;

    private static String token = null;

    private static String loginType;

    private static boolean isInit = false;

    private String goodsName;

    /**
     * Whole-number part of the last pay amount, used for the PURCHASE report both in doPay and in
     * OnPayNotify.
     */
    private static int payAmount;


    /**
     * Copied from the latest anti-addiction instruction and read when the alert's button is
     * pressed, to decide whether to log out.
     */
    private int dialogType ;

    private static boolean isOpenDebugIcon = false;

    private volatile static CabbageClientSDK sInst = null;

    /**
     * True while an anti-addiction dialog or popup is on screen, so a second instruction arriving
     * meanwhile is ignored.
     */
    public static boolean mAntiAddictExecuteState = false;

    /**
     * True only when the properties file supplies both report keys; it gates every
     * GDTAction.logAction call.
     */
    private boolean isOpen = false;

    /**
     * Lazy singleton with double-checked locking; sInst is volatile, so a thread that sees it
     * non-null also sees a fully built instance.
     */
    public static CabbageClientSDK getInstance() {
        if (sInst == null) {
            synchronized (CabbageClientSDK.class) {
                if (sInst == null) {
                    sInst = new CabbageClientSDK();
                }
            }
        }
        return sInst;
    }

    /**
     * Registers all YSDK listeners, reads the feature switches, then sets isInit at the end.
     */
    @Override
    public void init(final Context context) {

        mContext = context;

        // The report keys come from a properties resource on the classpath; if the resource is
        // missing this block is skipped and isOpen stays false.
        if (CabbageClientSDK.class.getResource("/META-INF/yyb.properties") != null) {
            try {
                Properties pro = new Properties();
                InputStream in = CabbageClientSDK.class.getResourceAsStream("/META-INF/yyb.properties");
                pro.load(in);
                in.close();
                String ACTION_SET_ID = pro.getProperty("ACTION_SET_ID");
                String APP_SECRET_KEY = pro.getProperty("APP_SECRET_KEY");

                // Both values must be non-empty and not the literal text "null"; for example
                // ACTION_SET_ID "123" with APP_SECRET_KEY "null" leaves isOpen false.
                if (!TextUtils.isEmpty(ACTION_SET_ID) && !TextUtils.isEmpty(APP_SECRET_KEY) && !ACTION_SET_ID.equals("null") && !APP_SECRET_KEY.equals("null")) {
                    isOpen = true;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            Log.d("XCC", "isOpen =" + isOpen);
        }


        try {
            ApplicationInfo appInfo = mContext.getPackageManager()
                    .getApplicationInfo(mContext.getPackageName(),
                            PackageManager.GET_META_DATA);
            // String.valueOf turns a missing key into the text "null", so only a value of exactly
            // "1" turns the debug icon on.
            String is_open_debug_icon = String.valueOf(appInfo.metaData
                    .get("IS_OPEN_DEBUG_ICON"));

            if (is_open_debug_icon.equals("1")) {
                isOpenDebugIcon = true;
            } else {
                isOpenDebugIcon = false;
            }

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }


        // The crash hooks add nothing: an empty byte array and a null message.
        YSDKApi.setBuglyListener(new BuglyListener() {
            @Override
            public byte[] OnCrashExtDataNotify() {
                return new byte[0];
            }

            @Override
            public String OnCrashExtMessageNotify() {
                return null;
            }
        });

        // YSDK asks for a screenshot here. The game is told to capture through START_CAPTURER, and
        // the method sleeps 2000 ms and then returns whatever screen_bitmap holds. If the game has
        // not called startCpaturer by then, it returns the previous bitmap or null.
        YSDKApi.setScreenCapturer(new IScreenImageCapturer() {
            @Override
            public Bitmap caputureImage() {
                // Ask the game for a screenshot; it is delivered through startCpaturer
                onCabbageCallBack("START_CAPTURER", null);
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                return screen_bitmap;
            }
        });

        // The share callbacks only log the share type, the result code and message, and the
        // pass-through info.
        ShareApi.getInstance().regShareCallBack(new ShareCallBack() {
            @Override
            public void onSuccess(ShareRet shareRet) {
                Log.d("Share", "分享成功！  分享路径：" + shareRet.shareType.name() + " 透传信息：" + shareRet.extInfo);
            }

            @Override
            public void onError(ShareRet shareRet) {
                Log.d("Share", "分享失败  分享路径：" + shareRet.shareType.name() + " 错误码：" + shareRet.retCode + " 错误信息：" + shareRet.retMsg + " 透传信息：" + shareRet.extInfo);
            }

            @Override
            public void onCancel(ShareRet shareRet) {
                Log.d("Share", "分享用户取消！  分享路径：" + shareRet.shareType.name() + " 透传信息：" + shareRet.extInfo);
            }
        });

        // Both login-limit and time-limit notices go to executeInstruction, and only when ret.ret
        // is 0.
        YSDKApi.setAntiAddictListener(new AntiAddictListener() {
            @Override
            public void onLoginLimitNotify(AntiAddictRet ret) {
                Log.d("xcc_yyb", "onLoginLimitNotify =" + ret.ret);
                if (ret.ret == 0) {
                    // Every rule family is handled the same way
                    switch (ret.ruleFamily) {
                        case "xg_work_tip":
                        case "xg_work_noplay":
                        case "xg_holiday_tip":
                        case "xg_holiday_noplay":
                        case "xg_alltime_noplaytime":
                            break;
                    }
                    executeInstruction(ret);
                }
            }

            @Override
            public void onTimeLimitNotify(AntiAddictRet ret) {
                Log.d("xcc_yyb", "onTimeLimitNotify =" + ret.ret);
                if (ret.ret == 0) {
                    // Every rule family is handled the same way
                    switch (ret.ruleFamily) {
                        case "xg_work_tip":
                        case "xg_work_noplay":
                        case "xg_holiday_tip":
                        case "xg_holiday_noplay":
                        case "xg_alltime_noplaytime":
                            break;
                    }
                    executeInstruction(ret);
                }
            }
        });

        // The login result decides between caching tokens, sending LOGIN_SUCCESS and sending
        // LOGIN_FAIL.
        YSDKApi.setUserListener(new UserListener() {
            @Override
            public void OnLoginNotify(UserLoginRet ret) {

                Log.d("XCC_YYB", "OnLoginNotify_called");
                Log.d("XCC_YYB", "AccessToken present =" + !TextUtils.isEmpty(ret.getAccessToken()));
                Log.d("XCC_YYB", "PayToken present = " + !TextUtils.isEmpty(ret.getPayToken()));
                Log.d("XCC_YYB", "ret.flag = " + ret.flag);
                Log.d("XCC_YYB", "ret =" + ret.toString());
                Log.d("XCC_YYB", "ret =" + ret.platform);

                // Any platform other than QQ is labelled "wx", including an unset platform.
                if (ret.platform == ePlatform.QQ.val()) {
                    loginType = "qq";
                } else {
                    loginType = "wx";
                }

                Bundle bundle = new Bundle();

                switch (ret.flag) {
                    case 0:
                        // Tokens are cached on every successful login, even one the game did not
                        // request, so a later doLogin can answer at once from the cache.
                        openId = ret.open_id;
                        token = ret.getAccessToken();

                        if (isClickLogin) {
                            bundle.putString("openid", ret.open_id);
                            bundle.putString("extend_1", loginType);
                            bundle.putString("access_token", ret.getAccessToken());
                            // The anti-addiction session starts only together with a reported
                            // LOGIN_SUCCESS; onDestroy ends it.
                            YSDKApi.setAntiAddictGameStart();
                            onCabbageCallBack("LOGIN_SUCCESS", bundle);
                        }

                        break;
                    // These three flags are reported only after the player has actually picked a
                    // login type, so they stay silent before that choice.
                    case 1002:
                    case 2004:
                    case 3100:
                        if (isChooseLogin) {
                            bundle.putString("result", "-1");
                            bundle.putString("error_tips", ret.msg);
                            onCabbageCallBack("LOGIN_FAIL", bundle);
                        }

                        break;
                    // Flags 3103 and 3101 always send LOGIN_FAIL, carrying the flag itself as
                    // result, and show a toast on the UI thread because this callback may arrive
                    // on another thread.
                    case 3103:
                        bundle.putString("result", "3103");
                        bundle.putString("error_tips", ret.msg);
                        onCabbageCallBack("LOGIN_FAIL", bundle);
                        ((Activity) mContext).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(mContext, "需完成实名认证方可进入游戏！", Toast.LENGTH_SHORT).show();
                            }
                        });
                        break;
                    case 3101:
                        bundle.putString("result", "3101");
                        bundle.putString("error_tips", ret.msg);
                        onCabbageCallBack("LOGIN_FAIL", bundle);
                        ((Activity) mContext).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(mContext, "需完成实名认证方可进入游戏！", Toast.LENGTH_SHORT).show();
                            }
                        });
                        break;
                    // Any other flag is reported as LOGIN_FAIL with result "-1" and the SDK's
                    // message.
                    default:
                        bundle.putString("result", "-1");
                        bundle.putString("error_tips", ret.msg);
                        onCabbageCallBack("LOGIN_FAIL", bundle);
                        break;
                }

            }

            @Override
            public void OnWakeupNotify(WakeupRet ret) {

                Log.d("XCC_YYB", "OnWakeupNotify_called");
                Log.d("XCC_YYB", "flag:" + ret.flag);
                Log.d("XCC_YYB", "msg:" + ret.msg);
                Log.d("XCC_YYB", "platform:" + ret.platform);
                platform = ret.platform;

                Bundle bundle = new Bundle();

                if (3302 != ret.flag) {
                    openId = null;
                    token = null;
                    if (ret.flag == 3303) {
                        bundle.putString("error_tips", "帐号异常，请重新登录");
                        YSDKApi.logout();
                        bundle.putString("result", "-1");
                        onCabbageCallBack("LOGIN_FAIL", bundle);

                    } else if (ret.flag == 3301) {
                        bundle.putString("result", "-1");
                        bundle.putString("error_tips", "登录帐号超时，请重新登录");
                        YSDKApi.logout();
                        onCabbageCallBack("LOGIN_FAIL", bundle);

                    } else {
                        YSDKApi.logout();
                        onCabbageCallBack("LOGOUT_SUCCESS", null);
                    }
                }
            }

            @Override
            public void OnRelationNotify(UserRelationRet relationRet) {
                String result = "flag:" + relationRet.flag + "\n";
                result += ("msg:" + relationRet.msg + "\n");
                result += ("platform:" + relationRet.platform + "\n");
                if (relationRet.persons != null && relationRet.persons.size() > 0) {
                    PersonInfo person = relationRet.persons.firstElement();
                    String desc = "nick_name: " + person.nickName + "\n";
                    desc += ("open_id: " + person.openId + "\n");
                    desc += ("userId: " + person.userId + "\n");
                    desc += ("gender: " + person.gender + "\n");
                    desc += ("picture_small: " + person.pictureSmall + "\n");
                    desc += ("picture_middle: " + person.pictureMiddle + "\n");
                    desc += ("picture_large: " + person.pictureLarge + "\n");
                    desc += ("provice: " + person.province + "\n");
                    desc += ("city: " + person.city + "\n");
                    desc += ("country: " + person.country + "\n");
                    result += ("UserInfoResponse json: \n" + desc);
                } else {
                    result += "relationRet.persons is bad";
                }
                Log.d("XCC_YYB", "OnRelationNotify_result = " + result);
            }

        });

        // Passes the launching intent to YSDK, which is why mContext must already be an Activity
        // here.
        YSDKApi.handleIntent(((Activity) mContext).getIntent());

        // When the exit dialog reports EXIT_SUCCESS, the game gets EXIT_SUCCESS with exit_existed
        // "0". doExitApp sends "1" instead.
        exitDialog = new CabbageExit(mContext, new CabbageSDKListener() {
            @Override
            public void onCallBack(String action, Bundle bundle) {
                if (action == "EXIT_SUCCESS") {
                    Bundle bundle1 = new Bundle();
                    bundle1.putString("exit_existed", "0");
                    onCabbageCallBack("EXIT_SUCCESS", bundle1);
                }
            }
        });

        try {
            ApplicationInfo appInfo = mContext.getPackageManager()
                    .getApplicationInfo(mContext.getPackageName(),
                            PackageManager.GET_META_DATA);
            // Same rule as the debug-icon switch: only the meta-data value "1" turns
            // anti-addiction logging on.
            String isOpen = String.valueOf(appInfo.metaData
                    .get("IS_OPEN_ADDICTION_LOG"));

            if (isOpen.equals("1")) {
                YSDKApi.setAntiAddictLogEnable(true);
            } else {
                YSDKApi.setAntiAddictLogEnable(false);
            }

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        isInit = true;

    }

    @Override
    public void onStart() {
    }


    @Override
    public void doLogin() {

        if (openId == null && token == null) {
            YSDKLogin();
            isClickLogin = true;
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("openid", openId);
            bundle.putString("extend_1", loginType);
            bundle.putString("access_token", token);
            YSDKApi.setAntiAddictGameStart();
            onCabbageCallBack("LOGIN_SUCCESS", bundle);
        }

    }

    private void YSDKLogin() {
        initLoginUI();
    }

    /**
     * The dialog is created once and reused; later calls only show it again if it is hidden.
     */
    private void initLoginUI() {

        Log.d("XCC_YYB", "loginDialog =" + loginDialog);

        if (loginDialog == null) {
            loginDialog = new LoginTypeDialog(mContext, new LoginTypeListener() {
                @Override
                public void getLoginType(String type) {

                    isChooseLogin = true;

                    // The type is compared by reference against the literals "QQ" and "WX"; any
                    // other value starts no login, and the dialog is still closed.
                    if (type == "QQ") {
                        loginType = "qq";
                        YSDKApi.login(ePlatform.QQ);

                    } else if (type == "WX") {

                        loginType = "wx";
                        YSDKApi.login(ePlatform.WX);
                    }

                    loginDialog.cancel();
                }
            });
            Log.d("XCC_YYB", "loginDialog.isShowing=" + loginDialog.isShowing());
            if (!loginDialog.isShowing()) {
                loginDialog.show();
            }
        } else {
            if (!loginDialog.isShowing()) {
                loginDialog.show();
            }
        }
    }


    @Override
    public void doLogout() {
        YSDKApi.logout();
        openId = null;
        token = null;
        onCabbageCallBack("LOGOUT_SUCCESS", null);
    }

    @Override
    public void doPay(Bundle bundle) {
        try {

            // pay_params must be JSON with amount and goods_name, and sdk_info must be JSON with
            // is_can_change and can_buy. A missing key or bad JSON lands in the JSONException
            // handler, and nothing is sent to the game.
            String pay_params = bundle.getString("pay_params");

            JSONObject jsonObject = new JSONObject(pay_params);

            // Always zone "1", the same zoneid that getChannelOrderData and serverPayResult send.
            String zoneId = "1";

            Log.d("XCC_YYB_PAY", "zoneId =" + zoneId);

            // The amount is parsed as a double and truncated. For example "6.5" gives payAmount 6.
            // A non-numeric amount throws NumberFormatException, which this catch does not handle.
            payAmount = Double.valueOf(jsonObject.getString("amount")).intValue();

            goodsName = jsonObject.getString("goods_name");

            // The same truncated amount times 10: "6.5" gives 6 * 10 = 60, which is passed to
            // recharge as a string.
            int saveValue = Double.valueOf(jsonObject.getString("amount")).intValue() * 10;
            Log.d("XCC_YYB_PAY", "saveValue =" + saveValue);

            int is_can_change = new JSONObject(bundle.getString("sdk_info")).getInt("is_can_change");
            // Any non-zero is_can_change allows the amount to be changed in the recharge UI.
            boolean isCanChange = (is_can_change == 0) ? false : true;
            Log.d("XCC_YYB_PAY", "is_canChange =" + is_can_change);

            ysdkExt = bundle.getString("jh_trade_no");
            Log.d("XCC_YYB_PAY", "ysdkExt =" + ysdkExt);

            int can_buy = new JSONObject(bundle.getString("sdk_info")).getInt("can_buy");

            Log.d("XCC_YYB_PAY", "can_buy =" + can_buy);

            // The drawable "yyb_huchi" is looked up by name and compressed to PNG bytes that are
            // sent to recharge as appResData.
            Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), ExitDialogRESFinder.getDialogId(mContext, "drawable", "yyb_huchi"));
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
            byte[] appResData = baos.toByteArray();
            Log.d("XCC_YYB_PAY", "appResData =" + appResData);

            // can_buy 0 opens YSDK recharge, and the result comes back through
            // YSDKCallback.OnPayNotify. Any other value skips recharge and reports PAY_SUCCESS
            // right away with result "0".
            if (can_buy == 0) {
                YSDKApi.recharge(zoneId, String.valueOf(saveValue), isCanChange, appResData, ysdkExt, new YSDKCallback(mContext));
            } else {

                if (isOpen) {
                    Log.d("XCC", "充值上报");
                    Log.d("XCC", "充值上报金额 =" + payAmount * 100);
                    JSONObject purchaseData = new JSONObject();
                    // The PURCHASE value is payAmount times 100, for example 6 gives 600.
                    purchaseData.put("value", payAmount * 100);
                    purchaseData.put("name", goodsName);
                    GDTAction.logAction("PURCHASE", purchaseData);
                }

                Bundle bundle1 = new Bundle();
                bundle1.putString("result", "0");
                bundle1.putString("transNo", "支付成功");
                onCabbageCallBack("PAY_SUCCESS", bundle1);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void doSubmitACHV(Bundle bundle) {

        // event_type must be present; a null value makes the equals call throw.
        String eventType = bundle.getString("event_type");

        String roleId = bundle.getString("role_id");

        // Event type "1" also sends a REGISTER report with the role id when reporting is enabled.
        if (eventType.equals("1")) {
            if (isOpen) {
                JSONObject registerData = new JSONObject();
                try {
                    Log.d("xcc", "logAction");
                    Log.d("xcc", "roleId =" + roleId);
                    registerData.put("roleId", roleId);
                    GDTAction.logAction("REGISTER", registerData);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        // register_time and role_level must be numeric strings, because Long.parseLong throws on
        // null or non-numeric text.
        YSDKApi.reportGameRoleInfo(bundle.getString("server_id"), bundle.getString("server_name"), bundle.getString("role_id"), bundle.getString("role_name"), Long.parseLong(bundle.getString("register_time")), Long.parseLong(bundle.getString("role_level")), -1, null);

    }

    @Override
    public void doExitApp() {
        Bundle bundle = new Bundle();
        bundle.putString("exit_existed", "1");
        onCabbageCallBack("EXIT_SUCCESS", bundle);
    }

    @Override
    public void onNewIntent(Intent intent) {
        debug("XCC_YYB", "onNewIntentt");
    }

    @Override
    public void onResume() {
        debug("XCC_YYB", "onResume");
        Log.d("XCC_YYB", "isOpenDebugIcon =" + isOpenDebugIcon);
        if (isOpenDebugIcon == true) {
            YSDKApi.showDebugIcon((Activity) mContext);
        }

        if (isOpen) {
            Log.d("XCC", "充值上报");
            GDTAction.logAction("START_APP");
        }
    }

    @Override
    public void onPause() {
        debug("XCC_YYB", "onPause");
    }

    @Override
    public void onStop() {
        debug("XCC_YYB", "onStop");
    }

    @Override
    public void onRestart() {
        debug("XCC_YYB", "onRestart");
    }


    @Override
    public void onDestroy() {
        debug("XCC_YYB", "onDestroy");
        if (exitDialog != null) {
            exitDialog.cancel();
        }
        YSDKApi.setAntiAddictGameEnd();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        Log.d("XCC_YYB", "onActivityResult");

        // Forwards the activity result to YSDK, which needs it to finish its login flows.
        YSDKApi.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public String getChannelOrderData() {

        UserLoginRet ret = new UserLoginRet();
        YSDKApi.getLoginRecord(ret);

        String accout_type;
        String pf;
        String openkey;

        if (ret.platform == ePlatform.QQ.val()) {
            accout_type = "qq";
        } else {
            accout_type = "wx";
        }

        pf = ret.pf;
        openkey = ret.getAccessToken();

        String pay_token;
        String pfkey;

        if (ret.platform == ePlatform.QQ.val()) {
            pay_token = ret.getPayToken();
        } else {
            pay_token = ret.getRefreshToken();
        }

        pfkey = ret.pf_key;

        JSONObject jsonObject = new JSONObject();

        try {

            JSONObject sdkInfo = new JSONObject();
            sdkInfo.put("accout_type", accout_type);
            sdkInfo.put("pf", pf);
            sdkInfo.put("zoneid", "1");
            sdkInfo.put("openkey", openkey);
            sdkInfo.put("pay_token", pay_token);
            sdkInfo.put("pfkey", pfkey);

            jsonObject.put("sdk_info", sdkInfo);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject.toString();
    }

    @Override
    public Bundle serverPayResult() {

        Bundle bundle = new Bundle();

        UserLoginRet ret = new UserLoginRet();

        YSDKApi.getLoginRecord(ret);

        String accout_type;
        String pf;
        String openkey;

        if (ret.platform == ePlatform.QQ.val()) {
            accout_type = "qq";
        } else {
            accout_type = "wx";
        }

        pf = ret.pf;
        openkey = ret.getAccessToken();

        String pay_token;
        String pfkey;

        if (ret.platform == ePlatform.QQ.val()) {
            pay_token = ret.getPayToken();
        } else {
            pay_token = ret.getRefreshToken();
        }

        pfkey = ret.pf_key;

        JSONObject jsonObject = new JSONObject();

        try {
            JSONObject sdkInfo = new JSONObject();
            sdkInfo.put("accout_type", accout_type);
            sdkInfo.put("pf", pf);
            sdkInfo.put("zoneid", "1");
            sdkInfo.put("openkey", openkey);
            sdkInfo.put("pay_token", pay_token);
            sdkInfo.put("pfkey", pfkey);

            jsonObject.put("sdk_info", sdkInfo);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        bundle.putString("orderType", "0");
        bundle.putString("sdk_info", jsonObject.toString());
        bundle.putString("jh_trade_no", ysdkExt);

        return bundle;
    }

    @Override
    public void startCpaturer(Bitmap screen_bitmap) {
        this.screen_bitmap = screen_bitmap;
    }


    /**
     * Passed to recharge as the pay listener. Its Bugly methods return empty crash data, and its
     * OnWakeupNotify is not an override, so it only runs if something calls it directly.
     */
    private class YSDKCallback implements BuglyListener, PayListener {

        private Context mContext;

        public YSDKCallback(Context context) {
            this.mContext = context;
        }

        /**
         * Follows the same flag rules as the wakeup handler in init's user listener and writes the
         * same static platform field.
         */
        public void OnWakeupNotify(WakeupRet ret) {
            Log.d("XCC_YYB", "OnWakeupNotify_called");
            Log.d("XCC_YYB", "flag:" + ret.flag);
            Log.d("XCC_YYB", "msg:" + ret.msg);
            Log.d("XCC_YYB", "platform:" + ret.platform);
            CabbageClientSDK.platform = ret.platform;

            Bundle bundle = new Bundle();

            if (3302 != ret.flag) {
                openId = null;
                token = null;
                if (ret.flag == 3303) {
                    bundle.putString("error_tips", "帐号异常，请重新登录");
                    YSDKApi.logout();
                    bundle.putString("result", "-1");
                    onCabbageCallBack("LOGIN_FAIL", bundle);

                } else if (ret.flag == 3301) {
                    bundle.putString("result", "-1");
                    bundle.putString("error_tips", "登录帐号超时，请重新登录");
                    YSDKApi.logout();
                    onCabbageCallBack("LOGIN_FAIL", bundle);

                } else {
                    YSDKApi.logout();
                    onCabbageCallBack("LOGOUT_SUCCESS", null);
                }

            }
        }

        @Override
        public String OnCrashExtMessageNotify() {
            Log.d("XCC_YYB", "OnCrashExtMessageNotify called");
            return null;
        }

        @Override
        public byte[] OnCrashExtDataNotify() {
            Log.d("XCC_YYB", "OnCrashExtDataNotify called");
            return new byte[0];
        }

        @Override
        public void OnPayNotify(PayRet ret) {

            Log.d("XCC_YYB", "OnPayNotify_ret =" + ret.toString());

            Bundle bundle = new Bundle();

            if (ret.ret == 0) {
                switch (ret.payState) {

                    // payState 0 sends PURCHASE when reporting is enabled, then PAY_SUCCESS with
                    // provideState as result.
                    case 0:
                        Log.d("XCC_YYB", "用户支付成功，支付金额" + ret.realSaveNum + ";使用渠道："
                                + ret.payChannel + ";发货状态：" + ret.provideState + ";业务类型：" + ret.extendInfo + ";建议查询余额："
                                + ret.toString());


                        if (isOpen) {
                            try {
                                JSONObject purchaseData = new JSONObject();
                                Log.d("XCC", "充值上报");
                                Log.d("XCC", "充值上报金额 =" + payAmount * 100);
                                purchaseData.put("value", payAmount * 100);
                                purchaseData.put("name", goodsName);
                                GDTAction.logAction("PURCHASE", purchaseData);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        bundle.putString("result", ret.provideState + "");
                        bundle.putString("transNo", "支付成功:" + ret.toString());
                        onCabbageCallBack("PAY_SUCCESS", bundle);
                        break;
                    // payState -1, 1 or 2 sends PAY_FAIL. Any other payState sends nothing to the
                    // game.
                    case -1:
                    case 1:
                    case 2:
                        debug("XCC_YYB", "pay_faile_ret = " + ret.toString());
                        bundle.putString("result", ret.provideState + "");
                        bundle.putString("transNo", "支付失败:" + ret.toString());
                        onCabbageCallBack("PAY_FAIL", bundle);
                        break;
                }

            } else {

                switch (ret.flag) {

                    // Flag 3100 sends LOGOUT_SUCCESS instead of a pay result, and clears the
                    // cached tokens so that the next doLogin logs in again.
                    case 3100:
                        debug("XCC_YYB", "登陆态过期，请重新登陆：" + ret.toString());
                        openId = null;
                        token = null;
                        onCabbageCallBack("LOGOUT_SUCCESS", null);
                        break;
                    case 4001:
                        debug("XCC_YYB", "用户取消支付：" + ret.toString());
                        bundle.putString("result", ret.provideState + "");
                        bundle.putString("transNo", "用户取消支付：" + ret.toString());
                        onCabbageCallBack("PAY_FAIL", bundle);
                        break;
                    case 4002:
                        debug("XCC_YYB", "支付失败，参数错误：" + ret.toString());
                        bundle.putString("result", ret.provideState + "");
                        bundle.putString("transNo", "支付失败，参数错误：" + ret.toString());
                        onCabbageCallBack("PAY_FAIL", bundle);
                        break;
                    // Flags 4001, 4002 and all unlisted flags send PAY_FAIL with provideState as
                    // result and a prefixed dump of ret.
                    default:
                        debug("XCC_YYB", "支付异常：" + ret.toString());
                        bundle.putString("result", ret.provideState + "");
                        bundle.putString("transNo", "支付异常：" + ret.toString());
                        onCabbageCallBack("PAY_FAIL", bundle);
                        break;

                }
            }

        }
    }

    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {

    }

    @Override
    public void doVerify(Activity activity) {

    }

    public void onConfigurationChanged(Configuration config) {
    }

    /**
     * Types 1 and 2 show a non-cancelable alert, and type 3 shows a web popup. Any other type
     * shows nothing and is not reported back to YSDK.
     */
    private void executeInstruction(AntiAddictRet ret) {

        int modal = ret.modal;
        Log.d("xcc_yyb", "modal =" + modal);
        Log.d("xcc_yyb", "ret.type =" + ret.type);

        switch (ret.type) {
            case 1:
            case 2:
                // The busy flag lets only one instruction show at a time, and the button handler
                // clears it again. dialogType is the type of the alert that is showing.
                if (!mAntiAddictExecuteState) {

                    changeExecuteState(true);
                    dialogType = ret.type;

                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    Log.d("xcc_yyb", "ret.title =" + ret.title);
                    Log.d("xcc_yyb", "ret.content =" + ret.content);
                    builder.setTitle(ret.title);
                    builder.setMessage(ret.content);
                    builder.setPositiveButton("知道了", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // Type 2 logs out of YSDK and asks the game to exit with exit_existed
                            // "0". Type 1 only closes the alert.
                            if (dialogType == 2) {

                                YSDKApi.logout();
                                Bundle bundle = new Bundle();
                                bundle.putString("exit_existed", "0");
                                onCabbageCallBack("EXIT_SUCCESS", bundle);

                            }
                            changeExecuteState(false);
                        }
                    });

                    // Not cancelable, so the player can close it only with the button that clears
                    // the busy flag.
                    builder.setCancelable(false);
                    builder.show();
                    // The execution is reported back to YSDK right after the dialog is shown, with
                    // the current time in milliseconds.
                    YSDKApi.reportAntiAddictExecute(ret, System.currentTimeMillis());
                }
                break;

            case 3:
                if (!mAntiAddictExecuteState) {

                    changeExecuteState(true);
                    // The popup's layout and view ids are looked up by name at runtime; it loads
                    // ret.url with JavaScript enabled.
                    View view = View.inflate(mContext, ExitDialogRESFinder.getDialogId(mContext, "layout", "pop_window_web_layout"), null);
                    WebView webView = view.findViewById(ExitDialogRESFinder.getDialogId(mContext, "id", "pop_window_webview"));
                    Button button = view.findViewById(ExitDialogRESFinder.getDialogId(mContext, "id", "pop_window_close"));
                    webView.getSettings().setJavaScriptEnabled(true);
                    webView.setWebViewClient(new WebViewClient());
                    webView.loadUrl(ret.url);
                    // A fixed 1000 by 1000 pixel popup. The background drawable is set so the
                    // touch settings on the PopupWindow take effect.
                    final PopupWindow pop = new PopupWindow(view, 1000, 1000);
                    pop.setTouchable(true);
                    pop.setOutsideTouchable(false);
                    pop.setBackgroundDrawable(new BitmapDrawable());
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A modal value of 1 also runs doLogout, which clears the cached
                            // tokens and sends LOGOUT_SUCCESS before the popup closes.
                            if (modal == 1) {
                                doLogout();
                            }
                            pop.dismiss();
                            changeExecuteState(false);
                        }
                    });

                    pop.showAtLocation(view, Gravity.CENTER, 0, 0);

                    YSDKApi.reportAntiAddictExecute(ret, System.currentTimeMillis());
                }

                break;
        }

    }

    /**
     * Static setter for the shared flag that keeps anti-addiction dialogs from stacking.
     */
    private static void changeExecuteState(boolean state) {
        mAntiAddictExecuteState = state;
    }

}
