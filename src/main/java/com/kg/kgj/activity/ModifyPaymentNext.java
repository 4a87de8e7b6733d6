/*
 * Middle step of changing the payment password: the user enters a new password on a custom keypad.
 * When the keypad reports finished input, the screen forwards that entry as "payment", together
 * with the "old_payment" extra it received, to ModifyPaymentComplete, then closes. If the entry is
 * the string "null", it shows a toast and stays on this screen.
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
import android.widget.Button;
import android.widget.LinearLayout;

import com.ab.activity.AbActivity;
import com.ab.util.AbToastUtil;
import com.ab.view.titlebar.AbTitleBar;
import com.kg.kgj.R;
import com.kg.kgj.application.MyApplication;
import com.kg.kgj.view.KeyboardUtil;

public class ModifyPaymentNext extends AbActivity {
	
	private Button btn;
	private Intent intent;
	/**
	 * Keeps the string "null" until the keypad delivers text, so an untouched or empty entry is
	 * caught by the check below.
	 */
	private String texts = "null";
	private KeyboardView view;
	private KeyboardUtil keyBoard;
	private Activity act;
	private Context ctx;
	LinearLayout layout_input;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAbContentView(R.layout.modify_payment_next);
		MyApplication.getinstance().addActivity(this);
		AbTitleBar mAbTitleBar = this.getTitleBar();
		mAbTitleBar.setTitleTextSize(22);
		mAbTitleBar.setTitleText(R.string.modidy_payment);
		mAbTitleBar.setTitleTextColor(this.getResources().getColor(R.color.deep_gray));
		mAbTitleBar.setTitleBarBackgroundColor(this.getResources().getColor(R.color.green));
		mAbTitleBar.setLogo(R.drawable.left_arrow_green);
		mAbTitleBar.setTitleBarGravity(Gravity.CENTER, Gravity.CENTER);
		initView();
	}
	
	private void initView(){
		ctx = this;
		act = this;
		layout_input = (LinearLayout) findViewById(R.id.layout_input);
		view = (KeyboardView) findViewById(R.id.keyboard_view);
		intent = this.getIntent();
		this.addListener();
	}
	
	private void addListener(){
		// Touching the input area shows the keypad again after it has been hidden; returning false
		// leaves the event unconsumed.
		layout_input.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				keyBoard.showKeyboard();
				return false;
			}
		});
		keyBoard = new KeyboardUtil(this, this, layout_input,
				new KeyboardUtil.InputFinishListener() {
					@Override
					public void inputHasOver(String text) {
						texts= text;
						keyBoard.hideKeyboard();
						// Read from the launch intent before the local variable named intent below
						// hides the field.
						String old_payment = intent.getStringExtra("old_payment");
						if(texts.equals("null")){
							AbToastUtil.showToast(ModifyPaymentNext.this, "密码不能为空");
						}else{
							Intent intent = new Intent(ModifyPaymentNext.this, ModifyPaymentComplete.class);
							intent.putExtra("payment", texts);
							intent.putExtra("old_payment", old_payment);
							startActivity(intent);
							// Finishing here keeps only the confirmation screen on the back stack,
							// so going back skips this step.
							finish();
						}
						// Hides the keypad view (8 is View.GONE) on both branches, including the
						// empty-entry toast.
						view.setVisibility(8);
					}
				});
		keyBoard.showKeyboard();
	}
}
