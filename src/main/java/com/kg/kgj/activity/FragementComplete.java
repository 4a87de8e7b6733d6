/*
 * Hosts the two completion pages, FragmentCompleteLeft and FragementCompleteRight, in a ViewPager,
 * with a two-button RadioGroup kept in step with it in both directions. It keeps the launching
 * Intent so that the pages can get the order id from the activity through getIntents, which reads
 * the "oid" extra.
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

/**
 * 完成按钮
 */
public class FragementComplete extends AbActivity implements ViewPager.OnPageChangeListener, RadioGroup.OnCheckedChangeListener{
	private RadioGroup bottomRg;
	private RadioButton rbOne;
	private RadioButton rbTwo;
	private ViewPager pager;
	private MainPageAdapter adapter;//适配器
	private List<Fragment> fragments;
	private Intent intent;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAbContentView(R.layout.fragement_complete_agree);
		MyApplication.getinstance().addActivity(this);
		
		//titlebar
		AbTitleBar mAbTitleBar=getTitleBar();
		mAbTitleBar.setTitleText(R.string.fragement_complete);
		mAbTitleBar.setTitleTextSize(22);
		mAbTitleBar.setTitleTextColor(this.getResources().getColor(R.color.deep_gray));
		mAbTitleBar.setTitleBarBackgroundColor(this.getResources().getColor(R.color.green));
		mAbTitleBar.setLogo(R.drawable.left_arrow_green);
		mAbTitleBar.setTitleBarGravity(Gravity.CENTER, Gravity.CENTER);
		//底部右切换按钮
		bottomRg = (RadioGroup) findViewById(R.id.fragement_complete_group);
		rbOne = (RadioButton) findViewById(R.id.fragement_complete_lbtn);
		rbTwo = (RadioButton) findViewById(R.id.fragement_complete_rbtn);
		bottomRg.setOnCheckedChangeListener(this);
		
		// The Intent has to be stored here, before the fragments reach onActivityCreated, because
		// FragementCompleteRight calls getIntents from there.
		intent=getIntent();
		
		//fragement
		fragments=new ArrayList<Fragment>();
		fragments.add(new FragmentCompleteLeft());
		fragments.add(new FragementCompleteRight());
		
		//vierpager
		pager=(ViewPager) findViewById(R.id.complete_viepager);
		adapter=new MainPageAdapter(getSupportFragmentManager(), fragments);
		pager.setAdapter(adapter);
		// A limit of 2-1 = 1 keeps both pages loaded, so the right page is created, and sends its
		// data request, even while the left page is shown.
		pager.setOffscreenPageLimit(fragments.size()-1);
		pager.setOnPageChangeListener(this);
		getIntents();
		
		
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
		// Button ids map to pager indices 0 and 1 in the same order the fragments were added.
		switch (checkedId) {
		case R.id.fragement_complete_lbtn:
			pager.setCurrentItem(0);
			break;
			
		case R.id.fragement_complete_rbtn:
			pager.setCurrentItem(1);
			break;
			
		default:
			break;
		}
		
	}
	
	/**
	 * 根据选择修改相应的tab效果
	 */
	private void getTabState(int i) {
		
		// Clears both buttons and then checks the one for the page index; an index outside 0..1
		// leaves neither checked.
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

	
	public String getIntents(){
		// Returns the "oid" extra, or null when the Intent lacks it; FragementCompleteRight gets
		// its order id through this method.
		String orderId=null;
		orderId=intent.getStringExtra("oid");
		return orderId;
	}
}
