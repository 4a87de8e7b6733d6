/*
 * Shows a physical-gold order passed in by the launching intent: the count of 10, 20, 50 and 100 g
 * bars, the total weight, the order date and the amount. All values arrive as string extras and
 * are written straight into the jintiao layout. Only weight and money go through Maths helpers
 * first, getting 克 and 元 appended.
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

//实物订单
public class OrderGold extends AbActivity{
	private Intent intent;
	private TextView order_weight,text_10,text_20,text_50,text_100;
	private TextView order_money,order_data;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAbContentView(R.layout.jintiao); 
		MyApplication.getinstance().addActivity(this);
		AbTitleBar mAbTitleBar = this.getTitleBar();
	    mAbTitleBar.setTitleTextSize(22);
		mAbTitleBar.setTitleTextColor(getResources().getColor(R.color.deep_gray));
		mAbTitleBar.setTitleText("实物黄金订单");
		mAbTitleBar.setTitleBarBackgroundColor(getResources().getColor(R.color.green));	
		mAbTitleBar.setLogo(R.drawable.left_arrow_green);
		mAbTitleBar.setTitleBarGravity(Gravity.CENTER, Gravity.CENTER);	
		// initView reads the extras from this field, so it must be assigned before initView runs.
		intent=getIntent();
		initView();
	}

	private void initView() {
		order_weight=(TextView) findViewById(R.id.order_weight);
		text_10=(TextView) findViewById(R.id.text_10);
		text_20=(TextView) findViewById(R.id.text_20);
		text_50=(TextView) findViewById(R.id.text_50);
		text_100=(TextView) findViewById(R.id.text_100);
		order_money=(TextView) findViewById(R.id.order_money);
		order_data=(TextView) findViewById(R.id.order_data);
		SetTextView();
		
	}

	/**
	 * Each bar count is concatenated into its label, so a missing gold extra shows up as "null" in
	 * that label, not as zero.
	 */
	private void SetTextView() {
		String weight=this.intent.getStringExtra("weight");
		String adddate=this.intent.getStringExtra("adddate");
		String money=this.intent.getStringExtra("money");
		String gold1=this.intent.getStringExtra("gold1");
		String gold2=this.intent.getStringExtra("gold2");
		String gold3=this.intent.getStringExtra("gold3");
		String gold4=this.intent.getStringExtra("gold4");
		text_10.setText("10克金条："+gold1+"个");
		text_20.setText("20克金条："+gold2+"个");
		text_50.setText("50克金条："+gold3+"个");
		text_100.setText("100克金条："+gold4+"个");
	    // The raw weight and money strings pass through Maths.weight and Maths.fen, and the unit
	    // is appended to whatever those helpers return.
	    order_weight.setText(new Maths().weight(weight)+"克");
	    order_data.setText(adddate);
	    order_money.setText(new Maths().fen(money)+"元");
		
	}

}
