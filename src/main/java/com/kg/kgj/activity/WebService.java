/*
 * Reuses WebViewActivity and sets the bar title from the "flag" extra. A missing or unknown flag
 * leaves the title the parent set.
 */
package com.kg.kgj.activity;

import android.os.Bundle;

/**
 * 活动详情、在线客服、常见问题：与WebViewActivity一样显示extra "url"的页面，标题由extra "flag"决定
 */
public class WebService extends WebViewActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String flag = getIntent().getStringExtra("flag");
		// Calling equals on the literal means a null flag just fails every test instead of
		// throwing.
		if ("msg".equals(flag)) {
			getTitleBar().setTitleText("活动详情");
		} else if ("service".equals(flag)) {
			getTitleBar().setTitleText("在线客服");
		} else if ("problem".equals(flag)) {
			getTitleBar().setTitleText("常见问题");
		}
	}
}
