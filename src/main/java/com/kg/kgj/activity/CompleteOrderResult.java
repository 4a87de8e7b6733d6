/*
 * Shows the order-success screen from the jgj_buy_success layout under a white title bar. Its one
 * button opens OrderManagerActivity and closes this screen.
 */
package com.kg.kgj.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import com.ab.activity.AbActivity;
import com.ab.view.titlebar.AbTitleBar;
import com.kg.kgj.R;
import com.kg.kgj.application.MyApplication;

public class CompleteOrderResult extends AbActivity {
	private Button bn_jgj_buy_again;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAbContentView(R.layout.jgj_buy_success);
		MyApplication.getinstance().addActivity(this);
		/*** 标题 **/
		AbTitleBar mAbTitleBar = getTitleBar();
		mAbTitleBar.setTitleText(R.string.order_result_success);
		mAbTitleBar.setTitleTextSize(22);
		mAbTitleBar.setTitleTextColor(getResources().getColor(
				R.color.deep_gray));
		mAbTitleBar.setTitleBarBackgroundColor(getResources().getColor(
				R.color.white));
		mAbTitleBar.setLogo(R.drawable.left_arrow_green);
		mAbTitleBar.setTitleBarGravity(Gravity.CENTER, Gravity.CENTER);

		/*** 初始化控件 **/
		bn_jgj_buy_again = (Button) findViewById(R.id.bn_jgj_buy_again);

		// finish runs after OrderManagerActivity is started, so going back from the order manager
		// does not return to this result screen.
		bn_jgj_buy_again.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(CompleteOrderResult.this,
						OrderManagerActivity.class);
				startActivity(intent);
				finish();
			}
		});

	}

}
