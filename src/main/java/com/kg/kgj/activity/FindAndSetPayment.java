/*
 * First step of resetting a forgotten payment password. A custom keypad collects the new password
 * into texts, and the button forwards it, together with the "code" extra this activity was started
 * with, to FindAndSetpwd, which asks for it again. texts holds the string "null" until the keypad
 * reports finished input, which is how the button spots a missing entry.
 */
package com.kg.kgj.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.inputmethodservice.KeyboardView;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;

import com.ab.activity.AbActivity;
import com.ab.util.AbToastUtil;
import com.ab.view.titlebar.AbTitleBar;
import com.kg.kgj.R;
import com.kg.kgj.application.MyApplication;
import com.kg.kgj.view.KeyboardUtil;

/***
 * 
 * 忘记支付密码，第一次输入新支付密码的页面
 */
public class FindAndSetPayment extends AbActivity {
	private KeyboardView view;
	private KeyboardUtil keyBoard;
	private Context ctx;
	private Activity act;
	private LinearLayout layout_input;
	private Button btn;
	/**
	 * The string "null" marks that no input has been finished yet; the button compares against
	 * this text, not against a null reference.
	 */
	private String texts = "null";
	private Intent intent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAbContentView(R.layout.find_set_payment);
		MyApplication.getinstance().addActivity(FindAndSetPayment.this);
		AbTitleBar mAbTitleBar = this.getTitleBar();
		mAbTitleBar.setTitleTextSize(22);
		mAbTitleBar.setTitleTextColor(getResources().getColor(R.color.deep_gray));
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
		btn = (Button) findViewById(R.id.set_payment_btn);
		intent = getIntent();

		addListener();
	}

	private void addListener() {
		// keyBoard is assigned just below, still inside onCreate, so it exists before any touch
		// can reach this listener; returning false lets the layout handle the touch as well.
		layout_input.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// 弹出键盘
				keyBoard.showKeyboard();
				return false;
			}
		});
		// When input is finished, the callback stores the text, then hides both the keypad and the
		// KeyboardView so the button can be reached.
		keyBoard = new KeyboardUtil(this, this, layout_input,
				new KeyboardUtil.InputFinishListener() {
					@Override
					public void inputHasOver(String text) {
						texts = text;
						keyBoard.hideKeyboard();
						view.setVisibility(View.GONE);
					}
				});
		// The keypad is shown as soon as the screen opens, without waiting for a touch.
		keyBoard.showKeyboard();

		btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The verification code is read from the launching intent only at click time and
				// passed through unchanged.
				String code = intent.getStringExtra("code");
				if (texts.equals("null")) {
					AbToastUtil.showToast(FindAndSetPayment.this, "支付密码不能为空");
				} else {
					// This local intent hides the field of the same name, which still refers to
					// the launching intent.
					Intent intent = new Intent(FindAndSetPayment.this,
							FindAndSetpwd.class);
					intent.putExtra("payment", texts);
					intent.putExtra("code", code);
					startActivity(intent);
				}
			}
		});
	}

}
