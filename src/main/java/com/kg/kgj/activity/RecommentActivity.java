/*
 * Shows the share text for recommending the app and sends it through the system share sheet. The
 * title, content and link are read from the "setting" preferences, filled into three text views
 * and kept in fields. The share button then builds the message from those fields.
 */
package com.kg.kgj.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ab.activity.AbActivity;
import com.ab.view.titlebar.AbTitleBar;
import com.kg.kgj.R;
import com.kg.kgj.application.MyApplication;

/**
 * 推荐好友：分享内容来自index/get_configs（MainActivity存入setting）
 *
 */
public class RecommentActivity extends AbActivity {
	private TextView title_tv, content_tv, link_tv;
	private Button share_btn;
	private String app_title, app_linkurl, app_content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAbContentView(R.layout.layout_recomment);
		MyApplication.getinstance().addActivity(this);
		// 定义头部样式
		AbTitleBar mAbTitleBar = this.getTitleBar();
		mAbTitleBar.setTitleTextSize(22);
		mAbTitleBar.setTitleTextColor(getResources().getColor(R.color.deep_gray));
		mAbTitleBar.setTitleText(R.string.recommend_str);
		mAbTitleBar.setTitleBarBackgroundColor(getResources().getColor(R.color.green));
		mAbTitleBar.setLogo(R.drawable.left_arrow_green);
		mAbTitleBar.setTitleBarGravity(Gravity.CENTER, Gravity.CENTER);
		initView();
	}

	private void initView() {
		title_tv = (TextView) findViewById(R.id.title);
		content_tv = (TextView) findViewById(R.id.desc);
		link_tv = (TextView) findViewById(R.id.tv_text);
		share_btn = (Button) findViewById(R.id.shared_img_button);
		// Each missing key defaults to "", so the views and the shared text may be blank.
		SharedPreferences settings = getSharedPreferences("setting", Context.MODE_PRIVATE);
		app_title = settings.getString("app_title", "");
		app_linkurl = settings.getString("app_linkurl", "");
		app_content = settings.getString("app_content", "");
		title_tv.setText(app_title);
		content_tv.setText(app_content);
		link_tv.setText(app_linkurl);
		// 分享
		share_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// This is a plain-text ACTION_SEND. The title is the subject, and the body is
				// content + " " + link. For example, content "Try it" and link "L" give "Try it
				// L".
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_SUBJECT, app_title);
				intent.putExtra(Intent.EXTRA_TEXT, app_content + " " + app_linkurl);
				// createChooser makes the picker appear on every share, even if the user has set a
				// default app.
				startActivity(Intent.createChooser(intent, "推荐给好友"));
			}
		});
	}
}
