/*
 * Runs the game activity under Robolectric and calls init with empty JSON. It waits until an
 * OnInit message arrives, then calls login. Finally it prints every recorded UnitySendMessage and
 * the class of the activity that login started.
 */
package com.jalroto.main;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.solrelor.msdk.testing.TestSupport;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

/**
 * Plays Unity's part: starts the game, calls init and login as the game's scripts do, and prints
 * what the game gets back and the screen that opened. Not a test (surefire's default names skip
 * it); run it with
 * mvn -q test -Dtest=UAMainExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class UAMainExample {

    @Test
    public void run() throws Exception {
        TestSupport.reset();
        UAMain main = Robolectric.buildActivity(UAMain.class).setup().get();
        main.init("{}");
        // init reports back asynchronously, so login is called only after OnInit has been
        // recorded.
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return TestSupport.lastMessage("OnInit") != null;
            }
        });
        main.login("{}");
        // Reads the Intent that login used to open its screen.
        Intent screen = shadowOf(main).getNextStartedActivity();
        for (String message : UnityPlayer.messages) {
            System.out.println("UnitySendMessage " + message);
        }
        System.out.println("Screen opened: " + screen.getComponent().getClassName());
    }
}
