/*
 * A Robolectric test whose Game activity joins MZSDK: it registers itself as MZSDK's listener,
 * runs init, and then passes each Android life-cycle call on to MZSDK after calling super. Results
 * come back through the IMZSDKListener methods, each of which formats one line and hands it to
 * print; a subclass can override print to record the lines instead. shown and pick find and click
 * dialog options by their text, and play drives a login, one payment and a logout through the
 * shared MZSDK.
 */
package com.evletix.mzsdk.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.evletix.mzsdk.IMZSDKListener;
import com.evletix.mzsdk.InitResult;
import com.evletix.mzsdk.MZSDK;
import com.evletix.mzsdk.PayParams;
import com.evletix.mzsdk.PayResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

/**
 * The start: a short game that joins MZSDK with the Tencent channel, run under Robolectric by
 * {@code mvn -q test -Dtest=GameExample}. It logs in through the dialog, pays for one item and logs out.
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {

    /** The game's activity: MZSDK's listener, which forwards its life cycle and prints each result. */
    public static class Game extends Activity implements IMZSDKListener {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The listener is set before init, so a result reported while the plug-ins are being
            // created already has somewhere to go; TencentChannelTest expects onInitSuccess as the
            // first line.
            MZSDK.getInstance().setSDKListener(this);
            MZSDK.getInstance().init(this);
            // Forwarded only after init; TencentChannelTest expects onCreate as the first entry in
            // YSDKApi's log.
            MZSDK.getInstance().onCreate();
        }

        @Override
        protected void onResume() {
            super.onResume();
            MZSDK.getInstance().onResume();
        }

        @Override
        protected void onPause() {
            super.onPause();
            MZSDK.getInstance().onPause();
        }

        @Override
        protected void onStop() {
            super.onStop();
            MZSDK.getInstance().onStop();
        }

        @Override
        protected void onRestart() {
            super.onRestart();
            MZSDK.getInstance().onRestart();
        }

        @Override
        protected void onDestroy() {
            super.onDestroy();
            MZSDK.getInstance().onDestroy();
        }

        @Override
        protected void onNewIntent(Intent intent) {
            super.onNewIntent(intent);
            MZSDK.getInstance().onNewIntent(intent);
        }

        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            MZSDK.getInstance().onActivityResult(requestCode, resultCode, data);
        }

        /**
         * The one output hook: TencentChannelTest's Recorder overrides it to collect the lines
         * instead of printing them.
         */
        protected void print(String line) {
            System.out.println(line);
        }

        @Override
        public void onInitSuccess(InitResult result) {
            print("onInitSuccess sdkExit=" + result.isSDKExit());
        }

        @Override
        public void onLoginSuccess(String result) {
            print("onLoginSuccess " + result);
        }

        @Override
        public void onLoginFail(int code, String msg) {
            print("onLoginFail " + code + " " + msg);
        }

        @Override
        public void onLogout() {
            print("onLogout");
        }

        @Override
        public void onSwitchAccount(String result) {
            print("onSwitchAccount " + result);
        }

        @Override
        public void onPaySuccess(PayResult result) {
            print("onPaySuccess " + result.getProductID() + " " + result.getProductName() + " " + result.getExtension());
        }

        @Override
        public void onPayFail(int code, String msg) {
            print("onPayFail " + code + " " + msg);
        }
    }

    /** The views of the latest dialog that show this text. */
    public static ArrayList<View> shown(String option) {
        ArrayList<View> found = new ArrayList<>();
        // getLatestDialog is null before any dialog has been shown, so this throws then. The
        // search collects each view whose text contains option, ignoring case.
        ShadowDialog.getLatestDialog().getWindow().getDecorView()
                .findViewsWithText(found, option, View.FIND_VIEWS_WITH_TEXT);
        return found;
    }

    /** Clicks the option of the latest dialog that shows this text, as a player would. */
    public static void pick(String option) {
        // Clicks the first match; with no match, get(0) throws IndexOutOfBoundsException and the
        // test fails.
        shown(option).get(0).performClick();
    }

    @Test
    public void play() {
        // setup takes the activity through create, start and resume, so init and the first
        // forwarded life-cycle calls happen here.
        Robolectric.buildActivity(Game.class).setup();

        // TencentChannelTest expects this to show the 选择登录 dialog, and picking "QQ登录" in it to
        // report onLoginSuccess.
        MZSDK.getInstance().getUser().login();
        pick("QQ登录");

        PayParams params = new PayParams();
        params.setProductId("gem_60");
        params.setProductName("60 gems");
        params.setProductDesc("a bag of 60 gems");
        // 600 fen; TencentChannelTest expects the channel to be asked for 60.
        params.setPrice(600);
        params.setBuyNum(1);
        params.setOrderID("order-1");
        params.setExtension("role=1");
        MZSDK.getInstance().getPay().pay(params);

        MZSDK.getInstance().getUser().logout();
    }
}
