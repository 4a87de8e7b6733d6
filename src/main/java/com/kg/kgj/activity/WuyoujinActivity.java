/*
 * Shows the detail screen for the product titled by R.string.wuyoujin_str and ties its buy button
 * to the login state. onCreate styles the title bar, reads the login status once from the
 * "loginStatus" preferences, and wires the button. A status of exactly "true" opens
 * WuyoujinDetailActivity, and any other value shows a toast asking the user to log in.
 */
package com.kg.kgj.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.ab.activity.AbActivity;
import com.ab.view.titlebar.AbTitleBar;
import com.kg.kgj.R;
import com.kg.kgj.application.MyApplication;

/**
 * 无忧金详情
 */


public class WuyoujinActivity extends AbActivity{

	private Button bn_buy_in_wuyoujin;
	private SharedPreferences sp;
	private SharedPreferences settings;
	/**
	 * Stored once in onCreate, and the click listener compares this copy rather than reading the
	 * preferences again.
	 */
	private String status;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAbContentView(R.layout.wuyoujin);
		MyApplication.getinstance().addActivity(this);
		AbTitleBar mAbTitleBar = this.getTitleBar();
		mAbTitleBar.setTitleText(R.string.wuyoujin_str);
		mAbTitleBar.setTitleBarBackgroundColor(getResources().getColor(R.color.white));
		mAbTitleBar.setTitleTextSize(22);
		mAbTitleBar.setTitleTextColor(getResources().getColor(R.color.deep_gray));
		mAbTitleBar.setLogo(R.drawable.left_arrow_green);
		mAbTitleBar.setTitleBarGravity(Gravity.CENTER, Gravity.CENTER);
	     settings = getSharedPreferences("loginStatus",MODE_PRIVATE);
	     // A missing key yields "", which the click listener treats as logged out.
	     status = settings.getString("status", "");
		sp=getSharedPreferences("userinfor", MODE_PRIVATE);
		bn_buy_in_wuyoujin=(Button) findViewById(R.id.bn_buy_in_wuyoujin);
		bn_buy_in_wuyoujin.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				System.out.println("status="+status);
				// Only the exact string "true" counts as logged in, so any other stored value
				// takes the toast branch.
				if(status.equals("true")){
					Intent intent = new Intent(WuyoujinActivity.this,WuyoujinDetailActivity.class);
					startActivity(intent);
				}else{
					Toast.makeText(WuyoujinActivity.this, "您还没有登录，请先登录", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	
	
}
