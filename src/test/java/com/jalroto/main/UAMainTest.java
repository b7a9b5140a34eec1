/*
 * Checks how init combines the server's app config with the caller's config. Each test resets the
 * stub server, sets its config flags, starts the game, and then reads the OnInit message and the
 * resulting config.
 */
package com.jalroto.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.solrelor.msdk.TDreamMSDK;
import com.solrelor.msdk.framework.WorkContext;
import com.solrelor.msdk.framework.configs.GlobalConfig;
import com.solrelor.msdk.stubs.server.StubServer;
import com.solrelor.msdk.testing.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UAMainTest {

    @Test
    public void initAppliesTheServersConfigAndReportsOnInit() throws Exception {
        StubServer server = TestSupport.reset();
        server.setAppConfig(true, false, true);
        server.setAppConfigWXAppID("wx-synced-id");
        TestSupport.startGame();
        // Changed only after startup; the assertions below still expect the values from the config
        // that was served during startup.
        server.setAppConfig(true, true, true);

        assertEquals("1", TestSupport.lastMessage("OnInit"));
        assertTrue(TDreamMSDK.getConfig().getPlatformPay());
        assertFalse(TDreamMSDK.getConfig().getDataHubEnabled());
        GlobalConfig config = WorkContext.getInstance().getConfig();
        assertEquals("YOUR_APP_ID", config.getAppId());
        assertEquals("103000", config.getChannelId());
        assertEquals(0, config.getDomainType());
        // The WX app id comes from the value set on the stub server.
        assertEquals("wx-synced-id", config.getWXAppID());
    }

    @Test
    public void initKeepsTheCallersConfigWhenTheServerDisablesIt() throws Exception {
        StubServer server = TestSupport.reset();
        server.setAppConfig(false, false, true);
        TestSupport.startGame();

        assertEquals("1", TestSupport.lastMessage("OnInit"));
        // When the server config is disabled, getPlatformPay stays null rather than false and
        // getDataHubEnabled stays true.
        assertNull(TDreamMSDK.getConfig().getPlatformPay());
        assertTrue(TDreamMSDK.getConfig().getDataHubEnabled());
    }
}
