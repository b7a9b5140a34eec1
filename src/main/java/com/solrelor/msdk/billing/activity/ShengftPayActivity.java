/*
 * Runs a web payment page inside a ProgressWebView for the ProductInfo passed in the launching
 * Intent. onCreate requests the progress window feature, sets the layout, reads the product and
 * then builds the view, which ends by calling loadUrl. loadUrl picks an endpoint by the configured
 * domain type and appends a query string of account, game, product and device fields. The
 * WebViewClient callbacks share the loadingProgress field so that only one loading dialog is open
 * at a time. Both the back key and onBack ask for confirmation before returning to
 * PayCenterActivity.
 */
package com.solrelor.msdk.billing.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.solrelor.msdk.TDreamMSDK;
import com.solrelor.msdk.billing.models.ProductInfo;
import com.solrelor.msdk.billing.web.H5PayJSAPI;
import com.solrelor.msdk.framework.WorkContext;
import com.solrelor.msdk.framework.configs.GlobalConfig;
import com.solrelor.msdk.framework.data.NameValueCollection;
import com.solrelor.msdk.framework.net.QueryStringBuilder;
import com.solrelor.msdk.framework.security.IIdentity;
import com.solrelor.msdk.framework.ui.MessageBox;
import com.solrelor.msdk.framework.ui.ProgressWebView;
import com.solrelor.msdk.framework.ui.TDBaseActivity;
import com.solrelor.msdk.framework.utility.StringUtils;

/**
 * 盛付通网页支付
 *
 */
public class ShengftPayActivity extends TDBaseActivity {

    private static final String TAG = "ShengftPayActivity_Tag";
    /**
     * Only one of these three endpoints is used per load; loadUrl picks it from
     * GlobalConfig.getDomainType and appends the query string to it.
     */
    private static final String Release_APIUrl = "http://billing.sdkvendor.example/control/mobile_order_receive.php";
    private static final String Debug_Intranet_APIUrl = "http://10.10.0.80/billing/control/mobile_order_receive.php";
    private static final String Debug_Internet_APIUrl = "http://203.0.113.10:8080/test1/billing/control/mobile_order_receive.php";

    /**
     * Stays null when the Intent has no ProductInfo extra, and loadUrl then stops before touching
     * the WebView.
     */
    private ProductInfo _productInfo;
    private ProgressWebView webview;
    /**
     * Non-null while a loading dialog is shown; the page callbacks use it to avoid stacking
     * dialogs.
     */
    private ProgressDialog loadingProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before content is added, so this has to come before
        // setContentView.
        this.getWindow().requestFeature(Window.FEATURE_PROGRESS);
        setContentView(getResId("layout", "td_activity_pay_shengftpay"));

        // initProduct must run first because initView ends in loadUrl, which reads _productInfo.
        initProduct();
        initView();
    }

    //webview部分代码
    @SuppressLint("SetJavaScriptEnabled")
    @SuppressWarnings("deprecation")
    private void initView() {

        webview = (ProgressWebView) findViewById(getResId("id", "webview"));
        //设置支持javascript,页面源代码有javascript代码
        webview.getSettings().setJavaScriptEnabled(true);

        webview.setWebViewClient(new WebViewClient() {

            // Loads every navigation in this same WebView and returns true, so links and redirects
            // stay inside the activity.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.d(TAG, "shouldOverrideUrlLoading");
                Log.d(TAG, "url is " + url);
                view.loadUrl(url);
                return true;
            }

            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                Log.d(TAG, "onPageStarted");
                Log.d(TAG, "url is " + url);
                // A redirect chain fires onPageStarted several times, and the null check keeps it
                // to one dialog.
                if (loadingProgress == null) {
                    loadingProgress = ProgressDialog.show(ShengftPayActivity.this, null, "正在努力加载...");
                }
                super.onPageStarted(view, url, favicon);
            }

            public void onPageFinished(WebView view, String url) {
                Log.d(TAG, "onPageFinished");
                Log.d(TAG, "url is " + url);
                if (loadingProgress != null) {
                    loadingProgress.dismiss();
                    // Clearing the field lets the next onPageStarted open a fresh dialog.
                    loadingProgress = null;
                }
                super.onPageFinished(view, url);
            }

            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Log.d(TAG, "onReceivedError");
                Log.d(TAG, "url is " + failingUrl);
                Log.d("onReceivedError_Tag", "errorCode=" + errorCode + ";description=" + description + ";failingUrl=" + failingUrl);
                if (loadingProgress != null) {
                    loadingProgress.dismiss();
                }
                MessageBox.show(ShengftPayActivity.this, description);
                super.onReceivedError(view, errorCode, description, failingUrl);
            }
        });

        // Page scripts reach the H5PayJSAPI object under the name sdk.
        webview.addJavascriptInterface(new H5PayJSAPI(this), "sdk");
        loadUrl();
    }


    private void initProduct() {
        Intent intent = getIntent();
        if (intent != null && intent.hasExtra("ProductInfo"))
            this._productInfo = (ProductInfo) intent.getSerializableExtra("ProductInfo");
    }

    private void loadUrl() {
        String l_apiURL;
        WorkContext workContext = WorkContext.getInstance();
        GlobalConfig globalConfig = workContext.getConfig();
        IIdentity loggedAccount = workContext.getLoggedAccount();

        int domainType = globalConfig.getDomainType();
        // 1 selects the intranet debug URL, 2 the internet debug URL, and any other value,
        // including 0, the release URL.
        switch (domainType) {
            //内部环境
            case 1:
                l_apiURL = Debug_Intranet_APIUrl;
                break;
            //端测试
            case 2:
                l_apiURL = Debug_Internet_APIUrl;
                break;
            //正式环境
            default:
                l_apiURL = Release_APIUrl;
                break;
        }

        // This check comes after the endpoint is chosen but before any parameters are read, so a
        // missing product shows only the message and loads nothing.
        if (this._productInfo == null) {
            MessageBox.show(this, "商品为空，无法支付。");
            return;
        }

        int tdFlag = TDreamMSDK.getConfig().isTalkingDataEnable() ? 1 : 0;//是否开启talking data 功能
        String osVersion = WorkContext.getInstance().getOsVersion();
        String deviceId = WorkContext.getInstance().getDeviceId();
        String osDeviceName = WorkContext.getInstance().getOsDeviceName();
        String tdDeviceId = WorkContext.getInstance().getTdDeviceId();
        String l_ch_id = workContext.getChannelId();
        //code|count|ch_id|billNo|sign
        String l_ext1 = StringUtils.format("{0}|{1}|{2}|{3}|{4}",
                this._productInfo.getCode(),
                this._productInfo.getCount(),
                l_ch_id,
                this._productInfo.getBillNo(),
                this._productInfo.getSign());

        // The ch_id parameter is the fixed literal 24, while the channel id from WorkContext
        // travels only inside ext1.
        NameValueCollection param = new NameValueCollection();
        param.put("deviceid", deviceId);
        param.put("u_id", loggedAccount.getUserId());
        param.put("game_id", globalConfig.getGameId());
        param.put("area_id", this._productInfo.getAreaId());
        param.put("cash", String.valueOf(this._productInfo.getTotalPrice()));
        param.put("ch_id", "24");
        param.put("ext1", l_ext1);
        param.put("pname", this._productInfo.getName());
        param.put("origin", this._productInfo.getOrigin());
        param.put("td", tdFlag);

        param.put("os", 1);
        param.put("osversion", osVersion);
        param.put("tdid", tdDeviceId);
        param.put("device_name",  osDeviceName);

        // Each call rebuilds the query from current config and device values, so a reload picks up
        // any changes.
        l_apiURL = l_apiURL + "?" + new QueryStringBuilder(param).toString();
        Log.d(TAG, l_apiURL);
        webview.loadUrl(l_apiURL);
    }

    /**
     * Takes a View so it can act as a click handler, and it rebuilds and reloads the whole order
     * URL.
     */
    public void onReload(View v) {
        loadUrl();
    }

    public void onBack(View v) {
        showReturnDialog();
    }

    /**
     * The back key goes through the same confirmation as onBack instead of closing the page
     * directly.
     */
    @Override
    public void onBackPressed() {
        showReturnDialog();
    }

    private void showReturnDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage("完成支付？");
        builder.setPositiveButton("返回游戏", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(ShengftPayActivity.this, PayCenterActivity.class);
                // CLEAR_TOP finishes the activities above an existing PayCenterActivity in the
                // task, including this one, and returns to it.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });
        // A null listener only closes the dialog and leaves the payment page open.
        builder.setNegativeButton("取消", null);
        builder.show();
    }
}
