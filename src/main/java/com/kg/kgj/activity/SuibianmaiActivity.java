/*
 * Offers buy and sell buttons that open the gold purchase and sale screens, but only after a login
 * check. onCreate reads "status" from the private "loginStatus" preferences once, and both click
 * handlers test that stored copy. A login made after this screen was created is therefore not seen
 * until the screen is created again.
 */
package com.kg.kgj.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.Toast;

import com.ab.activity.AbActivity;
import com.ab.view.titlebar.AbTitleBar;
import com.kg.kgj.R;
import com.kg.kgj.application.MyApplication;

public class SuibianmaiActivity extends AbActivity{
	private Button bn_buy_in,bn_sell_out;
	private SharedPreferences loginstatus;
	private String status;
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setAbContentView(R.layout.suibianmai);
		MyApplication.getinstance().addActivity(this);
		AbTitleBar mAbTitleBar = this.getTitleBar();
		mAbTitleBar.setTitleText(R.string.suibianmai_str);
		mAbTitleBar.setTitleTextSize(22);
		mAbTitleBar.setTitleTextColor(this.getResources().getColor(R.color.deep_gray));
		mAbTitleBar.setTitleBarBackgroundColor(this.getResources().getColor(R.color.white));
		mAbTitleBar.setLogo(R.drawable.left_arrow_green);
		mAbTitleBar.setTitleBarGravity(Gravity.CENTER, Gravity.CENTER);
		bn_buy_in = (Button) findViewById(R.id.bn_buy_in);
		bn_sell_out = (Button) findViewById(R.id.bn_sell_out);
		// A missing status reads as the default given here. Only the exact string "true" lets a
		// button open its screen; anything else shows the login toast.
		loginstatus = getSharedPreferences("loginStatus", MODE_PRIVATE);
		status = loginstatus.getString("status", "");
		bn_buy_in.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				if(status.equals("true")){
					// FragementBuyGold and SaleGold both receive the extra flag set to "goods".
					Intent intent = new Intent(SuibianmaiActivity.this,FragementBuyGold.class);
					intent.putExtra("flag", "goods");
					startActivity(intent);
				}else{
					Toast.makeText(SuibianmaiActivity.this, "您还没有登录，请先登录", Toast.LENGTH_SHORT).show();
				}
			}
		});
		bn_sell_out.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				if(status.equals("true")){
					Intent intent = new Intent(SuibianmaiActivity.this,SaleGold.class);
					intent.putExtra("flag", "goods");
					startActivity(intent);
				}else{
					Toast.makeText(SuibianmaiActivity.this, "您还没有登录，请先登录", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

}
