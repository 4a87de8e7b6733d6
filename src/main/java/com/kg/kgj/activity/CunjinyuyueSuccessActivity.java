/*
 * Shown after a booking is accepted; its only action, the "book again" button, reopens
 * CunJinDetailActivity with the same extras and finishes this screen.
 */
package com.kg.kgj.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;

import com.ab.activity.AbActivity;
import com.ab.view.titlebar.AbTitleBar;
import com.kg.kgj.R;
import com.kg.kgj.application.MyApplication;

/**
 * 存金预约成功
 */
public class CunjinyuyueSuccessActivity extends AbActivity {
	private Button bn_cunjin_yuyue_again;//再次预约
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//设置布局内容
		this.setAbContentView(R.layout.cunjin_success);
		MyApplication.getinstance().addActivity(this);
		//初始化原页面控件
		AbTitleBar mAbTitleBar = this.getTitleBar();
		mAbTitleBar.setTitleText(R.string.wyj_result);
		mAbTitleBar.setTitleTextSize(22);
		mAbTitleBar.setTitleTextColor(getResources().getColor(R.color.deep_gray));
		mAbTitleBar.setTitleBarBackgroundColor(getResources().getColor(R.color.white));
		mAbTitleBar.setLogo(R.drawable.left_arrow_green);	
		mAbTitleBar.setTitleBarGravity(Gravity.CENTER, Gravity.CENTER);
		bn_cunjin_yuyue_again = (Button) findViewById(R.id.bn_cunjin_yuyue_again);
		bn_cunjin_yuyue_again.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CunjinyuyueSuccessActivity.this, CunJinDetailActivity.class);
				// Passes on the extras received from the booking screen (shop_name, telephone,
				// sid), so the new booking form opens for the same shop.
				intent.putExtras(getIntent());
				startActivity(intent);
				CunjinyuyueSuccessActivity.this.finish();
			}
		});
		
	}
}
