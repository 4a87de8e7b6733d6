/*
 * Opens the help-centre page whose address comes in the launching Intent's "url" extra, inside
 * this activity's WebView. onCreate sets up the title bar and then calls initView, which reads the
 * extra, enables JavaScript and built-in zoom, and calls webviewclient. That method installs a
 * client that keeps link clicks in the same view and ties the loading dialog to page start and
 * finish, then loads the address. onKeyDown uses the back key for WebView history first and leaves
 * the activity only when no earlier page remains.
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
 * 帮助中心
 */


@SuppressLint({ "NewApi", "SetJavaScriptEnabled" })
public class WebHelp extends AbActivity {
	// Set by initView during onCreate, and used afterwards by webviewclient and onKeyDown.
	private WebView webview;
	private Intent intent;
	// Taken from the "url" extra and loaded once at the end of webviewclient.
	private String url;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAbContentView(R.layout.webview_activity);
		MyApplication.getinstance().addActivity(this);
		
		AbTitleBar mAbTitleBar = this.getTitleBar();
		mAbTitleBar.setTitleTextSize(22);
		mAbTitleBar.setTitleText("帮助中心");
		mAbTitleBar.setTitleTextColor(getResources().getColor(R.color.deep_gray));
		mAbTitleBar.setTitleBarBackgroundColor(getResources().getColor(R.color.green));	
		mAbTitleBar.setLogo(R.drawable.left_arrow_green);
		mAbTitleBar.setTitleBarGravity(Gravity.CENTER, Gravity.CENTER);
		// Runs after setAbContentView so that findViewById can resolve R.id.webview.
		initView();
	}
	private void initView() {
		webview = (WebView) findViewById(R.id.webview);
		intent = getIntent();
		url=intent.getStringExtra("url");
		WebSettings mWebSettings = webview.getSettings();
		mWebSettings.setJavaScriptEnabled(true);
		mWebSettings.setBuiltInZoomControls(true);
		// Installing the client first means the initial load already triggers onPageStarted and
		// onPageFinished.
		webviewclient();
		
	}
	private void webviewclient() {
		webview.setWebViewClient(new WebViewClient() {
		     @Override
		     public void onPageStarted(WebView view, String url, Bitmap favicon) {
		    	 // Fires for the first page and for every link, since links are reloaded in this
		    	 // view.
		    	 UIHelper.showDialogForLoading(WebHelp.this, "正在加载，请稍后", false);
		     }
		     @Override
		     public void onPageFinished(WebView view, String url) {
		    	 UIHelper.hideDialogForLoading(); 
		     }
		     @Override
		     public boolean shouldOverrideUrlLoading(WebView view, String url) {
		         // Reloads the clicked address here, and returning true tells WebView that this
		         // code has handled the navigation.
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
		// Consumes the back key while the WebView can go back, otherwise the default handling
		// runs.
		if (keyCode == KeyEvent.KEYCODE_BACK && webview.canGoBack()) {
			webview.goBack(); // goBack()表示返回WebView的上一页面
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
