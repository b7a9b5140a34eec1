/*
 * Runs a two-step web payment. It first sends an order request for the ProductInfo from the
 * launching Intent, and only on a PAY_SUCCESS response does it set up the WebView and load the
 * gateway with the returned token. onReload reloads the gateway from the stored result. The back
 * key and onBack both ask for confirmation before returning to PayCenterActivity.
 */
package com.solrelor.msdk.billing.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.solrelor.msdk.billing.api.TencentPayProcessRequest;
import com.solrelor.msdk.billing.models.ProductInfo;
import com.solrelor.msdk.billing.models.tencentpay.TencentPayProcessResult;
import com.solrelor.msdk.billing.web.H5PayJSAPI;
import com.solrelor.msdk.framework.WorkContext;
import com.solrelor.msdk.framework.configs.GlobalConfig;
import com.solrelor.msdk.framework.core.IResponse;
import com.solrelor.msdk.framework.core.ResponseCode;
import com.solrelor.msdk.framework.security.IIdentity;
import com.solrelor.msdk.framework.ui.MessageBox;
import com.solrelor.msdk.framework.ui.ProgressWebView;
import com.solrelor.msdk.framework.ui.TDBaseWebActivity;
import com.solrelor.msdk.framework.utility.StringUtils;

/**
 * 财付通网页支付
 */
public class TencentPayActivity extends TDBaseWebActivity {

    private static final String TAG = "TencentPayActivity_Tag";
    /**
     * Gets a token_id query parameter taken from the order response.
     */
    private static final String Release_APIUrl = "https://wap.tenpay.com/cgi-bin/wappayv2.0/wappay_gate.cgi";
    private ProgressWebView webview;
    private ProductInfo _productInfo;
    private ProgressDialog loadingProgress;
    /**
     * Set only by a PAY_SUCCESS response, and it must be set before initPayView or loadTentenctUrl
     * read its TokenId.
     */
    private TencentPayProcessResult payProcessResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // There is no setContentView call here, and the layout is returned through
        // getContentViewResID.
        super.onCreate(savedInstanceState);
        initProduct();
        // The WebView is not configured here; it waits until the order response supplies a token.
        placeOrderRequest();
    }

    //webview部分代码
    private void initPayView() {
        // Called only from the success branch of the order callback, so payProcessResult is
        // already set.
        webview = (ProgressWebView) findViewById(getResId("id", "webview"));
        //设置支持javascript,页面源代码有javascript代码
        webview.getSettings().setJavaScriptEnabled(true);

        webview.setWebViewClient(new WebViewClient() {

            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                Log.d(TAG, "onPageStarted");
                Log.d(TAG, "url is " + url);
                if (loadingProgress == null) {
                    loadingProgress = ProgressDialog.show(TencentPayActivity.this, null, "正在努力加载...");
                }
                super.onPageStarted(view, url, favicon);
            }

            public void onPageFinished(WebView view, String url) {
                Log.d(TAG, "onPageFinished");
                Log.d(TAG, "url is " + url);
                if (loadingProgress != null) {
                    loadingProgress.dismiss();
                    loadingProgress = null;
                }
                super.onPageFinished(view, url);
            }
        });

        webview.addJavascriptInterface(new H5PayJSAPI(this), "sdk");
        // If Release_APIUrl is G and the token is T, this loads G?token_id=T.
        webview.loadUrl(StringUtils.format("{0}?token_id={1}", Release_APIUrl, this.payProcessResult.TokenId));
    }

    @Override
    protected int getContentViewResID() {
        return getResId("layout", "td_activity_pay_tencentpay");
    }

    private void initProduct() {
        Intent intent = getIntent();
        if (intent != null && intent.hasExtra("ProductInfo"))
            this._productInfo = (ProductInfo) intent.getSerializableExtra("ProductInfo");
    }

    /**
     * A null product shows a message and returns before any dialog or request is created.
     */
    private void placeOrderRequest() {
        if (this._productInfo == null) {
            MessageBox.show(this, "商品为空，无法支付。");
            return;
        }

        // The response callback dismisses this dialog whatever response code comes back.
        loadingProgress = ProgressDialog.show(this, null, "（财付通）提交订单中...");

        WorkContext workContext = WorkContext.getInstance();
        GlobalConfig globelConfig = workContext.getConfig();
        IIdentity loggedAccount = workContext.getLoggedAccount();

        // The object is only constructed here, and its outcome arrives only through the IResponse
        // callback.
        new TencentPayProcessRequest(
                loggedAccount.getUserId(),
                globelConfig.getGameId(),
                this._productInfo,
                new IResponse<TencentPayProcessResult>() {
                    @Override
                    public void onResponse(int responseCode, String message, TencentPayProcessResult result) {
                        loadingProgress.dismiss();

                        // Any code other than PAY_SUCCESS shows the server message and leaves the
                        // WebView unloaded.
                        switch (responseCode) {
                            case ResponseCode.PAY_SUCCESS:
                                payProcessResult = result;
                                initPayView();
                                break;
                            default:
                                MessageBox.show(TencentPayActivity.this, message);
                                break;
                        }
                    }
                });
    }

    /**
     * 装在财付通支付URL
     */
    private void loadTentenctUrl() {
        // Reuses the token from the last successful order rather than placing a new order.
        this.webview.loadUrl(StringUtils.format("{0}?token_id={1}", Release_APIUrl, this.payProcessResult.TokenId));
    }

    public void onReload(View v) {
        loadTentenctUrl();
    }

    /**
     * Replaces the base class back handler so that it asks for confirmation first.
     */
    @Override
    public void onBack(View v) {
        showReturnDialog();
    }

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
                Intent intent = new Intent(TencentPayActivity.this, PayCenterActivity.class);
                // CLEAR_TOP finishes this activity and any others above an existing
                // PayCenterActivity, returning to it.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });
        builder.setNegativeButton("取消", null);
        builder.show();
    }
}
