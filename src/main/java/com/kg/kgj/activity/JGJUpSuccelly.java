/*
 * Result page shown after a delivery note pickup succeeds. Its only action opens the order manager
 * and closes this page.
 */
package com.kg.kgj.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import com.ab.activity.AbActivity;
import com.ab.view.titlebar.AbTitleBar;
import com.kg.kgj.R;
import com.kg.kgj.application.MyApplication;

/*交割单提货成功*/
public class JGJUpSuccelly extends AbActivity {
	  private Button bn_jsj_buy_again;
	  @Override
	  protected void onCreate(Bundle savedInstanceState) {
		    super.onCreate(savedInstanceState);
		    this.setAbContentView(R.layout.jsj_buy_success);
		    MyApplication.getinstance().addActivity(this);
		    AbTitleBar mAbTitleBar = this.getTitleBar();
			mAbTitleBar.setTitleText(R.string.jsj_up_result);
			mAbTitleBar.setTitleTextSize(22);
			mAbTitleBar.setTitleTextColor(getResources().getColor(R.color.deep_gray));
			mAbTitleBar.setTitleBarBackgroundColor(getResources().getColor(R.color.white));  
			mAbTitleBar.setLogo(R.drawable.left_arrow_green);
			mAbTitleBar.setTitleBarGravity(Gravity.CENTER, Gravity.CENTER);
			// The button reuses the jsj_buy_success layout's id.
			bn_jsj_buy_again=(Button)findViewById(R.id.bn_jsj_buy_again);
			bn_jsj_buy_again.setOnClickListener(new OnClickListener(){
               @Override
               public void onClick(View arg0) {
				// The page finishes after opening OrderManagerActivity, so Back from the orders
				// does not land on this result page again.
				Intent intent=new Intent(JGJUpSuccelly.this,OrderManagerActivity.class);
				startActivity(intent);
				finish();
			}   	
		    });
		    
	 }
	  
}
