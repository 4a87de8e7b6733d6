/*
 * Builds the security-settings screen: it keeps the "status" flag in the "switch" preferences in
 * step with whether a hand password is stored in "handXML", and it shows or hides the
 * payment-password and hand-password rows. The rows depend on "payment" in "userinfor" and on that
 * flag. onCreate calls initView, which writes the flag and then calls addListener, which reads it
 * back, so the write must come first. Row taps open other settings screens. The slide switch opens
 * HandLoginActivity or SetHandPwdActivity and closes this screen. The logo and the back key both
 * return to AssetManager.
 */
package com.kg.kgj.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.ab.activity.AbActivity;
import com.ab.view.titlebar.AbTitleBar;
import com.kg.kgj.R;
import com.kg.kgj.application.MyApplication;
import com.kg.kgj.lock.HandLoginActivity;
import com.kg.kgj.lock.SetHandPwdActivity;
import com.kg.kgj.view.SlideSwitchButton;

public class SafeCentrl extends AbActivity implements View.OnClickListener {
	private AbTitleBar mAbTitleBar;
	private RelativeLayout layout_set_payment, layout_modify_pwds, layout_modify_payments,
			layout_find_payments,layout_modify_handpwds;
	private View payment_set, payment_modify, payment_find,modify;
	/**
	 * setting is "userinfor", sp is "switch" and handpwd is "handXML"; all three are opened in
	 * initView before anything reads them.
	 */
	SharedPreferences setting,sp,handpwd;
	private String hands;
	private SlideSwitchButton switchButtom;
	/**
	 * statuss and stu hold the "status" value read back in addListener; statuss decides the
	 * switch's final position.
	 */
	private boolean statuss;
	private int stu;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAbContentView(R.layout.safe_centre);
		MyApplication.getinstance().addActivity(this);
		// Resets the application's hand flag to "0" every time this screen is created.
		MyApplication.getinstance().setHandFlag("0");
		/**
		 * 设置自定义标题栏
		 */
		mAbTitleBar = this.getTitleBar();

		mAbTitleBar.setTitleText(R.string.safe_centrl);
		mAbTitleBar.setTitleTextSize(22);
		mAbTitleBar.setTitleTextColor(this.getResources().getColor(
				R.color.deep_gray));
		mAbTitleBar.setTitleBarBackgroundColor(this.getResources().getColor(
				R.color.green));
		mAbTitleBar.setLogo(R.drawable.left_arrow_green);
		mAbTitleBar.setTitleBarGravity(Gravity.CENTER, Gravity.CENTER);
		// The logo works as a back button: it starts AssetManager and finishes this screen, just
		// as the back key does in onKeyDown.
		mAbTitleBar.getLogoView().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(SafeCentrl.this,AssetManager.class);
				startActivity(intent);
				finish();
			}
		});
		initView();
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		layout_set_payment = (RelativeLayout) findViewById(R.id.layout_set_payment);
		layout_modify_pwds = (RelativeLayout) findViewById(R.id.layout_modify_pwd);
		layout_modify_payments = (RelativeLayout) findViewById(R.id.layout_modify_payment);
		layout_find_payments = (RelativeLayout) findViewById(R.id.layout_find_payment);
		layout_modify_handpwds =(RelativeLayout)findViewById(R.id.layout_modify_handpwd);
		modify = findViewById(R.id.modify_hand_view);
		payment_set = findViewById(R.id.view1);
		payment_modify = findViewById(R.id.view2);
		payment_find = findViewById(R.id.view3);
		
		switchButtom = (SlideSwitchButton)findViewById(R.id.mSliderBtn);
		setting = getSharedPreferences("userinfor", MODE_PRIVATE);
		sp = getSharedPreferences("switch",MODE_PRIVATE);
		handpwd = getSharedPreferences("handXML", MODE_PRIVATE);
		// An empty stored password counts as having no hand password, so "status" becomes 0 and
		// the switch goes off; any other value gives 1 and on.
		hands = handpwd.getString("password", "");
		if (hands.equals("")) {
			SharedPreferences.Editor editor = sp.edit();
			editor.putInt("status",0);
			// commit writes before it returns, so the "status" read in addListener always sees the
			// value set here.
			editor.commit();	
			switchButtom.setStatus(false);
			
		}else {
			SharedPreferences.Editor editor = sp.edit();
			editor.putInt("status",1);
			editor.commit();
			switchButtom.setStatus(true);
		
		}
		
		// Must run after the "status" write above, because addListener sets row visibility and the
		// switch from that stored value.
		addListener();
	}

	private void addListener() {
		layout_modify_pwds.setOnClickListener(this);
		layout_find_payments.setOnClickListener(this);
		layout_modify_handpwds.setOnClickListener(this);
		layout_modify_payments.setOnClickListener(this);
		layout_set_payment.setOnClickListener(this);
		switchButtom.setOnSwitchChangedListener(new SlideSwitchButton.OnSwitchChangedListener() {			
			@Override
			public void onSwitchChanged(SlideSwitchButton obj, int status) {
				switch (obj.getId()) {
				case R.id.mSliderBtn:	
					if (status == 0) {
						SharedPreferences.Editor editor = sp.edit();
						editor.putInt("status",status);
						editor.commit();
						Intent intent = new Intent(SafeCentrl.this,HandLoginActivity.class);
						intent.putExtra("confition", 101);
						startActivity(intent);
						finish();
						layout_modify_handpwds.setVisibility(View.GONE);
						modify.setVisibility(View.GONE);		
					}else if (status == 1) {
						SharedPreferences.Editor editor = sp.edit();
						editor.putInt("status",status);
						editor.commit();
						Intent intent = new Intent(SafeCentrl.this,SetHandPwdActivity.class);
						startActivity(intent);
						finish();
						layout_modify_handpwds.setVisibility(View.VISIBLE);
						modify.setVisibility(View.VISIBLE);		
					}			
					break;

				default:
					break;
				}
			}
		});	
		
		// "0" shows only the set-payment row and its divider, and "1" shows the modify and find
		// rows instead. Any other value, such as "" when the key is missing, leaves the visibility
		// from the layout.
		String payment = setting.getString("payment", "");
		if (payment.equals("0")) {
			layout_set_payment.setVisibility(View.VISIBLE);
			payment_set.setVisibility(View.VISIBLE);
			layout_modify_payments.setVisibility(View.GONE);
			payment_modify.setVisibility(View.GONE);
			layout_find_payments.setVisibility(View.GONE);
			payment_find.setVisibility(View.GONE);

		}
		if (payment.equals("1")) {
			layout_set_payment.setVisibility(View.GONE);
			payment_set.setVisibility(View.GONE);
			layout_modify_payments.setVisibility(View.VISIBLE);
			payment_modify.setVisibility(View.VISIBLE);
			layout_find_payments.setVisibility(View.VISIBLE);
			payment_find.setVisibility(View.VISIBLE);
		}
		 // A value other than 0 or 1 changes neither statuss nor the hand-password row, so the
		 // switch gets whatever statuss already held, false on first run.
		 stu = sp.getInt("status", 0);
		if (stu==0) {
			statuss= false;
			layout_modify_handpwds.setVisibility(View.GONE);
			modify.setVisibility(View.GONE);		
		}else if(stu==1) {
			statuss= true;
			layout_modify_handpwds.setVisibility(View.VISIBLE);
			modify.setVisibility(View.VISIBLE);		
		}
		switchButtom.setStatus(statuss);
	}

	@Override
	public void onClick(View v) {
		// Only the set-payment row finishes this screen; the others leave it on the back stack.
		// The hand-password row passes confition 100, where the switch's off path passes 101.
		switch (v.getId()) {
		case R.id.layout_modify_pwd:
			Intent intent = new Intent(this, ModifyLoginPwd.class);
			startActivity(intent);
			break;
		case R.id.layout_set_payment:
			Intent intent5 = new Intent(this,SetPaymentFirst.class);
			startActivity(intent5);
			finish();
			break;
		case R.id.layout_modify_payment:
			Intent intent1 = new Intent(this, ModifyPayment.class);
			startActivity(intent1);
			break;
		case R.id.layout_find_payment:
			Intent intent3 = new Intent(this, FindPayment.class);
			startActivity(intent3);
			break;
		case R.id.layout_modify_handpwd:
			Intent intent4 = new Intent(SafeCentrl.this, HandLoginActivity.class);
			intent4.putExtra("confition", 100);
			startActivity(intent4);
			break;
		default:
			break;
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back starts AssetManager explicitly and returns true so the default back handling does
		// not also run; other keys go to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent(this,AssetManager.class);
			startActivity(intent);
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
