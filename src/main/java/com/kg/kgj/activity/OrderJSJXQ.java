/*
 * Shows a read-only detail screen for a 金生金 order. onCreate styles the title bar, initView binds
 * the text views and stores the launching intent, and SetTextView copies the intent's string
 * extras into those views. Nothing is fetched from the network, so every value shown is exactly
 * what the caller put in the intent.
 */
package com.kg.kgj.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import com.ab.activity.AbActivity;
import com.ab.view.titlebar.AbTitleBar;
import com.kg.kgj.R;
import com.kg.kgj.application.MyApplication;
import com.kg.kgj.tool.Maths;

public class OrderJSJXQ extends AbActivity {

	private TextView title_tv;
	private TextView addTime_tv;
	private TextView expireTime_tv;
	private TextView weight_tv;
	private TextView time_tv;
	private TextView order_status;
	private TextView time_profit;
	
	private Intent intent;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAbContentView(R.layout.order_xq_jsj);
		MyApplication.getinstance().addActivity(this);
		
		AbTitleBar mAbTitleBar = this.getTitleBar();
		mAbTitleBar.setTitleText(R.string.order_xq_item);
		mAbTitleBar.setTitleTextSize(22);
		mAbTitleBar.setTitleTextColor(getResources().getColor(R.color.deep_gray));
		mAbTitleBar.setTitleBarBackgroundColor(getResources().getColor(R.color.green));
		mAbTitleBar.setLogo(R.drawable.left_arrow_green);
		mAbTitleBar.setTitleBarGravity(Gravity.CENTER, Gravity.CENTER);
		initView();
		
	}

	private void initView() {
		title_tv=(TextView) findViewById(R.id.order_title);
		
		addTime_tv=(TextView) findViewById(R.id.order_add_time);
		expireTime_tv=(TextView) findViewById(R.id.order_expier_time);
		weight_tv=(TextView) findViewById(R.id.order_weight);
		time_tv=(TextView) findViewById(R.id.order_time);
		
		order_status=(TextView) findViewById(R.id.order_status);
		time_profit=(TextView) findViewById(R.id.order_time_sy);
		
		// SetTextView reads from this field, so it has to be assigned before that call.
		intent=getIntent();
		SetTextView();
	}
	
	private void SetTextView() {
		String title=intent.getStringExtra("title");
		String weight=intent.getStringExtra("weight");
		String adddate=intent.getStringExtra("adddate");
		String enddate=intent.getStringExtra("enddate");
		String status=intent.getStringExtra("status");
		String month=intent.getStringExtra("month");
		String profit=intent.getStringExtra("profit");
		
		title_tv.setText("金生金"+" ("+title+")");
		addTime_tv.setText(adddate);
		expireTime_tv.setText(enddate);
		// The weight extra is shown as passed, while the profit extra below goes through
		// Maths.weight first.
		weight_tv.setText(weight+"克");
		time_tv.setText(month+"个月");
		time_profit.setText(new Maths().weight(profit)+"克");
		// Status "1" is shown as 执行中 (in progress) and "2" as 已完结 (finished). Any other value
		// leaves the status view with its layout text.
		if(status.equals("1")){
			order_status.setText("执行中");
		}else if(status.equals("2")){
			order_status.setText("已完结");
		}
		
	}


}
