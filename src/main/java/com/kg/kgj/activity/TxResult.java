/*
 * Result screen with three ways out: the title-bar logo, the bn_jgj_buy_again button and the
 * hardware back key. Each one sends the same "com.kg.kgi.fragement" broadcast before finishing, so
 * any receiver registered for that action is notified whichever path the user takes.
 */
package com.kg.kgj.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.ab.activity.AbActivity;
import com.ab.view.titlebar.AbTitleBar;
import com.kg.kgj.R;
import com.kg.kgj.application.MyApplication;

/**
 * 提现结果页
 */
public class TxResult  extends  AbActivity{
	private Button bn_jgj_buy_again;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);
	     setAbContentView(R.layout.tx_result);
	     MyApplication.getinstance().addActivity(this);
		  /** 使用 AbTitleBar*/
			AbTitleBar mAbTitleBar = this.getTitleBar();
			mAbTitleBar.setTitleText(R.string.tx_result);
			mAbTitleBar.setTitleTextSize(22);
			mAbTitleBar.setTitleTextColor(getResources().getColor(R.color.deep_gray));
			mAbTitleBar.setTitleBarBackgroundColor(getResources().getColor(R.color.green));
			mAbTitleBar.setLogo(R.drawable.left_arrow_green);
			mAbTitleBar.setTitleBarGravity(Gravity.CENTER, Gravity.CENTER);
		//监听返回按钮
		mAbTitleBar.getLogoView().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setAction("com.kg.kgi.fragement");
				sendBroadcast(intent);	    		
	    		finish();
			}
		});
		initView();
	}
	
	private void initView() {
		bn_jgj_buy_again=(Button) findViewById(R.id.bn_jgj_buy_again);
		bn_jgj_buy_again.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setAction("com.kg.kgi.fragement");
				sendBroadcast(intent);	    		
		    	finish();
			}
		});
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed here by returning true after broadcasting and finishing, so the default
		// back handling does not also run. All other keys go to the superclass.
		boolean  return_value= false;
    	if(keyCode==KeyEvent.KEYCODE_BACK){
    		Intent intent = new Intent();
    		intent.setAction("com.kg.kgi.fragement");
    		sendBroadcast(intent);	    		
    		finish();
    		return_value =true;
    	}else{
    		return_value =super.onKeyDown(keyCode, event);
    	}
		return return_value;
	}
}
