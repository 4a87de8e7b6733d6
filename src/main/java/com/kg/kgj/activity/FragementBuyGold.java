/*
 * Hosts two buy pages, FragementMoney and FragementWeight, in a ViewPager and keeps a two-button
 * RadioGroup in step with it both ways: checking a button moves the pager, and selecting a page
 * re-checks the matching button. The launching Intent is kept in a field so getflag can read its
 * "flag" extra later, and a tap on the page background hides the soft keyboard.
 */
package com.kg.kgj.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.ab.activity.AbActivity;
import com.ab.view.titlebar.AbTitleBar;
import com.kg.kgj.R;
import com.kg.kgj.adapter.MainPageAdapter;
import com.kg.kgj.application.MyApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * 买入
 * 
 */
public class FragementBuyGold extends AbActivity implements ViewPager.OnPageChangeListener, RadioGroup.OnCheckedChangeListener {

	private RadioGroup bottomRg;
	private RadioButton rbOne;
	private RadioButton rbTwo;
	private ViewPager pager;
	private MainPageAdapter adapter;//适配器
	private List<Fragment> fragments;
	private Intent intent;
	private LinearLayout FragementBuyGold_activity;  //整个页面

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAbContentView(R.layout.fragement_buy_sale);
		MyApplication.getinstance().addActivity(this);
		
		//标题栏
		AbTitleBar mAbTitleBar=getTitleBar();
		mAbTitleBar.setTitleTextSize(22);
		mAbTitleBar.setTitleText(R.string.fragement_buy);
		mAbTitleBar.setTitleTextColor(this.getResources().getColor(R.color.deep_gray));
		mAbTitleBar.setTitleBarBackgroundColor(this.getResources().getColor(R.color.green));
		mAbTitleBar.setLogo(R.drawable.left_arrow_green);
		mAbTitleBar.setTitleBarGravity(Gravity.CENTER, Gravity.CENTER);
		
		//整个页面
		FragementBuyGold_activity=(LinearLayout) findViewById(R.id.FragementBuyGold_activity);
		
		//底部切换按钮
		bottomRg = (RadioGroup) findViewById(R.id.fragement_gold_buy_group);
		rbOne = (RadioButton) findViewById(R.id.fragement_money_rbtn);
		rbTwo = (RadioButton) findViewById(R.id.fragement_weight_rbtn);
		bottomRg.setOnCheckedChangeListener(this);
		
		
		//fragement
		fragments=new ArrayList<Fragment>();
		// The order of this list fixes the pager indices: 0 is the money page and 1 the weight
		// page, which the radio cases below rely on.
		fragments.add(new FragementMoney());
		fragments.add(new FragementWeight());
		
		//viewpager
		intent=this.getIntent();
		pager=(ViewPager) findViewById(R.id.pager);
		adapter=new MainPageAdapter(getSupportFragmentManager(), fragments);
		pager.setAdapter(adapter);
		// With two pages the limit is 2-1 = 1, so the page next to the shown one stays alive and
		// both fragments remain created whichever is visible.
		pager.setOffscreenPageLimit(fragments.size()-1);
		pager.setOnPageChangeListener(this);
		
		
		// Tapping the root layout hides the keyboard; the focus check keeps getWindowToken from
		// being called on a null view.
		FragementBuyGold_activity.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				InputMethodManager imm=(InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				
				if(imm.isActive() && getCurrentFocus()!=null){
					imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
				}
				
			}
		});
	}

	
	@Override
	public void onPageScrollStateChanged(int state) {
		Log.v("asdf", "onPageScrollStateChanged");
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		
	}

	@Override
	public void onPageSelected(int position) {
		Log.v("asdf", "onPageSelected");
		getTabState(position);
	}
	
	
	/**
	 * 点击切换界面
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Maps the checked button id to a pager index; ids from any other view fall through and
		// leave the pager where it is.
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
	
	
	private void getTabState(int i) {
		// Both buttons are cleared before one is checked; an index other than 0 or 1 leaves
		// neither checked.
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
	
	/**
	 * 获取参数
	 */
	
	public String getflag(){
		// Reads the "flag" extra from the Intent stored in onCreate, so it must not be called
		// before onCreate has run; it returns null when the Intent has no such extra.
		String flag=null;
		flag=intent.getStringExtra("flag");
		return flag;
	}
	
}
