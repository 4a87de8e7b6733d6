/*
 * Displays the recommended-products page named by the launching Intent's "url" extra inside this
 * activity's WebView. onCreate builds the title bar and then calls initView, which binds the
 * WebView, reads the extra, enables JavaScript and built-in zoom, and calls webviewclient.
 * webviewclient installs a client that reloads clicked links in the same view and opens or closes
 * the loading dialog around each page, then starts the first load. onKeyDown gives the back key to
 * the WebView's history first.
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
 * 精品推荐
 */


@SuppressLint({ "NewApi", "SetJavaScriptEnabled" })
public class WebViewActivity extends AbActivity {
	// Bound in initView, which runs from onCreate before any key event can reach onKeyDown.
	private WebView webview;
	private Intent intent;
	// Holds the "url" extra, which is loaded only once, in webviewclient.
	private String url;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAbContentView(R.layout.webview_activity);
		MyApplication.getinstance().addActivity(this);
		
		AbTitleBar mAbTitleBar = this.getTitleBar();
		mAbTitleBar.setTitleTextSize(22);
		mAbTitleBar.setTitleText("精品推荐");
		mAbTitleBar.setTitleTextColor(getResources().getColor(R.color.deep_gray));
		mAbTitleBar.setTitleBarBackgroundColor(getResources().getColor(R.color.green));	
		mAbTitleBar.setLogo(R.drawable.left_arrow_green);
		mAbTitleBar.setTitleBarGravity(Gravity.CENTER, Gravity.CENTER);
		// Comes after setAbContentView, because the WebView lookup needs that layout in place.
		initView();
	}
	private void initView() {
		webview = (WebView) findViewById(R.id.webview);
		
		intent = getIntent();
		url=intent.getStringExtra("url");
		WebSettings mWebSettings = webview.getSettings();
		mWebSettings.setJavaScriptEnabled(true);
		mWebSettings.setBuiltInZoomControls(true);
		// Installs the client before loadUrl so the first page's start and finish already drive
		// the dialog.
		webviewclient();
		
	}
	private void webviewclient() {
		webview.setWebViewClient(new WebViewClient() {
		     @Override
		     public void onPageStarted(WebView view, String url, Bitmap favicon) {
		    	 // Opened on every page start, including links, because they are loaded in this
		    	 // same view.
		    	 UIHelper.showDialogForLoading(WebViewActivity.this, "正在加载，请稍后", false);
		     }
		     @Override
		     public void onPageFinished(WebView view, String url) {
		    	 UIHelper.hideDialogForLoading(); 
		     }
		     @Override
		     public boolean shouldOverrideUrlLoading(WebView view, String url) {
		         // Navigates this WebView to the link and returns true so that WebView treats the
		         // request as handled.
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
		// Back steps through page history while there is some, and from the first page it falls
		// through to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && webview.canGoBack()) {
			webview.goBack(); // goBack()表示返回WebView的上一页面
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
