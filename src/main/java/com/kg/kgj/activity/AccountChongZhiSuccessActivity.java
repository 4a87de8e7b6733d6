/*
 * Confirms a finished recharge. On creation it broadcasts com.kg.kgj.update, then offers three
 * exits: the title logo, the button and the back key. Each exit routes by the tag extra. "gold"
 * and "exp" open a different screen for each exit, and any other tag broadcasts
 * com.kg.kgi.fragement and just finishes.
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

public class AccountChongZhiSuccessActivity extends AbActivity {
	private Button bn_account_chongzhi;
	private Intent intent;
	private String tag;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAbContentView(R.layout.account_chongzhi_success);
		MyApplication.getinstance().addActivity(this);
		intent=getIntent();
		// Every exit calls tag.equals, so callers must supply the tag extra.
		tag=intent.getStringExtra("tag");
		
		AbTitleBar mAbTitleBar = this.getTitleBar();
		mAbTitleBar.setTitleTextSize(22);
		mAbTitleBar.setTitleText(R.string.account_chongzhi);
		mAbTitleBar.setTitleTextColor(getResources().getColor(R.color.deep_gray));
		mAbTitleBar.setTitleBarBackgroundColor(getResources().getColor(R.color.green));
		mAbTitleBar.setLogo(R.drawable.left_arrow_green);
		mAbTitleBar.setTitleBarGravity(Gravity.CENTER, Gravity.CENTER);
		
		Intent intents=new Intent();
		intents.setAction("com.kg.kgj.update");
		sendBroadcast(intents);
		
		mAbTitleBar.getLogoView().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// From the logo, "gold" goes to GoldAccount and "exp" goes to ExperienceGold.
				if(tag.equals("gold")){
					Intent intent=new Intent(AccountChongZhiSuccessActivity.this,GoldAccount.class);
					startActivity(intent);
					finish();
				}else if(tag.equals("exp")){
					Intent intent=new Intent(AccountChongZhiSuccessActivity.this,ExperienceGold.class);
					startActivity(intent);
					finish();
				}else{
					Intent intent=new Intent();
		    		// With no known tag, the broadcast goes out and this screen closes without
		    		// starting any activity.
		    		intent.setAction("com.kg.kgi.fragement");
		    		sendBroadcast(intent);
		    		
					finish();
				}
			}
		});
		
		bn_account_chongzhi=(Button) findViewById(R.id.bn_account_chongzhi);
		bn_account_chongzhi.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The routing matches the logo's, except that "exp" opens ExpGoldOrder.
				if(tag.equals("gold")){
					Intent intent=new Intent(AccountChongZhiSuccessActivity.this,GoldAccount.class);
					startActivity(intent);
					finish();
				}else if(tag.equals("exp")){
					Intent intent=new Intent(AccountChongZhiSuccessActivity.this,ExpGoldOrder.class);
					startActivity(intent);
					finish();
				}else{
					Intent intent=new Intent();
		    		intent.setAction("com.kg.kgi.fragement");
		    		sendBroadcast(intent);
		    		
					finish();
				}
			}
		});
		

	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) { 
		// 4 is the back key; here "gold" leads to GoldBuyOrder instead of GoldAccount.
		if(keyCode==4){
			if(tag.equals("gold")){
				Intent intent=new Intent(AccountChongZhiSuccessActivity.this,GoldBuyOrder.class);
				startActivity(intent);
				finish();
			}else if(tag.equals("exp")){
				Intent intent=new Intent(AccountChongZhiSuccessActivity.this,ExpGoldOrder.class);
				startActivity(intent);
				finish();
			}else{
				Intent intent=new Intent();
	    		intent.setAction("com.kg.kgi.fragement");
	    		sendBroadcast(intent);
	    		
				finish();
			}
		    // Returning true consumes the back press, so super.onKeyDown does not also handle it.
		    return true; 
		  }
		    return super.onKeyDown(keyCode, event);
	}
	
}
