/*
 * Entry screen for the gold deposit product. Its one button opens GoldManagerDetailActivity only
 * when the loginStatus preferences hold status "true", and otherwise shows a toast asking the user
 * to log in.
 */
package com.kg.kgj.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.Toast;

import com.ab.activity.AbActivity;
import com.ab.view.titlebar.AbTitleBar;
import com.kg.kgj.R;
import com.kg.kgj.application.MyApplication;

/**
 * 金存汇购买界面
 * 
 */
public class GoldManagerActivity extends AbActivity {

	private Button bn_buy_in;// 存入购买按钮
	private SharedPreferences settings, sp;
	private String status;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAbContentView(R.layout.goldmanager);
		// 添加Activity到堆栈
		MyApplication.getinstance().addActivity(this);

		AbTitleBar mAbTitleBar = this.getTitleBar();
		mAbTitleBar.setTitleText(R.string.goldmanager_str);
		mAbTitleBar.setTitleTextSize(22);
		mAbTitleBar.setTitleTextColor(this.getResources().getColor(
				R.color.deep_gray));
		mAbTitleBar.setTitleBarBackgroundColor(this.getResources().getColor(
				R.color.white));
		mAbTitleBar.setLogo(R.drawable.left_arrow_green);
		mAbTitleBar.setTitleBarGravity(Gravity.CENTER, Gravity.CENTER);

		settings = getSharedPreferences("loginStatus", Activity.MODE_PRIVATE);
		sp = getSharedPreferences("userinfor", Activity.MODE_PRIVATE);
		// 判断是否登录
		status = settings.getString("status", "");
		sp.getString("payment", "0");
		bn_buy_in = (Button) findViewById(R.id.bn_buy_in);
		bn_buy_in.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The status is read again on every click, so a login made after this screen
				// opened is picked up; the value read in onCreate does not decide anything.
				status = settings.getString("status", "");
				// A missing key yields "", which counts as logged out, as does any value other
				// than "true".
				if (status.equals("true")) {
					Intent intent = new Intent(GoldManagerActivity.this,
							GoldManagerDetailActivity.class);
					startActivity(intent);
				}else{
				Toast.makeText(GoldManagerActivity.this,
						"您还没有登录，请先登录", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

}
