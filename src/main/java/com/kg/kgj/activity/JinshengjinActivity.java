/*
 * Shows the four gold savings terms (6, 12, 24 and 36) with their rates and opens the matching
 * term screen when the user taps a row or its button. onCreate styles the title bar, then initView
 * looks up the views, reads the stored preferences and the incoming "tag" extra, and calls setView
 * to fill in the rates. setListener attaches the click handlers. Those handlers rely on the login
 * status that initView read and on the payment flag, which they read again on each click. Each
 * handler that opens a term screen passes "tag" along and finishes this activity.
 */
package com.kg.kgj.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.activity.AbActivity;
import com.ab.util.AbToastUtil;
import com.ab.view.titlebar.AbTitleBar;
import com.kg.kgi.utils.ToastUtils;
import com.kg.kgj.R;
import com.kg.kgj.application.MyApplication;

public class JinshengjinActivity extends AbActivity {
	/**
	 * setting holds the rate strings, login holds the "status" value, and sp ("userinfor") holds
	 * the "payment" flag that the handlers check.
	 */
	private SharedPreferences setting,login,sp;
	private String status;
	private TextView jsj6_tv,jsj12_tv,jsj24_tv,jsj36_tv;
	private RelativeLayout layout6,layout,layout2,layout3;
	private Button bn_6,bn,bn2,bn3;
	private Intent intent;
	/**
	 * Taken from the launching intent and passed unchanged to whichever term screen opens; it is
	 * null if the caller sent no "tag" extra.
	 */
	private String tag;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setAbContentView(R.layout.jinshengjin);
        MyApplication.getinstance().addActivity(this);
		AbTitleBar mAbTitleBar = this.getTitleBar();
	     mAbTitleBar.setTitleTextSize(22);
	     mAbTitleBar.setTitleText(R.string.jinshengjin_str);
	     mAbTitleBar.setTitleTextColor(getResources().getColor(R.color.deep_gray));
	     mAbTitleBar.setTitleBarBackgroundColor(getResources().getColor(R.color.white));
	     mAbTitleBar.setLogo(R.drawable.left_arrow_green);
	     mAbTitleBar.setTitleBarGravity(Gravity.CENTER, Gravity.CENTER);
        initView() ; 
        setListener() ;
    }
    
    private void initView() {
    	layout6 = (RelativeLayout) this.findViewById(R.id.layout6);
    	layout = (RelativeLayout) this.findViewById(R.id.layout);
    	layout2 = (RelativeLayout) this.findViewById(R.id.layout2);
    	layout3 = (RelativeLayout) this.findViewById(R.id.layout3);
    	bn_6 = (Button) this.findViewById(R.id.bn_6);
    	bn = (Button) this.findViewById(R.id.bn);
    	bn2 = (Button) this.findViewById(R.id.bn2);
    	bn3 = (Button) this.findViewById(R.id.bn3);
    	jsj6_tv = (TextView) this.findViewById(R.id.tv6);
    	jsj12_tv = (TextView) this.findViewById(R.id.tv1);
    	jsj24_tv = (TextView) this.findViewById(R.id.tv2);
    	jsj36_tv = (TextView) this.findViewById(R.id.tv3);
    	// These preferences must be loaded before setView and the click handlers run, because both
    	// read from them.
    	setting = this.getSharedPreferences("setting", this.MODE_PRIVATE);
    	login = this.getSharedPreferences("loginStatus", this.MODE_PRIVATE);
		sp = this.getSharedPreferences("userinfor", this.MODE_PRIVATE);
		// Status is read only once, so every handler sees the login state from when the activity
		// was created; a login made elsewhere afterwards is not seen until this activity is
		// recreated. The "" default keeps status non-null for the equals calls.
		status=login.getString("status","");
		intent=getIntent();
		tag=intent.getStringExtra("tag");
		// Called only after setting has been assigned, because setView reads the rates from it.
		setView();
    }

    private void setView() {
       // A missing key falls back to "", so that row shows just "%".
       String jsj6 = setting.getString("jsj6RateStr", "");
       String jsj12 = setting.getString("jsj12RateStr", "");
       String jsj24 = setting.getString("jsj24RateStr", "");
       String jsj36 = setting.getString("jsj36RateStr", "");
       // For example, a stored jsj6RateStr of "4.5" is displayed as "4.5%"; the value is shown as
       // stored, not parsed as a number.
       jsj6_tv.setText(jsj6+"%");
       jsj12_tv.setText(jsj12+"%");
       jsj24_tv.setText(jsj24+"%");
       jsj36_tv.setText(jsj36+"%");
	}

    private void setListener() {
    	// Each gated handler checks login first, then the payment flag, and only then opens the
    	// term screen. A missing "payment" entry defaults to "0", which counts as no payment
    	// password set.
    	layout6.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Read on each click rather than once, so a payment password set while this screen
				// is open takes effect on the next tap.
				String payment = sp.getString("payment", "0");
				if(status.equals("true")){
					if(payment.equals("0")){
						AbToastUtil.showToast(JinshengjinActivity.this, "请先设置支付密码");
					}else{
						Intent intent=new Intent(JinshengjinActivity.this,JinShengJinIn6Activity.class);
						intent.putExtra("tag", tag);
						startActivity(intent);
						// Finishing removes this screen from the back stack, so pressing back on
						// the term screen skips it.
						finish();
					}
				}else {
					AbToastUtil.showToast(JinshengjinActivity.this, "请先登录");
				}
				
			}
		});
    	layout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String payment = sp.getString("payment", "0");
				if(status.equals("true")){
					if(payment.equals("0")){
						AbToastUtil.showToast(JinshengjinActivity.this, "请先设置支付密码");
					}else{
						Intent intent=new Intent(JinshengjinActivity.this,JinShengJinIn12Activity.class);
						intent.putExtra("tag", tag);
						startActivity(intent);
						finish();
					}
				}else {
					AbToastUtil.showToast(JinshengjinActivity.this, "请先登录");
				}
			}
		});
    	
    	// Unlike the other handlers, the 24 row checks only login and shows its toast through
    	// ToastUtils; it opens JinShengJinIn24Activity whether or not a payment password is set.
    	layout2.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!status.equals("true")){
					ToastUtils.show(JinshengjinActivity.this, "请先登录", Toast.LENGTH_SHORT);
				}else{
					Intent intent=new Intent(JinshengjinActivity.this,JinShengJinIn24Activity.class);
					intent.putExtra("tag", tag);
					startActivity(intent);
					finish();
				}
			}
		});
    	layout3.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String payment = sp.getString("payment", "0");
				if(status.equals("true")){
					if(payment.equals("0")){
						AbToastUtil.showToast(JinshengjinActivity.this, "请先设置支付密码");
					}else{
						Intent intent=new Intent(JinshengjinActivity.this,JinShengJinIn36Activity.class);
						intent.putExtra("tag", tag);
						startActivity(intent);
						finish();
					}
				}else{
					AbToastUtil.showToast(JinshengjinActivity.this, "请先登录");
				}
			}
		});
    	
    	// The buttons repeat the checks of their rows: bn goes to the 12 screen, bn2 to 24, bn3 to
    	// 36 and bn_6 to 6.
    	bn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String payment = sp.getString("payment", "0");
				if(status.equals("true")){
					if(payment.equals("0")){
						AbToastUtil.showToast(JinshengjinActivity.this, "请先设置支付密码");
					}else{
						Intent intent=new Intent(JinshengjinActivity.this,JinShengJinIn12Activity.class);
						intent.putExtra("tag", tag);
						startActivity(intent);
						finish();
					}
				}else {
					AbToastUtil.showToast(JinshengjinActivity.this, "请先登录");
				}
			}
		});
    	// On this path the 24 screen is reached only after the payment check, which the layout2
    	// row skips.
    	bn2.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String payment = sp.getString("payment", "0");
				if(status.equals("true")){
					if(payment.equals("0")){
						AbToastUtil.showToast(JinshengjinActivity.this, "请先设置支付密码");
					}else{
						Intent intent=new Intent(JinshengjinActivity.this,JinShengJinIn24Activity.class);
						intent.putExtra("tag", tag);
						startActivity(intent);
						finish();
					}
				}else {
					AbToastUtil.showToast(JinshengjinActivity.this, "请先登录");
				}
				
			}
		});
    	bn3.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String payment = sp.getString("payment", "0");
				if(status.equals("true")){
					if(payment.equals("0")){
						AbToastUtil.showToast(JinshengjinActivity.this, "请先设置支付密码");
					}else{
						Intent intent=new Intent(JinshengjinActivity.this,JinShengJinIn36Activity.class);
						intent.putExtra("tag", tag);
						startActivity(intent);
						finish();
					}
				}else {
					AbToastUtil.showToast(JinshengjinActivity.this, "请先登录");
				}
				
			}
		});
    	
    	// Same flow as the layout6 row, so tapping the 6 row or its button behaves identically.
    	bn_6.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String payment = sp.getString("payment", "0");
				if(status.equals("true")){
					if(payment.equals("0")){
						AbToastUtil.showToast(JinshengjinActivity.this, "请先设置支付密码");
					}else{
						Intent intent=new Intent(JinshengjinActivity.this,JinShengJinIn6Activity.class);
						intent.putExtra("tag", tag);
						startActivity(intent);
						finish();
					}
				}else {
					AbToastUtil.showToast(JinshengjinActivity.this, "请先登录");
				}
			}
		});
}
}
