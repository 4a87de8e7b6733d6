/*
 * Shows the user's cash account: the stored "amount" from the "userinfor" preferences is formatted
 * with Maths.fen into the balance text. The circle view opens CashRecord, and the two buttons open
 * RechargeAccount and CashAccountTx. The balance is read once, in initView, so it is not refreshed
 * while this screen stays open.
 */
package com.kg.kgj.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ab.activity.AbActivity;
import com.ab.view.titlebar.AbTitleBar;
import com.kg.kgj.R;
import com.kg.kgj.application.MyApplication;
import com.kg.kgj.tool.Maths;
import com.kg.kgj.view.CirecleGreen;

public class CashAccount extends AbActivity {
   private SharedPreferences sp;
   private CirecleGreen circle_cash;
   private Button recharge_btn,tx_btn;
   private TextView cash_money;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAbContentView(R.layout.cash_account);
		MyApplication.getinstance().addActivity(this);
		 AbTitleBar mAbTitleBar = this.getTitleBar();
		 mAbTitleBar.setTitleTextSize(22);
		 mAbTitleBar.setTitleTextColor(getResources().getColor(R.color.deep_gray));
		 mAbTitleBar.setTitleText(R.string.cash_account);
		 mAbTitleBar.setTitleBarBackgroundColor(getResources().getColor(R.color.green));
		 mAbTitleBar.setLogo(R.drawable.left_arrow_green);
		 mAbTitleBar.setTitleBarGravity(Gravity.CENTER, Gravity.CENTER);
		 initView();
	}
	//初始化控件
	private void initView(){
		sp=this.getSharedPreferences("userinfor",
				Context.MODE_PRIVATE);
		circle_cash=(CirecleGreen) findViewById(R.id.circle_cash);
		recharge_btn=(Button) findViewById(R.id.recharge_button);
		tx_btn=(Button) findViewById(R.id.tx_button);
		cash_money=(TextView) findViewById(R.id.cash_accont_money_tv);
		// An empty string is passed to Maths.fen when no "amount" has been saved; unlike
		// BuyGoldOrder, a stored "0" gets no special case here.
		cash_money.setText(new Maths().fen(sp.getString("amount", "")));
		
		
	// Listeners are added only after all four findViewById lookups, since addListener uses the
	// fields they assign.
	addListener();
	}
    //给各个按钮添加监听
	private void addListener(){
		circle_cash.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
					//进入现金流水明细
				Intent intent=new Intent(CashAccount.this,CashRecord.class);
				startActivity(intent);
				
			}
		});
		recharge_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				   //进入现金充值界面
				Intent intent=new Intent(CashAccount.this,RechargeAccount.class);
				startActivity(intent);
			}
		});
		tx_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
	
				   //进入提现界面
               Intent intent=new Intent (CashAccount.this,CashAccountTx.class);
				
               startActivity(intent);
			}
		});
		
	}
}
