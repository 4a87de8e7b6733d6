/*
 * Hosts the trial-gold purchase screen. It reads the trial balance from the "experice_money"
 * extra, shows it, and hands the same string to FragementExpMoney on page 0 and FragementExpWeight
 * on page 1 of a ViewPager. The radio group selects a page through onCheckedChanged, and swiping
 * updates the radio buttons through onPageSelected and getTabState.
 */
package com.kg.kgj.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ab.activity.AbActivity;
import com.ab.view.titlebar.AbTitleBar;
import com.kg.kgj.R;
import com.kg.kgj.adapter.MainPageAdapter;
import com.kg.kgj.application.MyApplication;

import java.util.ArrayList;
import java.util.List;

public class FragementExpGold extends AbActivity implements ViewPager.OnPageChangeListener, android.widget.RadioGroup.OnCheckedChangeListener{
	private ViewPager pager;
	private MainPageAdapter adapter;
	private List<Fragment> fragments; // Tab页面列表
	//切换
	private RadioGroup bottomRg;
	private RadioButton rbOne,rbTwo;
	private TextView tv;
	private Intent intent;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 保存到栈中
		setAbContentView(R.layout.exp_buy_sell);
				MyApplication.getinstance().addActivity(this); 
		AbTitleBar mAbTitleBar = this.getTitleBar();
		mAbTitleBar.setTitleTextSize(22);
		mAbTitleBar.setTitleText("买入体验金");
		mAbTitleBar.setTitleTextColor(getResources().getColor(R.color.deep_gray));
		mAbTitleBar.setTitleBarBackgroundColor(getResources().getColor(R.color.green));
		mAbTitleBar.setLogo(R.drawable.left_arrow_green);
			 mAbTitleBar.setTitleBarGravity(Gravity.CENTER, Gravity.CENTER);
		
		bottomRg=(RadioGroup)this.findViewById(R.id.fragement_gold_buy_group);
		rbOne=(RadioButton)this.findViewById(R.id.fragement_money_rbtn);
		rbTwo=(RadioButton)this.findViewById(R.id.fragement_weight_rbtn);
		tv=(TextView) findViewById(R.id.have_ty_gold);
		intent = getIntent();
		// This is null when the extra is absent. The same unparsed string is shown in tv and
		// passed to both fragments.
		String ty_money = intent.getStringExtra("experice_money");
		tv.setText(ty_money);
		bottomRg.setOnCheckedChangeListener(this);
	
		fragments = new ArrayList<Fragment>();
		// Index order matters: page 0 matches fragement_money_rbtn and page 1 matches
		// fragement_weight_rbtn, both in onCheckedChanged and in getTabState.
		fragments.add(new FragementExpMoney(ty_money));
		fragments.add(new FragementExpWeight(ty_money));
		
		 
		//实例化ViewPager，添加适配器
		pager = (ViewPager) this.findViewById(R.id.pager);
		adapter = new MainPageAdapter(this.getSupportFragmentManager(), fragments);
		pager.setAdapter(adapter);
		// A limit of 1 for two pages keeps the hidden fragment alive, so text entered on one page
		// survives a switch to the other.
		pager.setOffscreenPageLimit(fragments.size() - 1);
		//注册setOnPageChangeListener用于响应滑动时的功能
		pager.setOnPageChangeListener(this);
	} 


	
	@Override
	public void onPageScrollStateChanged(int arg0) {
		 Log.v("asdf", "onPageScrollStateChanged"); 
		 
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		 
	}
	@Override
	public void onPageSelected(int arg0) { 
		Log.v("asdf", "onPageSelected"); 
		getTabState(arg0);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.fragement_money_rbtn:
			pager.setCurrentItem(0);
			
			break;
		case R.id.fragement_weight_rbtn:
			pager.setCurrentItem(1);
			break;
  		default:
			break;
		}
	}


	/**
	 * Both buttons are unchecked first so that only the button for page i ends up checked.
	 * Checking it fires onCheckedChanged, which sets the pager to the page already shown.
	 */
	private void getTabState(int i) {
		rbOne.setChecked(false);
		rbTwo.setChecked(false);
		 
		
		switch (i) {
		case 0:
				rbOne.setChecked(true);
			break;
		case 1:
			rbTwo.setChecked(true);
			 
			break;

		default:
			break;
		}
	}
	
}
