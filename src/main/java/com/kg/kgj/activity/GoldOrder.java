/*
 * Shows the gold-collection order screen. onCreate styles the title bar and adds a right-hand text
 * button that opens SWGoldOrder. It then places SWGoldOderFragment into the
 * fragement_sw_gold_group container, which lists the express-delivery orders.
 */
package com.kg.kgj.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.ab.activity.AbActivity;
import com.ab.view.titlebar.AbTitleBar;
import com.kg.kgj.R;
import com.kg.kgj.application.MyApplication;

/**
 * 提金订单：快递提金的订单（SWGoldOderFragment），标题栏右侧“门店订单”进入门店提金的订单（SWGoldOrder）
 */
public class GoldOrder extends AbActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAbContentView(R.layout.fragement_sw_gold);
		// Registering with MyApplication puts this screen in the app-wide activity list.
		MyApplication.getinstance().addActivity(this);
		AbTitleBar mAbTitleBar = this.getTitleBar();
		mAbTitleBar.setTitleText(R.string.sw_order);
		mAbTitleBar.setTitleTextSize(22);
		mAbTitleBar.setTitleTextColor(getResources().getColor(R.color.deep_gray));
		mAbTitleBar.setTitleBarBackgroundColor(getResources().getColor(R.color.green));
		mAbTitleBar.setLogo(R.drawable.left_arrow_green);
		mAbTitleBar.setTitleBarGravity(Gravity.CENTER, Gravity.CENTER);
		// 门店提金订单
		TextView shopOrder = new TextView(this);
		shopOrder.setText("门店订单");
		shopOrder.setGravity(Gravity.CENTER);
		shopOrder.setPadding(20, 0, 20, 0);
		shopOrder.setTextColor(getResources().getColor(R.color.deep_gray));
		// The button is built in code because the title bar has no right-hand view of its own
		// here.
		shopOrder.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(GoldOrder.this, SWGoldOrder.class));
			}
		});
		mAbTitleBar.addRightView(shopOrder);
		// 快递提金订单
		if (savedInstanceState == null) {
			// The fragment is added only on a fresh start. After recreation the fragment manager
			// restores the existing fragment, and adding it again would stack a second copy in the
			// container.
			getSupportFragmentManager().beginTransaction()
					.add(R.id.fragement_sw_gold_group, new SWGoldOderFragment()).commit();
		}
	}
}
