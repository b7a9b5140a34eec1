/*
 * Robolectric tests for the registration screens, each run against a StubServer reset at its
 * start. They cover three-step phone registration, username registration, and a guest account
 * binding by either route. PhoneRegisterActivity shows its steps by making one of three containers
 * visible, and step() reads the current one back as 0, 1 or 2. A successful registration ends in
 * AssistActivity, and loginThroughAssist waits for it, runs its countdown and returns the token
 * handed to the game. The server must map that token to the new user id, and the guest tests also
 * check the server's binding of the guest token and the persisted bind status.
 */
package com.solrelor.msdk.member.activity;

import static com.solrelor.msdk.testing.TestSupport.idle;
import static com.solrelor.msdk.testing.TestSupport.latestMessage;
import static com.solrelor.msdk.testing.TestSupport.confirmPictureCode;
import static com.solrelor.msdk.testing.TestSupport.next;
import static com.solrelor.msdk.testing.TestSupport.pictureCode;
import static com.solrelor.msdk.testing.TestSupport.setText;
import static com.solrelor.msdk.testing.TestSupport.visible;
import static com.solrelor.msdk.testing.TestSupport.waitFor;
import static com.solrelor.msdk.testing.TestSupport.waitForMessage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;

import cc.solrelor.snh.R;

import com.jalroto.main.UAMain;
import com.solrelor.msdk.framework.WorkContext;
import com.solrelor.msdk.framework.security.IAccountPersister;
import com.solrelor.msdk.stubs.server.StubServer;
import com.solrelor.msdk.testing.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class RegisterJobsTest {

    @Test
    public void phoneRegistrationLogsTheNewAccountIn() throws Exception {
        StubServer server = TestSupport.reset();
        PhoneRegisterActivity register = openPhoneRegister();
        // The phone number becomes the account's user id, as the final assertions show.
        String phone = "13970000001";

        toCaptchaStep(register, phone);
        register.onSendPhoneCaptcha(null);
        // The success message is the only sign the SMS went out; right after it the send button
        // shows its 60-second countdown and is disabled.
        waitForMessage("短信已发送，请注意查收");
        Button send = register.findViewById(R.id.btnSendCaptcha);
        assertEquals("60秒", send.getText().toString());
        assertFalse(send.isEnabled());
        // Advancing the clock by 60 seconds runs the countdown out, so the button is enabled again
        // with its re-fetch label.
        idle(60);
        assertEquals("重新获取", send.getText().toString());
        assertTrue(send.isEnabled());

        // The code comes from the server's record of the last SMS to this phone.
        toPasswordStep(register, server.lastSmsCode(phone));
        setText(register, R.id.txtPassword, "secret7");
        setText(register, R.id.txtPasswordConfirm, "secret7");
        register.onRegister(null);

        assertEquals(phone, server.tokenUser(loginThroughAssist(register)));
        assertTrue(server.checkPassword(phone, "secret7"));
    }

    @Test
    public void phoneRegistrationRefusalsStayOnTheirStepAndBackGoesOneStep() throws Exception {
        StubServer server = TestSupport.reset();
        // This phone already belongs to an account, so the first step must refuse it.
        server.addAccount("t7owner", "secret7", "13970000002", false);
        PhoneRegisterActivity register = openPhoneRegister();

        setText(register, R.id.txtPhone, "13970000002");
        register.onTrySendPhoneCaptcha(null);
        waitForMessage("该账号已被注册");
        // Each refusal leaves its own step visible, and step() returns that step's container
        // index.
        assertEquals(0, step(register));

        String phone = "13970000003";
        toCaptchaStep(register, phone);
        register.onSendPhoneCaptcha(null);
        waitForMessage("短信已发送，请注意查收");
        // A made-up code is expected to be refused, keeping the screen on the captcha step.
        setText(register, R.id.txtCaptcha, "12345");
        register.onTrySetPassword(null);
        waitForMessage("验证码错误");
        assertEquals(1, step(register));

        toPasswordStep(register, server.lastSmsCode(phone));
        setText(register, R.id.txtPassword, "secret7");
        setText(register, R.id.txtPasswordConfirm, "secret8");
        register.onRegister(null);
        // The mismatch message is read right after onRegister with no wait, so this check runs
        // synchronously on the screen.
        assertEquals("2次密码不一致", latestMessage());
        assertEquals(2, step(register));

        // Each back handler moves exactly one step down, first from 2 to 1 and then from 1 to 0.
        register.onBackPhoneCaptcha(null);
        assertEquals(1, step(register));
        register.onBackPhoneRegister(null);
        assertEquals(0, step(register));
    }

    @Test
    public void usernameRegistrationLogsTheNewAccountIn() throws Exception {
        StubServer server = TestSupport.reset();
        UsernameRegisterActivity register = registerUsername(openPhoneRegister(), "t7player");

        assertEquals("t7player", server.tokenUser(loginThroughAssist(register)));
    }

    @Test
    public void usernameRegistrationRefusesATakenName() throws Exception {
        StubServer server = TestSupport.reset();
        server.addAccount("t7taken", "secret7", null, false);
        PhoneRegisterActivity phoneRegister = openPhoneRegister();
        phoneRegister.onTryUsernameRegister(null);
        UsernameRegisterActivity register = next(phoneRegister, UsernameRegisterActivity.class);

        setText(register, R.id.txtUsername, "t7taken");
        register.onTrySetPassword(null);
        waitForMessage("该账号已被注册");
        // After the refusal the name container stays visible, so the flow never reached its
        // password step.
        assertEquals(View.VISIBLE, register.findViewById(R.id.usernameRegisterContainer).getVisibility());
    }

    @Test
    public void visitorBindsThroughPhoneRegistration() throws Exception {
        StubServer server = TestSupport.reset();
        PhoneRegisterActivity register = acceptVisitorBind("t7-device-phone");
        String phone = "13970000004";

        toCaptchaStep(register, phone);
        register.onSendPhoneCaptcha(null);
        waitForMessage("短信已发送，请注意查收");
        toPasswordStep(register, server.lastSmsCode(phone));
        setText(register, R.id.txtPassword, "secret7");
        setText(register, R.id.txtPasswordConfirm, "secret7");
        register.onRegister(null);

        assertEquals(phone, server.tokenUser(loginThroughAssist(register)));
        // The binding is checked on both ends: the server's guest record and the locally persisted
        // visitor account.
        assertVisitorBoundTo(server, phone);
    }

    @Test
    public void visitorBindsThroughUsernameRegistration() throws Exception {
        StubServer server = TestSupport.reset();
        UsernameRegisterActivity register = registerUsername(acceptVisitorBind("t7-device-name"), "t7visitor");

        assertEquals("t7visitor", server.tokenUser(loginThroughAssist(register)));
        assertVisitorBoundTo(server, "t7visitor");
    }

    @Test
    public void pictureCodeOverHttpsStaysEmptySoTheSmsRequestItsConfirmSendsIsRefused() throws Exception {
        StubServer server = TestSupport.reset();
        PhoneRegisterActivity register = openPhoneRegister();
        String phone = "13970000005";
        // The phone step is passed first so the SMS request has a number to go to.
        toCaptchaStep(register, phone);

        register.onSendCaptcha(null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Here the picture-code image stays null, unlike the find-password test where it loads.
        assertNull(pictureCode(dialog));

        // Any code can be typed since no image was shown. The server refuses the SMS request, so
        // the button comes back enabled with its re-fetch label and no SMS is recorded for the
        // phone.
        confirmPictureCode(dialog, "1234");
        assertFalse(dialog.isShowing());
        waitForMessage("图片验证码错误");
        Button send = register.findViewById(R.id.btnSendCaptcha);
        assertTrue(send.isEnabled());
        assertEquals("重新获取", send.getText().toString());
        assertNull(server.lastSmsCode(phone));
    }

    // ------------------------------------------------------------------------------------------ helpers

    /** The game starts and logs in as its scripts do; LaunchActivity's register button opens the screen. */
    private static PhoneRegisterActivity openPhoneRegister() throws Exception {
        LaunchActivity launch = openLaunch();
        launch.onTryRegister(null);
        return next(launch, PhoneRegisterActivity.class);
    }

    private static LaunchActivity openLaunch() throws Exception {
        UAMain main = TestSupport.startGame();
        // The game's login call with an empty JSON object is followed by LaunchActivity being
        // started from the main activity.
        main.login("{}");
        return next(main, LaunchActivity.class);
    }

    /** A new guest (of its own device id) logs in, and accepts the bind offer AssistActivity makes. */
    private static PhoneRegisterActivity acceptVisitorBind(String androidId) throws Exception {
        // The id is written to secure settings before the launch screen opens, so the guest login
        // below runs with it.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, androidId);
        LaunchActivity launch = openLaunch();
        launch.onTryVisitorLogin(null);
        // A final local lets the anonymous Callable refer to the launch screen.
        final Activity from = launch;
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(from).peekNextStartedActivity() != null;
            }
        });
        AssistActivity assist = next(launch, AssistActivity.class);
        // Three seconds of idling let AssistActivity bring up its bind offer, and confirming that
        // dialog leads to PhoneRegisterActivity.
        idle(3);
        Dialog bind = ShadowDialog.getLatestDialog();
        assertTrue(bind.isShowing());
        bind.findViewById(R.id.btnConfirm).performClick();
        return next(assist, PhoneRegisterActivity.class);
    }

    private static void assertVisitorBoundTo(StubServer server, String uid) {
        WorkContext context = WorkContext.getInstance();
        // The server must map the guest token held by WorkContext to the new user id.
        assertEquals(uid, server.guestBinding(context.getGtoken()));
        // After binding, the persisted last visitor account must carry bind status 1.
        assertEquals(1, context.getService(IAccountPersister.class).getLastVisitorAccount().getBindStatus());
    }

    private static UsernameRegisterActivity registerUsername(PhoneRegisterActivity phoneRegister, String username) throws Exception {
        phoneRegister.onTryUsernameRegister(null);
        UsernameRegisterActivity register = next(phoneRegister, UsernameRegisterActivity.class);
        setText(register, R.id.txtUsername, username);
        register.onTrySetPassword(null);
        // The name check is asynchronous, so the password container is awaited before its fields
        // are filled.
        waitFor(visible(register, R.id.usernameRegisterPasswordContainer));
        setText(register, R.id.txtPassword, "secret7");
        setText(register, R.id.txtPasswordConfirm, "secret7");
        register.onRegister(null);
        return register;
    }

    private static void toCaptchaStep(PhoneRegisterActivity register, String phone) throws Exception {
        setText(register, R.id.txtPhone, phone);
        register.onTrySendPhoneCaptcha(null);
        // The captcha container becomes visible only after the server's reply to the phone, so it
        // is awaited rather than checked at once.
        waitFor(visible(register, R.id.phoneRegisterCaptchaContainer));
    }

    private static void toPasswordStep(PhoneRegisterActivity register, String code) throws Exception {
        setText(register, R.id.txtCaptcha, code);
        register.onTrySetPassword(null);
        // The password container is likewise awaited, since it appears only once the server
        // accepts the code.
        waitFor(visible(register, R.id.phoneRegisterPasswordContainer));
    }

    /** Waits for the screen to open AssistActivity, runs its 3-second countdown and returns the OnLogin token. */
    private static String loginThroughAssist(final Activity from) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(from).peekNextStartedActivity() != null;
            }
        });
        next(from, AssistActivity.class);
        idle(3);
        return TestSupport.lastMessage("OnLogin");
    }

    private static int step(PhoneRegisterActivity register) {
        // Containers are listed in step order, so the returned index is the step number. The first
        // visible one wins, and -1 means none is visible.
        int[] containers = {R.id.phoneRegisterContainer, R.id.phoneRegisterCaptchaContainer, R.id.phoneRegisterPasswordContainer};
        for (int i = 0; i < containers.length; i++) {
            if (register.findViewById(containers[i]).getVisibility() == View.VISIBLE) {
                return i;
            }
        }
        return -1;
    }
}
