/*
 * Collects one order's product details from JSON into instance fields, then submits them to
 * TDreamMSDK and reports the outcome to Unity's "SDKObj" object through OnPay. The instance
 * returned by sharePayInstance keeps these fields between orders, so initParams has to fill them
 * before each pay. pay reads whatever values are stored at the moment it runs. The SDK answers
 * asynchronously through an IResponse callback that maps the result code to a text message.
 */
package com.jalroto.sdks.dream;

import android.app.Activity;
import android.widget.Toast;

import com.solrelor.msdk.TDreamMSDK;
import com.solrelor.msdk.billing.models.PayResult;
import com.solrelor.msdk.billing.models.ProductInfo;
import com.solrelor.msdk.framework.core.IResponse;
import com.solrelor.msdk.framework.core.ResponseCode;
import com.jalroto.interf.UAPayInterf;
import com.jalroto.main.UAMain;
import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

public class DreamPay implements UAPayInterf {
    private static DreamPay dreamPay = null;
    public static DreamPay sharePayInstance(){
        if (dreamPay == null){
            dreamPay = new DreamPay();
        }
        return dreamPay;
    }
    //获取对象(Activity)
    private Activity activity;
    public Activity getActivity(){
        return activity;
    }
    //设置对象(Activity)
    public void setActivity( Activity activity){
        this.activity = activity;
    }
    //商品代号
    private String productCode;
    public String getProductCode(){
        return productCode;
    }
    public void setProductCode(String productCode){
        this.productCode = productCode;
    }
    //商品名称
    private String productName = "";
    public String getProductName(){
        return productName;
    }
    public void setProductName(String productName){
        this.productName = productName;
    }
    //商品描述
    private String productDesc = "";
    public String getProductDesc(){
        return productDesc;
    }
    public void setProductDesc(String productDesc){
        this.productDesc = productDesc;
    }
    private String productBillNo;
    public String getProductBillNo(){
        return productBillNo;
    }
    public void setProductBillNo(String productBillNo){
        this.productBillNo = productBillNo;
    }

    private String productSign;
    public String getProductSign(){
        return productSign;
    }
    public void setProductSign(String productSign){
        this.productSign = productSign;
    }
    private String productOrigin = "";
    public String getProductOrigin(){
        return productOrigin;
    }
    public void setProductOrigin(String productOrigin){
        this.productOrigin = productOrigin;
    }
    //商品数量(默认为1)
    private int productCount = 1;
    public int getProductCount(){
        return productCount;
    }
    public void setProductCount(int productCount){
        this.productCount = productCount;
    }
    //支付总额
    private int productTotalPrice;
    public int getProductTotalPrice(){
        return productTotalPrice;
    }
    public void setProductTotalPrice(int productTotalPrice){
        this.productTotalPrice = productTotalPrice;
    }

    @Override
    public void pay() {
        // Copies every stored field into a fresh ProductInfo. The area id is fixed at "0" rather
        // than taken from the JSON.
        ProductInfo info = new ProductInfo();
        info.setAreaId("0");
        info.setCount(getProductCount());
        info.setName(getProductName());
        info.setDescription(getProductDesc());
        info.setBillNo(getProductBillNo());
        info.setSign(getProductSign());
        info.setTotalPrice(getProductTotalPrice());
        info.setCode(getProductCode());
        info.setOrigin(getProductOrigin());
        TDreamMSDK.tryPay(info, new IResponse<PayResult>() {
            @Override
            public void onResponse(int code, String msg, PayResult data) {
                // Unity receives the status text set by the matching case; a code matching none of
                // the four cases leaves "PAY_DEFAULT", which is still sent. Only the error and
                // unknown cases also show that text as a toast.
                String payResult = "PAY_DEFAULT";
                switch (code){
                    case ResponseCode.PAY_SUCCESS:
                        payResult = "支付成功";
                        break;
                    case ResponseCode.PAY_ERROR:
                        payResult = "支付错误";
                        Toast.makeText(getActivity(),payResult ,Toast.LENGTH_SHORT).show();
                        break;
                    case ResponseCode.PAY_CANCEL:
                        payResult = "支付取消";
                        break;
                    case ResponseCode.PAY_UNKNOWN:
                        payResult = "未知错误";
                        Toast.makeText(getActivity(),payResult ,Toast.LENGTH_SHORT).show();
                        break;
                }
                UnityPlayer.UnitySendMessage("SDKObj","OnPay",payResult);
            }
        });
    }

    @Override
    public boolean initParams(JSONObject sJson) {
        // Stores the activity the pay callback uses for its toasts.
        setActivity(UAMain.activity);
        boolean isOK = true;
        // Keys are read in this order, and the first missing or mistyped key throws. Fields set
        // before that point hold the new order's values, while that field and all later ones keep
        // the previous order's values, and false is returned. For example, if "sign" is absent,
        // code through desc are updated but sign and origin keep their old values.
        try{
            setProductCode(sJson.getString("code"));
            // "count" and "price" must be integers or numeric strings; getInt throws for anything
            // else.
            setProductCount(sJson.getInt("count"));
            setProductTotalPrice(sJson.getInt("price"));
            setProductBillNo(sJson.getString("billNo"));
            setProductName(sJson.getString("name"));
            setProductDesc(sJson.getString("desc"));
            setProductSign(sJson.getString("sign"));
            // The origin value is read from the key "orign", so the JSON must use that key.
            setProductOrigin(sJson.getString("orign"));
        }catch(JSONException e){
            e.printStackTrace();
            isOK = false;
        }
        return isOK;
    }
}
