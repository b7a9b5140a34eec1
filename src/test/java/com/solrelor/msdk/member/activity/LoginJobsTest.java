/*
 * Runs the member flows end to end: account, guest and WeChat login, switching and deleting stored
 * accounts, the adult check, the version toast and the floating toolbar. Most tests start the
 * game, call login and then open each activity the previous one started, passing started intents
 * along by hand. AssistActivity's countdown sends the OnLogin message, so tests idle through it
 * and map the reported token back to a user on the StubServer. The fields hold the server and game
 * of the running test and are set by the start helpers, which must run first.
 */
package com.solrelor.msdk.member.activity;

import static com.solrelor.msdk.testing.TestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ListView;

import com.jalroto.main.UAMain;
import com.solrelor.msdk.TDreamMSDK;
import com.solrelor.msdk.framework.WorkContext;
import com.solrelor.msdk.framework.core.IResponse;
import com.solrelor.msdk.framework.security.AccountInfo;
import com.solrelor.msdk.framework.security.IAccountContext;
import com.solrelor.msdk.member.api.GuestRegisterRequest;
import com.solrelor.msdk.member.models.LoginResult;
import com.solrelor.msdk.member.toolbar.FloatToolbar;
import com.solrelor.msdk.member.toolbar.FloatWindowService;
import com.solrelor.msdk.stubs.server.StubServer;
import com.solrelor.msdk.testing.TestServer;
import com.solrelor.msdk.testing.TestSupport;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.sun.net.httpserver.HttpServer;
import com.unity3d.player.UnityPlayer;

import cc.solrelor.snh.R;
import cc.solrelor.snh.wxapi.WXEntryActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.net.InetSocketAddress;


@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {
    /**
     * Assigned by the start helpers or directly in a test; the account and token checks read it
     * afterwards.
     */
    private StubServer server;
    private UAMain main;

    // ------------------------------------------------------------------------------------ jobs

    @Test
    public void accountLoginReportsTheTokenAfterTheCountdown() throws Exception {
        startGameAndLogin().onTryLogin(null);
        LoginActivity login = open(LoginActivity.class, started());
        server.addAccount("t6acct01", "secret01", null, false);
        open(AssistActivity.class, typeLogin(login, "t6acct01", "secret01"));

        idle(2);
        assertNull(TestSupport.lastMessage("OnLogin"));
        idle(1);
        assertEquals("t6acct01", server.tokenUser(TestSupport.lastMessage("OnLogin")));
    }

    /**
     * Empty user id and empty password are rejected with local messages, the wrong password with
     * the server's; no screen is started in any case.
     */
    @Test
    public void loginShowsTheBrokenRuleOrTheServersMessageAndStays() throws Exception {
        startGameAndLogin();
        server.addAccount("t6acct02", "secret02", null, false);

        typeLogin(open(LoginActivity.class, new Intent()), "", "secret02");
        assertEquals("请正确填写手机号或用户名", dialogMessage());
        typeLogin(open(LoginActivity.class, new Intent()), "t6acct02", "");
        assertEquals("请输入密码", dialogMessage());
        typeLogin(open(LoginActivity.class, new Intent()), "t6acct02", "wrong999");
        assertEquals("密码错误", dialogMessage());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void storedMemberLogsInWithoutScreensUntilLogout() throws Exception {
        memberLoggedIn("t6acct03", "secret03");
        UnityPlayer.messages.clear();

        main.login("{}");
        open(AssistActivity.class, started());
        idle(3);
        assertEquals("t6acct03", server.tokenUser(TestSupport.lastMessage("OnLogin")));

        main.logout("{}");
        main.login("{}");
        assertEquals(LaunchActivity.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void guestIsCreatedOnceWithTheDeviceTokenAndReused() throws Exception {
        startGameAndLogin().onTryVisitorLogin(null);
        Intent assist = started();
        String token = ((LoginResult) assist.getSerializableExtra("Extra_LoginResult")).getAccessToken();
        String gtoken = WorkContext.getInstance().getGtoken();
        assertEquals("", server.guestBinding(gtoken));
        assertNotNull(server.tokenUser(token));

        main.login("{}");
        open(LaunchActivity.class, started()).onTryVisitorLogin(null);
        Intent again = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(token, ((LoginResult) again.getSerializableExtra("Extra_LoginResult")).getAccessToken());
    }

    @Test
    public void guestReplyWithoutARequiredFieldIsAFailure() throws Exception {
        startGameAndLogin();
        HttpServer reply = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        reply.createContext("/", exchange -> {
            byte[] body = "{\"ret\":0,\"guest_id\":\"9\",\"token\":\"t9\",\"guest_pfid\":\"guest_9\",\"is_bind\":0}".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        reply.start();
        System.setProperty("http.proxyPort", String.valueOf(reply.getAddress().getPort()));
        final int[] code = new int[1];
        try {
            // Constructing the request is enough to send it; the test only waits for the callback,
            // and 108 is the failure code it must give.
            new GuestRegisterRequest((statusCode, message, result) -> code[0] = statusCode);
            TestSupport.waitFor(() -> code[0] != 0);
        } finally {
            reply.stop(0);
            TestServer.get();
        }
        assertEquals(108, code[0]);
    }

    @Test
    public void unboundGuestIsOfferedTheBindWhichOpensPhoneRegister() throws Exception {
        startGameAndLogin().onTryVisitorLogin(null);
        open(AssistActivity.class, started());

        idle(3);
        Dialog bind = ShadowDialog.getLatestDialog();
        assertTrue(bind.isShowing());
        bind.findViewById(R.id.btnConfirm).performClick();
        Intent register = started();
        assertEquals(PhoneRegisterActivity.class.getName(), register.getComponent().getClassName());
        assertTrue(register.getBooleanExtra(PhoneRegisterActivity.Extra_Is_Visitor_Bind_Register, false));
        idle(3);
        assertNull(TestSupport.lastMessage("OnLogin"));
    }

    @Test
    public void weChatLoginSendsAuthAndLogsInWithTheReturnedCode() throws Exception {
        TestSupport.installWeChat();
        ActivityController<LaunchActivity> launch = startGameAndLoginController();
        launch.get().onWXLogin(null);
        SendAuth.Req req = (SendAuth.Req) WXAPIFactory.lastRequest;
        assertEquals("snsapi_userinfo", req.scope);

        server.addWXCode("t6code01", "t6wx01", "微信昵称");
        launch.newIntent(weChatAnswers("t6code01"));
        String token = waitLogin();
        assertEquals("t6wx01", server.tokenUser(token));
    }

    @Test
    public void weChatLoginAsksToInstallWeChatWhenMissing() throws Exception {
        startGameAndLogin().onWXLogin(null);
        assertEquals("请先安装微信客户端。", dialogMessage());
        assertNull(WXAPIFactory.lastRequest);
    }

    @Test
    public void storedWeChatAccountLogsInThroughAutoLogin() throws Exception {
        TestSupport.installWeChat();
        ActivityController<LaunchActivity> launch = startGameAndLoginController();
        server.addWXCode("t6code02", "t6wx02", "微信昵称");
        launch.newIntent(weChatAnswers("t6code02"));
        waitLogin();
        UnityPlayer.messages.clear();

        main.login("{}");
        open(AssistActivity.class, started());
        idle(3);
        assertEquals("t6wx02", server.tokenUser(TestSupport.lastMessage("OnLogin")));
    }

    @Test
    public void switchAccountListsThreeLogsInTheChosenDeletesAndGoesBack() throws Exception {
        startGameAndLogin();
        for (String uid : new String[]{"t6sw01", "t6sw02", "t6sw03", "t6sw04"}) {
            server.addAccount(uid, "secret00", null, false);
        }
        typeLogin(open(LoginActivity.class, new Intent()), "t6sw01", "secret00");
        typeLogin(open(LoginActivity.class, new Intent()), "t6sw02", "secret00");
        typeLogin(open(LoginActivity.class, new Intent()), "t6sw03", "secret00");
        AssistActivity assist = open(AssistActivity.class, typeLogin(open(LoginActivity.class, new Intent()), "t6sw04", "secret00"));

        assist.onTrySwitchAccount(null);
        Dialog history = ShadowDialog.getLatestDialog();
        ListView list = (ListView) history.findViewById(R.id.membersListView);
        assertEquals(3, list.getAdapter().getCount());
        list.performItemClick(null, 2, 2);
        history.findViewById(R.id.btnLogin).performClick();
        TestSupport.waitFor(() -> !history.isShowing());
        idle(3);
        assertEquals("t6sw02", server.tokenUser(TestSupport.lastMessage("OnLogin")));

        AssistActivity again = open(AssistActivity.class, new Intent());
        Dialog list2 = ShadowDialog.getLatestDialog();
        ListView rows = (ListView) list2.findViewById(R.id.membersListView);
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.btnDelete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // idle(0) runs what the delete confirmation posted before the row count is read.
        idle(0);
        assertEquals(2, rows.getAdapter().getCount());
        for (AccountInfo info : WorkContext.getInstance().getService(IAccountContext.class).getHistoryAccounts()) {
            assertFalse("t6sw02".equals(info.getUserid()));
        }
        // The "try login" link opens the launch screen and finishes the AssistActivity it came
        // from.
        list2.findViewById(R.id.txtTryLogin).performClick();
        assertEquals(LaunchActivity.class.getName(), started().getComponent().getClassName());
        assertTrue(again.isFinishing());
    }

    @Test
    public void userAdultGives103BeforeLoginAnd102WithTheFlagAfter() throws Exception {
        server = TestSupport.reset();
        main = TestSupport.startGame();
        final int[] got = new int[2];
        IResponse<Integer> response = (code, message, adult) -> {
            got[0] = code;
            got[1] = adult;
        };
        TDreamMSDK.tryUserAdult(response);
        assertEquals(103, got[0]);

        server.addAccount("t6adult1", "secret05", null, true);
        main.login("{}");
        started();
        typeLogin(open(LoginActivity.class, new Intent()), "t6adult1", "secret05");
        TDreamMSDK.tryUserAdult(response);
        assertEquals(102, got[0]);
        assertEquals(1, got[1]);

        WorkContext.getInstance().getService(IAccountContext.class).signOut();
        TDreamMSDK.tryUserAdult(response);
        assertEquals(103, got[0]);
    }

    @Test
    public void showVersionToastsTheVersionAndPublishesCheckConfig() throws Exception {
        startGameAndLogin().onShowVersion(null);
        assertEquals(TDreamMSDK.getVersion(), ShadowToast.getTextOfLatestToast());
        TestSupport.waitFor(() -> {
            for (JSONObject event : server.getEvents()) {
                if ("CheckConfigEventMessage".equals(event.optString("type"))) {
                    return true;
                }
            }
            return false;
        });
    }

    @Test
    public void floatToolbarShowsAfterLoginAndItsItemsWork() throws Exception {
        server = TestSupport.reset();
        ServiceController<FloatWindowService> service = Robolectric.buildService(FloatWindowService.class);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), FloatWindowService.class),
                service.get().onBind(null));
        main = TestSupport.startGame();
        service.create();
        FloatToolbar toolbar = toolbar(service.get());
        assertEquals(View.GONE, toolbar.getVisibility());
        memberLoggedInAfterStart("t6bar01", "secret06");
        assertEquals(View.VISIBLE, toolbar.getVisibility());

        toolbar.findViewById(R.id.switchAccountTextView).performClick();
        assertEquals(AssistActivity.class.getName(), started().getComponent().getClassName());
        toolbar.findViewById(R.id.changePasswordTextView).performClick();
        assertEquals(ChangePasswordActivity.class.getName(), started().getComponent().getClassName());
        toolbar.findViewById(R.id.logoutTextView).performClick();
        // After the logout item, the next game login shows the launch screen again, which proves
        // the stored member was cleared.
        main.login("{}");
        assertEquals(LaunchActivity.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void loginCountdownStartsAgainWhenTheScreenComesBack() throws Exception {
        startGameAndLogin().onTryLogin(null);
        server.addAccount("t6pause1", "secret07", null, false);
        Intent intent = typeLogin(open(LoginActivity.class, started()), "t6pause1", "secret07");
        ActivityController<AssistActivity> assist = Robolectric.buildActivity(AssistActivity.class, intent).setup();

        idle(1);
        assist.pause();
        idle(3);
        assertNull(TestSupport.lastMessage("OnLogin"));
        assist.resume();
        idle(3);
        assertEquals("t6pause1", server.tokenUser(TestSupport.lastMessage("OnLogin")));
    }

    @Test
    public void guestLeavingBeforeTheBindOfferGetsNoDialog() throws Exception {
        startGameAndLogin().onTryVisitorLogin(null);
        ActivityController<AssistActivity> assist = Robolectric.buildActivity(AssistActivity.class, started()).setup();

        idle(1);
        assist.pause().stop().destroy();
        idle(3);
        Dialog latest = ShadowDialog.getLatestDialog();
        assertTrue(latest == null || !latest.isShowing());
    }

    @Test
    public void switchAccountLogsInTheChosenRowAfterAnEarlierRowIsDeleted() throws Exception {
        startGameAndLogin();
        Intent intent = null;
        for (String uid : new String[]{"t6del01", "t6del02", "t6del03"}) {
            server.addAccount(uid, "secret00", null, false);
            intent = typeLogin(open(LoginActivity.class, new Intent()), uid, "secret00");
        }
        open(AssistActivity.class, intent).onTrySwitchAccount(null);
        Dialog history = ShadowDialog.getLatestDialog();
        ListView list = (ListView) history.findViewById(R.id.membersListView);
        AccountInfo chosen = (AccountInfo) list.getAdapter().getItem(1);

        list.performItemClick(null, 1, 1);
        list.getAdapter().getView(0, null, list).findViewById(R.id.btnDelete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
        history.findViewById(R.id.btnLogin).performClick();
        TestSupport.waitFor(() -> !history.isShowing());
        idle(3);
        assertEquals(chosen.getUserid(), server.tokenUser(TestSupport.lastMessage("OnLogin")));
    }

    @Test
    public void floatToolbarDragLeavesTheMenuClosedAndDestroyRemovesIt() throws Exception {
        server = TestSupport.reset();
        main = TestSupport.startGame();
        ServiceController<FloatWindowService> service = Robolectric.buildService(FloatWindowService.class).create();
        FloatToolbar toolbar = toolbar(service.get());
        toolbar.show();

        // The window follows the finger, so the touch stays at the same point of the view.
        View view = toolbar.getChildAt(0);
        long down = SystemClock.uptimeMillis();
        int[][] moves = {{MotionEvent.ACTION_DOWN, 10, 10}, {MotionEvent.ACTION_MOVE, 200, 300}, {MotionEvent.ACTION_UP, 200, 300}};
        for (int[] move : moves) {
            MotionEvent event = MotionEvent.obtain(down, down, move[0], move[1], move[2], 0);
            // Each event is placed at the same local point while the raw point moves, which is how
            // a dragged window sees the touch.
            event.setLocation(1, 1);
            view.dispatchTouchEvent(event);
        }
        idle(0);
        assertEquals(View.GONE, toolbar.findViewById(R.id.menuLinearLayout).getVisibility());

        service.destroy();
        // Window removal is posted, so the looper is idled before the view list is read.
        idle(5);
        WindowManager windowManager = (WindowManager) service.get().getSystemService(WindowManager.class);
        assertFalse(((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews().contains(toolbar));
    }

    // ------------------------------------------------------------------------------------ helpers

    private LaunchActivity startGameAndLogin() throws Exception {
        return startGameAndLoginController().get();
    }

    /** Starts the game, asks it to log in and opens the LaunchActivity that tryLogin starts. */
    private ActivityController<LaunchActivity> startGameAndLoginController() throws Exception {
        // Resets the server and starts the game; the game's login call starts LaunchActivity,
        // which is built from that intent.
        server = TestSupport.reset();
        main = TestSupport.startGame();
        main.login("{}");
        return Robolectric.buildActivity(LaunchActivity.class, started()).setup();
    }

    private void memberLoggedIn(String uid, String password) throws Exception {
        server = TestSupport.reset();
        main = TestSupport.startGame();
        memberLoggedInAfterStart(uid, password);
    }

    /** Logs the member in through LaunchActivity, LoginActivity and AssistActivity's countdown. */
    private void memberLoggedInAfterStart(String uid, String password) throws Exception {
        // The account is added with a false flag; the user-adult test adds its own with true.
        server.addAccount(uid, password, null, false);
        main.login("{}");
        open(LaunchActivity.class, started()).onTryLogin(null);
        open(AssistActivity.class, typeLogin(open(LoginActivity.class, started()), uid, password));
        // Three idle steps finish AssistActivity's countdown, after which OnLogin carries a token
        // the server maps to uid.
        idle(3);
        assertEquals(uid, server.tokenUser(TestSupport.lastMessage("OnLogin")));
    }

    /** Types into LoginActivity and taps login; returns the activity started, or null when it stays. */
    private Intent typeLogin(LoginActivity login, String uid, String password) throws Exception {
        ((EditText) login.findViewById(R.id.txtUserId)).setText(uid);
        ((EditText) login.findViewById(R.id.txtPassword)).setText(password);
        // Waits until the activity finishes (success) or a message box shows (refusal); the next
        // started intent is then AssistActivity or null.
        login.onLogin(null);
        TestSupport.waitFor(() -> login.isFinishing() || message() != null);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The intent WeChat sends back to WXEntryActivity with the auth code; returns what it starts. */
    private Intent weChatAnswers(String code) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = code;
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        // WXEntryActivity reads the auth code from the extras and starts LaunchActivity with
        // CLEAR_TOP, so the caller delivers it through newIntent to the open launch screen.
        Robolectric.buildActivity(WXEntryActivity.class, new Intent().putExtras(bundle)).setup();
        Intent intent = started();
        assertEquals(LaunchActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        return intent;
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static Intent started() {
        // Activities may be started from a worker thread; when none is queued yet, the helper
        // waits with peek so the intent stays queued and is then taken once.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (intent == null) {
            try {
                TestSupport.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        return intent;
    }

    private static String waitLogin() throws Exception {
        TestSupport.waitFor(() -> TestSupport.lastMessage("OnLogin") != null);
        return TestSupport.lastMessage("OnLogin");
    }

    /** The message of the latest message box, or null while none (or only a progress dialog) shows. */
    private static String message() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Progress dialogs and closed dialogs count as no message, so waits that use this end only
        // on a real message box.
        return dialog == null || dialog instanceof ProgressDialog || !dialog.isShowing()
                ? null : String.valueOf(shadowOf(dialog).getMessage());
    }

    private static String dialogMessage() throws Exception {
        TestSupport.waitFor(() -> message() != null);
        String message = message();
        // Dismissed so that the next step's check does not pick up this stale message.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        return message;
    }

    private static FloatToolbar toolbar(FloatWindowService service) {
        WindowManager windowManager = (WindowManager) service.getSystemService(WindowManager.class);
        // The toolbar is found among the views added to the shadowed WindowManager; if none is
        // there the test fails at once.
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews()) {
            if (view instanceof FloatToolbar) {
                return (FloatToolbar) view;
            }
        }
        throw new AssertionError("no toolbar");
    }
}
