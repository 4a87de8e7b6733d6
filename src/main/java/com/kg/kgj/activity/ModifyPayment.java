/*
 * First step of changing the payment password. A KeyboardUtil keypad attached to layout_input
 * collects the old payment password. When input is finished, the password is passed as the
 * old_payment extra to ModifyPaymentNext and this screen finishes. The keypad appears as soon as
 * the listeners are set up, and again whenever the input area is touched.
 */
package com.kg.kgj.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.inputmethodservice.KeyboardView;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.ab.activity.AbActivity;
import com.ab.util.AbToastUtil;
import com.ab.view.titlebar.AbTitleBar;
import com.kg.kgj.R;
import com.kg.kgj.application.MyApplication;
import com.kg.kgj.view.KeyboardUtil;

/**
 * 修改支付密码：输入原支付密码的Activity
 * */
public class ModifyPayment extends AbActivity {
	private KeyboardView view;
	private Button btn;
	private KeyboardUtil keyBoard;
	private Context ctx;
	private Activity act;
	/**
	 * Starts as the string "null", and that literal is the value treated as no password entered.
	 */
	private String texts = "null";
	LinearLayout layout_input;
	private SharedPreferences sp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAbContentView(R.layout.modify_payment);
		MyApplication.getinstance().addActivity(this);
		AbTitleBar mAbTitleBar = this.getTitleBar();
		mAbTitleBar.setTitleTextSize(22);
		mAbTitleBar.setTitleTextColor(getResources().getColor(
				R.color.deep_gray));
		mAbTitleBar.setTitleText(R.string.modidy_payment);
		mAbTitleBar.setTitleBarBackgroundColor(getResources().getColor(
				R.color.green));
		mAbTitleBar.setLogo(R.drawable.left_arrow_green);
		mAbTitleBar.setTitleBarGravity(Gravity.CENTER, Gravity.CENTER);
		initView();
	}

	private void initView() {
		ctx = this;
		act = this;
		layout_input = (LinearLayout) findViewById(R.id.layout_input);
		view = (KeyboardView) findViewById(R.id.keyboard_view);
		btn = (Button) findViewById(R.id.modify_payment_btn);
		addListener();
	}

	private void addListener() {
		layout_input.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// keyBoard is assigned later in addListener, but touches only arrive after that,
				// so it is set by then. Returning false lets other touch handling continue.
				keyBoard.showKeyboard();
				return false;
			}
		});

		// 键盘
		keyBoard = new KeyboardUtil(this, this, layout_input,
				new KeyboardUtil.InputFinishListener() {
					@Override
					public void inputHasOver(final String text) {
						ModifyPayment.this.texts = text;
						keyBoard.hideKeyboard(); // 关闭键盘
						// Only the exact text "null" counts as empty; any other string, including
						// "", is passed on as the old password.
						if (texts.equals("null")) {
							AbToastUtil.showToast(ModifyPayment.this, "密码不能为空");
						} else {
							Intent intent = new Intent(ModifyPayment.this,
									ModifyPaymentNext.class);
							intent.putExtra("old_payment", texts);
							startActivity(intent);
							ModifyPayment.this.finish();
						}
						// Runs on both branches, including after finish() on the success path.
						view.setVisibility(android.view.View.GONE);
					}
				});
		keyBoard.showKeyboard();
	}

}
