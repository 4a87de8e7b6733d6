/*
 * Result screen that shows the weight passed in the launching Intent and lets the user start
 * another purchase from JinshengjinActivity.
 */
package com.kg.kgj.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ab.activity.AbActivity;
import com.ab.view.titlebar.AbTitleBar;
import com.kg.kgj.R;
import com.kg.kgj.application.MyApplication;

public class JSJResult extends AbActivity {
	private Button order_btn, buy_once_btn;
	private TextView tv;
	private Intent intent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAbContentView(R.layout.jsj_result);
		// Registers with the application's activity list, as the other screens shown here do.
		MyApplication.getinstance().addActivity(this);
		// 获取标题栏对象
		AbTitleBar mAbTitleBar = this.getTitleBar();
		// 设置标题
		mAbTitleBar.setTitleText(R.string.jsj_result);
		mAbTitleBar.setTitleTextSize(22);
		// 设置标题字体颜色
		mAbTitleBar.setTitleTextColor(getResources().getColor(R.color.deep_gray));
		// 设置标题栏背景
		mAbTitleBar
				.setTitleBarBackgroundColor(getResources().getColor(R.color.white));
		mAbTitleBar.setLogo(R.drawable.left_arrow_green);
		// 设置标题栏gravity属性 居中布局设置如下
		mAbTitleBar.setTitleBarGravity(Gravity.CENTER, Gravity.CENTER);

		initView();
	}

	private void initView() {
		tv = (TextView) findViewById(R.id.jsj_result_weiht);
		buy_once_btn = (Button) findViewById(R.id.buy_once_btn);
		order_btn = (Button) findViewById(R.id.order_btn);

		intent = getIntent();
		String weight = intent.getStringExtra("weight");
		// The weight extra is shown exactly as received, with no formatting.
		tv.setText(weight);
		addListener();
	}

	private void addListener() {
		buy_once_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens a new purchase and closes this result so that Back does not return to it.
				Intent intent = new Intent(JSJResult.this,
						JinshengjinActivity.class);
				startActivity(intent);
				finish();
			}
		});
		order_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});
	}

}
