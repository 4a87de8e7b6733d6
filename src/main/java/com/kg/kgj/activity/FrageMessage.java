/*
 * Shows two message pages, MsgSystem and MsgActivity, in a ViewPager and keeps them in step with
 * two radio buttons. Checking a button moves the pager to its page; swiping to a page checks the
 * matching button through getTabState. onCreate also sets up the title bar and registers the
 * activity with MyApplication.
 */
package com.kg.kgj.activity;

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
 * 描述：消息
 */
public class FrageMessage extends AbActivity implements ViewPager.OnPageChangeListener,
		android.widget.RadioGroup.OnCheckedChangeListener {
	// 底部RadioButton
	private RadioGroup bottomRg;
	// 底部间隔条
	private RadioButton rbOne, rbTwo;

	// ViewPager
	private ViewPager pager;

	// ViewPager显示数据
	private List<Fragment> fragments;

	// ViewPager适配器
	private MainPageAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAbContentView(R.layout.message_account);
		MyApplication.getinstance().addActivity(this);
		//设置头部
		AbTitleBar mAbTitleBar = this.getTitleBar();
		mAbTitleBar.setTitleText(R.string.message_account);
		mAbTitleBar.setTitleTextSize(22);
		mAbTitleBar.setTitleTextColor(getResources().getColor(R.color.deep_gray));
		mAbTitleBar.setTitleBarBackgroundColor(this.getResources().getColor(R.color.green));
		mAbTitleBar.setLogo(R.drawable.left_arrow_green);
		mAbTitleBar.setTitleBarGravity(Gravity.CENTER, Gravity.CENTER);
		bottomRg = (RadioGroup) findViewById(R.id.message_group);
		rbOne = (RadioButton) findViewById(R.id.fragement_message_system_rbtn);
		rbTwo = (RadioButton) findViewById(R.id.fragement_message_activity_rbtn);
		// 设置RadioButton选中监听
		bottomRg.setOnCheckedChangeListener(this);

		// 设置ViewPager
		fragments = new ArrayList<Fragment>();
		// 显示内容
		fragments.add(new MsgSystem());
		fragments.add(new MsgActivity());

		// 设置适配器
		pager = (ViewPager) findViewById(R.id.pager);
		adapter = new MainPageAdapter(getSupportFragmentManager(), fragments);
		pager.setAdapter(adapter);
		// 设置预加载数目
		pager.setOffscreenPageLimit(fragments.size() - 1);
		pager.setOnPageChangeListener(this);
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

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Maps each radio button ID to its page index, 0 or 1; any other ID is ignored.
		switch (checkedId) {
		case R.id.fragement_message_system_rbtn:
			pager.setCurrentItem(0);
			break;
		case R.id.fragement_message_activity_rbtn:
			pager.setCurrentItem(1);
			break;
		}
	}

	/**
	 * 切换页面状态
	 */
	private void getTabState(int id) {
		// Unchecks both buttons before checking the one for the current page. Checking it fires
		// onCheckedChanged, which requests the page that is already shown.
		rbOne.setChecked(false);
		rbTwo.setChecked(false);
		switch (id) {
		// 系统
		case 0:
			rbOne.setChecked(true);
			break;
		// 活动
		case 1:
			rbTwo.setChecked(true);
			break;
		}
	}

}
