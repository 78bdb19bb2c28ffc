/*
 * Checks the channel plug-ins end to end on Robolectric. Each test starts a Recorder, a
 * GameExample.Game that keeps every listener line in got, and then drives MZSDK's user and pay
 * plug-ins. It asserts on those lines, on the dialogs and toasts shown, on YSDKApi's login record
 * and log, and on what MZSDK holds. Because MZSDK, TENCENTSDK and YSDKApi keep state from one test
 * to the next, setUp clears it first. Helpers pick dialog options, decode the login result, build
 * orders, set the next pay answer, build wake-up intents and run a local HTTP server that records
 * each request.
 */
package com.evletix.mzsdk.tencent;

import static com.evletix.mzsdk.example.GameExample.pick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.DisplayMetrics;

import com.evletix.mzsdk.MZSDK;
import com.evletix.mzsdk.PayParams;
import com.evletix.mzsdk.example.GameExample;
import com.evletix.mzsdk.utils.MZHttpUtils;
import com.sun.net.httpserver.HttpServer;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.module.pay.PayRet;
import com.tencent.ysdk.module.user.PersonInfo;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserRelationRet;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** The channel's jobs, through MZSDK and the plug-ins it creates, joined by a game as GameExample joins them. */
@RunWith(RobolectricTestRunner.class)
public class TencentChannelTest {
    /**
     * Set as RUNURL to get the live values: test=0 in the login result and a midas key without the
     * -test suffix.
     */
    private static final String LIVE = "https://ysdk.qq.com";

    /** The example game, recording each result instead of printing it. */
    public static class Recorder extends GameExample.Game {
        final List<String> got = new ArrayList<>();

        @Override
        protected void print(String line) {
            got.add(line);
        }
    }

    /** A game whose package holds no ic_launcher drawable. */
    public static class NoIconGame extends Recorder {
        @Override
        public String getPackageName() {
            return "com.example.noicon";
        }
    }

    private ActivityController<Recorder> controller;
    private Recorder game;

    @Before
    public void setUp() throws Exception {
        // Clears TENCENTSDK's static instance field, so nothing an earlier test set up carries
        // over into this one.
        Field instance = TENCENTSDK.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // YSDKApi's login record and user listener also outlive a test. They are cleared before
        // the activity is built, and initCreatesPluginsFromConfigAndReportsInit checks that init
        // registers a listener again.
        YSDKApi.logout();
        YSDKApi.setUserListener(null);
        controller = Robolectric.buildActivity(Recorder.class).setup();
        game = controller.get();
    }

    private static MZSDK sdk() {
        return MZSDK.getInstance();
    }

    private String last() {
        return game.got.get(game.got.size() - 1);
    }

    private static void loginQQ() {
        sdk().getUser().login();
        pick("QQ登录");
    }

    private JSONObject loginResult() throws Exception {
        String line = last();
        assertTrue(line, line.startsWith("onLoginSuccess "));
        // The text after "onLoginSuccess " (15 characters) is Base64 of UTF-8 JSON holding an
        // "app" and an "sdk" object.
        return new JSONObject(new String(Base64.getDecoder().decode(line.substring(15)), "UTF-8"));
    }

    private static UserLoginRet record() {
        UserLoginRet ret = new UserLoginRet();
        // Copies YSDKApi's current login record into ret; the tests expect ret not to be 0 after a
        // failed login or a logout.
        YSDKApi.getLoginRecord(ret);
        return ret;
    }

    private static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    private static boolean offers(String option) {
        return !GameExample.shown(option).isEmpty();
    }

    /** Changes a config value that TENCENTSDK reads when it is initialised, and initialises it again. */
    private void reconfigure(String key, String value) {
        // Changes the shared SDKParams in place and lets initSDK read them again. RUNURL, by
        // contrast, takes effect without this in weChatLoginOnLiveRunUrl.
        sdk().getSDKParams().setProperty(key, value);
        TENCENTSDK.getInstance().initSDK(game, sdk().getSDKParams());
    }

    private static void pay(int price, int num, String orderId) {
        PayParams params = new PayParams();
        params.setProductId("gem");
        params.setProductName("gems");
        params.setProductDesc("a bag of gems");
        params.setPrice(price);
        params.setBuyNum(num);
        params.setOrderID(orderId);
        params.setExtension("role=1");
        sdk().getPay().pay(params);
    }

    /**
     * Sets the PayRet for the next pay. With none set, payFailuresByStateAndFlag expects the pay
     * to fail with "支付异常".
     */
    private static void answerNextPay(int ret, int flag, int payState) {
        PayRet answer = new PayRet();
        answer.ret = ret;
        answer.flag = flag;
        answer.payState = payState;
        YSDKApi.setNextPayRet(answer);
    }

    private static Intent wakeup(int flag) {
        // Platform 2 and open id "woken"; after the neutral button in
        // wakeupWithDifferentAccountLetsThePlayerChoose, the login result shows that id with
        // logintype 2.
        return new Intent().putExtra("flag", flag).putExtra("platform", 2).putExtra("open_id", "woken");
    }

    private static String logs(String tag) {
        StringBuilder all = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            all.append(item.msg).append('\n');
        }
        return all.toString();
    }

    private static HttpServer serve(BlockingQueue<String> asked) throws Exception {
        // Port 0 asks for any free port. Each request's path and query are queued before the fixed
        // two-byte "ok" reply, so a test can wait for them with poll.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            asked.add(exchange.getRequestURI().toString());
            exchange.sendResponseHeaders(200, 2);
            exchange.getResponseBody().write("ok".getBytes());
            exchange.close();
        });
        server.start();
        return server;
    }

    @Test
    public void initCreatesPluginsFromConfigAndReportsInit() {
        // The activity from setUp has already run init, which must report exactly one line.
        assertEquals(Collections.singletonList("onInitSuccess sdkExit=false"), game.got);
        assertTrue(sdk().getUser() instanceof TENCENTUser);
        assertTrue(sdk().getPay() instanceof TENCENTPay);
        assertTrue(YSDKApi.getUserListener() != null);
    }

    @Test
    public void loginByDialogReportsLoginResultOnceThenAtOnce() throws Exception {
        sdk().getUser().login();
        Dialog shown = dialog();
        assertEquals("选择登录", shadowOf(shown).getTitle());
        assertTrue(offers("微信登录") && offers("游客登录"));
        pick("QQ登录");
        // Picking an option closes the dialog and adds the login result as the second line.
        assertFalse(shown.isShowing());
        UserLoginRet account = record();
        JSONObject app = loginResult().getJSONObject("app");
        JSONObject sdk = loginResult().getJSONObject("sdk");
        assertEquals(10001, app.getInt("appid"));
        assertEquals(25, app.getInt("sdkid"));
        assertEquals("demo-app-key", app.getString("appkey"));
        assertEquals(sdk().getPhoneUtils().makeZmUid(), app.getString("zmuid"));
        assertEquals("100", sdk.getString("channlesdkver"));
        assertEquals(account.open_id, sdk.getString("openid"));
        assertEquals(account.getAccessToken(), sdk.getString("authtoken"));
        assertEquals("1", sdk.getString("logintype"));
        // RUNURL is not the live value here, so test is "1"; weChatLoginOnLiveRunUrl expects "0".
        assertEquals("1", sdk.getString("test"));
        JSONObject order = sdk().getSdkOrderParam();
        // A "QQ登录" login fills the order parameters with openid, kp_actoken and the pay token; a
        // "微信登录" login on the live value gives hy_gameid, wc_actoken and the access token.
        assertEquals("openid", order.getString("session_id"));
        assertEquals("kp_actoken", order.getString("session_type"));
        assertEquals(account.getPayToken(), order.getString("openkey"));
        assertEquals("demo-midas-key", order.getString("MIDASAPPKEY"));

        // A second login reports the stored account at once: got grows from 2 lines to 3, and the
        // latest dialog is still the first one.
        sdk().getUser().login();
        assertEquals(3, game.got.size());
        assertEquals(account.open_id, loginResult().getJSONObject("sdk").getString("openid"));
        assertEquals(shown, dialog());
    }

    @Test
    public void onlineConfigHidesGuestLogin() {
        // isonline is read during init, so it takes reconfigure to drop the "游客登录" option.
        reconfigure("isonline", "1");
        sdk().getUser().login();
        assertTrue(offers("QQ登录") && offers("微信登录"));
        assertFalse(offers("游客登录"));
    }

    @Test
    public void weChatLoginOnLiveRunUrl() throws Exception {
        sdk().getSDKParams().setProperty("RUNURL", LIVE);
        sdk().getUser().login();
        pick("微信登录");
        JSONObject sdk = loginResult().getJSONObject("sdk");
        assertEquals("2", sdk.getString("logintype"));
        assertEquals("0", sdk.getString("test"));
        JSONObject order = sdk().getSdkOrderParam();
        assertEquals("hy_gameid", order.getString("session_id"));
        assertEquals("wc_actoken", order.getString("session_type"));
        assertEquals(record().getAccessToken(), order.getString("openkey"));
    }

    @Test
    public void loginFailureShowsToastAndReportsFail() {
        YSDKApi.setNextLoginFlag(1002);
        loginQQ();
        // Runs whatever is queued on the main looper, so the toast exists before it is read.
        ShadowLooper.idleMainLooper();
        assertEquals("QQ登录失败，请重试", ShadowToast.getTextOfLatestToast());
        assertEquals("onLoginFail -1 log fail", last());
        assertNotEquals(0, record().ret);
    }

    @Test
    public void loginFailureWithZmscreorienShowsDialogAgain() {
        // With ZMSCREORIEN in the meta-data, flag 2004 makes a failed login show a new choice
        // dialog instead of reporting a failure, so got keeps only the init line.
        sdk().getMetaData().putString("ZMSCREORIEN", "1");
        YSDKApi.setNextLoginFlag(2004);
        sdk().getUser().login();
        Dialog first = dialog();
        pick("微信登录");
        assertNotSame(first, dialog());
        assertTrue(dialog().isShowing());
        assertEquals(1, game.got.size());
    }

    @Test
    public void customLoginLogsInWithNoDialog() throws Exception {
        // Logs in on platform 3 without any dialog; the later login() reports logintype 3 and
        // session_type st_dummy, and still shows no dialog.
        sdk().getUser().loginCustom("3");
        assertNull(dialog());
        assertEquals(3, record().platform);
        sdk().getUser().login();
        assertEquals("3", loginResult().getJSONObject("sdk").getString("logintype"));
        assertEquals("st_dummy", sdk().getSdkOrderParam().getString("session_type"));
        assertNull(dialog());
    }

    @Test
    public void logoutReportsLogoutOrSwitchAccount() {
        loginQQ();
        sdk().getUser().logout();
        assertEquals("onLogout", last());
        assertNotEquals(0, record().ret);
        // The same logout now reports onSwitchAccount, and the next login shows a new dialog
        // instead of answering at once.
        sdk().getMetaData().putString("ZMSCREORIEN", "1");
        sdk().getUser().logout();
        assertEquals("onSwitchAccount succ", last());
        Dialog before = dialog();
        sdk().getUser().login();
        assertNotSame(before, dialog());
    }

    @Test
    public void payWhileLoggedOutShowsLoginDialog() {
        // Paying while logged out opens the login dialog and reports nothing, so got still holds
        // only the init line.
        pay(600, 1, "o1");
        assertEquals("选择登录", shadowOf(dialog()).getTitle());
        assertEquals(1, game.got.size());
    }

    @Test
    public void payWithEmptyOrderIdFailsAndLogsOut() {
        loginQQ();
        pay(600, 1, "");
        ShadowLooper.idleMainLooper();
        assertEquals("登陆已失效,请重新登陆!", ShadowToast.getTextOfLatestToast());
        // got[0] is init and got[1] the login; the pay failure comes third, and onLogout follows
        // it.
        assertEquals("onPayFail -1 支付失败[登录失效]", game.got.get(2));
        assertEquals("onLogout", last());
        assertNotEquals(0, record().ret);
    }

    @Test
    public void payTypeZeroRechargesQCoins() {
        // payType is read during init; with 0 the order is a recharge, and 650 fen goes out as
        // saveValue=65.
        reconfigure("payType", "0");
        loginQQ();
        pay(650, 1, "o1");
        assertTrue(logs(YSDKApi.TAG).contains("recharge zoneId=1 saveValue=65 ysdkExt=o1"));
    }

    @Test
    public void itemPurchaseTakesTenthOfPriceAndKeyByRunUrl() {
        loginQQ();
        // buyNum 0 is sent as num=1 and 600 fen as price=60. Off the live value the midas key
        // carries a -test suffix, which is gone once RUNURL is live.
        pay(600, 0, "o1");
        assertTrue(logs(YSDKApi.TAG).contains("buyGoods zoneId=1 id=gem price=60 num=1 midasKey=demo-midas-key-test midasExt=o1"));
        sdk().getSDKParams().setProperty("RUNURL", LIVE);
        pay(600, 3, "o2");
        assertTrue(logs(YSDKApi.TAG).contains("num=3 midasKey=demo-midas-key midasExt=o2"));
    }

    @Test
    public void payWithoutLauncherIconFails() {
        // Builds a second activity, whose init runs again and whose listener replaces game;
        // controller still drives the activity from setUp.
        game = Robolectric.buildActivity(NoIconGame.class).setup().get();
        loginQQ();
        pay(600, 1, "o1");
        assertEquals("onPayFail -1 res error", last());
    }

    @Test
    public void paidOrderReportsSuccessAndOrderToReportServer() throws Exception {
        BlockingQueue<String> asked = new LinkedBlockingQueue<>();
        HttpServer server = serve(asked);
        // Sends plain-HTTP requests through the local server as a proxy, so it captures the order
        // report. Through a proxy the request line carries the full URL, which is why report
        // starts with the scheme and host. The properties are cleared afterwards so later tests
        // connect directly.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + server.getAddress().getPort());
        try {
            loginQQ();
            answerNextPay(0, 0, 0);
            pay(600, 1, "o1");
            assertEquals("onPaySuccess gem gems role=1", last());
            // Waits up to 10 seconds; a timeout gives null, and the assertion below then fails.
            String report = asked.poll(10, TimeUnit.SECONDS);
            assertTrue(report, report.startsWith("http://cn.sdk-report.example/yyborder/rpt?"));
            assertTrue(report, report.contains("orderno=o1") && report.contains("status=1"));
        } finally {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
            server.stop(0);
        }
    }

    @Test
    public void payFailuresByStateAndFlag() {
        loginQQ();
        pay(600, 1, "o1");
        // With no answer set the pay fails with code 11. payState 2 fails the same way, flag 4002
        // fails with "参数错误", and flags 4001 and 3100 report nothing. got therefore stays at 5
        // lines (init, login and three failures), and after the 3100 pay the login record's ret is
        // no longer 0.
        assertTrue(last().startsWith("onPayFail 11 支付异常"));
        answerNextPay(0, 0, 2);
        pay(600, 1, "o2");
        assertTrue(last().startsWith("onPayFail 11 支付异常"));
        answerNextPay(1, 4002, 0);
        pay(600, 1, "o3");
        assertTrue(last().startsWith("onPayFail 11 支付失败，参数错误"));
        answerNextPay(1, 4001, 0);
        pay(600, 1, "o4");
        assertEquals(5, game.got.size());
        answerNextPay(1, 3100, 0);
        pay(600, 1, "o5");
        assertEquals(5, game.got.size());
        assertNotEquals(0, record().ret);
    }

    @Test
    public void wakeupFromStartIntentAndNewIntent() {
        YSDKApi.setUserListener(null);
        // Flag 3000 on the starting intent is expected to report onLogout. A later new intent with
        // 3302 adds nothing and shows no dialog, while 3301 shows the choice dialog.
        game = Robolectric.buildActivity(Recorder.class, wakeup(3000)).setup().get();
        assertTrue(game.got.contains("onLogout"));
        int results = game.got.size();
        controller.newIntent(wakeup(3302));
        assertEquals(results, game.got.size());
        assertNull(dialog());
        controller.newIntent(wakeup(3301));
        assertEquals("选择登录", shadowOf(dialog()).getTitle());
    }

    @Test
    public void wakeupWithDifferentAccountLetsThePlayerChoose() throws Exception {
        loginQQ();
        String local = record().open_id;
        controller.newIntent(wakeup(3303));
        // Flag 3303 from a different open id shows a choice: the positive button keeps the local
        // account, and the neutral one switches to "woken".
        assertEquals("异账号提示", shadowOf(dialog()).getTitle());
        ((AlertDialog) dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        sdk().getUser().login();
        assertEquals(local, loginResult().getJSONObject("sdk").getString("openid"));

        controller.newIntent(wakeup(3303));
        ((AlertDialog) dialog()).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        ShadowLooper.idleMainLooper();
        sdk().getUser().login();
        assertEquals("woken", loginResult().getJSONObject("sdk").getString("openid"));
        assertEquals("2", loginResult().getJSONObject("sdk").getString("logintype"));
    }

    @Test
    public void lifeCycleReachesYsdk() {
        // After the restart, YSDKApi's log shows only onRestart and onResume, because MZSDK
        // forwards no onStart; the first onCreate and onResume come from setUp.
        controller.pause().stop().restart().start().resume();
        shadowOf(game).callOnActivityResult(1, 2, null);
        controller.pause().stop().destroy();
        assertEquals("onCreate\nonResume\nonPause\nonStop\nonRestart\nonResume\nonActivityResult\nonPause\nonStop\nonDestroy\n",
                logs(YSDKApi.TAG));
    }

    @Test
    public void supportedMethods() {
        // Of these names the user plug-in supports all three, yet it refuses "exit", which the pay
        // plug-in accepts.
        for (String method : new String[]{"login", "loginCustom", "logout"}) {
            assertTrue(sdk().getUser().isSupportMethod(method));
        }
        assertFalse(sdk().getUser().isSupportMethod("exit"));
        assertTrue(sdk().getPay().isSupportMethod("exit"));
    }

    @Test
    public void handlersHandedToYsdk() {
        Bitmap shot = YSDKApi.getScreenCapturer().caputureImage();
        Rect frame = new Rect();
        game.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        DisplayMetrics metrics = game.getResources().getDisplayMetrics();
        assertEquals(metrics.widthPixels, shot.getWidth());
        // The capture is expected to be the display's full width and its height less frame.top,
        // the area above the visible window frame.
        assertEquals(metrics.heightPixels - frame.top, shot.getHeight());

        // The crash message must end with a date and time in the form yyyy-MM-dd HH:mm:ss, and the
        // crash data must be null.
        assertTrue(YSDKApi.getBuglyListener().OnCrashExtMessageNotify()
                .matches("new Upload extra crashing message for bugly on \\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        assertNull(YSDKApi.getBuglyListener().OnCrashExtDataNotify());

        UserRelationRet relation = new UserRelationRet();
        PersonInfo person = new PersonInfo();
        person.nickName = "Ann";
        relation.persons.add(person);
        // A relation with one person logs that person's nick name; one with no persons logs the
        // "is bad" line instead.
        YSDKApi.getUserListener().OnRelationNotify(relation);
        assertTrue(logs(TENCENTSDK.TAG).contains("nick_name: Ann"));
        YSDKApi.getUserListener().OnRelationNotify(new UserRelationRet());
        assertTrue(logs(TENCENTSDK.TAG).contains("relationRet.persons is bad"));
    }

    @Test
    public void sdkParamsGiveNullAndZeroForAbsentKey() {
        assertNull(sdk().getSDKParams().getString("absent"));
        assertEquals(0, sdk().getSDKParams().getInt("absent"));
    }

    @Test
    public void httpGetSendsQueryAndReturnsBodyOrEmpty() throws Exception {
        BlockingQueue<String> asked = new LinkedBlockingQueue<>();
        HttpServer server = serve(asked);
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/rpt";
        assertEquals("ok", MZHttpUtils.httpGet(url, Collections.singletonMap("a b", "c&d")));
        // The space becomes + and the & becomes %26, so the query cannot split into two
        // parameters. Once the server has stopped, the same GET fails and returns "".
        assertEquals("/rpt?a+b=c%26d", asked.poll(10, TimeUnit.SECONDS));
        server.stop(0);
        assertEquals("", MZHttpUtils.httpGet(url, Collections.<String, String>emptyMap()));
    }
}
