/*
 * Each test calls reset first and then startGame. reset clears the SDK's private statics by
 * reflection, along with the recording fields of UnityPlayer and WXAPIFactory. The game's side is
 * read from UnityPlayer.messages, where each call is stored as "SDKObj.<method>:<argument>".
 * waitFor is the polling loop that every wait here builds on.
 */
package com.solrelor.msdk.testing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import cc.solrelor.snh.R;

import com.jalroto.main.UAMain;
import com.jalroto.sdks.dream.DreamManager;
import com.jalroto.sdks.dream.DreamPay;
import com.solrelor.msdk.TDreamMSDK;
import com.solrelor.msdk.framework.WorkContext;
import com.solrelor.msdk.stubs.server.StubServer;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.unity3d.player.UnityPlayer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * Puts the SDK's static state back to a fresh start (Robolectric keeps statics between tests),
 * starts the game as Unity would, and waits for the SDK's background requests.
 */
public class TestSupport {

    /**
     * Every name must match a field declared on that class; a renamed field makes setStatic throw
     * IllegalStateException, which fails the test before it starts. TestServer.get at the end also
     * sets the proxy properties again.
     */
    public static StubServer reset() {
        setStatic(TDreamMSDK.class, "_config", null);
        setStatic(TDreamMSDK.class, "_workContext", null);
        setStatic(TDreamMSDK.class, "_activityContext", null);
        setStatic(TDreamMSDK.class, "mInitialized", false);
        setStatic(TDreamMSDK.class, "wxAPI", null);
        setStatic(TDreamMSDK.class, "m_wxShareCallback", null);
        setStatic(WorkContext.class, "_instance", null);
        setStatic(DreamManager.class, "dreamManger", null);
        setStatic(DreamPay.class, "dreamPay", null);
        // Without this, startGame could see an earlier test's OnInit and return before this init
        // ends, and lastMessage could return an earlier test's reply.
        UnityPlayer.messages.clear();
        WXAPIFactory.lastRequest = null;
        WXAPIFactory.registeredAppId = null;
        UAMain.activity = null;
        return TestServer.get();
    }

    /** Starts UAMain and calls its init as the game's scripts do, until OnInit arrives. */
    public static UAMain startGame() throws Exception {
        UAMain main = Robolectric.buildActivity(UAMain.class).setup().get();
        main.init("{}");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Only OnInit with argument 1 ends the wait; any other argument keeps it waiting
                // until the time limit.
                return UnityPlayer.messages.contains("SDKObj.OnInit:1");
            }
        });
        return main;
    }

    /** Lets the WeChat stand-in find the WeChat app on this device. */
    public static void installWeChat() {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.tencent.mm";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** Runs the main looper until the condition holds; background requests finish meanwhile. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // The limit is wall-clock time, not the looper's clock, so it also bounds work on real
        // background threads.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            // idle runs every task already due on the main looper, such as results posted back
            // through a Handler, before the condition is checked.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        assertTrue("timed out", condition.call());
    }

    /** The last message Unity got for the method, e.g. "OnLogin". */
    public static String lastMessage(String method) {
        String last = null;
        synchronized (UnityPlayer.messages) {
            for (String message : UnityPlayer.messages) {
                // The colon in the prefix keeps "OnLogin" from matching a longer method name, and
                // later matches win: "SDKObj.OnShare:0:分享成功" followed by "SDKObj.OnShare:2:取消分享"
                // gives "2:取消分享".
                if (message.startsWith("SDKObj." + method + ":")) {
                    last = message.substring(("SDKObj." + method + ":").length());
                }
            }
        }
        return last;
    }

    /** The view is shown, as a condition for waitFor. */
    public static Callable<Boolean> visible(final Activity activity, final int id) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Throws NullPointerException if the activity has no view with that id, and
                // waitFor does not catch it.
                return activity.findViewById(id).getVisibility() == View.VISIBLE;
            }
        };
    }

    /** Opens the screen that the activity started, checking it is of the given class. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        // Robolectric removes the intent from the started list as it returns it; if nothing was
        // started the intent is null and getComponent throws.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    public static void setText(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** The message of the last dialog shown, as MessageBox shows it. */
    public static String latestMessage() {
        return ShadowAlertDialog.getLatestAlertDialog() == null ? null
                : shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    public static void waitForMessage(final String message) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // message is the receiver, so a null from latestMessage counts as not yet; the
                // text must match exactly.
                return message.equals(latestMessage());
            }
        });
    }

    /** The picture-code dialog's image once its load has ended; null when nothing was loaded. */
    public static Bitmap pictureCode(Dialog dialog) throws Exception {
        final ImageView image = dialog.findViewById(R.id.imgCaptcha);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Becoming clickable is taken as the end of the load; the state is read afresh on
                // each poll.
                return image.isClickable();
            }
        });
        return ((BitmapDrawable) image.getDrawable()).getBitmap();
    }

    /** Types a code into the picture-code dialog and confirms it. */
    public static void confirmPictureCode(Dialog dialog, String code) {
        ((EditText) dialog.findViewById(R.id.txtCaptcha)).setText(code);
        dialog.findViewById(R.id.btnConfirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Moves the main looper's clock on, for countdowns. */
    public static void idle(int seconds) {
        // Runs every task that falls due within that many seconds of looper time; for example,
        // idle(60) lets a sixty-second countdown tick to its end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private static void setStatic(Class<?> type, String name, Object value) {
        try {
            // getDeclaredField sees only fields declared on this class, not inherited ones; set
            // takes null as the target because the field is static.
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, value);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
