/*
 * Purchase success screen whose back arrow, buy-again button and Back key all leave by the same
 * rules. The tag extra chooses between ExperienceGold, simply closing, or GoldAccount. When no tag
 * matches, the application's getGold value "1" also leads to GoldAccount. Every path finishes this
 * screen, and JSJOrderDetail opens it with tag goods, so from there it just closes.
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
 * 
 * 描述：金管家购买成功
 * 
 */

public class JgjBuySuccessActivity extends AbActivity {

	private Button bn_jgj_buy_again;
	private Intent intent;
	private String tag;
	private String apptag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAbContentView(R.layout.jgj_buy_success);
		MyApplication.getinstance().addActivity(this);

		intent = getIntent();

		tag = intent.getStringExtra("tag");

		// Read once at creation, so a later change to the application value is not seen by the
		// handlers below.
		apptag = MyApplication.getinstance().getGold();

		System.out.println("apptag==" + apptag);

		// 获取标题栏对象
		AbTitleBar mAbTitleBar = this.getTitleBar();
		// 设置标题
		mAbTitleBar.setTitleText(R.string.jgj_result);
		mAbTitleBar.setTitleTextSize(22);
		// 设置标题字体颜色
		mAbTitleBar.setTitleTextColor(getResources().getColor(R.color.deep_gray));
		// 设置标题栏背景
		mAbTitleBar
				.setTitleBarBackgroundColor(getResources().getColor(R.color.white));
		mAbTitleBar.setLogo(R.drawable.left_arrow_green);
		// 设置标题栏gravity属性 居中布局设置如下
		mAbTitleBar.setTitleBarGravity(Gravity.CENTER, Gravity.CENTER);
		mAbTitleBar.getLogoView().setOnClickListener(new View.OnClickListener() {
			Intent intent;

			@Override
			public void onClick(View v) {
				// Tags are checked in order, and apptag is consulted only when tag is none of exp,
				// goods or gold_sbm.
				if (tag.equals("exp")) {
					intent = new Intent(JgjBuySuccessActivity.this,
							ExperienceGold.class);
					startActivity(intent);
					finish();

				} else if (tag.equals("goods")) {
					finish();
				} else if (tag.equals("gold_sbm")) {
					intent = new Intent(JgjBuySuccessActivity.this,
							GoldAccount.class);
					startActivity(intent);
					finish();

				} else if (apptag.equals("1")) {
					intent = new Intent(JgjBuySuccessActivity.this,
							GoldAccount.class);
					startActivity(intent);
					finish();

				} else {
					finish();
				}
			}
		});

		bn_jgj_buy_again = (Button) findViewById(R.id.bn_jgj_buy_again);

		bn_jgj_buy_again.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Same routing as the back arrow, so for tag goods this button only closes the
				// screen and opens nothing.
				if (tag.equals("exp")) {
					Intent intent = new Intent(JgjBuySuccessActivity.this,
							ExperienceGold.class);
					startActivity(intent);
					finish();

				} else if (tag.equals("goods")) {
					finish();

				} else if (tag.equals("gold_sbm")) {
					Intent intent = new Intent(JgjBuySuccessActivity.this,
							GoldAccount.class);
					startActivity(intent);
					finish();

				} else if (apptag.equals("1")) {
					Intent intent = new Intent(JgjBuySuccessActivity.this,
							GoldAccount.class);
					startActivity(intent);
					finish();

				} else {
					finish();
				}
			}
		});
	}

	/**
	 * 返回按键点击事件
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Returning true consumes Back, so this routing replaces the default close; all other keys
		// go to AbActivity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent;
			if (tag.equals("exp")) {
				intent = new Intent(JgjBuySuccessActivity.this,
						ExperienceGold.class);
				startActivity(intent);
				finish();

			} else if (tag.equals("goods")) {
				finish();

			} else if (tag.equals("gold_sbm")) {
				intent = new Intent(JgjBuySuccessActivity.this, GoldAccount.class);
				startActivity(intent);
				finish();

			} else if (apptag.equals("1")) {
				intent = new Intent(JgjBuySuccessActivity.this, GoldAccount.class);
				startActivity(intent);
				finish();

			} else {
				finish();
			}
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}

	}

}
