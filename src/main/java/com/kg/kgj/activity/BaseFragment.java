/*
 * Makes fragments load lazily. When the pager marks a fragment as shown to the user,
 * setUserVisibleHint stores that in isVisible and calls lazyLoad through onVisible. Subclasses
 * therefore fetch data only when shown, and they must guard against being called again.
 */
package com.kg.kgj.activity;

import android.support.v4.app.Fragment;

/**
 * 懒加载的Fragment基类：界面对用户可见时才调用lazyLoad加载数据
 */
public abstract class BaseFragment extends Fragment {

	// 网络出错时的重试对话框同一时间只弹一个
	public static boolean dial = true;
	// 当前是否对用户可见
	protected boolean isVisible;

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (getUserVisibleHint()) {
			isVisible = true;
			onVisible();
		} else {
			isVisible = false;
		}
	}

	// 可见时加载数据
	protected void onVisible() {
		lazyLoad();
	}

	// 加载数据，子类自己判断是否已经准备好、是否已经加载过
	protected abstract void lazyLoad();
}
