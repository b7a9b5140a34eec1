/*
 * Base for activities that show a web page. onCreate inflates the subclass's layout, finds the
 * ProgressWebView with id webview, turns on JavaScript and attaches a client. The client keeps
 * links inside the view and shows a progress dialog while a page loads. Load errors close that
 * dialog and show the error text in a MessageBox, and both the back key and onBack finish the
 * activity.
 */
package com.solrelor.msdk.framework.ui;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Web 页面的父Activity
 * <p>
 * 包含加载状态的处理
 */
public abstract class TDBaseWebActivity extends TDBaseActivity{
	private ProgressWebView webview;
	private ProgressDialog loadingProgress;
	private static final String TAG = "TDBaseWebActivity_Tag";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// requestFeature must come before setContentView, because Android rejects window features
		// requested after content is added.
		getWindow().requestFeature(Window.FEATURE_PROGRESS);
		
		setContentView(getContentViewResID());
		
		this.initView();
	}
	
	private void initView(){
		// The layout from getContentViewResID must hold a ProgressWebView with this id, or the
		// calls below fail on a null or a wrong type.
		webview = (ProgressWebView) findViewById(getResId("id", "webview"));
		
		// 启用javascript
		webview.getSettings().setJavaScriptEnabled(true);
		webview.setWebViewClient(new WebViewClient() {
					
			// 点击网页里面的链接还是在当前的webview里跳转，不跳到浏览器那边
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
					
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// 设定加载开始的操作
				if(loadingProgress==null){	
					loadingProgress = ProgressDialog.show(TDBaseWebActivity.this, null, "正在努力加载...");
				}
				super.onPageStarted(view, url, favicon);
			}
			
			public void onPageFinished(WebView view, String url) {
				// 设定加载结束的操作
				if(loadingProgress!=null){
					loadingProgress.dismiss();
					// Clearing the field lets the next page start show a fresh dialog.
					loadingProgress = null;
				}
				super.onPageFinished(view, url);
			}
			
			public void onReceivedError(WebView view, int errorCode,String description, String failingUrl) {
				Log.d("onReceivedError_Tag", "errorCode="+errorCode+";description="+description+";failingUrl="+failingUrl);
				// 加载失败的时候展示错误信息
				if(loadingProgress!=null){
					loadingProgress.dismiss();
				}
				MessageBox.show(TDBaseWebActivity.this, description);
				super.onReceivedError(view, errorCode, description, failingUrl);
			}
		});
	}
	
	/**
	 * 返回内容布局的资源id，布局中需包含id为webview的ProgressWebView
	 * @return
	 */
	protected abstract int getContentViewResID();
	
	
	protected ProgressWebView getWebView(){
		return webview;
	}
	
	/**
	 * 返回按钮点击时的操作，默认是finish父Activity
	 * 
	 * @param view
	 */
	public void onBack(View view) {
		finish();
	}
	
	@Override
	public void onBackPressed() {
		//返回键进行finish操作  
		finish();
	}

}
