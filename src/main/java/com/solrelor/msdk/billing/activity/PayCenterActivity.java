/*
 * Runs a payment screen that first asks the user to confirm, then builds its layout and shows the
 * logged account, the product and the platform-coin balance. The user can pay through Alipay,
 * WeChat, a platform-coin request, or hand-off activities. Each path first sends a server request
 * for order data, then calls the payment SDK or acts on the server reply, and reports the outcome
 * through the tryPay callback from getActivityContext(). The product comes from the launching
 * intent's ProductInfo extra and every path reads it through _productInfo. Results that other
 * activities send back later arrive in onNewIntent and go to the same callback before the screen
 * closes.
 */
package com.solrelor.msdk.billing.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.solrelor.msdk.TDreamMSDK;
import com.solrelor.msdk.billing.api.AlipayProcessRequest;
import com.solrelor.msdk.billing.api.CheckBalanceRequest;
import com.solrelor.msdk.billing.api.PlatformProcessRequest;
import com.solrelor.msdk.billing.api.WeixinPayProcessRequest;
import com.solrelor.msdk.billing.models.PayResult;
import com.solrelor.msdk.billing.models.ProductInfo;
import com.solrelor.msdk.billing.models.alipay.AliPayResult;
import com.solrelor.msdk.billing.models.alipay.AlipayProcessResult;
import com.solrelor.msdk.billing.models.platform.CheckBalanceResult;
import com.solrelor.msdk.billing.models.platform.PlatformProcessResult;
import com.solrelor.msdk.billing.models.weixin.WeixinMD5;
import com.solrelor.msdk.billing.models.weixin.WeixinPayProcessResult;
import com.solrelor.msdk.framework.WorkContext;
import com.solrelor.msdk.framework.configs.GlobalConfig;
import com.solrelor.msdk.framework.core.IResponse;
import com.solrelor.msdk.framework.core.ResponseCode;
import com.solrelor.msdk.framework.security.IIdentity;
import com.solrelor.msdk.framework.ui.MessageBox;
import com.solrelor.msdk.framework.ui.TDBaseActivity;
import com.solrelor.msdk.framework.utility.PackageUtils;
import com.solrelor.msdk.framework.utility.StringUtils;

import java.util.LinkedList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 支付中心 activity.
 */
public class PayCenterActivity extends TDBaseActivity {

    private static final String LOGTAG = "PayCenter_Tag";
    private static final String TAG = "PayCenterActivity_tag";

    /**
     * Product to pay for, read from the "ProductInfo" intent extra in initProduct. It stays null
     * when that extra is absent, and every pay path reads it.
     */
    private ProductInfo _productInfo;

    private TextView txtLoggedAccont;
    private TextView txtProductName;
    private TextView txtTotalPrice;

    /**
     * Keys of the extras that onNewIntent reads from intents coming back to this screen.
     * EXTRA_PAYMENT_RESPONSECODE maps to the string "EXTRA_PAYMENT_CODE", so senders must use the
     * constants and not the constant names.
     */
    public static final String EXTRA_PAYMENT_COMPLETED = "EXTRA_PAYMENT_COMPLETED";
    public static final String EXTRA_PAYMENT_METHOD = "EXTRA_PAYMENT_METHOD";
    public static final String EXTRA_PAYMENT_RESPONSECODE = "EXTRA_PAYMENT_CODE";
    public static final String EXTRA_PAYMENT_RESPONSEMESSAGE = "EXTRA_PAYMENT_MESSAGE";
    /**
     * Shared progress dialog. The Alipay and WeChat paths create it only when the field is null
     * and dismiss it in their server callbacks, while the platform-coin path always replaces it.
     */
    private ProgressDialog loadingProgress;
    /**
     * WeChat API handle, built when the activity is constructed with this activity as its context.
     * onWeixinPaySelected registers the app id on it just before each sendReq.
     */
    final IWXAPI msgApi = WXAPIFactory.createWXAPI(this, null);

    /**
     * Set in initData, so it is null until the user confirms the opening dialog. The platform-coin
     * path reads its user id.
     */
    private IIdentity loggedAccount;//登录账号

    private TextView txtPlatformBalance; //平台币的账号余额

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No content view is set here. The layout is inflated only after the user confirms, so
        // every view field stays null until then.
        checkCanPay();

    }

    /**
     * 是否可以支付 弹框处理
     * */
    private void checkCanPay() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The dialog cannot be cancelled, so it closes only through one of its two buttons and the
        // screen is never left without a layout or a result.
        builder.setCancelable(false);
        builder.setTitle("提示");
        builder.setMessage("确认支付？");

        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                // Closes the screen and tells the caller PAY_CANCEL without ever inflating the
                // layout.
                finish();
                onPayCancelled();
            }
        });
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                // The pay-center layout is inflated into the blank wrapper layout, and the wrapper
                // becomes the content view.
                ViewGroup viewWraper =(ViewGroup)getLayoutInflater().inflate(getResId("layout", "td_blank"), null);
                getLayoutInflater().inflate(getResId("layout", "td_activity_pay_center"), viewWraper);
                setContentView(viewWraper);

                // Order matters: initView must look up the TextViews before initData's balance
                // callback and initProduct write into them.
                initView();
                initData();
                initProduct();
            }
        });
        builder.show();
    }

    /**
     * 初始化数据
     * */
    private void initData() {
        // Assumes an account is logged in; its user id keys the balance request.
        loggedAccount = WorkContext.getInstance().getLoggedAccount();
        // The reply comes back asynchronously, after initView has already set txtPlatformBalance.
        new CheckBalanceRequest(loggedAccount.getUserId(), new IResponse<CheckBalanceResult>() {
            @Override
            public void onResponse(int responseCode, String responseMessage, CheckBalanceResult data) {
                // Only code 0 updates the balance text. Any other code is only logged, so the
                // field keeps the text from the layout.
                if (responseCode == 0){
                    Log.d(TAG, "onResponse: " + data.getBalance());
                    //平台币余额
                    txtPlatformBalance.setText(StringUtils.format("平台币(余额:{0})", data.getBalance()));
                }else {
                    Log.d(TAG, "onResponse: " + responseMessage);

                }
            }
        });
    }

    /**
     * 初始化 view
     * */
    private void initView(){
      //登录账号、商品名称、支付金额
        txtLoggedAccont = (TextView)findViewById(getResId("id", "txtLoggedAccont"));
        txtProductName = (TextView)findViewById(getResId("id", "txtProductName"));
        txtTotalPrice =(TextView)findViewById(getResId("id", "txtTotalPrice"));
        txtPlatformBalance = (TextView)findViewById(getResId("id", "txtPlatformBalance")); //平台币展示余额

        //有关微信支付模块的隐藏。
        final RelativeLayout onWeixinPaySelected = (RelativeLayout) findViewById(getResId("id", "onWeixinPaySelected"));

        // Hides the WeChat row when the SDK config reports no WeChat support; the handler stays
        // wired through the layout.
        if (!TDreamMSDK.getConfig().isHasWeiXin()){
            onWeixinPaySelected.setVisibility(View.GONE);
        }

        txtLoggedAccont.setText(getLoggedAccount().getDisplayName());

        // This is a Boolean object, so both null and false hide the platform-coin row; only true
        // keeps it visible.
        Boolean platformPay= TDreamMSDK.getConfig().getPlatformPay();
        RelativeLayout platformPaySelected = (RelativeLayout) findViewById(getResId("id", "platformPaySelected"));
        if (platformPay == null){
            platformPaySelected.setVisibility(View.GONE);
        }else if (!platformPay){
            platformPaySelected.setVisibility(View.GONE);
        }

    }

    /**
     * 初始化 商品属性
     * */
    private void initProduct() {
        Intent intent = getIntent();
        // Without the extra, _productInfo stays null and the product labels keep their layout
        // text. The Alipay and WeChat handlers then refuse with a message.
        if (intent == null || !intent.hasExtra("ProductInfo"))
            return;

          _productInfo = (ProductInfo) intent.getSerializableExtra("ProductInfo");
        txtProductName.setText(String.valueOf(_productInfo.getName()));
        txtTotalPrice.setText(String.valueOf(_productInfo.getTotalPrice()));

    }

    @Override
    protected void onNewIntent(Intent intent) {
        Log.d(TAG, "PayCenter onNewIntent: ");

        // Other activities return here with FLAG_ACTIVITY_CLEAR_TOP, and those intents are handled
        // below. An intent without that flag is only passed to super.
        IResponse<PayResult> tryPayResponse = getActivityContext().getTryPayResponse();
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            Boolean completed = intent.getBooleanExtra(EXTRA_PAYMENT_COMPLETED, false); //判断是否完成了

            // A missing code reads as 0 and a missing completed flag reads as false. In that case,
            // with a product and a callback present, the caller first gets PAY_UNKNOWN with no
            // data.
            if (_productInfo != null && tryPayResponse != null && intent.getIntExtra(EXTRA_PAYMENT_RESPONSECODE, 0) == 0 && !completed) {
                Log.d(LOGTAG, "_productInfo getBillNo is " + _productInfo.getBillNo());
                Log.d(LOGTAG, "_productInfo getTotalPrice is " + _productInfo.getTotalPrice());
                tryPayResponse.onResponse(ResponseCode.PAY_UNKNOWN, null, null);
            }
            String payMethod = intent.getStringExtra(EXTRA_PAYMENT_METHOD);
            int responseCode = intent.getIntExtra(EXTRA_PAYMENT_RESPONSECODE, 0);
            String responseMessage = intent.getStringExtra(EXTRA_PAYMENT_RESPONSEMESSAGE);

            // When a pay method is named, the caller also gets the returned code and message, with
            // a PayResult holding only the bill number. With code 0, the flag not set and a method
            // named, both callbacks run: first PAY_UNKNOWN, then 0.
            if (StringUtils.isNotEmpty(payMethod) && _productInfo != null && tryPayResponse != null) {
                tryPayResponse.onResponse(responseCode, responseMessage,
                        new PayResult(null, null, _productInfo.getBillNo()));
            }

            // The screen closes whenever the clear-top flag was set, even if no callback ran.
            finish();
        }
        super.onNewIntent(intent);
    }

    //通知原先的地方，支付取消啦。
    private void onPayCancelled() {
        // A null callback means nobody is waiting, so the cancel is dropped without notice.
        IResponse<PayResult> tryPayResponse = getActivityContext().getTryPayResponse();
        if (tryPayResponse != null)
            tryPayResponse.onResponse(ResponseCode.PAY_CANCEL, null, null);
    }

    /**
     * Time in milliseconds of the last accepted Alipay click. Both the Alipay and WeChat handlers
     * compare against it, but only onAliPaySelected sets it.
     */
    private long lastClickTime;
    /**
     * 支付宝快捷支付。
     * */
    public void onAliPaySelected(View view) {

        // 防止快速重复点击
        if(System.currentTimeMillis() - lastClickTime < 1000){
            Log.d(TAG, "onAliPaySelected: 点击事件间隔小于1s");
            return ;
        }
        lastClickTime = System.currentTimeMillis();

        // Captured as a final local so the nested callbacks use the product as it was at click
        // time.
        final ProductInfo product = _productInfo;
        if (product == null) {
            // The refusal is only shown to the user; nothing is reported to the callback and the
            // screen stays open.
            MessageBox.show(this, "商品为空，无法支付。");
            return;
        }else {
            Log.d(LOGTAG, "onAliPaySelected");

            if (loadingProgress == null)
                loadingProgress = ProgressDialog.show(this, null, "（支付宝）提交订单中...");
            WorkContext workContext = WorkContext.getInstance();
            GlobalConfig globelConfig = workContext.getConfig();
            IIdentity loggedAccount = workContext.getLoggedAccount();

            // Server step: the request takes the user, game id and product, and must return
            // PAY_SUCCESS with a payment string before the Alipay SDK is called. Any other code
            // only shows its message as a toast.
            new AlipayProcessRequest(loggedAccount.getUserId(), globelConfig.getGameId(),
                    product, new IResponse<AlipayProcessResult>() {
                @Override
                public void onResponse(int responseCode, String responseMessage, final AlipayProcessResult result) {

                    // Dismissed for every reply, whether it succeeded or failed.
                    loadingProgress.dismiss();
                    if (responseCode != ResponseCode.PAY_SUCCESS) {
                        Toast.makeText(PayCenterActivity.this, responseMessage, Toast.LENGTH_SHORT).show();
                        return;
                    }

                    if(responseCode == ResponseCode.PAY_SUCCESS){
                        Log.d(LOGTAG, result.getAlipayPayment());
                        // PayTask.pay waits for the Alipay flow to return, so it runs in
                        // doInBackground, and the raw result is parsed in onPostExecute on the UI
                        // thread.
                        AsyncTask<Void, Void, String> payTask = new AsyncTask<Void, Void, String>() {
                            @Override
                            protected String doInBackground(Void... params) {
                                // 构造PayTask 对象
                                PayTask alipay = new PayTask(PayCenterActivity.this);
                                // 调用支付接口
                                String rawResponse = alipay.pay(result.getAlipayPayment());
                                Log.d(LOGTAG, rawResponse);
                                return rawResponse;
                            }

                            protected void onPostExecute(String rawReponse) {
                                super.onPostExecute(rawReponse);

                                Log.d(LOGTAG, rawReponse);

                                // 处理交易请求返回值
                                AliPayResult aliPayResult = new AliPayResult(rawReponse);

                                String resultStatus = aliPayResult.getResultStatus();
                                // 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
                                IResponse<PayResult> tryPayResponse = getActivityContext().getTryPayResponse();

                                // Both 9000 and 8000 report PAY_SUCCESS with the order id, profile
                                // id and bill number, so the client treats a pending 8000 as
                                // success. 6001 reports PAY_CANCEL, any other status reports
                                // PAY_ERROR, and every branch closes the screen.
                                if (TextUtils.equals(resultStatus, "9000")) {
                                    // success
                                    if (tryPayResponse != null)
                                        tryPayResponse.onResponse(ResponseCode.PAY_SUCCESS, aliPayResult.getMemo(), new PayResult(result.getOrderId(), result.getProfileId(), product.getBillNo()));

                                    finish();

                                } else {
                                    // 判断resultStatus 为非“9000”则代表可能支付失败
                                    // “8000” 代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
                                    if (TextUtils.equals(resultStatus, "8000")) {
                                        if (tryPayResponse != null)
                                            tryPayResponse.onResponse(ResponseCode.PAY_SUCCESS, aliPayResult.getMemo(), new PayResult(result.getOrderId(), result.getProfileId(), product.getBillNo()));

                                        finish();

                                    } else if (TextUtils.equals(resultStatus, "6001")) {// （用户中途取消）
                                        if (tryPayResponse != null)
                                            tryPayResponse.onResponse(ResponseCode.PAY_CANCEL, aliPayResult.getMemo(), null);
                                        finish();

                                    } else {
                                        // 其它值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
                                        if (tryPayResponse != null)
                                            tryPayResponse.onResponse(ResponseCode.PAY_ERROR, aliPayResult.getMemo(), null);
                                        finish();

                                    }
                                }
                            }
                        };
                        // execute only starts the background payment, so this server callback
                        // returns at once.
                        payTask.execute();
                    }
                }
            });
        }
    }

    /**
     * 生成微信支付签名
     * */
   private String genWeixinAppSign(List<NameValuePair> nameValuePairs, String key) {
        // Builds name=value& for each pair in list order, then appends key=<key>. For example,
        // pairs appid=a and noncestr=n with key K give "appid=a&noncestr=n&key=K", which WeixinMD5
        // hashes and the result is upper-cased. Reordering the list changes the signature.
        StringBuilder sb = new StringBuilder();

        for (int i = 0; i < nameValuePairs.size(); i++) {
            sb.append(nameValuePairs.get(i).getName());
            sb.append('=');
            sb.append(nameValuePairs.get(i).getValue());
            sb.append('&');
        }
        sb.append("key=");
        sb.append(key);

        String appSign = WeixinMD5.getMessageDigest(sb.toString().getBytes()).toUpperCase();
        Log.e("orion", "appSign is " + appSign);
        return appSign;
    }

    /**
     * 判断微信客户端是否安装
     * */
    private Boolean checkWeixinAPPInstalled() {
        // Checks whether WeChat is installed by its package name through PackageUtils.
        final String PACKAGE_NAME_WEIXIN = "com.tencent.mm";
       return PackageUtils.isAPPInstalled(this, PACKAGE_NAME_WEIXIN);
    }
    /**
     * 微信手机支付。
     * */
    public void onWeixinPaySelected(View view) {

        // 防止快速重复点击
        if(System.currentTimeMillis() - lastClickTime < 1000){
            // Uses the same 1000 ms test against the shared lastClickTime. A missing WeChat client
            // is reported before the product is checked.
            Log.d(TAG, "onWeixinPaySelected: 点击事件间隔小于1s");
            return ;
        }else if (!checkWeixinAPPInstalled()){
            MessageBox.show(this, "请先安装微信客户端。");
            return;
        }

        final ProductInfo product = _productInfo;
        if (product == null) {
            MessageBox.show(this, "商品为空，无法支付。");
            return;
        } else {
            Log.d(LOGTAG, "onWeixinPaySelected");
            if (loadingProgress == null)
                loadingProgress = ProgressDialog.show(this, null, "（微信支付）提交订单中...");
            final WorkContext workContext = WorkContext.getInstance();
            GlobalConfig globelConfig = workContext.getConfig();
            IIdentity loggedAccount = workContext.getLoggedAccount();
            //微信支付请求接口
            new WeixinPayProcessRequest(loggedAccount.getUserId(), globelConfig.getGameId(), product, new IResponse<WeixinPayProcessResult>() {
                @Override
                public void onResponse(int responseCode, String responseMessage, WeixinPayProcessResult result) {
                    loadingProgress.dismiss();
                    if (responseCode != ResponseCode.PAY_SUCCESS) {
                        Toast.makeText(PayCenterActivity.this, responseMessage, Toast.LENGTH_SHORT).show();
                        return;
                    }else {
                        //调用微信支付
                        Log.d("WeixinPayProcess_Tag", "responseCode is " + responseCode);
                        PayReq req = new PayReq();
                        req.appId = result.getAppId();
                        req.partnerId = result.getPartnerId();
                        req.prepayId = result.getPrepayId();
                        req.packageValue = result.getPackageValue();
                        req.nonceStr = result.getNonceStr();
                        req.timeStamp = result.getTimeStamp();

                        // Pairs are added in ascending name order (appid, noncestr, package,
                        // partnerid, prepayid, timestamp), and genWeixinAppSign joins them in that
                        // same order.
                        List<NameValuePair> signParams = new LinkedList<NameValuePair>();
                        signParams.add(new BasicNameValuePair("appid", req.appId));
                        signParams.add(new BasicNameValuePair("noncestr", req.nonceStr));
                        signParams.add(new BasicNameValuePair("package", req.packageValue));
                        signParams.add(new BasicNameValuePair("partnerid", req.partnerId));
                        signParams.add(new BasicNameValuePair("prepayid", req.prepayId));
                        signParams.add(new BasicNameValuePair("timestamp", req.timeStamp));

                        req.sign = genWeixinAppSign(signParams, result.getKey());

                        Log.d("onWeixinPay_Tag", "req.appId = " + req.appId);
                        Log.d("onWeixinPay_Tag", "req.partnerId = " + req.partnerId);
                        Log.d("onWeixinPay_Tag", "req.prepayId = " + req.prepayId);
                        Log.d("onWeixinPay_Tag", "req.packageValue = " + req.packageValue);
                        Log.d("onWeixinPay_Tag", "req.nonceStr = " + req.nonceStr);
                        Log.d("onWeixinPay_Tag", "req.timeStamp = " + req.timeStamp);
                        Log.d("onWeixinPay_Tag", "req.sign = " + req.sign);

                        // The app id is registered before sendReq. No payment outcome is handled
                        // in this method; it ends once the request is sent.
                        msgApi.registerApp(result.getAppId());
                        msgApi.sendReq(req);
                    }

                }
            });
        }
    }

    /**
     * 盛付通支付
     * */
    public void onShengftPaySelected(View view) {
        // Hands the same ProductInfo extra to ShengftPayActivity; this screen stays underneath in
        // the task.
        Intent intent = new Intent(this, ShengftPayActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("ProductInfo", _productInfo);
        intent.putExtras(bundle);
        startActivity(intent);
    }
    //腾讯手机支付
    public void onTencentPaySelected(View view) {
        // Same hand-off as above, to TencentPayActivity.
        Intent intent = new Intent(this, TencentPayActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("ProductInfo", _productInfo);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * 移动游戏平台币支付
     * */
    public void onPlatformPaySelected(View view) {
        Log.d(TAG, "onPlatformPaySelected: " + CheckBalanceResult.mBalance);
        // The static balance must be at least ten times the total price; for example, a price of 6
        // needs 60. A smaller balance returns with only a log entry and no message to the user.
        if(CheckBalanceResult.mBalance < _productInfo.getTotalPrice() * 10){
            Log.d(TAG, "onPlatformPaySelected: 骏梦平台币余额不足");
            return;
        }else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setCancelable(false);
            builder.setTitle("提示");
            builder.setMessage("确定骏梦平台币支付？");
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    final WorkContext workContext = WorkContext.getInstance();
                    GlobalConfig globalConfig = workContext.getConfig();
                    final String uId = loggedAccount.getUserId();
                    String objStr = StringUtils.format("{0}|{1}|{3}|{4}|{5}|{6}",_productInfo.getCode(), _productInfo.getCount(), workContext.getChannelId(), _productInfo.getBillNo(), _productInfo.getSign(), _productInfo.getOrigin());
                    final IResponse<PayResult> tryPayResponse = getActivityContext().getTryPayResponse();
                    loadingProgress = ProgressDialog.show(PayCenterActivity.this, null, "（骏梦平台币）提交订单中...");
                    // Sends the user id, game id, area id, total price and the pipe-joined product
                    // string built above.
                    new PlatformProcessRequest(uId, globalConfig.getGameId(), _productInfo.getAreaId(), _productInfo.getTotalPrice(), objStr, new IResponse<PlatformProcessResult>() {

                        @Override
                        public void onResponse(int responseCode, String message, PlatformProcessResult data) {

                            // The balance text is refreshed from the reply before the code is
                            // checked, so every reply must carry data.
                            txtPlatformBalance.setText(StringUtils.format("平台币(余额:{0})", data.getBalance()));//更新平台币的余额。
                            loadingProgress.dismiss();
                            // Code 0 reports PAY_SUCCESS with the bill number, shows the new
                            // balance as a toast and closes. Other codes report PAY_ERROR and
                            // close only when a callback exists.
                            if(responseCode == 0){
                                if (tryPayResponse != null)
                                    tryPayResponse.onResponse(ResponseCode.PAY_SUCCESS, message, new PayResult(null, null, _productInfo.getBillNo()));

                                Toast.makeText(PayCenterActivity.this, "支付成功,余额为"+data.getBalance(), Toast.LENGTH_LONG).show();
                                finish();
                            }else {
                                if(tryPayResponse != null){
                                    Log.d(TAG, "onResponse:平台币失败回调 " + message);
                                    tryPayResponse.onResponse(ResponseCode.PAY_ERROR, message, new PayResult(null, null, _productInfo.getBillNo()));
                                    finish();
                                }
                            }
                        }
                    });
                }
            });
            builder.setNegativeButton("取消", null);
            builder.show();
        }
    }

    /**
     * 取消支付
     * */
    public void onBack(View view) {
        // Confirming reports PAY_CANCEL and closes the screen. The negative button only dismisses
        // the dialog and leaves the payment screen open.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage("你确定放弃本次支付？");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                onPayCancelled();
                finish();
            }
        });
        builder.setNegativeButton("取消", null);
        builder.show();

    }

    @Override
    public void onBackPressed() {
         // System back goes through the same confirmation, so the screen never closes on back
         // without the cancel being reported.
         onBack(null);
    }

    /**
     * screen for Pay success tips.
     * */
    private void ShowPaySuccessResult() {

        // Shows a success dialog whose only button closes the screen; nothing is reported to the
        // callback.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage("恭喜，支付成功！");
        builder.setPositiveButton("返回游戏", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });

        builder.show();
    }

    /**
     * 内存泄漏是因为生命周期的结束而控件没有被释放的问题。
     * */
    @Override
    protected void onDestroy() {
        // Dismisses a dialog that is still showing before the window goes away, for example when
        // finish() runs while a request is still pending.
        if(loadingProgress != null){
            loadingProgress.dismiss();
        }
        super.onDestroy();
    }
}
