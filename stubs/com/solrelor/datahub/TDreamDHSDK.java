// Stand-in for the maker's DataHub SDK (TDreamDHSDK), which is not served.
// init keeps the config, fills GlobelConfig (appId, channelId) and registers the IDeviceManager
// service (the display size in pixels). publishEvent, when the config is enabled, posts the event
// in the background to EVENT_URL and hands the reply body to the callback on the main thread
// ("" when the post failed: no connection, or a status other than 2xx). When the config is not
// enabled (or init has not run) nothing is posted and the callback is not called.
//
// The request: POST EVENT_URL, Content-Type "application/json; charset=utf-8", body (UTF-8):
//   {
//     "name":   the event name given to the SignedEventMessage constructor ("" for all the
//               project's events),
//     "type":   the event's class simple name: "SyncConfigEventMessage", "InitEventMessage",
//               "RegisterEventMessage" or "CheckConfigEventMessage",
//     "data":   the text the event gave to setData (itself a JSON object text, e.g.
//               "{\"appid\":\"...\",\"chid\":\"...\"}" for SyncConfigEventMessage),
//     "extras": the addDataExtra pairs in order, as [{"key":"game_id","value":"..."}, ...]
//               ("value" is left out when null; several keys are ""),
//     "sign":   the signing method (hex MD5) over data + signing key
//   }
// The reply body is handed on unchanged (TDreamMSDK reads the sync-config reply as JSON).
package com.solrelor.datahub;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;

import com.solrelor.datahub.core.WorkContext;
import com.solrelor.datahub.events.IEventPublisher;
import com.solrelor.datahub.events.SignedEventMessage;
import com.solrelor.datahub.os.DeviceInfo;
import com.solrelor.datahub.os.IDeviceManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class TDreamDHSDK {

    public static final String EVENT_URL = "http://datahub.solrelor.com/api/event.php";

    private static final String TAG = "TDreamDHSDKStandIn";

    private static volatile TDreamDHSDKConfig _config;

    public static void init(Context context, TDreamDHSDKConfig config) {
        _config = config;
        WorkContext workContext = WorkContext.getInstance();
        workContext.getGlobelConfig().appId = config.appId;
        workContext.getGlobelConfig().channelId = config.channelId;
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        final DeviceInfo deviceInfo = new DeviceInfo();
        deviceInfo.Device_Width = metrics.widthPixels;
        deviceInfo.Device_Height = metrics.heightPixels;
        workContext.registerService(IDeviceManager.class, new IDeviceManager() {
            @Override
            public DeviceInfo getDeviceInfo() {
                return deviceInfo;
            }
        });
    }

    public static void publishEvent(SignedEventMessage event) {
        publishEvent(event, null);
    }

    public static void publishEvent(SignedEventMessage event, final IEventPublisher.Callback callback) {
        TDreamDHSDKConfig config = _config;
        if (config == null || !config.enabled) {
            Log.d(TAG, "DataHub disabled, not posted: " + event.getClass().getSimpleName());
            return;
        }
        final String body = event.toJson();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String reply = post(body);
                if (callback != null) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onPublished(reply);
                        }
                    });
                }
            }
        }).start();
    }

    private static String post(String body) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(EVENT_URL).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            OutputStream out = connection.getOutputStream();
            out.write(body.getBytes(StandardCharsets.UTF_8));
            out.close();
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                reply.write(buffer, 0, n);
            }
            in.close();
            Log.d(TAG, "posted " + body + " -> " + reply.toString("UTF-8"));
            return reply.toString("UTF-8");
        } catch (IOException e) {
            Log.w(TAG, "post failed: " + body, e);
            return "";
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
