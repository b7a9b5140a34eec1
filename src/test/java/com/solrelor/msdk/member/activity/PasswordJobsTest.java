/*
 * Robolectric tests that drive the find-password and change-password screens against a StubServer.
 * Each test calls TestSupport.reset() to get a fresh server and seeds accounts on it. It then
 * opens the screen through the helpers at the bottom and calls the screens' handlers directly with
 * a null view. Asynchronous replies are awaited with waitFor until they show up as visible
 * containers, dialogs, messages, started activities or fields read by reflection. Results are
 * checked both on screen and on the server, through the user a token belongs to and the stored
 * password.
 */
package com.solrelor.msdk.member.activity;

import static com.solrelor.msdk.testing.TestSupport.confirmPictureCode;
import static com.solrelor.msdk.testing.TestSupport.next;
import static com.solrelor.msdk.testing.TestSupport.pictureCode;
import static com.solrelor.msdk.testing.TestSupport.setText;
import static com.solrelor.msdk.testing.TestSupport.visible;
import static com.solrelor.msdk.testing.TestSupport.waitFor;
import static com.solrelor.msdk.testing.TestSupport.waitForMessage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cc.solrelor.snh.R;

import com.jalroto.main.UAMain;
import com.solrelor.msdk.framework.WorkContext;
import com.solrelor.msdk.framework.core.IResponse;
import com.solrelor.msdk.framework.ui.ActivityContext;
import com.solrelor.msdk.member.models.ChangePasswordResult;
import com.solrelor.msdk.member.models.LoginResult;
import com.solrelor.msdk.member.services.IAuthenticationService;
import com.solrelor.msdk.stubs.server.StubServer;
import com.solrelor.msdk.testing.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class PasswordJobsTest {

    @Test
    public void findPasswordResetsThroughTheBoundPhoneAndLogsIn() throws Exception {
        StubServer server = TestSupport.reset();
        // The account is bound to a phone, and the description asserted below must name that same
        // number.
        server.addAccount("t7finder", "oldpass7", "13970000011", false);
        FindPasswordActivity find = openFindPassword();

        setText(find, R.id.txtUserId, "t7finder");
        // The handler is called directly with null for the view; its reply arrives asynchronously,
        // hence the wait for the captcha container rather than an immediate check.
        find.onTrySendCaptcha(null);
        waitFor(visible(find, R.id.findPasswordCaptchaContainer));
        assertEquals("该账号已绑定了您的13970000011手机号", ((TextView) find.findViewById(R.id.txtPhoneDescription)).getText().toString());

        find.onSendPhoneCaptcha(null);
        waitForField(find, "mCaptchaToken");
        // The code is read back from the server's record of the last SMS to that phone, so it
        // exists only because the send above completed.
        setText(find, R.id.txtCaptcha, server.lastSmsCode("13970000011"));
        find.onTryResetPassword(null);
        // The reset container appears only once the server has accepted the code.
        waitFor(visible(find, R.id.findPasswordResetContainer));

        setText(find, R.id.txtNewPassword, "newpass7");
        setText(find, R.id.txtNewPasswordConfirm, "newpass7");
        find.onResetPassword(null);
        // A successful reset moves straight on to AssistActivity with a LoginResult in its extras.
        // Its access token must map back to the same user on the server, so the reset also logged
        // the account in.
        Intent assist = waitForStarted(find);
        assertEquals(AssistActivity.class.getName(), assist.getComponent().getClassName());
        LoginResult result = (LoginResult) assist.getSerializableExtra(AssistActivity.Extra_LoginResult);
        assertEquals("t7finder", server.tokenUser(result.getAccessToken()));
        // The server now holds the new password.
        assertTrue(server.checkPassword("t7finder", "newpass7"));
    }

    @Test
    public void findPasswordShowsTheUnboundDialogForAnAccountWithoutPhone() throws Exception {
        StubServer server = TestSupport.reset();
        server.addAccount("t7nophone", "oldpass7", null, false);
        FindPasswordActivity find = openFindPassword();

        setText(find, R.id.txtUserId, "t7nophone");
        find.onTrySendCaptcha(null);
        // With no phone bound, a dialog appears instead of the captcha step. The wait checks both
        // that a dialog exists and that it is showing, since getLatestDialog() is null until one
        // is shown.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
            }
        });
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.btnConfirm));
        // The first step stays visible behind the dialog.
        assertEquals(View.VISIBLE, find.findViewById(R.id.findPasswordContainer).getVisibility());
    }

    @Test
    public void findAccountOpensAndGoesBack() throws Exception {
        TestSupport.reset();
        FindPasswordActivity find = openFindPassword();

        find.onTryFindAccount(null);
        FindAccountActivity account = next(find, FindAccountActivity.class);
        // Going back starts FindPasswordActivity again and finishes the account screen, and both
        // are checked below.
        account.onBack(null);
        assertEquals(FindPasswordActivity.class.getName(), shadowOf(account).getNextStartedActivity().getComponent().getClassName());
        assertTrue(account.isFinishing());
    }

    @Test
    public void pictureCodeLoadsOverHttpAndItsConfirmSendsTheSms() throws Exception {
        StubServer server = TestSupport.reset();
        server.addAccount("t7picture", "oldpass7", "13970000012", false);
        FindPasswordActivity find = openFindPassword();
        setText(find, R.id.txtUserId, "t7picture");

        // The picture-code dialog is read without waiting, and a non-null pictureCode() shows its
        // image was loaded.
        find.onSendCaptcha(null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertNotNull(pictureCode(dialog));

        // Confirming with the server's own last picture code closes the dialog and starts the
        // 60-second countdown on btnCaptcha, which stays disabled meanwhile. The SMS itself goes
        // out asynchronously and is awaited through mCaptchaToken.
        confirmPictureCode(dialog, server.lastPictureCode());
        assertFalse(dialog.isShowing());
        Button send = find.findViewById(R.id.btnCaptcha);
        assertFalse(send.isEnabled());
        assertEquals("60秒", send.getText().toString());
        waitForField(find, "mCaptchaToken");
        assertNotNull(server.lastSmsCode("13970000012"));
    }

    @Test
    public void changePasswordTakesTheNewPasswordAtTheNextLogin() throws Exception {
        StubServer server = TestSupport.reset();
        server.addAccount("t7changer", "oldpass7", null, false);
        ChangePasswordActivity change = openChangePassword();

        // Both new-password fields get the same value, so the change depends on the server's check
        // of the old password.
        confirm(change, "t7changer", "oldpass7", "newpass7");
        waitForMessage("密码修改成功");

        // A one-element array lets the anonymous callback store the reply code, since captured
        // locals must be effectively final. Here 0 stands for no reply yet, so the wait ends at
        // the first nonzero code.
        final int[] code = {0};
        WorkContext.getInstance().getService(IAuthenticationService.class).Login("t7changer", "newpass7", new IResponse<LoginResult>() {
            @Override
            public void onResponse(int responseCode, String responseMessage, LoginResult data) {
                code[0] = responseCode;
            }
        });
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return code[0] != 0;
            }
        });
        // 102 is the code a successful login gets, as AuthenticationServiceTest also asserts, so
        // the new password was accepted.
        assertEquals(102, code[0]);
    }

    @Test
    public void changePasswordShowsTheServersRefusalOfAWrongOldPassword() throws Exception {
        StubServer server = TestSupport.reset();
        server.addAccount("t7wrongold", "oldpass7", null, false);
        ChangePasswordActivity change = openChangePassword();

        confirm(change, "t7wrongold", "notmine7", "newpass7");
        waitForMessage("原密码错误");
        // The refused change leaves the old password in place on the server.
        assertTrue(server.checkPassword("t7wrongold", "oldpass7"));
    }

    @Test
    public void changePasswordTellsTheStoredCallbackItsResultAndTheClose() throws Exception {
        StubServer server = TestSupport.reset();
        server.addAccount("t7callback", "oldpass7", null, false);
        ChangePasswordActivity change = openChangePassword();
        final List<Integer> codes = new ArrayList<>();
        // The callback is planted by reflection into the private _tryChangePasswordReponse field
        // of the ActivityContext held by WorkContext, not into the activity. The second instance
        // built below is expected to report to the same callback.
        Field stored = ActivityContext.class.getDeclaredField("_tryChangePasswordReponse");
        stored.setAccessible(true);
        stored.set(WorkContext.getInstance().getActivityContext(), new IResponse<ChangePasswordResult>() {
            @Override
            public void onResponse(int responseCode, String responseMessage, ChangePasswordResult data) {
                codes.add(responseCode);
            }
        });

        confirm(change, "t7callback", "notmine7", "newpass7");
        waitForMessage("原密码错误");
        change.onBack(null);
        assertTrue(change.isFinishing());
        // A fresh instance is built for onClose because the first one is already finishing after
        // onBack.
        Robolectric.buildActivity(ChangePasswordActivity.class).setup().get().onClose(null);
        // The callback must have been called exactly three times, in the order 119, 120, 120,
        // across the refused change, the back and the close.
        assertEquals(Arrays.asList(119, 120, 120), codes);
    }

    @Test
    public void changePasswordShowsThePasswordsAsText() throws Exception {
        TestSupport.reset();
        ChangePasswordActivity change = openChangePassword();

        // One toggle switches all three password fields. Each must end with exactly the text class
        // plus the visible-password variation and no other input-type flags.
        change.findViewById(R.id.ckTogglePassword).performClick();
        for (int id : new int[]{R.id.txtOldPassword, R.id.txtNewPassword, R.id.txtNewPasswordConfirm}) {
            assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD,
                    ((EditText) change.findViewById(id)).getInputType());
        }
    }

    // ------------------------------------------------------------------------------------------ helpers

    /** The game starts and logs in as its scripts do; LaunchActivity's find-password link opens the screen. */
    private static FindPasswordActivity openFindPassword() throws Exception {
        UAMain main = TestSupport.startGame();
        main.login("{}");
        LaunchActivity launch = next(main, LaunchActivity.class);
        launch.onTryFindPassword(null);
        return next(launch, FindPasswordActivity.class);
    }

    private static ChangePasswordActivity openChangePassword() throws Exception {
        TestSupport.startGame();
        // The change screen is built directly through Robolectric once the game has started, not
        // reached through a link.
        return Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
    }

    private static void confirm(ChangePasswordActivity change, String uid, String oldPassword, String newPassword) {
        setText(change, R.id.txtUserId, uid);
        setText(change, R.id.txtOldPassword, oldPassword);
        setText(change, R.id.txtNewPassword, newPassword);
        setText(change, R.id.txtNewPasswordConfirm, newPassword);
        change.onConfirm(null);
    }

    /**
     * peekNextStartedActivity leaves the queued intent in place while waiting, and
     * getNextStartedActivity then removes it, so this call consumes the intent it returns.
     */
    private static Intent waitForStarted(final Activity from) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(from).peekNextStartedActivity() != null;
            }
        });
        return shadowOf(from).getNextStartedActivity();
    }

    /** The SMS request shows nothing when it succeeds: its reply is taken once the screen holds the token. */
    private static void waitForField(final Object target, String name) throws Exception {
        // getDeclaredField looks only at the runtime class itself, not its superclasses, and
        // throws NoSuchFieldException if the name is absent. setAccessible lets the private field
        // be read.
        final Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // The wait ends once the field holds any non-null value.
                return field.get(target) != null;
            }
        });
    }
}
