/*
 * Checks that GlobalSettings turns a switched-off bind offer back on once its saved update date
 * lies in an earlier day. The settings are saved through one instance and read back through new
 * ones, so the check covers the SharedPreferences round trip.
 */
package com.solrelor.msdk.framework.configs;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GlobalSettingsTest {

    @Test
    public void bindOffersTurnedOffComeBackOnAnotherDay() {
        Context context = RuntimeEnvironment.getApplication();
        new GlobalSettings(context).setCanVisitorBind(false).setCanPhoneBind(false).save();
        GlobalSettings today = new GlobalSettings(context).load();
        assertFalse(today.canVisitorBind());
        assertFalse(today.canPhoneBind());

        // Only the visitor date is moved back, so only canVisitorBind turns back on while
        // canPhoneBind stays off.
        context.getSharedPreferences(GlobalSettings.SharedPreferences_Name, Context.MODE_PRIVATE).edit()
                .putString("canVisitorBindUpdatedDate", "2000-01-01").commit();
        GlobalSettings later = new GlobalSettings(context).load();
        assertTrue(later.canVisitorBind());
        assertFalse(later.canPhoneBind());
    }
}
