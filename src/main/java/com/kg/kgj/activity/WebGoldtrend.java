/*
 * Shows, inside this activity's WebView under a gold-trend title bar, the page whose address
 * arrives in the launching Intent's "url" extra. onCreate styles the title bar and then calls
 * initView, which reads the extra, turns on JavaScript and zoom controls, and passes control to
 * webviewclient to install the client and start the load. The client keeps link navigation inside
 * the same WebView and opens or closes the loading dialog as each page starts and finishes.
 * onKeyDown makes the back key step through the WebView's history before it leaves the activity.
 */
package com.kg.kgj.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ab.activity.AbActivity;
import com.ab.view.titlebar.AbTitleBar;
import com.kg.kgj.R;
import com.kg.kgj.application.MyApplication;
import com.kg.kgj.tool.UIHelper;

/**
 * 黄金走势详情
 */


@SuppressLint({ "NewApi", "SetJavaScriptEnabled" })
public class WebGoldtrend extends AbActivity {
	// Assigned in initView, which runs from onCreate, so onKeyDown can use it once any key
	// arrives.
	private WebView webview;
	private Intent intent;
	// Read once from the "url" extra and loaded at the end of webviewclient.
	private String url;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAbContentView(R.layout.webview_activity);
		MyApplication.getinstance().addActivity(this);
		
		AbTitleBar mAbTitleBar = this.getTitleBar();
		mAbTitleBar.setTitleTextSize(22);
		mAbTitleBar.setTitleText("黄金走势图");
		mAbTitleBar.setTitleTextColor(getResources().getColor(R.color.deep_gray));
		mAbTitleBar.setTitleBarBackgroundColor(getResources().getColor(R.color.green));	
		mAbTitleBar.setLogo(R.drawable.left_arrow_green);
		mAbTitleBar.setTitleBarGravity(Gravity.CENTER, Gravity.CENTER);
		// Must follow setAbContentView, because initView looks up R.id.webview in the layout set
		// there.
		initView();
	}
	private void initView() {
		webview = (WebView) findViewById(R.id.webview);
		intent = getIntent();
		url=intent.getStringExtra("url");
		WebSettings mWebSettings = webview.getSettings();
		mWebSettings.setJavaScriptEnabled(true);
		mWebSettings.setBuiltInZoomControls(true);
		// The client is installed before loadUrl, so the first page load already fires the dialog
		// callbacks.
		webviewclient();
		
	}
	private void webviewclient() {
		webview.setWebViewClient(new WebViewClient() {
		     @Override
		     public void onPageStarted(WebView view, String url, Bitmap favicon) {
		    	 // Each page start opens the dialog, and because links reload in place, every
		    	 // followed link opens it too.
		    	 UIHelper.showDialogForLoading(WebGoldtrend.this, "正在加载，请稍后", false);
		     }
		     @Override
		     public void onPageFinished(WebView view, String url) {
		    	 UIHelper.hideDialogForLoading(); 
		     }
		     @Override
		     public boolean shouldOverrideUrlLoading(WebView view, String url) {
		         // Loads the link in this same WebView, and returning true marks the navigation as
		         // handled so that WebView does not hand it elsewhere.
		         view.loadUrl(url);
		         return true;
		     }
		     @Override  
		        public void onReceivedError(WebView view, int errorCode,String description, String failingUrl) { 
		            super.onReceivedError(view, errorCode, description, failingUrl);  
		        } 
		 });  		
	    	webview.loadUrl(url);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key goes one page back while history exists, and only from the first page does
		// it fall through to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && webview.canGoBack()) {
			webview.goBack(); // goBack()表示返回WebView的上一页面
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
