/*
 * Shows two fragments in a swipeable ViewPager and keeps a pair of radio buttons in step with the
 * visible page. Tapping a button moves the pager through onCheckedChanged, and swiping calls
 * onPageSelected, which rechecks the matching button through getTabState. The launching intent is
 * kept in a field so getIntents and getNumber can read its "oid" and "number" extras later.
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

import com.ab.activity.AbActivity;
import com.ab.view.titlebar.AbTitleBar;
import com.kg.kgj.R;
import com.kg.kgj.adapter.MainPageAdapter;
import com.kg.kgj.application.MyApplication;

import java.util.ArrayList;
import java.util.List;

public class FragementCompletewyj extends AbActivity implements ViewPager.OnPageChangeListener, android.widget.RadioGroup.OnCheckedChangeListener{
	private ViewPager pager;
	private MainPageAdapter adapter;

	private Intent intent;
	
	private List<Fragment> fragments; // Tab页面列表
	//切换
	private RadioGroup bottomRg;
	private RadioButton rbOne,rbTwo;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 保存到栈中
		setAbContentView(R.layout.fragement_complete_agree_wyj);
				MyApplication.getinstance().addActivity(this); 
		AbTitleBar mAbTitleBar = this.getTitleBar();
		  mAbTitleBar.setTitleText(R.string.fragement_complete);
		  mAbTitleBar.setTitleTextSize(22);
		  mAbTitleBar.setTitleTextColor(getResources().getColor(R.color.deep_gray));
		  mAbTitleBar.setTitleBarBackgroundColor(getResources().getColor(R.color.green));
		  mAbTitleBar.setLogo(R.drawable.left_arrow_green);
		 
		  mAbTitleBar.setTitleBarGravity(Gravity.CENTER, Gravity.CENTER);
		
		bottomRg=(RadioGroup)findViewById(R.id.fragement_complete_group_wyj);
		rbOne=(RadioButton)findViewById(R.id.fragement_complete_lbtn_wyj);
		rbTwo=(RadioButton)findViewById(R.id.fragement_complete_rbtn_wyj);
		bottomRg.setOnCheckedChangeListener(this);
		// Must be assigned before getIntents or getNumber runs, since both read their extras
		// through this field.
		intent=getIntent();
		// The order of adds sets the page indexes that onCheckedChanged and getTabState rely on:
		// the left fragment is page 0 and the right one is page 1.
		fragments = new ArrayList<Fragment>();
		fragments.add(new FragmentCompleteLeftwyj());
		fragments.add(new FragementCompleteRightwyj());
		//实例化ViewPager，添加适配器
		pager = (ViewPager) findViewById(R.id.complete_viepager_wyj);
		adapter = new MainPageAdapter(getSupportFragmentManager(), fragments);
		pager.setAdapter(adapter);
		// With two pages the limit is 1, so the page that is not shown stays created and both
		// fragments keep their state across switches.
		pager.setOffscreenPageLimit(fragments.size() - 1);
		//注册setOnPageChangeListener用于响应滑动时的功能
		pager.setOnPageChangeListener(this);
		getIntents();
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
		case R.id.fragement_complete_lbtn_wyj:
			pager.setCurrentItem(0);
			break;
		case R.id.fragement_complete_rbtn_wyj:
			pager.setCurrentItem(1);
			 
			break;
 
	  		default:
			break;
		}
	}
	/**
	 * Clears both buttons, then checks the one for page i, so any index other than 0 or 1 leaves
	 * both unchecked. Checking a button fires onCheckedChanged, which only sets the pager to the
	 * page already shown.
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
	 
	 
	/**
	 * Returns the "oid" extra of the launching intent, or null when the intent has no such extra.
	 */
	public String getIntents(){
		String str=intent.getStringExtra("oid");
		
		
		return str;
	}
	
	/**
	 * Same lookup for the "number" extra, returning null when it is absent.
	 */
	public String getNumber(){
		String str=intent.getStringExtra("number");
		return str;
	}
}
