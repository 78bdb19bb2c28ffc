/*
 * One shared MZSDK that the game's activity initialises: init loads developer_config.properties
 * from assets into SDKParams, reads the manifest meta-data and creates the user and pay plug-ins
 * by reflection from the class names under MZ_USER_PLUGIN and MZ_PAY_PLUGIN. The getters expose
 * that state. The on* result methods call the game's listener, and the life-cycle methods call the
 * registered ActivityCallbackAdapter. init replaces every field except listener and
 * activityCallback, so those two survive a later init on a new activity.
 */
package com.evletix.mzsdk;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.evletix.mzsdk.utils.PhoneUtils;

import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;

/**
 * The MZSDK core: reads the channel's config, creates the channel's user and pay plug-ins named there,
 * hands the game's activity life cycle to the plug-in's callback and every result to the game's listener.
 */
public class MZSDK {
    public static final String TAG = "MZSDK";
    private static final String CONFIG = "developer_config.properties";
    /**
     * Created by the first getInstance call and then kept in this static field, so every activity
     * and plug-in gets the same object.
     */
    private static MZSDK instance = null;

    private Activity context;
    private SDKParams sdkParams;
    private Bundle metaData;
    private JSONObject sdkOrderParam;
    private PhoneUtils phoneUtils;
    private MZUserAdapter user;
    private IPay pay;
    private IMZSDKListener listener;
    private ActivityCallbackAdapter activityCallback;

    private MZSDK() {
    }

    public static MZSDK getInstance() {
        if (instance == null) {
            instance = new MZSDK();
        }
        return instance;
    }

    public void init(Activity activity) {
        context = activity;
        sdkParams = new SDKParams();
        // A missing or unreadable config is only logged; sdkParams then stays empty, so getString
        // gives null and getInt gives 0 for every key.
        try (InputStream in = activity.getAssets().open(CONFIG)) {
            sdkParams.load(in);
        } catch (IOException e) {
            Log.e(TAG, "cannot read " + CONFIG, e);
        }
        try {
            metaData = activity.getPackageManager().getApplicationInfo(activity.getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "no application info", e);
        }
        // The manifest may declare no meta-data; the empty Bundle keeps getMetaData from returning
        // null after init.
        if (metaData == null) {
            metaData = new Bundle();
        }
        sdkOrderParam = new JSONObject();
        phoneUtils = new PhoneUtils(activity);
        // newPlugin reads context and sdkParams, so both must be set first. The class under
        // MZ_USER_PLUGIN must extend MZUserAdapter and the one under MZ_PAY_PLUGIN must implement
        // IPay, or the cast throws ClassCastException.
        user = (MZUserAdapter) newPlugin("MZ_USER_PLUGIN");
        pay = (IPay) newPlugin("MZ_PAY_PLUGIN");
    }

    private Object newPlugin(String key) {
        String name = sdkParams.getString(key);
        try {
            // Needs a public constructor taking an Activity; a missing class or constructor, or an
            // exception thrown by that constructor, becomes an IllegalStateException naming the
            // key and the class.
            return Class.forName(name).getConstructor(Activity.class).newInstance(context);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create plug-in " + key + "=" + name, e);
        }
    }

    public MZUserAdapter getUser() {
        return user;
    }

    public IPay getPay() {
        return pay;
    }

    public void setSDKListener(IMZSDKListener listener) {
        this.listener = listener;
    }

    public void setActivityCallback(ActivityCallbackAdapter callback) {
        this.activityCallback = callback;
    }

    public Activity getContext() {
        return context;
    }

    public SDKParams getSDKParams() {
        return sdkParams;
    }

    public Bundle getMetaData() {
        return metaData;
    }

    /**
     * Returns the one object that init created empty, so whatever a caller writes into it is seen
     * by every later caller until the next init.
     */
    public JSONObject getSdkOrderParam() {
        return sdkOrderParam;
    }

    public PhoneUtils getPhoneUtils() {
        return phoneUtils;
    }

    public int getAppID() {
        return sdkParams.getInt("MZ_APPID");
    }

    public int getSDKChannel() {
        return sdkParams.getInt("MZ_CHANNEL");
    }

    public String getAppKey() {
        return sdkParams.getString("MZ_APPKEY");
    }

    public String getSDKVersionCode() {
        return sdkParams.getString("MZ_SDK_VERSION_CODE");
    }

    /**
     * Each result method calls listener with no null check, so setSDKListener must run before the
     * first result is passed on.
     */
    public void onInitSuccess(InitResult result) {
        listener.onInitSuccess(result);
    }

    public void onLoginSuccess(String result) {
        listener.onLoginSuccess(result);
    }

    public void onLoginFail(int code, String msg) {
        listener.onLoginFail(code, msg);
    }

    public void onLogout() {
        listener.onLogout();
    }

    public void onSwitchAccount(String result) {
        listener.onSwitchAccount(result);
    }

    public void onPaySuccess(PayResult result) {
        listener.onPaySuccess(result);
    }

    public void onPayFail(int code, String msg) {
        listener.onPayFail(code, msg);
    }

    /**
     * Likewise each life-cycle method calls activityCallback directly, so setActivityCallback must
     * have run before the first of them; there is no onStart to forward.
     */
    public void onCreate() {
        activityCallback.onCreate();
    }

    public void onResume() {
        activityCallback.onResume();
    }

    public void onPause() {
        activityCallback.onPause();
    }

    public void onStop() {
        activityCallback.onStop();
    }

    public void onRestart() {
        activityCallback.onRestart();
    }

    public void onDestroy() {
        activityCallback.onDestroy();
    }

    public void onNewIntent(Intent intent) {
        activityCallback.onNewIntent(intent);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        activityCallback.onActivityResult(requestCode, resultCode, data);
    }
}
