/*
 * Drives the SDK's payment flow from the game's pay call through PayCenterActivity and each
 * payment route (Alipay, WeChat, Shengft page, Tencent page, platform coins), checking the OnPay
 * message the game receives. Each test resets the StubServer, starts the game, logs in and opens
 * the pay centre, then picks a route. Results come back either directly as an OnPay message or as
 * an intent that returns to the existing pay centre. The helpers queue answers from the payment
 * libraries, click the AlertDialogs shown on the way and idle the main looper so posted work runs
 * before the asserts.
 */
package com.solrelor.msdk.billing.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.jalroto.main.UAMain;
import com.solrelor.msdk.TDreamMSDK;
import com.solrelor.msdk.billing.models.PayResult;
import com.solrelor.msdk.billing.web.H5PayJSAPI;
import com.solrelor.msdk.framework.WorkContext;
import com.solrelor.msdk.framework.core.IResponse;
import com.solrelor.msdk.framework.ui.ActivityContext;
import com.solrelor.msdk.member.models.LoginResult;
import com.solrelor.msdk.member.services.IAuthenticationService;
import com.solrelor.msdk.stubs.server.StubServer;
import com.solrelor.msdk.testing.TestSupport;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.unity3d.player.UnityPlayer;

import cc.solrelor.snh.R;
import cc.solrelor.snh.wxapi.WXPayEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PayJobsTest {

    /**
     * One order JSON used by every test; its price 6, name and billNo B1 are what the pay centre
     * and the result checks expect below.
     */
    private static final String ORDER = "{\"code\":\"P1\",\"count\":1,\"price\":6,\"billNo\":\"B1\",\"name\":\"元宝\","
            + "\"desc\":\"60元宝\",\"sign\":\"S1\",\"orign\":\"O1\"}";

    /**
     * Set by TestSupport.reset() at the start of each test and then used by the helpers, so login
     * and openPayCentre must only run after that reset.
     */
    private StubServer server;

    /**
     * Paying before login only reports the error message and starts no screen; after login, tryPay
     * with a null product answers 122 at once, so code is read without waiting.
     */
    @Test
    public void payWithoutLoginOrProductReports122() throws Exception {
        server = TestSupport.reset();
        UAMain main = TestSupport.startGame();
        main.pay(ORDER);

        assertEquals("支付错误", TestSupport.lastMessage("OnPay"));
        assertNull(shadowOf(main).getNextStartedActivity());

        login("pay_noproduct");
        final int[] code = {0};
        TDreamMSDK.tryPay(null, new IResponse<PayResult>() {
            @Override
            public void onResponse(int responseCode, String message, PayResult data) {
                code[0] = responseCode;
            }
        });
        assertEquals(122, code[0]);
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    /**
     * Balance 70 is set on the server before the centre opens, because openPayCentre waits for the
     * balance row and that row shows the fetched value.
     */
    @Test
    public void payCentreShowsAccountProductPriceAndBalance() throws Exception {
        server = TestSupport.reset();
        UAMain main = TestSupport.startGame();
        login("pay_show");
        server.setBalance("pay_show", 70);
        PayCenterActivity centre = openPayCentre(main).get();

        assertEquals("pay_show", text(centre, R.id.txtLoggedAccont));
        assertEquals("元宝", text(centre, R.id.txtProductName));
        assertEquals("6", text(centre, R.id.txtTotalPrice));
        assertEquals("平台币(余额:70)", text(centre, R.id.txtPlatformBalance));
        assertEquals(View.VISIBLE, centre.findViewById(R.id.platformPaySelected).getVisibility());
        assertEquals(View.VISIBLE, centre.findViewById(R.id.onWeixinPaySelected).getVisibility());
    }

    /**
     * Turns off both rows through the app config and the SDK's WeChat flag; the finally block puts
     * the config back to all true even when an assertion fails, so the setting does not outlast
     * this test.
     */
    @Test
    public void payCentreHidesPlatformAndWeChatRowsWhenTheConfigSaysNo() throws Exception {
        server = TestSupport.reset();
        server.setAppConfig(true, false, false);
        UAMain main = TestSupport.startGame();
        TDreamMSDK.getConfig().setHasWeiXin(false);
        try {
            login("pay_hide");
            PayCenterActivity centre = openPayCentre(main).get();

            assertEquals(View.GONE, centre.findViewById(R.id.platformPaySelected).getVisibility());
            assertEquals(View.GONE, centre.findViewById(R.id.onWeixinPaySelected).getVisibility());
        } finally {
            server.setAppConfig(true, true, true);
        }
    }

    /**
     * Covers both ways of cancelling, which end the same way: 123 ("支付取消") and the centre
     * finishing. The first is declining the opening confirm dialog, the second is accepting the
     * give-up dialog after onBack.
     */
    @Test
    public void decliningTheConfirmDialogOrGoingBackReports123() throws Exception {
        server = TestSupport.reset();
        UAMain main = TestSupport.startGame();
        login("pay_cancel");

        main.pay(ORDER);
        PayCenterActivity centre = Robolectric.buildActivity(PayCenterActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        click(latestDialog("确认支付？"), DialogInterface.BUTTON_NEGATIVE);
        assertEquals("支付取消", TestSupport.lastMessage("OnPay"));
        assertTrue(centre.isFinishing());

        // Cleared so that the second lastMessage check can only see an OnPay sent by the
        // back-button path.
        UnityPlayer.messages.clear();
        centre = openPayCentre(main).get();
        centre.onBack(null);
        click(latestDialog("你确定放弃本次支付？"), DialogInterface.BUTTON_POSITIVE);
        assertEquals("支付取消", TestSupport.lastMessage("OnPay"));
        assertTrue(centre.isFinishing());
    }

    /**
     * No PayTask result is queued here, and the order still reaches the server with pay=alipay and
     * the user's u_id before the cancel is reported.
     */
    @Test
    public void alipayUnpaidAtTheStandInReports123() throws Exception {
        server = TestSupport.reset();
        UAMain main = TestSupport.startGame();
        login("pay_ali_unpaid");
        PayCenterActivity centre = openPayCentre(main).get();

        centre.onAliPaySelected(null);
        waitForOnPay();

        assertEquals("支付取消", TestSupport.lastMessage("OnPay"));
        assertEquals("alipay", server.lastOrder().get("pay"));
        assertEquals("pay_ali_unpaid", server.lastOrder().get("u_id"));
        assertTrue(centre.isFinishing());
    }

    /**
     * resultStatus 9000 gives 121 with the server's t_id and profile_id copied into the PayResult;
     * 4000 gives the error message, i.e. 122.
     */
    @Test
    public void alipayStatus9000Reports121WithTheOrderAndOtherStatusesReport122() throws Exception {
        server = TestSupport.reset();
        UAMain main = TestSupport.startGame();
        login("pay_ali_status");
        PayCenterActivity centre = openPayCentre(main).get();
        // Must follow openPayCentre, because it wraps the tryPay response that this pay call
        // installed.
        PayResult[] result = recordPayResult();

        PayTask.setNextResult("resultStatus={9000};memo={ok};result={}");
        centre.onAliPaySelected(null);
        waitForOnPay();

        assertEquals("支付成功", TestSupport.lastMessage("OnPay"));
        Map<String, String> order = server.lastOrder();
        assertEquals(order.get("t_id"), result[0].getOrderId());
        assertEquals(order.get("profile_id"), result[0].getProfileId());
        assertEquals("B1", result[0].getBillNo());

        UnityPlayer.messages.clear();
        centre = openPayCentre(main).get();
        PayTask.setNextResult("resultStatus={4000};memo={系统繁忙};result={}");
        centre.onAliPaySelected(null);
        waitForOnPay();

        assertEquals("支付错误", TestSupport.lastMessage("OnPay"));
    }

    /**
     * The order is created on a worker thread, so the test waits for the request to reach
     * WXAPIFactory before reading it.
     */
    @Test
    public void weChatPaySendsASignedRequestAndItsAnswerReturnsThroughThePayCentre() throws Exception {
        server = TestSupport.reset();
        TestSupport.installWeChat();
        UAMain main = TestSupport.startGame();
        login("pay_wx");
        ActivityController<PayCenterActivity> centre = openPayCentre(main);

        centre.get().onWeixinPaySelected(null);
        TestSupport.waitFor(() -> WXAPIFactory.lastRequest != null);

        PayReq req = (PayReq) WXAPIFactory.lastRequest;
        Map<String, String> order = server.lastOrder();
        assertEquals(order.get("prepayid"), req.prepayId);
        // The expected sign is the uppercase MD5 of the fields in alphabetical key order joined
        // with &, with &key= appended last, all taken from the server's order.
        assertEquals(md5("appid=" + order.get("appid") + "&noncestr=" + order.get("noncestr") + "&package="
                + order.get("package") + "&partnerid=" + order.get("partnerid") + "&prepayid=" + order.get("prepayid")
                + "&timestamp=" + order.get("timeStamp") + "&key=" + order.get("key")), req.sign);
        assertEquals(order.get("appid"), WXAPIFactory.registeredAppId);

        // errCode 0 is WeChat's success; WXPayEntryActivity turns it into an intent aimed back at
        // PayCenterActivity.
        Intent back = weChatAnswers(0);
        assertEquals(new ComponentName(centre.get(), PayCenterActivity.class), back.getComponent());
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        // CLEAR_TOP together with the singleTop launch mode means the answer arrives as
        // onNewIntent on the open centre instead of creating a second one; newIntent below
        // simulates that delivery.
        ActivityInfo info = centre.get().getPackageManager().getActivityInfo(back.getComponent(), 0);
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TOP, info.launchMode);
        centre.newIntent(back);

        assertEquals("支付成功", TestSupport.lastMessage("OnPay"));
        assertTrue(centre.get().isFinishing());
    }

    /**
     * errCode -1 maps to the error message (122) and -2 to cancel (123); each answer goes to a
     * freshly opened centre.
     */
    @Test
    public void weChatPayErrorAndCancelReport122And123() throws Exception {
        server = TestSupport.reset();
        TestSupport.installWeChat();
        UAMain main = TestSupport.startGame();
        login("pay_wx_fail");

        openPayCentre(main).newIntent(weChatAnswers(-1));
        assertEquals("支付错误", TestSupport.lastMessage("OnPay"));

        openPayCentre(main).newIntent(weChatAnswers(-2));
        assertEquals("支付取消", TestSupport.lastMessage("OnPay"));
    }

    /**
     * Without installWeChat the SDK shows the install prompt and neither sends a request nor
     * reports OnPay.
     */
    @Test
    public void weChatPayWithoutWeChatAsksToInstallIt() throws Exception {
        server = TestSupport.reset();
        UAMain main = TestSupport.startGame();
        login("pay_wx_missing");
        PayCenterActivity centre = openPayCentre(main).get();

        centre.onWeixinPaySelected(null);

        latestDialog("请先安装微信客户端。");
        assertNull(WXAPIFactory.lastRequest);
        assertNull(TestSupport.lastMessage("OnPay"));
    }

    /**
     * The page URL carries the user, cash=6 (the order price) and ext1, which joins the order's
     * code, count, a number, billNo and sign with bars.
     */
    @Test
    public void shengftPageCompletedReports121ThroughThePayCentre() throws Exception {
        server = TestSupport.reset();
        UAMain main = TestSupport.startGame();
        login("pay_sft");
        ActivityController<PayCenterActivity> centre = openPayCentre(main);

        centre.get().onShengftPaySelected(null);
        ShengftPayActivity page = Robolectric.buildActivity(ShengftPayActivity.class,
                shadowOf(centre.get()).getNextStartedActivity()).setup().get();
        WebView webView = (WebView) page.findViewById(R.id.webview);
        String url = shadowOf(webView).getLastLoadedUrl();
        assertTrue(url, url.startsWith("http://billing.sdkvendor.example/control/mobile_order_receive.php?"));
        assertTrue(url, url.contains("u_id=pay_sft&"));
        assertTrue(url, url.contains("cash=6&"));
        assertTrue(url, url.contains("ext1=P1|1|103000|B1|S1&"));

        H5PayJSAPI sdk = (H5PayJSAPI) shadowOf(webView).getJavascriptInterface("sdk");
        // ret_code 0 shows the success dialog; its OK button starts the return intent, and only
        // when that intent reaches the centre is OnPay sent.
        callFromBridgeThread(sdk, "{\"ret_code\":0,\"ret_msg\":\"支付成功\",\"tid\":\"T1\"}");
        click(latestDialog("恭喜，支付成功！"), DialogInterface.BUTTON_POSITIVE);
        Intent back = shadowOf(page).getNextStartedActivity();
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        centre.newIntent(back);

        assertEquals("支付成功", TestSupport.lastMessage("OnPay"));
    }

    @Test
    public void tencentPageLoadsTheOrdersTokenAndShowsAFailedPaysMessage() throws Exception {
        server = TestSupport.reset();
        UAMain main = TestSupport.startGame();
        login("pay_ten");
        PayCenterActivity centre = openPayCentre(main).get();

        centre.onTencentPaySelected(null);
        TencentPayActivity page = Robolectric.buildActivity(TencentPayActivity.class,
                shadowOf(centre).getNextStartedActivity()).setup().get();
        final WebView webView = (WebView) page.findViewById(R.id.webview);
        TestSupport.waitFor(() -> shadowOf(webView).getLastLoadedUrl() != null);

        assertEquals("tenpay", server.lastOrder().get("pay"));
        assertEquals("https://wap.tenpay.com/cgi-bin/wappayv2.0/wappay_gate.cgi?token_id="
                + server.lastOrder().get("token_id"), shadowOf(webView).getLastLoadedUrl());

        H5PayJSAPI sdk = (H5PayJSAPI) shadowOf(webView).getJavascriptInterface("sdk");
        // A non-zero ret_code shows ret_msg as a toast and leaves the page open, so nothing is
        // reported to the game yet.
        callFromBridgeThread(sdk, "{\"ret_code\":1,\"ret_msg\":\"订单已过期\",\"tid\":\"\"}");

        assertEquals("订单已过期", ShadowToast.getTextOfLatestToast());
        assertFalse(page.isFinishing());
        assertNull(TestSupport.lastMessage("OnPay"));
    }

    /**
     * Price 6 at 100 coins leaves 40, so this order costs 60 coins (six times ten); the shown
     * balance is refreshed from the server after the deposit.
     */
    @Test
    public void platformCoinsPayThroughDepositAndLowerTheShownBalance() throws Exception {
        server = TestSupport.reset();
        UAMain main = TestSupport.startGame();
        login("pay_coin");
        server.setBalance("pay_coin", 100);
        PayCenterActivity centre = openPayCentre(main).get();

        centre.onPlatformPaySelected(null);
        click(latestDialog("确定骏梦平台币支付？"), DialogInterface.BUTTON_POSITIVE);
        waitForOnPay();

        assertEquals("支付成功", TestSupport.lastMessage("OnPay"));
        assertEquals("平台币(余额:40)", text(centre, R.id.txtPlatformBalance));
        assertEquals(40, server.getBalance("pay_coin"));
        assertEquals("platform", server.lastOrder().get("pay"));
    }

    /**
     * The centre opens with 60 coins and is allowed to try, but the server now holds 5 and
     * refuses, giving 122 and a refreshed display of 5. Reopening then shows balance 5, below the
     * 60 needed, so selecting platform pay shows no dialog and changes nothing.
     */
    @Test
    public void platformCoinsRefusedByTheServerReport122AndTooSmallABalanceDoesNothing() throws Exception {
        server = TestSupport.reset();
        UAMain main = TestSupport.startGame();
        login("pay_coin_refused");
        server.setBalance("pay_coin_refused", 60);
        PayCenterActivity centre = openPayCentre(main).get();

        server.setBalance("pay_coin_refused", 5);
        centre.onPlatformPaySelected(null);
        click(latestDialog("确定骏梦平台币支付？"), DialogInterface.BUTTON_POSITIVE);
        waitForOnPay();

        assertEquals("支付错误", TestSupport.lastMessage("OnPay"));
        assertEquals("平台币(余额:5)", text(centre, R.id.txtPlatformBalance));

        UnityPlayer.messages.clear();
        centre = openPayCentre(main).get();
        // Taken before the click so that assertSame proves no new dialog appeared.
        Dialog before = ShadowAlertDialog.getLatestDialog();
        centre.onPlatformPaySelected(null);

        assertSame(before, ShadowAlertDialog.getLatestDialog());
        assertNull(TestSupport.lastMessage("OnPay"));
        assertEquals(5, server.getBalance("pay_coin_refused"));
    }

    /**
     * registeredAppId is reset after startup so the wait can only end through the refresh
     * broadcast's own registration.
     */
    @Test
    public void refreshBroadcastRegistersTheWeChatAppId() throws Exception {
        TestSupport.reset();
        TestSupport.installWeChat();
        TestSupport.startGame();
        WXAPIFactory.registeredAppId = null;

        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
        TestSupport.waitFor(() -> WXAPIFactory.registeredAppId != null);

        assertEquals("YOUR_WX_APP_ID", WXAPIFactory.registeredAppId);
    }

    // ---------------------------------------------------------------------------------------------- helpers

    /** Logs in through the SDK's authentication service, as the login screen does. */
    private void login(String uid) throws Exception {
        // The account is created with a true flag and a fixed password; the login helper relies on
        // both.
        server.addAccount(uid, "pw123456", null, true);
        IAuthenticationService auth = WorkContext.getInstance().getService(IAuthenticationService.class);
        final int[] code = {0};
        auth.Login(uid, "pw123456", new IResponse<LoginResult>() {
            @Override
            public void onResponse(int responseCode, String message, LoginResult data) {
                code[0] = responseCode;
            }
        });
        // The response comes back on another thread; 0 means no answer yet and 102 is the success
        // code.
        TestSupport.waitFor(() -> code[0] != 0);
        assertEquals(102, code[0]);
    }

    /** The game pays; the pay centre opens, its confirm dialog is accepted and the balance arrives. */
    private ActivityController<PayCenterActivity> openPayCentre(UAMain main) throws Exception {
        // pay starts PayCenterActivity through the game activity; the confirm dialog must be
        // accepted before the balance request is made.
        main.pay(ORDER);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(PayCenterActivity.class.getName(), intent.getComponent().getClassName());
        final ActivityController<PayCenterActivity> centre =
                Robolectric.buildActivity(PayCenterActivity.class, intent).setup();
        click(latestDialog("确认支付？"), DialogInterface.BUTTON_POSITIVE);
        // The balance row changes to its "余额" form only after the server answers, so returning
        // earlier would race the pay-method choices.
        TestSupport.waitFor(() -> text(centre.get(), R.id.txtPlatformBalance).startsWith("平台币(余额:"));
        return centre;
    }

    /** The WeChat app answers the PayReq: WXPayEntryActivity gets the response and returns this intent. */
    private Intent weChatAnswers(int errCode) {
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        Bundle extras = new Bundle();
        resp.toBundle(extras);
        // The PayResp fields travel as intent extras, which is how WXPayEntryActivity reads
        // WeChat's answer.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WXPayEntryActivity.class).putExtras(extras);
        WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class, intent).setup().get();
        // The entry activity only forwards the result, so it finishes at once; its started intent
        // is what the caller delivers to the centre.
        assertTrue(entry.isFinishing());
        return shadowOf(entry).getNextStartedActivity();
    }

    /** Keeps the PayResult the SDK reports, still passing it on to DreamPay's callback. */
    private PayResult[] recordPayResult() {
        final PayResult[] result = new PayResult[1];
        ActivityContext context = WorkContext.getInstance().getActivityContext();
        // The previous response is kept and called from the wrapper, so the game still gets its
        // OnPay message while the data is captured.
        final IResponse<PayResult> dreamPay = context.getTryPayResponse();
        context.setTryPayResponse(new IResponse<PayResult>() {
            @Override
            public void onResponse(int code, String message, PayResult data) {
                result[0] = data;
                dreamPay.onResponse(code, message, data);
            }
        });
        return result;
    }

    private void waitForOnPay() throws Exception {
        TestSupport.waitFor(() -> TestSupport.lastMessage("OnPay") != null);
    }

    /** The page calls the bridge on the WebView's own thread, not the main one. */
    private static void callFromBridgeThread(final H5PayJSAPI sdk, final String result) throws Exception {
        // Joining waits for the bridge call to finish, and idling afterwards runs whatever it
        // posted to the main thread before the test asserts.
        Thread bridge = new Thread(() -> sdk.onPayCompleted(result));
        bridge.start();
        bridge.join();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static AlertDialog latestDialog(String message) {
        // Returns the most recent dialog only; the message check makes sure it is the one the step
        // expects and not an older one.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertEquals(message, shadowOf(dialog).getMessage().toString());
        return dialog;
    }

    private static void click(AlertDialog dialog, int which) {
        // Idling after the click runs the work the button's listener posted, such as finishing the
        // activity or sending OnPay.
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String md5(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
        // BigInteger with signum 1 keeps the digest positive, and %032X pads it to 32 uppercase
        // hex digits so leading zero bytes are kept.
        return String.format("%032X", new BigInteger(1, digest));
    }
}
