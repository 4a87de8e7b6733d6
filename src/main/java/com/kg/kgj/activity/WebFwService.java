/*
 * Shows the page from the "url" extra the same way WebViewActivity does, but titles the bar "服务协议"
 * (service agreement).
 */
package com.kg.kgj.activity;

import android.os.Bundle;

/**
 * 服务协议：与WebViewActivity一样显示extra "url"的页面
 */
public class WebFwService extends WebViewActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getTitleBar().setTitleText("服务协议");
	}
}
