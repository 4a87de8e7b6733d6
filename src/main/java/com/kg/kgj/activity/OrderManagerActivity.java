/*
 * Hosts three order-list fragments in a ViewPager and keeps a row of three radio buttons in step
 * with the page being shown. The list order fixes the page indices: 0 for all orders, 1 for
 * executing, 2 for finished. Both directions are wired: swiping calls getTabState to check the
 * matching button, and checking a button moves the pager. A one-shot flag stored on MyApplication
 * can open the screen on page 1 or 2.
 */
package com.kg.kgj.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.Gravity;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;

import com.ab.activity.AbActivity;
import com.ab.view.titlebar.AbTitleBar;
import com.kg.kgj.R;
import com.kg.kgj.adapter.MainPageAdapter;
import com.kg.kgj.application.MyApplication;

import java.util.ArrayList;
import java.util.List;

public class OrderManagerActivity extends AbActivity {
	
	private List<Fragment> fragments;
	private RadioGroup group;
	private RadioButton button0,button1,button2;
	private ViewPager pager;
	private MainPageAdapter adapter;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAbContentView(R.layout.order_manager);
		MyApplication.getinstance().addActivity(this);
		
		AbTitleBar mAbTitleBar = this.getTitleBar();
		mAbTitleBar.setTitleText(R.string.order_manager_str);
		mAbTitleBar.setTitleTextSize(22);
		mAbTitleBar.setTitleTextColor(getResources().getColor(R.color.deep_gray));
		mAbTitleBar.setTitleBarBackgroundColor(getResources().getColor(R.color.green));
		mAbTitleBar.setLogo(R.drawable.left_arrow_green);
		mAbTitleBar.setTitleBarGravity(Gravity.CENTER, Gravity.CENTER);
		
		// The insertion order here must match the indices used in both listeners below.
		fragments=new ArrayList<Fragment>();
		fragments.add(new FrageOrderAll());
		fragments.add(new FragOrderExecute());
		fragments.add(new FragOrderOver());
		
		pager=(ViewPager) findViewById(R.id.pager);
		adapter=new MainPageAdapter(getSupportFragmentManager(), fragments);
		pager.setAdapter(adapter);
		
		
		
		// With three fragments the limit is 3 - 1 = 2, so all pages stay loaded and switching tabs
		// does not rebuild them.
		pager.setOffscreenPageLimit(fragments.size() - 1);
		group=(RadioGroup)  findViewById(R.id.top_radiogroup);
        button0=(RadioButton) findViewById(R.id.order_all);
        button1=(RadioButton) findViewById(R.id.order_execute);
        button2=(RadioButton) findViewById(R.id.order_over);
        
        // The flag is cleared right after it is read, so it affects only this one opening. Later
        // openings start on page 0 unless a caller sets the flag again.
        String flag=MyApplication.getinstance().getOrderFlag();
        MyApplication.getinstance().setOrderFlag("");
        // "1" opens the executing tab and "2" the finished tab. Anything else, including the
        // cleared empty string, stays on page 0 with the layout's default button state.
        if(flag.equals("1")){
        	pager.setCurrentItem(1);
        	button1.setChecked(true);
        }else if(flag.equals("2")){
        	pager.setCurrentItem(2);
        	button2.setChecked(true);
        	
        }
        
        // Attached after the initial selection, so setting the start page above does not run
        // getTabState.
        pager.setOnPageChangeListener(new OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int arg0) {
				getTabState(arg0);
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});
        
        group.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Maps each button id to its page index. Ids from outside these three are ignored.
				switch (checkedId){
				
				case R.id.order_all:
					pager.setCurrentItem(0);
					break;
				case R.id.order_execute:
					pager.setCurrentItem(1);
					break;
				case R.id.order_over:
					pager.setCurrentItem(2);
					break;
				}
			}
		});
	}
	
	/**
	 * Every button is unchecked first so that exactly one stays checked after a swipe. A position
	 * outside 0–2 would leave all three unchecked.
	 */
	private void getTabState(int pos) {
		button0.setChecked(false);
		button1.setChecked(false);
		button2.setChecked(false);
		
		switch (pos){
		case 0:
			button0.setChecked(true);
			break;
		case 1:
			button1.setChecked(true);
			break;
		case 2:
			button2.setChecked(true);
			break;
		}
	}

}
