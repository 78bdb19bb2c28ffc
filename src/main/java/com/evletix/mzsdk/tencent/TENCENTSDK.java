/*
 * Connects the MZSDK framework to the YSDK library for login, payment and activity lifecycle
 * forwarding. initSDK stores the config, then registers an activity callback. That callback's
 * onCreate installs the YSDK listeners and reports init success, and its other hooks forward to
 * YSDKApi. login() either reports a cached login at once or shows a chooser whose buttons call
 * YSDKApi.login; the asynchronous OnLoginNotify then reports success or failure to MZSDK. pay()
 * needs a logged-in state and an order ID, then calls recharge or buyGoods by payType, and
 * payListener turns the results into MZSDK callbacks.
 */
package com.evletix.mzsdk.tencent;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.bugly.BuglyListener;
import com.tencent.ysdk.module.pay.PayItem;
import com.tencent.ysdk.module.pay.PayListener;
import com.tencent.ysdk.module.pay.PayRet;
import com.tencent.ysdk.module.share.impl.IScreenImageCapturer;
import com.tencent.ysdk.module.user.PersonInfo;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserRelationRet;
import com.tencent.ysdk.module.user.WakeupRet;
import com.evletix.mzsdk.ActivityCallbackAdapter;
import com.evletix.mzsdk.InitResult;
import com.evletix.mzsdk.MZSDK;
import com.evletix.mzsdk.PayParams;
import com.evletix.mzsdk.PayResult;
import com.evletix.mzsdk.SDKParams;
import com.evletix.mzsdk.utils.Base64;
import com.evletix.mzsdk.utils.MZHttpUtils;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TENCENTSDK {
    /**
     * Set true by a flag-0 login notification and cleared by logout, letUserLogout and the wakeup
     * logout branch; both the shortcut in login() and the gate in pay() read it.
     */
    private boolean isLogin;
    private Activity context;
    /**
     * True only from login() showing the chooser until the next login notification or
     * letUserLogout; it separates a user-started login, which reports success, from an automatic
     * one, which only logs.
     */
    private boolean isLogining = false;
    /**
     * Assigned by login() after the chooser rows are built; the row click listeners dismiss it, so
     * they depend on login() having shown it.
     */
    private AlertDialog dialog;
    /**
     * Last successful login result, reused by login() when isLogin is already true.
     */
    private UserLoginRet userInfo;
    /**
     * Key passed to buyGoods when RUNURL equals the fixed YSDK address; test_appkey is used for
     * any other RUNURL.
     */
    private String appkey;
    private String test_appkey;
    /**
     * When this equals "1" the chooser hides the guest row; null or any other value shows it.
     */
    private String isonline;
    public static final String TAG = "TENCENTSDK";
    private static TENCENTSDK instance = null;
    /**
     * Parameters of the latest accepted pay call, read by payListener on success and overwritten
     * on each accepted call.
     */
    private PayParams pData;
    /**
     * 0 selects the recharge path in pay(); any other value selects buyGoods.
     */
    private int payType;
    /**
     * Percentage applied to the price on the recharge path.
     */
    private int rate;

    private TENCENTSDK() {
    }

    /**
     * Creates the shared instance on first call, so all callers share its login and payment state.
     */
    public static TENCENTSDK getInstance() {
        if (instance == null) {
            instance = new TENCENTSDK();
        }
        return instance;
    }

    /**
     * Loads the channel config into fields before registering the lifecycle callback.
     */
    public void initSDK(Activity activity, SDKParams params) {
        parseSDKParams(params);
        initSDK(activity);
    }


    private void parseSDKParams(SDKParams params) {
        payType = params.getInt("payType");
        appkey = params.getString("MIDASAPPKEY");
        test_appkey = params.getString("MIDASAPPKEY_TEST");
        isonline = params.getString("isonline");
        rate = params.getInt("rate");
        Log.i(TAG, "parseSDKParams...payType=" + payType + " isonline=" + isonline);
    }

    /**
     * Stores the activity used by lifecycle forwards, pay toasts and showDiffLogin; YSDK setup
     * itself waits for the callback's onCreate.
     */
    public void initSDK(Activity activity) {
        context = activity;
        MZSDK.getInstance().setActivityCallback(new ActivityCallbackAdapter() {

            @Override
            public void onActivityResult(int requestCode, int resultCode,
                                         Intent data) {
                super.onActivityResult(requestCode, resultCode, data);
                // Lets YSDK receive the results of activities it started.
                YSDKApi.onActivityResult(requestCode, resultCode, data);
            }

            @Override
            public void onCreate() {
                YSDKApi.onCreate(context);
                // Processes the launch intent right after onCreate, so a wakeup that started the
                // activity reaches OnWakeupNotify.
                YSDKApi.handleIntent(context.getIntent());
                YSDKApi.setUserListener(new UserListener() {
                    public void OnLoginNotify(UserLoginRet ret) {
                        Log.i(TAG, "called");
                        Log.i(TAG, "ret.flag" + ret.flag);
                        Log.i(TAG, ret.toString());
                        /**登录成功*/
                        switch (ret.flag) {
                            // letUserLogin checks the stored record before userInfo is set; if
                            // that check logs the user out, isLogining is already false below, so
                            // no success is reported.
                            case 0:
                                isLogin = true;
                                letUserLogin();
                                userInfo = ret;
                                // Automatic login with no pending login() only logs; the game gets
                                // success later, when login() takes its isLogin shortcut.
                                if (!isLogining) {
                                    Log.i(TAG, "自动登录...");
                                } else {
                                    // Reports a Base64 JSON payload, fills the order parameters
                                    // for later payments, then ends the pending login.
                                    MZSDK.getInstance().onLoginSuccess(encodeLoginResult(ret.open_id, ret.getAccessToken(), ret.platform));
                                    setPayExtraMap(ret);
                                    isLogining = false;
                                }
                                break;
                            /** 游戏自身的处理 **/
                            case 1001:
                                /**  当用户取消授权 **/
                                showToastTips("用户取消授权，请重试");
                                // Every failure branch ends in letUserLogout, which notifies MZSDK
                                // only when a login() call is pending.
                                letUserLogout();
                                break;
                            case 1002:
                                /** 登录失败 **/
                                showToastTips("QQ登录失败，请重试");
                                letUserLogout();
                                break;
                            case 1003:
                                /** 登录的时候网络出现异常 **/
                                showToastTips("QQ登录异常，请重试");
                                letUserLogout();
                                break;
                            case 1004:
                                /** 手机没有安装手Q **/
                                showToastTips("手机未安装手Q，请安装后重试");
                                letUserLogout();
                                break;
                            case 1005:
                                /** 手机手Q版本太低 **/
                                showToastTips("手机手Q版本太低，请升级后重试");
                                letUserLogout();
                                break;
                            case 2000:
                                /** 手机未安装微信 **/
                                showToastTips("手机未安装微信，请安装后重试");
                                letUserLogout();
                                break;
                            case 2001:
                                /** 手机微信版本太低 **/
                                showToastTips("手机微信版本太低，请升级后重试");
                                letUserLogout();
                                break;
                            case 2002:
                                /** 用户取消授权 **/
                                showToastTips("用户取消授权，请重试");
                                letUserLogout();
                                break;
                            case 2003:
                                /** 用户拒绝了授权 **/
                                showToastTips("用户拒绝了授权，请重试");
                                letUserLogout();
                                break;
                            case 2004:
                                /** 微信登录失败 **/
                                showToastTips("微信登录失败，请重试");
                                letUserLogout();
                                break;
                            case 3100:
                                showToastTips("您尚未登录或者之前的登录已过期，请重试");
                                letUserLogout();
                                break;
                            case 3101:
                                showToastTips("您的账号没有进行实名认证，请实名认证后重试");
                                letUserLogout();
                                break;
                            default:
                                // Unlisted flags log out without a toast.
                                letUserLogout();
                                break;
                        }
                    }

                    @Override
                    public void OnRelationNotify(UserRelationRet ret) {
                        String result = "flag:" + ret.flag + "\n";
                        result += "msg:" + ret.msg + "\n";
                        result += "platform:" + ret.platform + "\n";

                        if (ret.persons != null && ret.persons.size() > 0) {
                            PersonInfo info = ret.persons.firstElement();
                            result += "UserInfoResponse" + " json: \n";
                            result += "nick_name: " + info.nickName + "\n";
                            result += "open_id: " + info.openId + "\n";
                            result += "userId: " + info.userId + "\n";
                            result += "gender: " + info.gender + "\n";
                            result += "picture_small: " + info.pictureSmall + "\n";
                            result += "picture_middle: " + info.pictureMiddle + "\n";
                            result += "picture_large: " + info.pictureLarge + "\n";
                            result += "provice: " + info.province + "\n";
                            result += "city: " + info.city + "\n";
                            result += "country: " + info.country + "\n";
                        } else {
                            result += "relationRet.persons is bad";
                        }
                        Log.i(TAG, "OnRelationNotify" + result);
                    }

                    @Override
                    public void OnWakeupNotify(WakeupRet ret) {
                        Log.i(TAG, "called");
                        Log.i(TAG, "flag:" + ret.flag);
                        Log.i(TAG, "msg:" + ret.msg);
                        Log.i(TAG, "platform:" + ret.platform);
                        // Flag 3302 returns with no action, 3303 asks which account to keep, 3301
                        // starts login, and any other flag is treated as a logout.
                        if (3302 == ret.flag) {
                            return;
                        }
                        if (ret.flag == 3303) {
                            Log.i(TAG, "diff account");
                            showDiffLogin();

                        } else if (ret.flag == 3301) {
                            Log.i(TAG, "need login");
                            login();
                        } else {
                            Log.i(TAG, "logout");
                            // Unlike letUserLogout, this branch only tells MZSDK and clears the
                            // flag, without calling YSDKApi.logout.
                            MZSDK.getInstance().onLogout();
                            isLogin = false;
                        }
                    }
                });

                // Supplies screenshots by copying the decor view's drawing cache.
                YSDKApi.setScreenCapturer(new IScreenImageCapturer() {
                    @Override
                    public Bitmap caputureImage() {
                        Log.e(TAG, "游戏需要集成此方法并根据各自游戏引擎实现截图方法");
                        View view = context.getWindow().getDecorView();
                        view.setDrawingCacheEnabled(true);
                        view.buildDrawingCache();
                        Rect rect = new Rect();
                        // The visible frame's top gives the rows to drop; for example top 72 on a
                        // 1920-pixel-high display keeps rows 72 onward.
                        view.getWindowVisibleDisplayFrame(rect);
                        int top = rect.top;
                        WindowManager mWindowManager = context.getWindowManager();
                        DisplayMetrics dm = new DisplayMetrics();
                        mWindowManager.getDefaultDisplay().getMetrics(dm);
                        int width = dm.widthPixels;
                        int height = dm.heightPixels;
                        // Crops to full width and height minus top; in the example that is 1848
                        // rows starting at y 72.
                        Bitmap bitmap = Bitmap.createBitmap(view.getDrawingCache(), 0, top, width, height - top);
                        // The cache is released after copying, so the returned bitmap does not
                        // depend on it.
                        view.destroyDrawingCache();
                        view.setDrawingCacheEnabled(false);
                        return bitmap;
                    }
                });

                // Adds a timestamped text line to crash reports and no binary data.
                YSDKApi.setBuglyListener(new BuglyListener() {
                    @Override
                    public String OnCrashExtMessageNotify() {
                        Log.i(TAG, "OnCrashExtMessageNotify called");
                        final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        return "new Upload extra crashing message for bugly on " + sdf.format(new Date());
                    }

                    @Override
                    public byte[] OnCrashExtDataNotify() {
                        return null;
                    }
                });

                // Init success is reported only here, after the listeners are set, so it depends
                // on MZSDK dispatching onCreate.
                MZSDK.getInstance().onInitSuccess(new InitResult(false));
            }

            // The remaining hooks run the adapter default first, then forward to the matching
            // YSDKApi method with the stored activity.
            @Override
            public void onResume() {
                super.onResume();
                YSDKApi.onResume(context);
            }

            @Override
            public void onPause() {
                super.onPause();
                YSDKApi.onPause(context);
            }

            @Override
            public void onStop() {
                super.onStop();
                YSDKApi.onStop(context);
            }

            @Override
            public void onNewIntent(Intent intent) {
                super.onNewIntent(intent);
                // Handles intents that arrive while running, such as a later wakeup.
                YSDKApi.handleIntent(intent);
            }

            @Override
            public void onDestroy() {
                super.onDestroy();
                YSDKApi.onDestroy(context);
            }

            @Override
            public void onRestart() {
                super.onRestart();
                YSDKApi.onRestart(context);
            }
        });
    }

    /**
     * Maps YSDK payment results to MZSDK pay callbacks; every failure uses code 11.
     */
    private PayListener payListener = new PayListener() {

        @Override
        public void OnPayNotify(PayRet ret) {
            Log.i(TAG, ret.toString());
            //支付回调
            if (ret.ret == 0) {
                // With ret 0, payState 0 means success and 2 means exception; any other payState
                // produces no callback.
                switch (ret.payState) {
                    case 0:
                        //支付成功
                        PayResult result = new PayResult();
                        // If no pay call was recorded, success is still reported, with an empty
                        // result and no order report.
                        if (pData != null) {
                            Log.i(TAG, "PDATA NOT NULL");
                            result.setProductID(pData.getProductId());
                            result.setProductName(pData.getProductName());
                            result.setExtension(pData.getExtension());
                            // Reports the order with status 1 on a background thread and only logs
                            // the response; onPaySuccess below does not wait for it.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    Map<String, String> param = new HashMap<String, String>(2);
                                    param.put("orderno", pData.getOrderID());
                                    param.put("status", "1");
                                    String ok = MZHttpUtils.httpGet("http://cn.sdk-report.example/yyborder/rpt", param);
                                    Log.i(TAG, ok);

                                }
                            }).start();
                        }
                        MZSDK.getInstance().onPaySuccess(result);
                        break;
                    case 2:
                        //支付异常
                        MZSDK.getInstance().onPayFail(11, "支付异常" + ret.toString());
                        break;
                }
            } else {
                // With a nonzero ret, 3100 logs out, 4001 is ignored silently, 4002 reports a
                // parameter error, and any other flag reports a generic failure.
                switch (ret.flag) {
                    case 3100:
                        letUserLogout();
                        break;
                    case 4002:
                        MZSDK.getInstance().onPayFail(11, "支付失败，参数错误" + ret.toString());
                        break;
                    case 4001:
                        break;
                    default:
                        MZSDK.getInstance().onPayFail(11, "支付异常" + ret.toString());
                        break;
                }
            }
        }
    };

    /**
     * Writes login-derived values into MZSDK's shared order parameter JSON. A QQ login gives
     * session_id "openid", session_type "kp_actoken" and the pay token as openkey. A WX login
     * gives "hy_gameid", "wc_actoken" and the access token, and any other platform gives
     * "hy_gameid", "st_dummy" and the access token.
     */
    private void setPayExtraMap(UserLoginRet ret) {
        try {
            MZSDK.getInstance().getSdkOrderParam().put("session_id", ePlatform.QQ.val() == ret.platform ? "openid" : "hy_gameid");
            MZSDK.getInstance().getSdkOrderParam().put("session_type", ePlatform.QQ.val() == ret.platform ? "kp_actoken" : ePlatform.WX.val() == ret.platform ? "wc_actoken" : "st_dummy");
            MZSDK.getInstance().getSdkOrderParam().put("org_loc", "/mpay/get_balance_m");
            MZSDK.getInstance().getSdkOrderParam().put("openid", ret.open_id);
            MZSDK.getInstance().getSdkOrderParam().put("openkey", ePlatform.QQ.val() == ret.platform ? ret.getPayToken() : ret.getAccessToken());
            MZSDK.getInstance().getSdkOrderParam().put("pf", ret.pf);
            MZSDK.getInstance().getSdkOrderParam().put("pfkey", ret.pf_key);
            // The zone is fixed at "1", matching the zone passed to recharge and buyGoods.
            MZSDK.getInstance().getSdkOrderParam().put("zoneid", "1");
            // The key and pay type come from the global SDK params rather than this class's
            // fields; PAYTYPE is stored as a string.
            MZSDK.getInstance().getSdkOrderParam().put("MIDASAPPKEY", MZSDK.getInstance().getSDKParams().getString("MIDASAPPKEY"));
            MZSDK.getInstance().getSdkOrderParam().put("RUNURL", MZSDK.getInstance().getSDKParams().getString("RUNURL"));
            MZSDK.getInstance().getSdkOrderParam().put("PAYTYPE", MZSDK.getInstance().getSDKParams().getString("payType"));
            MZSDK.getInstance().getSdkOrderParam().put("NEWVERSION", "1");
            Log.i(TAG, MZSDK.getInstance().getSdkOrderParam().toString());
        } catch (JSONException e) {
            // The exception is printed and swallowed, and any keys put before the failure stay in
            // the map.
            e.printStackTrace();
        }

    }

    /**
     * Returns MZSDK's activity, which need not be the context field; the dialog and resource
     * lookups use it.
     */
    private Activity getContext() {
        return MZSDK.getInstance().getContext();
    }

    public void login() {
        Log.i(TAG, "login...");
        // Cached path: reports success and refills the order parameters without showing a dialog.
        if (isLogin) {
            MZSDK.getInstance().onLoginSuccess(encodeLoginResult(userInfo.open_id, userInfo.getAccessToken(), userInfo.platform));
            setPayExtraMap(userInfo);
        } else {
            // Set before the dialog so the coming login notification reports success rather than
            // only logging.
            isLogining = true;
            LinearLayout mTipsLayout = new LinearLayout(getContext());
            mTipsLayout.setOrientation(LinearLayout.VERTICAL);
            // Divider rows are full width and 1 pixel high.
            ViewGroup.LayoutParams mParamsFillWithShow = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT, 1);
            LinearLayout.LayoutParams mParamsFillWrap = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);

            View mQQLine = new View(getContext());
            mQQLine.setBackgroundColor(Color.parseColor("#000000"));

            View mGuestLine = new View(getContext());
            mGuestLine.setBackgroundColor(Color.parseColor("#000000"));
            mTipsLayout.addView(createText(1), mParamsFillWrap);
            mTipsLayout.addView(mQQLine, mParamsFillWithShow);
            mTipsLayout.addView(createText(2), mParamsFillWrap);
            if(!"1".equals(isonline)) {
                mTipsLayout.addView(mGuestLine, mParamsFillWithShow);
                mTipsLayout.addView(createText(3), mParamsFillWrap);
            }
            AlertDialog.Builder mDialogBuilder = new AlertDialog.Builder(getContext());
            mDialogBuilder.setTitle("选择登录");
            mDialogBuilder.setView(mTipsLayout);
            // Not cancelable, so the user must pick a platform row.
            mDialogBuilder.setCancelable(false);
            dialog = mDialogBuilder.show();
        }
    }


    /**
     * Starts login for "1" QQ, "2" WX or "3" Guest, skipping the dialog; other strings do nothing.
     * isLogining is not set here, so a successful notification only takes the automatic branch.
     */
    public void loginCustom(String type) {
        switch (type) {
            case "1":
                YSDKApi.login(ePlatform.QQ);
                break;
            case "2":
                YSDKApi.login(ePlatform.WX);
                break;
            case "3":
                YSDKApi.login(ePlatform.Guest);
                break;
        }
    }


    /**
     * Builds a chooser row: 1 QQ, 2 WX, 3 Guest; any other n gives an empty row with no listener.
     */
    private TextView createText(int n) {
        TextView text = new TextView(getContext());
        text.setGravity(Gravity.CENTER);
        // Padding is in pixels.
        text.setPadding(0, 15, 0, 15);
        switch (n) {
            case 1:
                text.setText("QQ登录");
                text.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Log.i(TAG, "QQ LOGIN...");
                        // Dismisses the chooser before starting login, so the dialog is gone when
                        // the notification arrives.
                        dialog.dismiss();
                        YSDKApi.login(ePlatform.QQ);
                    }
                });
                break;
            case 2:
                text.setText("微信登录");
                text.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Log.i(TAG, "WX LOGIN...");
                        dialog.dismiss();
                        YSDKApi.login(ePlatform.WX);
                    }
                });
                break;
            case 3:
                text.setText("游客登录");
                text.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Log.i(TAG, "YK LOGIN...");
                        dialog.dismiss();
                        YSDKApi.login(ePlatform.Guest);

                    }
                });
                break;
        }

        return text;
    }

    /**
     * Always notifies MZSDK: onSwitchAccount("succ") when the ZMSCREORIEN metadata key exists,
     * otherwise onLogout.
     */
    public void logout() {
        Log.i(TAG, "call logout");
        YSDKApi.logout();
        isLogin = false;
        if (MZSDK.getInstance().getMetaData().containsKey("ZMSCREORIEN")) {
            MZSDK.getInstance().onSwitchAccount("succ");
        } else {
            MZSDK.getInstance().onLogout();
        }
    }

    /**
     * Builds
     * {"app":{appid,sdkid,appkey,zmuid},"sdk":{channlesdkver,authtoken,openid,logintype,test}} and
     * Base64-encodes it.
     */
    private String encodeLoginResult(String openId, String token, int type) {
        int sdkid = MZSDK.getInstance().getSDKChannel();
        int appid = MZSDK.getInstance().getAppID();
        String appkey = MZSDK.getInstance().getAppKey();
        String result = "";
        try {
            JSONObject app = new JSONObject();
            app.put("appid", appid);
            app.put("sdkid", sdkid);
            app.put("appkey", appkey);
            app.put("zmuid", MZSDK.getInstance().getPhoneUtils().makeZmUid());

            JSONObject root = new JSONObject();
            root.put("app", app);

            JSONObject sdk = new JSONObject();
            sdk.put("channlesdkver", MZSDK.getInstance().getSDKVersionCode());
            sdk.put("authtoken", token);
            sdk.put("openid", openId);
            // The platform value is sent as a string.
            sdk.put("logintype", "" + type);
            // "0" only when RUNURL equals the fixed YSDK address, "1" otherwise.
            sdk.put("test", "https://ysdk.qq.com".equals(MZSDK.getInstance().getSDKParams().getString("RUNURL")) ? "0" : "1");
            root.put("sdk", sdk);
            result = root.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // On a JSONException the result stays empty, so the encoding of an empty byte array is
        // returned.
        return Base64.encode(result.getBytes());
    }

    public void pay(PayParams pData) {
        if (!isLogin) {
            // When not logged in this only starts login; the payment is not resumed afterwards.
            login();
        } else if (TextUtils.isEmpty(pData.getOrderID())) {
            // An empty order ID fails the payment with -1 and then logs out, which always notifies
            // MZSDK.
            Toast.makeText(context, "登陆已失效,请重新登陆!", Toast.LENGTH_LONG).show();
            MZSDK.getInstance().onPayFail(-1, "支付失败[登录失效]");
            logout();
        } else {
            // Stored before the YSDK call so payListener can read it on success.
            this.pData = pData;
            if (payType == 0) {
                // Integer arithmetic: price 600 and rate 10 give 6000 / 100 = 60, sent as "60";
                // remainders are dropped.
                String qbi_Count = pData.getPrice() * rate / 100 + "";
                Log.i(TAG, "PAY CALL METHOD=recharge qbi_Count=" + qbi_Count);
                //充值接口
                int iResID = getContext().getResources().getIdentifier("ic_launcher", "drawable", getContext().getPackageName());
                if (iResID == 0) {
                    MZSDK.getInstance().onPayFail(-1, "res error");
                    Log.e(TAG, "iclauncher is not found");
                } else {
                    Bitmap appResBmp = BitmapFactory.decodeResource(getContext().getResources(), iResID);
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    // PNG is lossless, so the quality argument has no effect.
                    appResBmp.compress(Bitmap.CompressFormat.PNG, 100, baos);
                    byte[] appResData = baos.toByteArray();
                    Log.i(TAG, "appResData=" + appResData);
                    // Zone "1" matches the zoneid stored by setPayExtraMap.
                    YSDKApi.recharge("1", qbi_Count, false, appResData, pData.getOrderID(), payListener);
                }
            } else {
                PayItem item = new PayItem();
                item.id = pData.getProductId();
                item.name = pData.getProductName();
                item.desc = pData.getProductDesc();
                // Integer division: 600 becomes 60, and 605 also becomes 60.
                item.price = pData.getPrice() / 10;
                // A buy count of zero or less is sent as 1.
                item.num = pData.getBuyNum() <= 0 ? 1 : pData.getBuyNum();
                Log.i(TAG, "id=" + item.id + " name=" + item.name + " desc=" + item.desc + " price=" + item.price + " bynum=" + item.num);
                int iResID = getContext().getResources().getIdentifier("ic_launcher", "drawable", getContext().getPackageName());
                if (iResID == 0) {
                    MZSDK.getInstance().onPayFail(-1, "res error");
                    Log.e(TAG, "iclauncher is not found");
                } else {
                    Bitmap appResBmp = BitmapFactory.decodeResource(getContext().getResources(), iResID);
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    appResBmp.compress(Bitmap.CompressFormat.PNG, 100, baos);
                    byte[] appResData = baos.toByteArray();
                    Log.i(TAG, "appResData=" + appResData);
                    // The order ID is passed as both ext and metaData.
                    String ext = pData.getOrderID();
                    String metaData = pData.getOrderID();//游戏透传信息
                    Log.i(TAG, "ext=" + ext);
                    //道具接口
                    Log.i(TAG, "PAY CALL METHOD=buyGoods");
                    if (!"https://ysdk.qq.com".equals(MZSDK.getInstance().getSDKParams().getString("RUNURL"))) {  //测试环境
                        // Any RUNURL other than the fixed YSDK address uses the test key.
                        YSDKApi.buyGoods(false, "1", item, test_appkey, appResData, ext, metaData, payListener);
                    } else {
                        YSDKApi.buyGoods(false, "1", item, appkey, appResData, ext, metaData, payListener);
                    }
                }
            }
        }
    }

    public void showDiffLogin() {
        // Runs on the UI thread because it builds a dialog, and it is called from the wakeup
        // callback.
        context.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle("异账号提示");
                builder.setMessage("你当前拉起的账号与你本地的账号不一致，请选择使用哪个账号登陆：");
                builder.setPositiveButton("本地账号",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                // false keeps the local account; if the switch fails, the user is
                                // logged out.
                                boolean result = YSDKApi.switchUser(false);
                                if (!result) {
                                    letUserLogout();
                                }
                            }
                        });
                builder.setNeutralButton("拉起账号",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                // true switches to the account that started the app; failure also
                                // logs out.
                                boolean result = YSDKApi.switchUser(true);
                                if (!result) {
                                    letUserLogout();
                                }
                            }
                        });
                builder.show();
            }
        });

    }

    /**
     * Short toast on MZSDK's activity rather than the stored context.
     */
    private void showToastTips(String tips) {
        Toast.makeText(MZSDK.getInstance().getContext(), tips, Toast.LENGTH_SHORT).show();
    }

    /**
     * Reads YSDK's stored login record; a nonzero ret logs the user out.
     */
    public void letUserLogin() {
        UserLoginRet ret = new UserLoginRet();
        YSDKApi.getLoginRecord(ret);
        Log.i(TAG, "flag: " + ret.flag);
        Log.i(TAG, "platform: " + ret.platform);
        if (ret.ret != 0) {
            Log.i(TAG, "UserLogin error!!!");
            letUserLogout();
        }
    }

    /**
     * Always logs out of YSDK and clears isLogin. MZSDK hears about it only if a login was
     * pending: with the ZMSCREORIEN metadata key the chooser reopens, otherwise onLoginFail(-1) is
     * reported.
     */
    public void letUserLogout() {
        YSDKApi.logout();
        isLogin = false;
        if (isLogining) {
            isLogining = false;
            if (MZSDK.getInstance().getMetaData().containsKey("ZMSCREORIEN")) {
                login();
            } else {
                MZSDK.getInstance().onLoginFail(-1, "log fail");
            }
        }
    }
}
