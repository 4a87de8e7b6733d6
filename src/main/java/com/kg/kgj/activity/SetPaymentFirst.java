/*
 * First step of setting a payment password: collects it on the custom keyboard and passes it to
 * SetPaymentComplete as the "payment" extra. The confirm button refuses to continue while texts
 * still holds its initial literal "null", which means the keyboard has not reported any input yet.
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

public class SetPaymentFirst extends AbActivity{
	private Context ctx;
	private Activity act;
	private KeyboardUtil keyBoard;
	private Button btn;
	LinearLayout layout_input;
	private KeyboardView view;
	/**
	 * Literal "null" string meaning no input yet; it is replaced when the keyboard reports
	 * finished input.
	 */
	private String texts = "null";
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setAbContentView(R.layout.setpayment);
        MyApplication.getinstance().addActivity(this);
        AbTitleBar mAbTitleBar = this.getTitleBar();
        mAbTitleBar.setTitleTextSize(22);
        mAbTitleBar.setTitleTextColor(getResources().getColor(R.color.deep_gray));
        mAbTitleBar.setTitleText(R.string.set_payment);
        mAbTitleBar.setTitleBarBackgroundColor(getResources().getColor(R.color.green));
        mAbTitleBar.setLogo(R.drawable.left_arrow_green);
        mAbTitleBar.setTitleBarGravity(Gravity.CENTER, Gravity.CENTER);
        initView();
	}
	
	@SuppressWarnings("deprecation")
	private void initView() {	
		ctx = this;
		act = this;
		layout_input=(LinearLayout)findViewById(R.id.layout_input);
		view = (KeyboardView)findViewById(R.id.keyboard_view);
		btn = (Button)findViewById(R.id.set_payment_first_btn);
		addListener();
	}
	private void addListener() {
		layout_input.setOnTouchListener(new View.OnTouchListener() {		
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// keyBoard is created later in addListener, but touches only arrive after
				// onCreate, so it is set by then.
				keyBoard.showKeyboard();
				return false;
			}
		});
		
		// Stores the finished input and hides the keyboard and its view; the button then forwards
		// that text.
		keyBoard = new KeyboardUtil(this, this, layout_input, new KeyboardUtil.InputFinishListener() {
		@Override
		public void inputHasOver(String text) {
		  texts = text;
		  keyBoard.hideKeyboard();
		  view.setVisibility(View.GONE);
		}});
		keyBoard.showKeyboard();
		
		btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(texts.equals("null")){
					AbToastUtil.showToast(SetPaymentFirst.this, "支付密码不能为空");
				}else{
				// Passes the first entry under "payment", which SetPaymentComplete compares with
				// the second entry.
				Intent intent = new Intent(SetPaymentFirst.this,SetPaymentComplete.class);
				intent.putExtra("payment", texts);
				startActivity(intent);
				// Finishes this screen so Back from the confirm screen does not return here.
				finish();
				}
			}
		});
	}
}
