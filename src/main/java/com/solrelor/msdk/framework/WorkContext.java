/*
 * Process-wide singleton that every part of the SDK reaches through getInstance to get the shared
 * config, account state, activity context and services. getInstance builds the instance once and
 * calls init, which registers the account context, authentication service and account persister
 * under their interface classes for getService. Device identity is derived in layers: getUniqueId
 * joins the Android ID, build fields and Wi-Fi MAC, and getGtoken hashes that string and cuts it.
 * A visitor account string is kept in a hidden file on external storage.
 * saveLastVisitorAccounttoFile writes it in the background and getLastVisitorAccountFromFile reads
 * its first line. The app context and GlobalSettings are resolved lazily on first use.
 */
package com.solrelor.msdk.framework;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.tendcloud.appcpa.TalkingDataAppCpa;
import com.solrelor.msdk.framework.configs.GlobalConfig;
import com.solrelor.msdk.framework.configs.GlobalSettings;
import com.solrelor.msdk.framework.core.IWorkContext;
import com.solrelor.msdk.framework.security.AccountContext;
import com.solrelor.msdk.framework.security.AccountPersister;
import com.solrelor.msdk.framework.security.IAccountContext;
import com.solrelor.msdk.framework.security.IAccountPersister;
import com.solrelor.msdk.framework.security.IIdentity;
import com.solrelor.msdk.framework.ui.ActivityContext;
import com.solrelor.msdk.framework.ui.DeviceManager;
import com.solrelor.msdk.framework.ui.MetaDataManager;
import com.solrelor.msdk.framework.utility.MD5;
import com.solrelor.msdk.member.services.AuthenticationService;
import com.solrelor.msdk.member.services.IAuthenticationService;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Hashtable;

public class WorkContext implements IWorkContext{

    private static final String TAG = "WorkContext_tag";

    /**
     * volatile makes a thread that sees a non-null _instance also see the fields set before it was
     * published, which the double-checked locking in getInstance relies on.
     */
    private static volatile WorkContext _instance = null;

    /**
     * Filled on the first getAppContext call from _activityContext; until then it is null, which
     * matters for getTdDeviceId.
     */
    private Context mAppContext;

    private GlobalConfig _config = new GlobalConfig();

    /**
     * Reads the first line of <external root>/.<package>/.Guist_Id; for package com.example.game
     * the directory is .com.example.game. It needs the main activity to be set in _activityContext
     * to get the package name.
     */
    public String getLastVisitorAccountFromFile() {
        File file = null;
        // When external storage is not mounted, nothing is read and the method returns null.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            file = new File(Environment.getExternalStorageDirectory()
                    .getPath()
                    + "/."
                    + _activityContext.getMainActivity().getPackageName()
                    + "/.Guist_Id");
            if (!file.exists())
                return null;

            BufferedReader br = null;
            try {
                br = new BufferedReader(new FileReader(file));
                String readLine = br.readLine();
                Log.d(TAG, "getGtoken:readLine " + readLine);

                // A missing, empty or blank-first-line file all give null, so callers only ever
                // see null or a non-empty string.
                if(readLine == null || readLine.isEmpty()){
                    return null;
                }
                return readLine;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (br != null) {
                    try {
                        br.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return null;
    }


    /**
     * Hashes the getUniqueId string with MD5 and keeps characters 8 to 23. For a 32-character hex
     * digest this is the middle 16 characters, and it stays stable as long as the fingerprint
     * inputs do not change.
     */
    public String getGtoken() {
        String universalId = getUniqueId();
        universalId = MD5.encrypt(universalId);
        Log.d(TAG, "getGtoken:getUniqueId " + universalId);
        return universalId.substring(8, 24);
    }

    /**
     * Writes the account to the same path that getLastVisitorAccountFromFile reads. It returns at
     * once, so a read right after the call may still see the old value or no file.
     */
    public void saveLastVisitorAccounttoFile(final String saveLastVisitorAccount) {
        Log.d(TAG,"saveLastVisitorAccounttoFile: "+saveLastVisitorAccount);

        // The file work runs off the calling thread. The result is always null and is never used.
        AsyncTask asyncTask = new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                File file = null;
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    File letoDir = new File(Environment.getExternalStorageDirectory()
                            .getPath()
                            + "/."
                            + _activityContext.getMainActivity().getPackageName());
                    if (!letoDir.exists()) {
                        // If the hidden directory cannot be created, the write is dropped without
                        // any notice.
                        if (!letoDir.mkdirs())
                            return null;
                    }
                    file = new File(Environment.getExternalStorageDirectory()
                            .getPath()
                            + "/."
                            + _activityContext.getMainActivity().getPackageName()
                            + "/.Guist_Id");
                    if (!file.exists()) {
                        try {
                            // If createNewFile returns false, the save is abandoned. An
                            // IOException is only logged, and the write below is still tried.
                            if (!file.createNewFile())
                                return null;
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                    }
                    BufferedWriter bw = null;
                    try {
                        // Passing false to FileWriter truncates the file, so it only ever holds
                        // the latest account.
                        bw = new BufferedWriter(new FileWriter(file, false));
                        bw.write(saveLastVisitorAccount);
                        // The trailing newline ends the single line that readLine returns when the
                        // file is read back.
                        bw.newLine();
                        bw.flush();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        if (bw != null) {
                            try {
                                bw.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                return null;
            }
        };
        asyncTask.execute();
    }

    /**
     * Builds a fingerprint string shaped like androidID:<id>&hardwareId:<build fields joined with
     * no separator>&macAddress:<mac>. A field that is null appears as the text null.
     */
    public String getUniqueId() {
        String androidID = Settings.Secure.getString(getAppContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        String hardwareId = Build.BOARD + Build.BRAND
                + Build.CPU_ABI + Build.DEVICE
                + Build.SERIAL + Build.HARDWARE
                + Build.BOOTLOADER + Build.DISPLAY
                + Build.HOST + Build.ID
                + Build.MANUFACTURER + Build.MODEL
                + Build.PRODUCT + Build.TAGS
                + Build.TYPE + Build.USER;

        // Uses the application context to get WifiManager, so the service lookup does not hold on
        // to an activity.
        WifiManager wifiManager = (WifiManager) getAppContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        String macAddress = wifiManager.getConnectionInfo().getMacAddress();
        StringBuilder sBuilder = new StringBuilder();
        sBuilder.append("androidID:").append(androidID)
                .append("&hardwareId:").append(hardwareId)
                .append("&macAddress:").append(macAddress);
        return  sBuilder.toString();
    }

    /**
     * Maps interface classes to their implementations; it is filled only by init, and getService
     * reads from it.
     */
    private Hashtable<Class, Object> _services = new Hashtable<Class, Object>();
    /**
     * These initializers run in textual order, so _activityContext must stay declared before
     * _metaDataManager and _deviceManager, or they would receive null. Each one receives the
     * WorkContext under construction.
     */
    private AccountContext _accountContext = new AccountContext(this);
    private ActivityContext _activityContext = new ActivityContext(this);
    private MetaDataManager _metaDataManager = new MetaDataManager(_activityContext);
    private DeviceManager _deviceManager = new DeviceManager(_activityContext);
    private Boolean _initialized = false;


    /**
     * Tries the Android ID first and falls back to the telephony device ID when that is null or
     * empty. Failures in either lookup are logged and can leave the result null.
     */
    public String getDeviceId(){
        String deviceId = null;

        try {
            deviceId = Settings.Secure.getString(getAppContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);
        }
        catch (Exception ex){
            ex.printStackTrace();
        }

        if(deviceId == null || deviceId.length() == 0){
            try {
                final TelephonyManager tm = (TelephonyManager) getAppContext().getSystemService(Context.TELEPHONY_SERVICE);
                deviceId = tm.getDeviceId();
            }
            catch (Exception ex){
                ex.printStackTrace();
            }
        }

        return deviceId;
    }


    public String getOsVersion(){
        return Build.VERSION.RELEASE;
    }


    public String getOsDeviceName(){
        return Build.MODEL;
    }


    /**
     * Reads the mAppContext field directly rather than calling getAppContext, so getAppContext
     * must have run once for a real context to be passed.
     */
    public String getTdDeviceId(){
        return TalkingDataAppCpa.getDeviceId(mAppContext);
    }


    /**
     * Called only from getInstance, before the instance is published, so every getService caller
     * finds these three entries.
     */
    private void init(){
        if(!_initialized) {
            _services.put(IAccountContext.class, _accountContext);
            _services.put(IAuthenticationService.class, new AuthenticationService(this));
            _services.put(IAccountPersister.class, new AccountPersister(_activityContext));
        }
    }

    public String getChannelId() {
        return _config.getChannelId();
    }

    @Override
    public String getAppId() {
        return _config.getAppId();
    }

    @Override
    public IIdentity getLoggedAccount() {
        return _accountContext.getLoggedAccount();
    }

    /**
     * The logout flag is cleared and saved before sign-in, so the stored settings no longer mark
     * the user as logged out once the account is set.
     */
    @Override
    public void setLoggedAccount(IIdentity identity) {
        getGlobalSettings().setIsLogout(false).save();
        _accountContext.signIn(identity);
    }


    /**
     * Returns null for any class that init did not register. The cast is unchecked and relies on
     * each entry being stored under an interface it implements.
     */
    @Override
    public <T> T getService(Class<T> clazz) {
        return _services.containsKey(clazz)? (T) _services.get(clazz) : null;
    }

    @Override
    public Context getAppContext() {
        if(mAppContext == null){
            mAppContext = _activityContext.getAppContext();
        }

        return mAppContext;
    }

    public GlobalConfig getConfig(){
        return _config;
    }

    public ActivityContext getActivityContext(){
        return _activityContext;
    }

    public MetaDataManager getMetaDataManager(){
        return _metaDataManager;
    }

    public DeviceManager getDeviceManager(){
        return _deviceManager;
    }

    private GlobalSettings mGlobalSettings;
    /**
     * Built and loaded from storage on first call and reused afterwards, so later changes go
     * through this one object and its save.
     */
    public GlobalSettings getGlobalSettings(){
        if(mGlobalSettings == null){
            mGlobalSettings = new GlobalSettings(getAppContext()).load();
        }

        return mGlobalSettings;
    }

    /**
     * Private so that getInstance is the only way to create the context.
     */
    private WorkContext() {}

    /**
     * Double-checked locking: init runs on a local variable before assignment, so no thread can
     * get an instance whose services are not yet registered.
     */
    public static WorkContext getInstance() {
        if(_instance == null){
            synchronized (WorkContext.class){
                if(_instance == null){
                    WorkContext tempInstance = new WorkContext();
                    tempInstance.init();

                    _instance = tempInstance;
                }
            }
        }

        return _instance;
    }


}
