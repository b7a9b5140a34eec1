/*
 * Robolectric tests that the SDK's screens and layouts fit together. The first test seeds a stub
 * server, starts the game and logs in a member. It then opens each activity and drives the flows
 * that raise dialogs, checking that each dialog is showing and holds a known view. The second test
 * parses every layout in R and requires each android:onClick to name a public (View) method of the
 * activity mapped to that layout. The third checks that resource ids resolved by name equal the
 * constants in R.
 */
package cc.solrelor.snh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.solrelor.msdk.billing.activity.PayCenterActivity;
import com.solrelor.msdk.billing.activity.ShengftPayActivity;
import com.solrelor.msdk.billing.activity.TencentPayActivity;
import com.solrelor.msdk.billing.models.ProductInfo;
import com.solrelor.msdk.framework.WorkContext;
import com.solrelor.msdk.framework.security.accounts.MemberAccount;
import com.solrelor.msdk.framework.security.accounts.VisitorAccount;
import com.solrelor.msdk.member.activity.AssistActivity;
import com.solrelor.msdk.member.activity.ChangePasswordActivity;
import com.solrelor.msdk.member.activity.FindAccountActivity;
import com.solrelor.msdk.member.activity.FindPasswordActivity;
import com.solrelor.msdk.member.activity.LaunchActivity;
import com.solrelor.msdk.member.activity.LoginActivity;
import com.solrelor.msdk.member.activity.PhoneRegisterActivity;
import com.solrelor.msdk.member.activity.UsernameRegisterActivity;
import com.solrelor.msdk.member.models.LoginResult;
import com.solrelor.msdk.member.toolbar.FloatWindowService;
import com.solrelor.msdk.stubs.server.StubServer;
import com.solrelor.msdk.testing.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.xmlpull.v1.XmlPullParser;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {
    /**
     * Package of this test's R class; getIdentifier looks up resource names under it.
     */
    private static final String PACKAGE = "cc.solrelor.snh";

    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // setup drives the activity through its start-up lifecycle; a screen that finishes itself
        // during startup fails the assertion, named by its class.
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        assertFalse(screen.getSimpleName(), activity.isFinishing());
        return activity;
    }

    private static Dialog shownDialogWith(int viewId) {
        // Takes the most recent dialog, so callers must trigger the dialog just before; the view
        // id shows it is the expected one.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertNotNull(dialog.findViewById(viewId));
        return dialog;
    }

    @Test
    public void everyScreenOpensAndEveryDialogShows() throws Exception {
        StubServer server = TestSupport.reset();
        // Seeds the stub server with the same credentials as the MemberAccount set as logged in
        // below.
        server.addAccount("resuser01", "secret01", "", false);
        TestSupport.startGame();
        WorkContext.getInstance().setLoggedAccount(new MemberAccount("resuser01", "secret01", "token01"));
        ProductInfo product = new ProductInfo();
        product.setName("金币");
        product.setTotalPrice(6);
        // Every pay screen below receives this same product under the ProductInfo extra.
        Intent pay = new Intent().putExtra("ProductInfo", product);

        open(LaunchActivity.class, null);
        open(LoginActivity.class, null);
        open(UsernameRegisterActivity.class, null);
        open(FindAccountActivity.class, null);
        open(ChangePasswordActivity.class, null);
        open(ShengftPayActivity.class, pay);
        open(TencentPayActivity.class, pay);
        // The service is only created, not bound, so this checks that its creation completes.
        Robolectric.buildService(FloatWindowService.class).create();

        PayCenterActivity payCenter = open(PayCenterActivity.class, pay);
        // Accepting the pay center's first alert and then idling the main looper lets the screen
        // fill its views before the product name is read.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("金币", ((TextView) payCenter.findViewById(R.id.txtProductName)).getText().toString());

        AssistActivity assist = open(AssistActivity.class,
                new Intent().putExtra(AssistActivity.Extra_LoginResult, new LoginResult("token01")));
        // Switching account should show a dialog that holds the members list.
        assist.onTrySwitchAccount(null);
        shownDialogWith(R.id.membersListView);

        open(PhoneRegisterActivity.class, null).onSendCaptcha(null);
        // Kept so the next dialog can be told apart from this one.
        final Dialog captcha = shownDialogWith(R.id.imgCaptcha);

        FindPasswordActivity findPassword = open(FindPasswordActivity.class, null);
        EditText userId = (EditText) findPassword.findViewById(R.id.txtUserId);
        userId.setText("resuser01");
        findPassword.onTrySendCaptcha(userId);
        // Sending the captcha in find-password completes asynchronously, so the test polls until
        // the latest dialog is no longer the captcha one instead of reading a stale dialog.
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowDialog.getLatestDialog() != captcha;
            }
        });
        shownDialogWith(R.id.btnConfirm);

        // With a visitor logged in, the assist screen shows its dialog with the remember checkbox
        // after a delay; idling the looper for four seconds lets that posted work run.
        WorkContext.getInstance().setLoggedAccount(new VisitorAccount("9001", "vtoken01", "guest_9001", 0));
        open(AssistActivity.class, new Intent().putExtra(AssistActivity.Extra_LoginResult, new LoginResult("vtoken01")));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        shownDialogWith(R.id.ckRemember);
    }

    @Test
    public void everyOnClickNamesAPublicHandlerOfItsActivity() throws Exception {
        // Maps each layout name to the activity expected to handle its onClick attributes.
        Map<String, Class<?>> screens = new HashMap<String, Class<?>>();
        screens.put("td_activity_launch", LaunchActivity.class);
        screens.put("td_activity_login", LoginActivity.class);
        screens.put("td_activity_phone_register", PhoneRegisterActivity.class);
        screens.put("td_activity_username_register", UsernameRegisterActivity.class);
        screens.put("td_activity_find_password", FindPasswordActivity.class);
        screens.put("td_activity_find_account", FindAccountActivity.class);
        screens.put("td_activity_change_password", ChangePasswordActivity.class);
        screens.put("td_activity_assist", AssistActivity.class);
        screens.put("td_activity_pay_center", PayCenterActivity.class);
        screens.put("td_activity_pay_shengftpay", ShengftPayActivity.class);
        screens.put("td_activity_pay_tencentpay", TencentPayActivity.class);
        Resources resources = RuntimeEnvironment.getApplication().getResources();
        Set<String> withHandlers = new HashSet<String>();

        for (Field field : R.layout.class.getFields()) {
            // getIdentifier returns 0 for R.layout fields that the package does not resolve, and
            // those are skipped.
            int layout = resources.getIdentifier(field.getName(), "layout", PACKAGE);
            if (layout == 0) {
                continue;
            }
            XmlResourceParser parser = resources.getLayout(layout);
            for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                // Only start tags carry attributes; any other parser event gives null and is
                // skipped.
                String handler = event == XmlPullParser.START_TAG
                        ? parser.getAttributeValue("http://schemas.android.com/apk/res/android", "onClick") : null;
                if (handler == null) {
                    continue;
                }
                Class<?> screen = screens.get(field.getName());
                if (screen == null) {
                    // An onClick in a layout absent from the map fails, since no activity is known
                    // to handle it.
                    fail(field.getName() + " is not inflated by its activity and may carry no onClick: " + handler);
                }
                try {
                    // getMethod finds only public methods, including inherited ones, so a private
                    // or wrongly typed handler fails here.
                    screen.getMethod(handler, View.class);
                } catch (NoSuchMethodException e) {
                    fail(field.getName() + ": " + screen.getSimpleName() + " has no public " + handler + "(View)");
                }
                withHandlers.add(field.getName());
            }
        }
        // Every mapped layout must contain at least one onClick, so a stale map entry also fails.
        assertEquals(screens.keySet(), withHandlers);
    }

    @Test
    public void shippedResourcesKeepTheValuesOfR() throws Exception {
        Resources resources = RuntimeEnvironment.getApplication().getResources();
        for (Class<?> type : R.class.getClasses()) {
            for (Field field : type.getFields()) {
                // Names are looked up in the resource type that matches the nested class name,
                // such as layout or id.
                int id = resources.getIdentifier(field.getName(), type.getSimpleName(), PACKAGE);
                // Fields that do not resolve are skipped, so only resources present in the package
                // are compared.
                if (id != 0) {
                    assertEquals(type.getSimpleName() + "/" + field.getName(), field.getInt(null), id);
                }
            }
        }
    }
}
