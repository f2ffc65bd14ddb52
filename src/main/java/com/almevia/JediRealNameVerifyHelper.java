/*
 * Connects a Unity game to a real-name verification and play-time service. Most steps post a
 * signed request to CommonUtils.URL_VERIFY and pass the parsed result to Unity as a JSON message
 * through doCallback. initSDK must run first, because the requests read the activity, channel,
 * signing key and, in most cases, the game id it stores. beforeEnterGameQuery starts login and,
 * based on the server's answer, does one of three things: reports no restriction, runs the
 * play-time login in doThirdChannel, or checks the account in doChannelVerify. doChannelVerify
 * falls back to the verification dialogs in goToEntry and the guest login in visitorLogin. The
 * state these callbacks write is kept in static fields, which doPayQuery and uploadPlayTsToServer
 * read later to gate payments and tag play-time reports.
 */
package com.almevia;

import android.app.Activity;
import android.content.Intent;

import com.jedi.realNameVerify.JediPlatformVerify;
import com.jedi.realNameVerify.activity.GuestPay;
import com.jedi.realNameVerify.activity.PayAgeBelowEight;
import com.jedi.realNameVerify.activity.PayFull;
import com.jedi.realNameVerify.activity.PayOrderLimit;
import com.jedi.realNameVerify.callback.IJediCallback;
import com.jedi.realNameVerify.callback.IJediVerifyAbandon;
import com.jedi.realNameVerify.callback.IJediVerifyAgain;
import com.jedi.realNameVerify.callback.IJediVerifyLater;
import com.jedi.realNameVerify.common.CommonUtils;
import com.jedi.realNameVerify.common.MyMD5Util;
import com.jedi.realNameVerify.http.HttpRequest;
import com.jedi.realNameVerify.http.IRequestCallback;
import com.unity3d.player.UnityPlayer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the login and payment state for the current account in static fields. Values written by
 * one request's callback are therefore seen by later calls through any instance.
 */
public class JediRealNameVerifyHelper {
    /**
     * Created by getInstance on its first call.
     */
    private static JediRealNameVerifyHelper sInstance;

    /**
     * Activity passed to initSDK. It is the context for every HTTP request, toast and launched pay
     * screen, so it must be set before any other method runs.
     */
    private static Activity sActivity;

    /**
     * Account passed to beforeEnterGameQuery or fromSettingQuery; every later request sends it and
     * signs it.
     */
    public static String sAccount;
    public static String sChannel;
    private static String sGameId;
    public static boolean isUserFinishVerify;
    public static IUserPaySuccessCallback paySuccessCallback;
    /**
     * Signing key that initSignKey picks from the game id; it is appended as signKey at the end of
     * every signed string.
     */
    public static String key;
    /**
     * Set to false only when the open-verify query reports is_open 0. When it and isNeedLimit are
     * both false, doPayQuery skips all payment checks.
     */
    public static boolean isNeedVerify = true;
    /**
     * Set to 1 by doThirdChannel when the account has already finished verification, and sent as
     * "verified" in that step's message. Within this class it is never set back to 0.
     */
    public int veryfy_flag = 0;
    /**
     * Set when the play-time login path is taken; it makes uploadPlayTsToServer report flag 2 for
     * verified accounts.
     */
    private static boolean isThird;
    /**
     * Value that uploadPlayTsToServer recomputes before each report: 2 for a verified account on
     * the play-time login path, 0 for other verified accounts, 1 otherwise.
     */
    private static int flag;
    /**
     * Sent as prevent_addiction by visitorLoginThird. It starts at 1 and drops to 0 only when the
     * server turns off both verification and limits.
     */
    private static int prevent_addiction = 1;
    /**
     * Age sent with the play-time login and its guest message; it stays 20 unless something
     * assigns it.
     */
    public static int user_age = 20;
    /**
     * Set to false when the server turns off both switches, or when a verified age is 18 or more;
     * doPayQuery reads it.
     */
    public static boolean isNeedLimit = true;
    /**
     * Set to true only on the path where the server turns off both verification and limits.
     */
    public static boolean isUserCanEnterGame;
    /**
     * isPlay value from the last check or completed verification; a value of 0 brings up the
     * login-limit toast.
     */
    public static int isUserCanPlay;
    public static int userPlayTs;

    //是否可支付
    public static int isUserCanPay;
    /**
     * Total paid so far, as reported by the server. doPayQuery adds each order to it to test the
     * age caps, and a successful direct payment raises it.
     */
    public static int userPayAmount;
    /**
     * Age bracket from the last verified age: 1 below 8, 2 for 8 to 15, 3 for 16 to 17, 4 for 18
     * and over. doPayQuery picks a pay screen or a cap from it.
     */
    public static int age_type;
    /**
     * Set from the "later" choice in goToEntry's dialog; reset to false when verification
     * completes or is abandoned.
     */
    public static boolean isUserChooseVerifyLater;
    /**
     * Set from the abandon callback in goToEntry; reset to false when verification completes.
     */
    public static boolean isUserAbandonVerify;


    /**
     * Returns the shared helper, creating it on the first call; later calls return the same
     * object.
     */
    public static JediRealNameVerifyHelper getInstance() {
        if (sInstance == null) {
            sInstance = new JediRealNameVerifyHelper();
        }
        return sInstance;
    }

    /**
     * Must run before any query. It stores the activity, game id and channel, then picks the
     * signing key. The key step reads the stored game id, so it must come after that assignment.
     * Last, it initializes JediPlatformVerify with the same values.
     */
    public void initSDK(Activity activity, String gameId, String channel) {
        sActivity = activity;
        sGameId = gameId;
        sChannel = channel;
        initSignKey();
        JediPlatformVerify.getInstance().init(activity, gameId, channel);
    }

    /**
     * Maps four game ids to keys from CommonUtils. For any other id, key keeps its current value,
     * which is null if nothing has set it. A null game id makes equals throw NullPointerException.
     */
    public void  initSignKey(){
        String gameId = sGameId;
        if(gameId.equals("cn_p16")){
            key = CommonUtils.p16_key;
        } else if (gameId.equals("cn_p16s")) {
            key = CommonUtils.p16s_key;
        } else if (gameId.equals("cn_p20")) {
            key = CommonUtils.p20_key;
        } else if (gameId.equals("cn_p21")) {
            key = CommonUtils.p21_key;
        }
    }

    /**
     * Starts the login flow by asking whether verification and play-time limits are on for this
     * channel. A response is used only if it is a JSON array whose first element is 1 and whose
     * second element is an object with code 0 and a data object. Any other answer changes nothing.
     */
    public void beforeEnterGameQuery(String account) {
        sAccount = account;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("channel", sChannel);

            // The signed string lists parameter names in alphabetical order and appends signKey
            // last, which is the pattern every request here follows. This local key hides the
            // static field, so the field must be read as JediRealNameVerifyHelper.key.
            String key = "channel=" + sChannel + "&signKey=" + JediRealNameVerifyHelper.key;
            String sign = MyMD5Util.encode(key);
            // pid carries the game id outside the JSON param, while sign covers only the channel
            // and the key.
            String param = "func=" + CommonUtils.func_isOpenVerify + "&param=" + jsonObject.toString() + "&pid=" + sGameId + "&sign=" + sign;
            HttpRequest.doPost(sActivity, CommonUtils.URL_VERIFY, param, new IRequestCallback() {
                @Override
                public void onSuccess(final String response) throws JSONException {
                    JSONArray jsonArray = new JSONArray(response);
                    if (jsonArray.getInt(0) == 1) {
                        JSONObject obj1 = (JSONObject) jsonArray.get(1);
                        int code = obj1.getInt("code");
                        if (code == 0) {
                            JSONObject obj2 = obj1.getJSONObject("data");

                            // Each flag is 0 or 1. is_open 0 with is_open_ts 0 reports no
                            // restrictions; is_open 0 with is_open_ts 1 goes through the play-time
                            // login; is_open 1 checks verification. Any other value leaves every
                            // field as it was.
                            int is_open = obj2.getInt("is_open");
                            int is_open_ts = obj2.getInt("is_openTs");
                            //判断是否需要强制验证 b端【0-不需要，1-需要】
                            //判断是否需要游戏时长限制 【0-不需要，1-需要】
                            if (is_open == 0) {
                                isNeedVerify = false;
                                if (is_open_ts == 0) {
                                    isNeedLimit = false;
                                    //无需实名制
                                    isUserCanEnterGame = true;
                                    // Also turns off prevent_addiction for any later guest message
                                    // from visitorLoginThird.
                                    prevent_addiction = 0;
                                    // Every field here is 0, so Unity gets prevent_addiction 0
                                    // with no session, time, age or payment data.
                                    JSONObject jsonObject = new JSONObject();
                                    try {
                                        jsonObject.put("methodName", "PlatformRealNameData");

                                        JSONObject object = new JSONObject();
                                        object.put("prevent_addiction", 0);//是否开启防沉迷
                                        object.put("ts", 0);//会话标识
                                        object.put("ol_time", 0);//实际已在线时长
                                        object.put("verified", 0);//是否已实名认证
                                        object.put("can_ol_time", 0);//可游戏时长
                                        object.put("age", 0);//年龄
                                        object.put("total_pay", 0);//累计充值金额
                                        // msg holds the inner object serialized as a string, not
                                        // as a nested object, so the receiver gets JSON text
                                        // inside the outer JSON. Every message in this class uses
                                        // this shape.
                                        jsonObject.put("msg", object.toString());

                                        doCallback("JDApplication:CommonCallback", jsonObject.toString());
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                } else if (is_open_ts == 1) {
                                    isNeedLimit = true;
                                    // flag 2 and isThird mark the account as being on the
                                    // play-time login path, which uploadPlayTsToServer reads
                                    // later.
                                    flag = 2;
                                    isThird = true;
                                    doThirdChannel();
                                }
                            } else if (is_open == 1) {
                                isNeedVerify = true;
                                isNeedLimit = true;
                                // Moves to the UI-thread verification check in doChannelVerify.
                                doChannelVerify();
                            }
                        }
                    }
                }
                @Override
                public void onError(String msg) {
                    // On a transport error the user only sees the message; the login flow stops
                    // and Unity receives nothing.
                    CommonUtils.showToast(sActivity, msg);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Logs in through the play-time service with the stored account, age, channel and game id. It
     * then sends the returned session, played time and remaining time to Unity with
     * prevent_addiction 1. Accounts that have not finished verification also get a second, guest
     * message from visitorLoginThird.
     */
    public void doThirdChannel() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("account", sAccount);
            jsonObject.put("age", user_age);//用户年龄
            jsonObject.put("channel", sChannel);
            jsonObject.put("pid", sGameId);

            // Fields are signed in the order account, age, channel, pid, then signKey. Unlike most
            // requests here, pid is also part of the JSON.
            String key = "account=" + sAccount + "&age=" + user_age + "&channel=" + sChannel + "&pid=" + sGameId + "&signKey=" + JediRealNameVerifyHelper.key;
            String sign = MyMD5Util.encode(key);
            String param = "func=playTsLogin&param=" + jsonObject.toString() + "&pid=" + sGameId + "&sign=" + sign;
            HttpRequest.doPost(sActivity, CommonUtils.URL_VERIFY, param, new IRequestCallback() {
                @Override
                public void onSuccess(final String response) throws JSONException {

                    // Checked when the response arrives, so a verification that finished after the
                    // request was sent still counts.
                    if (isUserFinishVerify) {
                        veryfy_flag = 1;
                    }
                    JSONArray jsonArray = new JSONArray(response);
                    if (jsonArray.getInt(0) == 1) {
                        JSONObject obj1 = (JSONObject) jsonArray.get(1);
                        int code = obj1.getInt("code");
                        if (code == 0) {
                            JSONObject obj2 = obj1.getJSONObject("data");
                            int age = obj2.getInt("age");
                            int totalPlayTs = obj2.getInt("totalPlayTs"); //已玩时长
                            int leftTs = obj2.getInt("leftTs"); //剩余可玩时长
                            // For a verified adult, the server's remaining time is replaced with
                            // 60 * 24 = 1440. For example, age 25 with leftTs 30 is sent as 1440,
                            // while age 17 keeps 30.
                            if (age >= 18 && isUserFinishVerify) {
                                leftTs = 60 * 24;
                            }
                            // ts is read as a string here, while the check requests read it as an
                            // int.
                            String ts = obj2.getString("ts");

                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("methodName", "PlatformRealNameData");

                            JSONObject object = new JSONObject();
                            object.put("prevent_addiction", 1);//是否开启防沉迷
                            object.put("ts", ts);//会话标识
                            object.put("ol_time", totalPlayTs);//实际已在线时长
                            object.put("verified", veryfy_flag);//是否已实名认证
                            object.put("can_ol_time", leftTs);//可游戏时长
                            object.put("age", age);//年龄
                            object.put("total_pay", 0);//累计充值金额
                            jsonObject.put("msg", object.toString());

                            doCallback("JDApplication:CommonCallback", jsonObject.toString());
                            // Unverified accounts get a guest message after the one above, so in
                            // this case Unity receives two PlatformRealNameData messages.
                            if (!isUserFinishVerify) {
                                visitorLoginThird("PlatformRealNameData");
                            }
                        }
                    }
                }
                @Override
                public void onError(String msg) {
                    CommonUtils.showToast(sActivity, msg);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Checks on the UI thread whether the account is already verified. On code 0 it stores the
     * play and pay permissions, age bracket and totals, then reports verified data to Unity. On
     * any other code it fetches the played time and opens the verification entry through
     * goToEntry. If the first element is not 1, a generic error toast is shown.
     */
    public void doChannelVerify() {
        sActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("account", sAccount);
                    jsonObject.put("channel", sChannel);

                    String key = "account=" + sAccount + "&channel=" + sChannel + "&signKey=" + JediRealNameVerifyHelper.key;
                    String sign = MyMD5Util.encode(key);
                    String param = "func=" + CommonUtils.func_check + "&param=" + jsonObject.toString() + "&pid=" + sGameId + "&sign=" + sign;
                    HttpRequest.doPost(sActivity, CommonUtils.URL_VERIFY, param, new IRequestCallback() {
                        @Override
                        public void onSuccess(final String response) throws JSONException {
                            JSONArray jsonArray = new JSONArray(response);
                            if (jsonArray.getInt(0) == 1) {
                                JSONObject obj1 = (JSONObject) jsonArray.get(1);
                                int code = obj1.getInt("code");
                                if (code == 0) {
                                    // Set before the data fields are read, so a JSONException from
                                    // a missing field leaves it true.
                                    isUserFinishVerify = true;
                                    JSONObject obj2 = obj1.getJSONObject("data");

                                    int isPlay = obj2.getInt("isPlay");//是否可继续游戏（年龄小于8岁【0-不可游戏，1-可游戏】）
                                    int isPay = obj2.getInt("isPay");//是否可支付
                                    int age = obj2.getInt("age");//年龄
                                    int totalPay = obj2.getInt("totalPay");//已支付总金额
                                    int totalPlayTs = obj2.getInt("totalPlayTs");//已玩时长
                                    int leftTs = obj2.getInt("leftTs");//剩余可玩时长
                                    int ts = obj2.getInt("ts");//用户唯一ID

                                    isUserCanPlay = isPlay;
                                    isUserCanPay = isPay;

                                    // For example, age 7 gives 1, 12 gives 2 and 17 gives 3; 18 or
                                    // more gives 4 and also turns off isNeedLimit. goToEntry and
                                    // fromSettingQuery use the same table.
                                    if (age < 8) {
                                        age_type = 1;
                                    } else if (age >= 8 && age < 16) {
                                        age_type = 2;
                                    } else if (age >= 16 && age < 18) {
                                        age_type = 3;
                                    } else {
                                        age_type = 4;
                                        isNeedLimit = false;
                                    }
                                    userPayAmount = totalPay;
                                    userPlayTs = totalPlayTs;

                                    JSONObject jsonObject = new JSONObject();
                                    try {
                                        jsonObject.put("methodName", "PlatformRealNameData");

                                        JSONObject object = new JSONObject();
                                        object.put("prevent_addiction", 1);//是否开启防沉迷
                                        object.put("ts", ts);//会话标识
                                        object.put("ol_time", totalPlayTs);//实际已在线时长
                                        object.put("verified", 1);//是否已实名认证
                                        object.put("can_ol_time", leftTs);//可游戏时长
                                        object.put("age", age);//年龄
                                        object.put("total_pay", userPayAmount);//累计充值金额
                                        jsonObject.put("msg", object.toString());

                                        doCallback("JDApplication:CommonCallback", jsonObject.toString());

                                        // The message goes to Unity first even when isPlay is 0;
                                        // the toast then tells the user that login is limited.
                                        if (isPlay == 0) {
                                            CommonUtils.showToast(sActivity, "抱歉，您的累计游戏在线时长已达到限定时间，您已被限制登入");
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    // The account is not verified, so the played time decides
                                    // whether the verification dialog is told the guest time is
                                    // used up before it appears.
                                    isUserFinishVerify = false;
                                    queryOl_time(new IJediQueryOlTime() {
                                        @Override
                                        public void onGetOlTime(int olTime) {
                                            if (!isUserFinishVerify) {
                                                // Compares the value from queryOl_time with 60. For
                                                // example, 75 sets the time-out flag on
                                                // JediPlatformVerify and 30 clears it; either way
                                                // goToEntry follows. The isUserFinishVerify check
                                                // skips both if verification completed while the
                                                // query was running.
                                                if (olTime >= 60) {
                                                    JediPlatformVerify.getInstance().setVeryfyLater_timeOut(true);
                                                    goToEntry();
                                                } else if (olTime < 60) {
                                                    JediPlatformVerify.getInstance().setVeryfyLater_timeOut(false);
                                                    goToEntry();
                                                }
                                            }
                                        }
                                    });
                                }
                            } else {
                                CommonUtils.showToast(sActivity, "出现未知错误");
                            }
                        }
                        @Override
                        public void onError(String msg) {
                            CommonUtils.showToast(sActivity, msg);
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Opens the JediPlatformVerify dialog for the current account, which has three outcomes.
     * Choosing later or abandoning both clear the verified flag and fall back to the guest login
     * in visitorLogin. A completed verification stores the returned values and sends verified data
     * to Unity.
     */
    public void goToEntry() {
        JediPlatformVerify.getInstance().doVerify(sAccount, new IJediVerifyLater() {
            @Override
            public void OnVerifyLater(boolean isUserChooseVerifyLater) {
                JediRealNameVerifyHelper.isUserFinishVerify = false;
                JediRealNameVerifyHelper.isUserChooseVerifyLater = isUserChooseVerifyLater;
                JediRealNameVerifyHelper.visitorLogin("PlatformRealNameData");
            }
        }, new IJediCallback() {
            @Override
            public void callback(boolean isUserFinishVerify, int isUserCanPlay, int isUserCanPay, int age, int userPayAmount, int ts, int userPlayTs,
                                 int can_ol_time, int extra3, int extra4) {
                JediRealNameVerifyHelper.isUserFinishVerify = isUserFinishVerify;//实名认证是否成功
                JediRealNameVerifyHelper.isUserChooseVerifyLater = false;//游客登录
                JediRealNameVerifyHelper.isUserAbandonVerify = false;

                // These values replace those from any earlier check, so doPayQuery then works with
                // the newly verified age and totals.
                JediRealNameVerifyHelper.isUserCanPlay = isUserCanPlay;
                JediRealNameVerifyHelper.isUserCanPay = isUserCanPay;

                // Uses the same age table as doChannelVerify.
                if (age < 8) {
                    JediRealNameVerifyHelper.age_type = 1;
                } else if (age >= 8 && age < 16) {
                    JediRealNameVerifyHelper.age_type = 2;
                } else if (age >= 16 && age < 18) {
                    JediRealNameVerifyHelper.age_type = 3;
                } else {
                    JediRealNameVerifyHelper.age_type = 4;
                    JediRealNameVerifyHelper.isNeedLimit = false;
                }
                JediRealNameVerifyHelper.userPayAmount = userPayAmount;
                JediRealNameVerifyHelper.userPlayTs = userPlayTs;

                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("methodName", "PlatformRealNameData");

                    JSONObject object = new JSONObject();
                    object.put("prevent_addiction", 1);//是否开启防沉迷
                    object.put("ts", ts);//会话标识
                    object.put("ol_time", userPlayTs);//实际已在线时长
                    object.put("verified", 1);//是否已实名认证
                    object.put("can_ol_time", can_ol_time);//可游戏时长
                    object.put("age", age);//年龄
                    object.put("total_pay", JediRealNameVerifyHelper.userPayAmount);//累计充值金额
                    jsonObject.put("msg", object.toString());

                    doCallback("JDApplication:CommonCallback", jsonObject.toString());

                    if (isUserCanPlay == 0) {
                        CommonUtils.showToast(sActivity, "抱歉，您的累计游戏在线时长已达到限定时间，您已被限制登入");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new IJediVerifyAbandon() {
            @Override
            public void OnVerifyAbandon(boolean isUserAbandonVerify) {
                JediRealNameVerifyHelper.isUserFinishVerify = false;
                JediRealNameVerifyHelper.isUserChooseVerifyLater = false;
                JediRealNameVerifyHelper.isUserAbandonVerify = isUserAbandonVerify;
                JediRealNameVerifyHelper.visitorLogin("PlatformRealNameData");
            }
        });
    }

    /**
     * Runs the same check as doChannelVerify for a verification started from the settings screen,
     * after replacing the stored account. The only difference is for an unverified account: it
     * sends guest data through fromSettingVisitor instead of opening the verification dialog.
     */
    public void fromSettingQuery(String account) {
        sActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The account is assigned inside the UI-thread task, so sAccount changes when the
                // task runs, not when this method returns.
                sAccount = account;
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("account", sAccount);
                    jsonObject.put("channel", sChannel);

                    String key = "account=" + sAccount + "&channel=" + sChannel + "&signKey=" + JediRealNameVerifyHelper.key;
                    String sign = MyMD5Util.encode(key);
                    String param = "func=" + CommonUtils.func_check + "&param=" + jsonObject.toString() + "&pid=" + sGameId + "&sign=" + sign;
                    HttpRequest.doPost(sActivity, CommonUtils.URL_VERIFY, param, new IRequestCallback() {
                        @Override
                        public void onSuccess(final String response) throws JSONException {
                            JSONArray jsonArray = new JSONArray(response);
                            if (jsonArray.getInt(0) == 1) {
                                JSONObject obj1 = (JSONObject) jsonArray.get(1);
                                int code = obj1.getInt("code");
                                if (code == 0) {
                                    isUserFinishVerify = true;
                                    JSONObject obj2 = obj1.getJSONObject("data");

                                    int isPlay = obj2.getInt("isPlay");//是否可继续游戏（年龄小于8岁【0-不可游戏，1-可游戏】）
                                    int isPay = obj2.getInt("isPay");//是否可支付
                                    int age = obj2.getInt("age");//年龄
                                    int totalPay = obj2.getInt("totalPay");//已支付总金额
                                    int totalPlayTs = obj2.getInt("totalPlayTs");//已玩时长
                                    int leftTs = obj2.getInt("leftTs");//剩余可玩时长
                                    int ts = obj2.getInt("ts");//用户唯一ID

                                    isUserCanPlay = isPlay;
                                    isUserCanPay = isPay;

                                    if (age < 8) {
                                        age_type = 1;
                                    } else if (age >= 8 && age < 16) {
                                        age_type = 2;
                                    } else if (age >= 16 && age < 18) {
                                        age_type = 3;
                                    } else {
                                        age_type = 4;
                                        isNeedLimit = false;
                                    }
                                    userPayAmount = totalPay;
                                    userPlayTs = totalPlayTs;

                                    JSONObject jsonObject = new JSONObject();
                                    try {
                                        jsonObject.put("methodName", "PlatformRealNameData");

                                        JSONObject object = new JSONObject();
                                        object.put("prevent_addiction", 1);//是否开启防沉迷
                                        object.put("ts", ts);//会话标识
                                        object.put("ol_time", totalPlayTs);//实际已在线时长
                                        object.put("verified", 1);//是否已实名认证
                                        object.put("can_ol_time", leftTs);//可游戏时长
                                        object.put("age", age);//年龄
                                        object.put("total_pay", userPayAmount);//累计充值金额
                                        jsonObject.put("msg", object.toString());

                                        doCallback("JDApplication:CommonCallback", jsonObject.toString());

                                        if (isPlay == 0) {
                                            CommonUtils.showToast(sActivity, "抱歉，您的累计游戏在线时长已达到限定时间，您已被限制登入");
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    isUserFinishVerify = false;
                                    fromSettingVisitor("PlatformRealNameData");
                                }
                            } else {
                                CommonUtils.showToast(sActivity, "出现未知错误");
                            }
                        }
                        @Override
                        public void onError(String msg) {
                            CommonUtils.showToast(sActivity, msg);
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Runs the guest login and reports an unverified session whose remaining time is 60 minus the
     * played time from the server. It is static so the dialog callbacks in goToEntry can call it
     * directly.
     */
    public static void visitorLogin(final String methodName) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("account", sAccount);
            jsonObject.put("channel", sChannel);

            String key = "account=" + sAccount + "&channel=" + sChannel + "&signKey=" + JediRealNameVerifyHelper.key;
            String sign = MyMD5Util.encode(key);
            String param = "func=" + CommonUtils.func_visitorLogin + "&param=" + jsonObject.toString() + "&pid=" + sGameId + "&sign=" + sign;
            HttpRequest.doPost(sActivity, CommonUtils.URL_VERIFY, param, new IRequestCallback() {
                @Override
                public void onSuccess(final String response) throws JSONException {
                    JSONArray jsonArray = new JSONArray(response);
                    if (jsonArray.getInt(0) == 1) {
                        JSONObject obj1 = (JSONObject) jsonArray.get(1);
                        int code = obj1.getInt("code");
                        if (code == 0) {
                            JSONObject obj2 = obj1.getJSONObject("data");
                            int ts = obj2.getInt("ts");
                            int ol_time = obj2.getInt("totalPlayTs");
                            // For example, totalPlayTs 45 gives can_ol_time 15 and the data is
                            // sent at once. A value of 60 or more gives 0 or less, and the
                            // verify-again dialog is shown first.
                            int can_ol_time = 60 - ol_time;

                            if (can_ol_time <= 0) {
                                // Confirming hands over to MyPlatform.goToRealNameVerify without
                                // sending a message. Cancelling sends the guest data with the zero
                                // or negative remaining time.
                                JediPlatformVerify.getInstance().doGuestVerifyAgain(new IJediVerifyAgain() {
                                    @Override
                                    public void OnVerifyAgainEnsure() {
                                        MyPlatform.goToRealNameVerify();
                                    }
                                    @Override
                                    public void OnVerifyAgainCancel() {
                                        JSONObject jsonObject = new JSONObject();
                                        try {
                                            jsonObject.put("methodName", methodName);

                                            JSONObject object = new JSONObject();
                                            object.put("prevent_addiction", 1);//是否开启防沉迷
                                            object.put("ts", ts);//会话标识
                                            object.put("ol_time", ol_time);//实际已在线时长
                                            object.put("verified", 0);//是否已实名认证
                                            object.put("can_ol_time", can_ol_time);//可游戏时长
                                            // Guests are reported with age 0 and verified 0.
                                            // total_pay is the current userPayAmount, which stays
                                            // at its default 0 unless an earlier check set it.
                                            object.put("age", 0);//年龄
                                            object.put("total_pay", userPayAmount);//累计充值金额
                                            jsonObject.put("msg", object.toString());
                                            doCallback("JDApplication:CommonCallback", jsonObject.toString());
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            } else {
                                JSONObject jsonObject = new JSONObject();
                                try {
                                    jsonObject.put("methodName", methodName);

                                    JSONObject object = new JSONObject();
                                    object.put("prevent_addiction", 1);//是否开启防沉迷
                                    object.put("ts", ts);//会话标识
                                    object.put("ol_time", ol_time);//实际已在线时长
                                    object.put("verified", 0);//是否已实名认证
                                    object.put("can_ol_time", can_ol_time);//可游戏时长
                                    object.put("age", 0);//年龄
                                    object.put("total_pay", userPayAmount);//累计充值金额
                                    jsonObject.put("msg", object.toString());

                                    JediRealNameVerifyHelper.doCallback("JDApplication:CommonCallback", jsonObject.toString());
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }

                @Override
                public void onError(String msg) {
                    CommonUtils.showToast(sActivity, msg);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //我的-》实名认证
    public void fromSettingVisitor(final String methodName) {
        // Guest login for the settings path. It makes the same request and message as
        // visitorLogin, but always sends the data, even when can_ol_time is 0 or negative, and
        // never shows a dialog.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("account", sAccount);
            jsonObject.put("channel", sChannel);

            String key = "account=" + sAccount + "&channel=" + sChannel + "&signKey=" + JediRealNameVerifyHelper.key;
            String sign = MyMD5Util.encode(key);
            String param = "func=" + CommonUtils.func_visitorLogin + "&param=" + jsonObject.toString() + "&pid=" + sGameId + "&sign=" + sign;
            HttpRequest.doPost(sActivity, CommonUtils.URL_VERIFY, param, new IRequestCallback() {
                @Override
                public void onSuccess(final String response) throws JSONException {
                    JSONArray jsonArray = new JSONArray(response);
                    if (jsonArray.getInt(0) == 1) {
                        JSONObject obj1 = (JSONObject) jsonArray.get(1);
                        int code = obj1.getInt("code");
                        if (code == 0) {
                            JSONObject obj2 = obj1.getJSONObject("data");
                            int ts = obj2.getInt("ts");
                            int ol_time = obj2.getInt("totalPlayTs");
                            int can_ol_time = 60 - ol_time;

                            JSONObject jsonObject = new JSONObject();
                            try {
                                jsonObject.put("methodName", methodName);

                                JSONObject object = new JSONObject();
                                object.put("prevent_addiction", 1);//是否开启防沉迷
                                object.put("ts", ts);//会话标识
                                object.put("ol_time", ol_time);//实际已在线时长
                                object.put("verified", 0);//是否已实名认证
                                object.put("can_ol_time", can_ol_time);//可游戏时长
                                object.put("age", 0);//年龄
                                object.put("total_pay", userPayAmount);//累计充值金额
                                jsonObject.put("msg", object.toString());
                                doCallback("JDApplication:CommonCallback", jsonObject.toString());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }

                @Override
                public void onError(String msg) {
                    CommonUtils.showToast(sActivity, msg);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Decides how a payment may go ahead, based on the stored verification state. order_money is
     * parsed first, so a message without it throws JSONException even when no check applies. The
     * result is one of three: no action, a blocking screen, or, for orders within the caps, a new
     * paySuccessCallback for doCallBackPaySuccess.
     */
    public void doPayQuery(String message, PayCallback callback) throws JSONException {
        int order_money = new JSONObject(message).getInt("order_money");
        // With both the verification and limit switches off, payments are not restricted.
        if (!isNeedVerify && !isNeedLimit) {
            return;
        }
        // Unverified users, guests included, always get the guest pay screen.
        if (!isUserFinishVerify) {
            Intent intent = new Intent(sActivity, GuestPay.class);
            sActivity.startActivity(intent);
        } else if (isUserFinishVerify && isUserCanPay == 0) {
            if (age_type == 1) {
                Intent intent = new Intent(sActivity, PayAgeBelowEight.class);
                sActivity.startActivity(intent);
            } else {
                Intent intent = new Intent(sActivity, PayFull.class);
                sActivity.startActivity(intent);
            }
        } else if (isUserFinishVerify && isUserCanPay == 1) {
            // Adults (age_type 4) pass with no screen and no change to the callback.
            if (age_type == 4) {

            } else if (age_type == 3) {
                // Caps for ages 16 to 17 are at most 100 per order and at most 400 in total. For
                // example, 350 paid plus 30 passes, and 100 plus 150 opens the per-order limit
                // screen. Both 350 plus 60 and 300 plus 150 open the full-limit screen.
                if (userPayAmount + order_money <= 400 && order_money <= 100) {//直接调取出支付
                    // No screen opens here. When a successful payment is later reported through
                    // doCallBackPaySuccess, it uploads this order_money and adds it to
                    // userPayAmount, so the next order is tested against the higher total.
                    paySuccessCallback = new IUserPaySuccessCallback() {
                        @Override
                        public void onUserPaySuccess(boolean isPaySuccess, int orderMoney) {
                            if (isPaySuccess) {
                                uploadPayFeeToServer(order_money);
                                userPayAmount = userPayAmount + order_money;
                            }
                        }
                    };
                } else if (order_money > 100 && userPayAmount + order_money <= 400) {
                    Intent intent = new Intent(sActivity, PayOrderLimit.class);
                    sActivity.startActivity(intent);
                } else if (order_money <= 100 && userPayAmount + order_money > 400) {
                    Intent intent = new Intent(sActivity, PayFull.class);
                    sActivity.startActivity(intent);
                } else {
                    Intent intent = new Intent(sActivity, PayFull.class);
                    sActivity.startActivity(intent);
                }
            } else if (age_type == 2) {
                // Caps for ages 8 to 15 are 50 per order and 200 in total. For example, 180 paid
                // plus 20 passes, while 180 plus 30 opens the full-limit screen.
                if (userPayAmount + order_money <= 200 && order_money <= 50) {//直接调取出支付
                    paySuccessCallback = new IUserPaySuccessCallback() {
                        @Override
                        public void onUserPaySuccess(boolean isPaySuccess, int orderMoney) {
                            if (isPaySuccess) {
                                uploadPayFeeToServer(order_money);
                                userPayAmount = userPayAmount + order_money;
                            }
                        }
                    };
                } else if (order_money > 50 && userPayAmount + order_money <= 200) {
                    Intent intent = new Intent(sActivity, PayOrderLimit.class);
                    sActivity.startActivity(intent);
                } else if (order_money <= 50 && userPayAmount + order_money > 200) {
                    Intent intent = new Intent(sActivity, PayFull.class);
                    sActivity.startActivity(intent);
                } else {
                    Intent intent = new Intent(sActivity, PayFull.class);
                    sActivity.startActivity(intent);
                }
            } else if (age_type == 1) {
                Intent intent = new Intent(sActivity, PayAgeBelowEight.class);
                sActivity.startActivity(intent);
            }
        }
    }

    /**
     * Reports one paid amount for the account. The signed string lists account, channel and pay,
     * then signKey. pid comes from JediPlatformVerify.getGameId() rather than sGameId.
     */
    public void uploadPayFeeToServer(int pay) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("account", sAccount);
            jsonObject.put("channel", sChannel);
            jsonObject.put("pay", pay);

            String key = "account=" + sAccount + "&channel=" + sChannel + "&pay=" + pay + "&signKey=" + JediRealNameVerifyHelper.key;
            String sign = MyMD5Util.encode(key);
            String param = "func=" + CommonUtils.func_paySum + "&param=" + jsonObject.toString() + "&pid=" + JediPlatformVerify.getInstance().getGameId() + "&sign=" + sign;
            HttpRequest.doPost(sActivity, CommonUtils.URL_VERIFY, param, new IRequestCallback() {
                @Override
                public void onSuccess(final String response) throws JSONException {
                    JSONArray jsonArray = new JSONArray(response);
                    if (jsonArray.getInt(0) == 1) {
                        JSONObject obj1 = (JSONObject) jsonArray.get(1);
                        int code = obj1.getInt("code");
                        if (code == 0) {
                            String msg = obj1.getString("msg");
                            if (msg.equals("success")) {

                            }
                        }
                    }
                }
                @Override
                public void onError(String msg) {
                    CommonUtils.showToast(sActivity, msg);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * doPayQuery must have taken a direct-payment branch first. Until then paySuccessCallback is
     * null and this call throws NullPointerException; after that it runs the most recently stored
     * callback.
     */
    public void doCallBackPaySuccess(boolean isPaySuccess, int orderMoney) {
        paySuccessCallback.onUserPaySuccess(isPaySuccess, orderMoney);
    }

    //上报游戏在线时长
    public void uploadPlayTsToServer(int ts, int playTs) {
        // flag is recomputed before every report: 2 for a verified account on the play-time login
        // path, 0 for other verified accounts, 1 for unverified accounts.
        if (isUserFinishVerify) {
            if (isThird) {
                flag = 2;
            } else {
                flag = 0;
            }
        } else {
            flag = 1;
        }

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("account", sAccount);
            jsonObject.put("channel", sChannel);
            jsonObject.put("ts", ts);
            jsonObject.put("playTs", playTs);
            jsonObject.put("flag", flag);

            // Signed fields follow alphabetical order, so ts comes after playTs even though the
            // JSON puts it first; signKey is still last.
            String key = "account=" + sAccount + "&channel=" + sChannel + "&flag=" + flag + "&playTs=" + playTs + "&ts=" + ts + "&signKey=" + JediRealNameVerifyHelper.key;
            String sign = MyMD5Util.encode(key);
            String param = "func=" + CommonUtils.func_playTsSum + "&param=" + jsonObject.toString() + "&pid=" + sGameId + "&sign=" + sign;
            HttpRequest.doPost(sActivity, CommonUtils.URL_VERIFY, param, new IRequestCallback() {
                @Override
                public void onSuccess(final String response) throws JSONException {
                    JSONArray jsonArray = new JSONArray(response);
                    if (jsonArray.getInt(0) == 1) {
                        JSONObject obj1 = (JSONObject) jsonArray.get(1);
                        int code = obj1.getInt("code");
                        if (code == 0) {
                        }
                    }
                }

                @Override
                public void onError(String msg) {
                    CommonUtils.showToast(sActivity, msg);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the same guest-login request as visitorLogin but only passes totalPlayTs to callback.
     * If the answer is anything but success with code 0, the callback is never called, so
     * doChannelVerify never reaches goToEntry.
     */
    public void queryOl_time(final IJediQueryOlTime callback) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("account", sAccount);
            jsonObject.put("channel", sChannel);

            String key = "account=" + sAccount + "&channel=" + sChannel + "&signKey=" + JediRealNameVerifyHelper.key;
            String sign = MyMD5Util.encode(key);
            String param = "func=" + CommonUtils.func_visitorLogin + "&param=" + jsonObject.toString() + "&pid=" + sGameId + "&sign=" + sign;
            HttpRequest.doPost(sActivity, CommonUtils.URL_VERIFY, param, new IRequestCallback() {
                @Override
                public void onSuccess(final String response) throws JSONException {
                    JSONArray jsonArray = new JSONArray(response);
                    if (jsonArray.getInt(0) == 1) {
                        JSONObject obj1 = (JSONObject) jsonArray.get(1);
                        int code = obj1.getInt("code");
                        if (code == 0) {
                            JSONObject obj2 = obj1.getJSONObject("data");
                            int ol_time = obj2.getInt("totalPlayTs");

                            callback.onGetOlTime(ol_time);
                        }
                    }
                }

                @Override
                public void onError(String msg) {
                    CommonUtils.showToast(sActivity, msg);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * groupAndName must have the form "object:method". The part before the first colon names the
     * Unity game object, and the next part names the method that UnitySendMessage calls with data.
     * A name without a colon makes split[1] throw ArrayIndexOutOfBoundsException.
     */
    public static void doCallback(String groupAndName, String data) {
        String[] split = groupAndName.split(":");
        UnityPlayer.UnitySendMessage(split[0], split[1], data);
    }

    /**
     * Guest login used after doThirdChannel for unverified accounts. It uses the same request and
     * the same 60-minus-played-time budget as visitorLogin. Unlike visitorLogin, it sends the
     * prevent_addiction field and user_age rather than constants and never shows the verify-again
     * dialog.
     */
    public static void visitorLoginThird(final String methodName) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("account", sAccount);
            jsonObject.put("channel", sChannel);

            String key = "account=" + sAccount + "&channel=" + sChannel + "&signKey=" + JediRealNameVerifyHelper.key;
            String sign = MyMD5Util.encode(key);
            String param = "func=" + CommonUtils.func_visitorLogin + "&param=" + jsonObject.toString() + "&pid=" + sGameId + "&sign=" + sign;
            HttpRequest.doPost(sActivity, CommonUtils.URL_VERIFY, param, new IRequestCallback() {
                @Override
                public void onSuccess(final String response) throws JSONException {
                    JSONArray jsonArray = new JSONArray(response);
                    if (jsonArray.getInt(0) == 1) {
                        JSONObject obj1 = (JSONObject) jsonArray.get(1);
                        int code = obj1.getInt("code");
                        if (code == 0) {
                            JSONObject obj2 = obj1.getJSONObject("data");
                            int ts = obj2.getInt("ts");
                            int ol_time = obj2.getInt("totalPlayTs");
                            int can_ol_time = 60 - ol_time;

                            JSONObject jsonObject = new JSONObject();
                            try {
                                jsonObject.put("methodName", methodName);

                                JSONObject object = new JSONObject();
                                object.put("prevent_addiction", prevent_addiction);//是否开启防沉迷
                                object.put("ts", ts);//会话标识
                                object.put("ol_time", ol_time);//实际已在线时长
                                object.put("verified", 0);//是否已实名认证
                                object.put("can_ol_time", can_ol_time);//可游戏时长
                                object.put("age", user_age);//年龄
                                object.put("total_pay", userPayAmount);//累计充值金额
                                jsonObject.put("msg", object.toString());

                                doCallback("JDApplication:CommonCallback", jsonObject.toString());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                @Override
                public void onError(String msg) {
                    CommonUtils.showToast(sActivity, msg);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Receives the played time that queryOl_time reads from a successful guest-login response.
     */
    public interface IJediQueryOlTime {
        void onGetOlTime(int olTime);
    }

    /**
     * Stored by doPayQuery and run by doCallBackPaySuccess, which passes on the caller's arguments
     * unchanged.
     */
    public interface IUserPaySuccessCallback {
        void onUserPaySuccess(boolean isPaySuccess, int orderMoney);
    }

}
