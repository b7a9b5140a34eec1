/*
 * Boots the SDK and then sends login, payment and WX share requests to activities and services.
 * init must run first: it stores the config, binds the shared ActivityContext and starts DataHub
 * with a provisional config. It then publishes a SyncConfig event, and the reply may override the
 * WX app id, the DataHub flag and the platform-pay flag before the final DataHub init, the Init
 * event and INIT_SUCCESS. Login, pay and adult checks use the static _workContext and
 * _activityContext that init assigns, so they need init to have run. Callbacks given to tryLogin
 * and tryPay are stored on the ActivityContext, not called directly.
 */
package com.solrelor.msdk;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.solrelor.datahub.TDreamDHSDK;
import com.solrelor.datahub.TDreamDHSDKConfig;
import com.solrelor.datahub.events.IEventPublisher;
import com.solrelor.msdk.billing.activity.PayCenterActivity;
import com.solrelor.msdk.billing.models.PayResult;
import com.solrelor.msdk.billing.models.ProductInfo;
import com.solrelor.msdk.framework.WorkContext;
import com.solrelor.msdk.framework.configs.GlobalConfig;
import com.solrelor.msdk.framework.core.IResponse;
import com.solrelor.msdk.framework.core.ResponseCode;
import com.solrelor.msdk.framework.security.IAccountPersister;
import com.solrelor.msdk.framework.security.IIdentity;
import com.solrelor.msdk.framework.security.accounts.AccountType;
import com.solrelor.msdk.framework.ui.ActivityContext;
import com.solrelor.msdk.framework.utility.StringUtils;
import com.solrelor.msdk.member.activity.AssistActivity;
import com.solrelor.msdk.member.activity.LaunchActivity;
import com.solrelor.msdk.member.models.LoginResult;
import com.solrelor.msdk.member.models.RegisterResult;
import com.solrelor.msdk.member.services.IAuthenticationService;
import com.solrelor.msdk.widgets.events.InitEventMessage;
import com.solrelor.msdk.widgets.events.SyncConfigEventMessage;
import com.solrelor.msdk.widgets.talkingdatasdk.TalkingDataConstant;
import com.solrelor.msdk.widgets.talkingdatasdk.TalkingDataUtils;
import com.solrelor.msdk.wxshare.wxShareContent;

import org.json.JSONObject;

/**
 * Every member is static and the private constructor prevents instances, so the fields below are
 * process-wide state.
 */
public class TDreamMSDK {
    private TDreamMSDK() {
    }
    private static TDreamMSDKConfig _config;
    private static WorkContext _workContext;
    private static ActivityContext _activityContext;
    /**
     * Becomes true only at the end of the SyncConfig callback, so another init call made before
     * that callback runs repeats the whole setup.
     */
    private static boolean mInitialized =false;
    /**
     * Created in init and used by Task_WXShare to send requests, so WXShare needs init to have
     * run.
     */
    private static  IWXAPI wxAPI = null;
    /**
     * Callback of the most recent WXShare call; each new Task_WXShare overwrites it, and
     * getWXShareCallBack exposes it outside this class.
     */
    private static IResponse<Integer> m_wxShareCallback = null;



    public static IResponse<Integer> getWXShareCallBack()
    {
        return  m_wxShareCallback;
    }
    public static String getVersion(){
        return "Version:20170824";
    }
    //targetApi(12)=3.1
    @TargetApi(12)
    public static void init(final Activity activity, final TDreamMSDKConfig config, final IResponse<Void> response) {
        if(!mInitialized) {
            _config = config;
            _workContext = WorkContext.getInstance();
            _activityContext = _workContext.getActivityContext();
            _activityContext.init(activity);
            // This first DataHub setup is fixed to domain 0 and enabled so the SyncConfig event
            // can be published. initSolreLorDHSDK runs it again later with the synced domain and
            // DataHub flag.
            TDreamDHSDKConfig configDH = new TDreamDHSDKConfig();
            configDH.appId = config.getAppId();
            configDH.channelId = config.getChannelId();
            configDH.domainType = 0;
            configDH.enabled = true;
            // The API object is created even when the WX app is absent; only registration is
            // skipped in that case.
            wxAPI = WXAPIFactory.createWXAPI(activity, _config.getWXAppID());
            if (wxAPI.isWXAppInstalled()) {
                wxAPI.registerApp(_config.getWXAppID());
            }
            TDreamDHSDK.init(activity, configDH);
            TDreamDHSDK.publishEvent(new SyncConfigEventMessage(config), new IEventPublisher.Callback() {
                @Override
                public void onPublished(String responseContent) {
                    // Repeats the assignments made at the start of init with the same arguments.
                    _config = config;
                    _workContext = WorkContext.getInstance();
                    _activityContext = _workContext.getActivityContext();
                    _activityContext.init(activity);
                    TDreamMSDKConfig config_tmp = null;

                    // An empty reply, a reply without enable equal to true, or a JSON error leaves
                    // config_tmp null, and the caller's config is then used unchanged.
                    if (StringUtils.isNotEmpty(responseContent)) {
                        try {
                            JSONObject jo = new JSONObject(responseContent);
                            // Example: the reply {"enable":"true","ADEnabled":"false"} keeps the
                            // caller's WX app id and platform-pay flag but turns DataHub off.
                            if (jo.has("enable") && "true".equalsIgnoreCase(jo.getString("enable"))) {
                                config_tmp = new TDreamMSDKConfig();
                                if (jo.has("WXAppID") && StringUtils.isNotEmpty(jo.getString("WXAppID"))) {
                                    config_tmp.setWXAppID(jo.getString("WXAppID"));
                                } else {
                                    config_tmp.setWXAppID(config.getWXAppID());
                                }
                                if (jo.has("ADEnabled") && StringUtils.isNotEmpty(jo.getString("ADEnabled"))) {
                                    config_tmp.setDataHubEnabled("true".equalsIgnoreCase(jo.getString("ADEnabled")));
                                } else {
                                    config_tmp.setDataHubEnabled(config.getDataHubEnabled());
                                }
                                if (jo.has("hasPlatformPay") && StringUtils.isNotEmpty(jo.optString("hasPlatformPay"))) {
                                    config_tmp.setPlatformPay("true".equalsIgnoreCase(jo.optString("hasPlatformPay")));
                                } else {
                                    config_tmp.setPlatformPay(config.getPlatformPay());
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            config_tmp = null;
                        }
                    }
                    // When a reply is accepted, domain is forced to 0 and the three synced values
                    // are written into the caller's config, the same object _config holds.
                    if(config_tmp!=null) {
                        config.setDomain(0);
                        config.setWXAppID(config_tmp.getWXAppID());
                        config.setDataHubEnabled(config_tmp.getDataHubEnabled());
                        config.setPlatformPay(config_tmp.getPlatformPay());
                    }
                    // GlobalConfig receives the merged values, so readers of it see the synced WX
                    // app id and domain.
                    GlobalConfig globelConfig = _workContext.getConfig();
                    globelConfig.setAppId(config.getAppId());
                    globelConfig.setGameId(config.getGameId());
                    globelConfig.setDomainType(config.getDomain());
                    globelConfig.setChannelId(config.getChannelId());
                    globelConfig.setWXAppID(config.getWXAppID());
                    initSolreLorDHSDK(activity, config);
                    TDreamDHSDK.publishEvent(new InitEventMessage());
                    if (response != null) {
                        response.onResponse(ResponseCode.INIT_SUCCESS, null, null);
                    }
                    // Set last, after the response callback, so the guard in init stays open until
                    // the whole chain has finished.
                    mInitialized = true;
                }
            });
            //数据统计接入代码
            PackageManager packageManager = activity.getPackageManager();
            String packageName = activity.getPackageName();
            ApplicationInfo applicationInfo = null;
            try {
                // A failed lookup is printed and leaves applicationInfo null, which keeps the
                // default key.
                applicationInfo = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            } catch (PackageManager.NameNotFoundException e1) {
                e1.printStackTrace();
            }
            //从 meta-data 读取 talkingData 的 key，缺省为 com.talkingdata
            String talkingDataKey = "com.talkingdata";
            if (applicationInfo != null && applicationInfo.metaData != null) {
                talkingDataKey = applicationInfo.metaData.getString("com.talkingdata.KEY", "com.talkingdata");
            }
            // The key is stored on config before initTalkingDataSDK, which receives that config.
            config.setTalkingDataKey(talkingDataKey);
            TalkingDataUtils.initTalkingDataSDK(activity, config);
            TalkingDataUtils.setEventCount(TalkingDataConstant.Open_Application);
        }
    }

    /**
     * Takes the ids and the domain from the passed config but the enabled flag from _config; init
     * passes the same object, so both agree.
     */
    private static void initSolreLorDHSDK(Activity activity,TDreamMSDKConfig config) {
        TDreamDHSDKConfig configDH = new TDreamDHSDKConfig();
        configDH.appId = config.getAppId();
        configDH.channelId = config.getChannelId();
        configDH.domainType = config.getDomain();
        configDH.enabled = _config.getDataHubEnabled();
        TDreamDHSDK.init(activity,configDH);
    }
    public static TDreamMSDKConfig getConfig(){
        return _config;
    }
    public static  void tryLogin(IResponse<LoginResult> response){
        tryLogin(false,response);
    }
    /**
     * Picks one of three paths from the last saved account. A validated Member gets an auto login
     * with its stored password, and a validated WXUser gets one with its auto-login token.
     * Anything else, including any account after tryLogout, opens LaunchActivity. A successful
     * auto login opens AssistActivity with the LoginResult, and a failed one falls back to
     * LaunchActivity.
     */
    public static void  tryLogin(boolean windowClosable,IResponse<LoginResult> response){
            _activityContext.setTryLoginReponse(response);
            // The register hook is installed only once, and it reads the login response when it
            // fires, so a newer tryLogin response replaces the target without replacing the hook.
            if (_activityContext.getTryRegisterReponse() == null) {
                //设置一次Try注册的回调。
                _activityContext.setTryRegisterReponse(new IResponse<RegisterResult>() {
                    @Override
                    public void onResponse(int responseCode, String responseMessage, RegisterResult res) {
                        if (responseCode == ResponseCode.REGISTER_SUCCESS) {
                            IResponse<LoginResult> loginResponse = _activityContext.getTryLoginReponse();
                            if (loginResponse != null) {
                                // A successful registration reaches the login response as
                                // LOGIN_SUCCESS, built from the registration access token; other
                                // register codes reach no one here.
                                loginResponse.onResponse(ResponseCode.LOGIN_SUCCESS, "登录成功", new LoginResult(res.getAccessToken()));
                            }
                        }
                    }
                });
            }
            final Activity mainActivity = _activityContext.getMainActivity();
            IAccountPersister accountPersister = _workContext.getService(IAccountPersister.class);
            IIdentity identity = accountPersister.getLastLoggedAccount();
            IAuthenticationService authService = _workContext.getService(IAuthenticationService.class);
            // Read before setLoggedAccount, which clears the logout flag.
            boolean hasLogout = _workContext.getGlobalSettings().hasLogout();
            // The last account becomes the logged account even when it is not auto-logged in, so
            // getLoggedAccount can then return an unvalidated identity or null.
            WorkContext.getInstance().setLoggedAccount(identity);
            if (!hasLogout && identity != null && identity.isValidated() && identity.getAccountType() == AccountType.Member) {
                authService.Login(identity.getUserId(), identity.getPassword(), new IResponse<LoginResult>() {
                    @Override
                    public void onResponse(int responseCode, String responseMessage, LoginResult res) {
                        if (responseCode == ResponseCode.LOGIN_SUCCESS) {
                            Intent intent = new Intent(mainActivity, AssistActivity.class);
                            intent.putExtra(AssistActivity.Extra_LoginResult, res);
                            mainActivity.startActivity(intent);
                        } else {
                            Intent intent = new Intent(mainActivity, LaunchActivity.class);
                            mainActivity.startActivity(intent);
                        }
                    }
                });
            } else if (!hasLogout && identity != null && identity.isValidated() && identity.getAccountType() == AccountType.WXUser) {//微信登录
                Log.d("_tag", "tryLogin:WX3");
                authService.WXAutoLogin(identity.getTokenForAutoLogin(), identity.getUserId(), new IResponse<LoginResult>() {
                    @Override
                    public void onResponse(int responseCode, String responseMessage, LoginResult res) {
                        if (responseCode == ResponseCode.LOGIN_SUCCESS) {
                            Intent intent = new Intent(mainActivity, AssistActivity.class);
                            intent.putExtra(AssistActivity.Extra_LoginResult, res);
                            mainActivity.startActivity(intent);
                        } else {
                            Intent intent = new Intent(mainActivity, LaunchActivity.class);
                            mainActivity.startActivity(intent);
                        }
                    }
                });
            } else {
                Intent intent = new Intent(mainActivity, LaunchActivity.class);
                mainActivity.startActivity(intent);
            }
    }
    /**
     * Expects a logged account to be set, as tryLogin does. A validated account gives
     * LOGIN_SUCCESS with its adult tag, and any other account gives LOGIN_ERROR with 0.
     */
    public  static void tryUserAdult(IResponse<Integer> response)
    {
        IIdentity identity = _workContext.getLoggedAccount();
        if(identity.isValidated())
        {
            response.onResponse(ResponseCode.LOGIN_SUCCESS,"OK",_workContext.getLoggedAccount().getAdultTag());
        }
        else
        {
            response.onResponse(ResponseCode.LOGIN_ERROR,"NO",0); //103 未登入
        }
    }
    /**
     * Only saves the logout flag. The next tryLogin reads it to skip auto login, after which
     * setLoggedAccount clears it.
     */
    public static void  tryLogout(){
        WorkContext.getInstance().getGlobalSettings().setIsLogout(true).save();
    }
    /**
     * The response is stored before any check, so it stays registered even when the call is
     * rejected. No validated login gives PAY_ERROR, a null product gives PAY_ERROR, and otherwise
     * PayCenterActivity starts with the product.
     */
    public static void tryPay(ProductInfo product, IResponse<PayResult> response){
        _activityContext.setTryPayResponse(response);
        IIdentity loggedAccount = _workContext.getLoggedAccount();
        if(loggedAccount != null && loggedAccount.isValidated()) {
            if (product==null)
            {
                if (response != null) {
                    response.onResponse(ResponseCode.PAY_ERROR, "商品为空，无法支付。", null);
                }
            }
            else {
                Activity mainActivity = _activityContext.getMainActivity();
                Intent intent = new Intent(mainActivity, PayCenterActivity.class);
                Bundle bundle = new Bundle();
                // The receiving side reads the product back under the key ProductInfo.
                bundle.putSerializable("ProductInfo", product);
                intent.putExtras(bundle);
                mainActivity.startActivity(intent);
            }
        }else{
            if(response != null) {
                response.onResponse(ResponseCode.PAY_ERROR, "未登录，无法支付。", null);
            }
        }
    }

    //微信分享
    public static void WXShare(Activity actFrom, wxShareContent Content , IResponse<Integer> iResponse)
    {
        // The share runs on an AsyncTask, so this method returns before the WX request is sent.
        new Task_WXShare(iResponse).execute(Content);
    }
    /**
     * Its constructor also writes the callback to m_wxShareCallback, so after several shares
     * getWXShareCallBack returns the callback of the most recent one.
     */
    private static class Task_WXShare extends AsyncTask<wxShareContent,Void,Boolean>
    {
        private IResponse<Integer> m_wxCallback = null;
        //构造函数
        public Task_WXShare(IResponse<Integer> iResponse)
        {
            m_wxCallback = iResponse;
            m_wxShareCallback = iResponse;
        }
        /**
         * Builds one SendMessageToWX request. The share way picks the scene and falls back to a
         * chat session, and the share type picks the media object. A type outside the three cases
         * leaves mediaObject unset. The result is whatever wxAPI.sendReq returns.
         */
        private Boolean WXShare(wxShareContent SharedContent)
        {
            SendMessageToWX.Req Req1 = new SendMessageToWX.Req();
            WXMediaMessage WXMsg = new WXMediaMessage();
            switch (SharedContent.p_WX_SHAREWAY)
            {
                case WX_SHAREWAY_SESSIONS:
                    Req1.scene = SendMessageToWX.Req.WXSceneSession;
                    break;
                case WX_SHAREWAY_TIMELINE:
                    Req1.scene = SendMessageToWX.Req.WXSceneTimeline;
                    break;
                case WX_SHAREWAY_FAVORITE:
                    Req1.scene = SendMessageToWX.Req.WXSceneFavorite;
                    break;
                default:
                    Req1.scene = SendMessageToWX.Req.WXSceneSession;
                    break;
            }
            switch (SharedContent.p_WX_SHARETYPE){
                case WX_SHARETYPE_TXT:
                    WXTextObject textObject = new WXTextObject();
                    textObject.text = SharedContent.txtShare;
                    WXMsg.mediaObject = textObject;
                    break;
                case WX_SHARETYPE_PIC:
                    // Picture shares use both a thumbnail and the full image; web shares use the
                    // thumbnail together with the title and the URL.
                    WXMsg.setThumbImage(SharedContent.imgThumb);
                    WXMsg.mediaObject = new WXImageObject(SharedContent.imgShare);
                    break;
                case WX_SHARETYPE_WEB:
                    WXWebpageObject webObject = new WXWebpageObject();
                    webObject.webpageUrl = SharedContent.urlShare;
                    WXMsg.title = SharedContent.txtTitle;
                    WXMsg.setThumbImage(SharedContent.imgThumb);
                    WXMsg.mediaObject = webObject;
                    break;
            }
            Req1.message = WXMsg;
            return wxAPI.sendReq(Req1);
        }
        @Override
        protected Boolean doInBackground(wxShareContent... params) {
            // Only the first content passed to execute is shared.
            return WXShare(params[0]);
        }
        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            // Only a false send result reaches the callback, as SHARE_FAILED with a null payload;
            // a true result triggers nothing here.
            if (aBoolean==false){
                m_wxCallback.onResponse(ResponseCode.SHARE_FAILED,"分享失败",null);
            }
        }
    }
}
