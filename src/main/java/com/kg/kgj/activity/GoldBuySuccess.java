/*
 * Shows the purchase result and routes the user onward by the toBack extra: "1" just finishes,
 * returning to the screen beneath, "2" opens GoldAccount and "3" opens OnlineGold, each then
 * finishing. The title logo, the buy-again button and the back key all use this mapping, and only
 * the logo sends other values to GoldAccount.
 */
package com.kg.kgj.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import com.ab.activity.AbActivity;
import com.ab.view.titlebar.AbTitleBar;
import com.kg.kgj.R;
import com.kg.kgj.application.MyApplication;

public class GoldBuySuccess extends AbActivity {
	private Button bn_jgj_buy_again;
	private Intent intent;
	/**
	 * Set once from the launching intent and read by all three exits.
	 */
	private String toBack;// 判断返回到哪里去
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAbContentView(R.layout.jgj_buy_success);
		// 添加Activity到堆栈
		MyApplication.getinstance().addActivity(this);
		
		intent = this.getIntent();
		toBack = intent.getStringExtra("toBack");// 判断返回的地方
		System.out.println("我要的你有吗？4"+toBack);
		AbTitleBar mAbTitleBar = this.getTitleBar();
		mAbTitleBar.setTitleText(R.string.jgj_result);
		mAbTitleBar.setTitleTextSize(22);//字体大小
		mAbTitleBar.setTitleTextColor(this.getResources().getColor(
				R.color.deep_gray));
		mAbTitleBar.setTitleBarBackgroundColor(this.getResources().getColor(
				R.color.white));
		mAbTitleBar.setLogo(R.drawable.left_arrow_green);
		mAbTitleBar.setTitleBarGravity(Gravity.CENTER, Gravity.CENTER);
		mAbTitleBar.getLogoView().setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) { 
				if(toBack.equals("1")){
					finish();
				}else if(toBack.equals("2")){
					Intent intent = new Intent(GoldBuySuccess.this,  GoldAccount.class);
					startActivity(intent);
					finish();
				}else if(toBack.equals("3")){
					Intent intent = new Intent(GoldBuySuccess.this,  OnlineGold.class);
					startActivity(intent);
					finish();
				}else{
					Intent intent = new Intent(GoldBuySuccess.this,  GoldAccount.class);
					startActivity(intent);
					finish();
				}
			}
		});
		
		bn_jgj_buy_again = (Button) findViewById(R.id.bn_jgj_buy_again);
		bn_jgj_buy_again.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Separate ifs with no fallback, so a value other than "1", "2" or "3" makes the
				// button do nothing.
				if(toBack.equals("1")){
					finish();
				}
				if(toBack.equals("2")){
					Intent intent = new Intent(GoldBuySuccess.this,
							 GoldAccount.class);
					startActivity(intent);
					GoldBuySuccess.this.finish();
				}
				if(toBack.equals("3")){
					Intent intent = new Intent(GoldBuySuccess.this,
							 OnlineGold.class);
					startActivity(intent);
					GoldBuySuccess.this.finish();
				}
			}
		});
	}
	 /**
	 * 返回键：按来源页面跳转
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if(toBack.equals("1")){
				finish();
			}
			if(toBack.equals("2")){
				Intent intent = new Intent(GoldBuySuccess.this,
						 GoldAccount.class);
				startActivity(intent);
				GoldBuySuccess.this.finish();
			}
			if(toBack.equals("3")){
				Intent intent = new Intent(GoldBuySuccess.this,
						 OnlineGold.class);
				startActivity(intent);
				GoldBuySuccess.this.finish();
			
			}
			// The back key is always consumed here, so for other toBack values the screen stays
			// open.
			return true;
		}
		// 当处理完这些按键，更多的按键就交个系统退出。
		return super.onKeyDown(keyCode, event);
	}

}
