/*
 * Stand-in for Tencent's YSDK, which no registry serves: only what this plug-in calls. Its sign-in and
 * billing are not rebuilt: a login makes a local record with fresh tokens, and every payment is answered
 * unpaid unless a test's own call sets the next answer.
 */
package com.tencent.ysdk.api;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.bugly.BuglyListener;
import com.tencent.ysdk.module.pay.PayItem;
import com.tencent.ysdk.module.pay.PayListener;
import com.tencent.ysdk.module.pay.PayRet;
import com.tencent.ysdk.module.share.impl.IScreenImageCapturer;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.WakeupRet;

import java.util.UUID;

public class YSDKApi {
    public static final String TAG = "YSDKApi";
    private static UserListener userListener;
    private static IScreenImageCapturer screenCapturer;
    private static BuglyListener buglyListener;
    private static UserLoginRet loginRecord;
    private static UserLoginRet wakeupAccount;
    private static WakeupRet pendingWakeup;
    private static int nextLoginFlag;
    private static PayRet nextPayRet;

    public static void onCreate(Activity activity) {
        Log.i(TAG, "onCreate");
    }

    public static void onResume(Activity activity) {
        Log.i(TAG, "onResume");
    }

    public static void onPause(Activity activity) {
        Log.i(TAG, "onPause");
    }

    public static void onStop(Activity activity) {
        Log.i(TAG, "onStop");
    }

    public static void onRestart(Activity activity) {
        Log.i(TAG, "onRestart");
    }

    public static void onDestroy(Activity activity) {
        Log.i(TAG, "onDestroy");
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i(TAG, "onActivityResult");
    }

    /** A wake-up that comes before a listener is set waits for it. */
    public static void setUserListener(UserListener listener) {
        userListener = listener;
        if (listener != null && pendingWakeup != null) {
            WakeupRet ret = pendingWakeup;
            pendingWakeup = null;
            listener.OnWakeupNotify(ret);
        }
    }

    public static UserListener getUserListener() {
        return userListener;
    }

    public static void setScreenCapturer(IScreenImageCapturer capturer) {
        screenCapturer = capturer;
    }

    public static IScreenImageCapturer getScreenCapturer() {
        return screenCapturer;
    }

    public static void setBuglyListener(BuglyListener listener) {
        buglyListener = listener;
    }

    public static BuglyListener getBuglyListener() {
        return buglyListener;
    }

    /** For tests: the flag of the next login answer (0, success, when none is set). */
    public static void setNextLoginFlag(int flag) {
        nextLoginFlag = flag;
    }

    /** For tests: the next pay answer (unpaid when none is set). */
    public static void setNextPayRet(PayRet ret) {
        nextPayRet = ret;
    }

    private static UserLoginRet account(int platform, String openId) {
        UserLoginRet ret = new UserLoginRet();
        ret.platform = platform;
        ret.open_id = openId;
        ret.accessToken = UUID.randomUUID().toString();
        ret.payToken = UUID.randomUUID().toString();
        ret.pf = "pf-" + platform;
        ret.pf_key = UUID.randomUUID().toString();
        return ret;
    }

    public static void login(ePlatform platform) {
        UserLoginRet ret = account(platform.val(), UUID.randomUUID().toString());
        ret.flag = nextLoginFlag;
        ret.ret = nextLoginFlag == 0 ? 0 : 1;
        nextLoginFlag = 0;
        loginRecord = ret.flag == 0 ? ret : null;
        userListener.OnLoginNotify(ret);
    }

    public static void getLoginRecord(UserLoginRet ret) {
        if (loginRecord == null) {
            ret.ret = 1;
            ret.flag = 3100;
            return;
        }
        ret.ret = 0;
        ret.flag = 0;
        ret.platform = loginRecord.platform;
        ret.open_id = loginRecord.open_id;
        ret.accessToken = loginRecord.accessToken;
        ret.payToken = loginRecord.payToken;
        ret.pf = loginRecord.pf;
        ret.pf_key = loginRecord.pf_key;
    }

    public static void logout() {
        loginRecord = null;
    }

    /** An intent with an int extra "flag" is a wake-up from the platform, for the account it names. */
    public static void handleIntent(Intent intent) {
        if (intent == null || !intent.hasExtra("flag")) {
            return;
        }
        WakeupRet ret = new WakeupRet();
        ret.flag = intent.getIntExtra("flag", 0);
        ret.platform = intent.getIntExtra("platform", 0);
        ret.open_id = intent.getStringExtra("open_id");
        wakeupAccount = account(ret.platform, ret.open_id);
        if (userListener == null) {
            pendingWakeup = ret;
        } else {
            userListener.OnWakeupNotify(ret);
        }
    }

    /** Logs in with the woken account (true) or keeps the local one (false): whether there was one. */
    public static boolean switchUser(boolean useWakeupAccount) {
        if (!useWakeupAccount) {
            return loginRecord != null;
        }
        if (wakeupAccount == null) {
            return false;
        }
        loginRecord = wakeupAccount;
        wakeupAccount = null;
        userListener.OnLoginNotify(loginRecord);
        return true;
    }

    public static void recharge(String zoneId, String saveValue, boolean isCanChange, byte[] appResData,
                                String ysdkExt, PayListener listener) {
        Log.i(TAG, "recharge zoneId=" + zoneId + " saveValue=" + saveValue + " ysdkExt=" + ysdkExt);
        answer(listener);
    }

    public static void buyGoods(boolean isCanChange, String zoneId, PayItem item, String midasKey,
                                byte[] appResData, String midasExt, String ysdkExt, PayListener listener) {
        Log.i(TAG, "buyGoods zoneId=" + zoneId + " id=" + item.id + " price=" + item.price + " num=" + item.num
                + " midasKey=" + midasKey + " midasExt=" + midasExt);
        answer(listener);
    }

    private static void answer(PayListener listener) {
        PayRet ret = nextPayRet;
        nextPayRet = null;
        if (ret == null) {
            ret = new PayRet();
            ret.ret = 1;
            ret.flag = -1;
            ret.msg = "unpaid";
        }
        listener.OnPayNotify(ret);
    }
}
