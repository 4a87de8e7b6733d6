package com.kg.kgj.application;

import java.util.LinkedList;
import java.util.List;

import android.app.Activity;
import android.app.Application;

public class MyApplication extends Application {

	private static MyApplication instance;
	// 打开过的所有界面，退出时一起关闭
	private List<Activity> activityList = new LinkedList<Activity>();
	// 进入MainActivity时显示的页面
	private String phoneFlag = "";
	// 订单管理显示的页面
	private String orderFlag = "";
	// 手势密码界面从哪里进入
	private String handFlag = "";
	// 提现选择银行卡
	private String cash = "";
	private String gold = "";

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	public static MyApplication getinstance() {
		return instance;
	}

	public void addActivity(Activity activity) {
		activityList.add(activity);
	}

	// 关闭所有界面，退出整个应用
	public static void exit() {
		for (Activity activity : instance.activityList) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		instance.activityList.clear();
	}

	public String getPhoneFlag() {
		return phoneFlag;
	}

	public void setPhoneFlag(String phoneFlag) {
		this.phoneFlag = phoneFlag;
	}

	public String getOrderFlag() {
		return orderFlag;
	}

	public void setOrderFlag(String orderFlag) {
		this.orderFlag = orderFlag;
	}

	public String getHandFlag() {
		return handFlag;
	}

	public void setHandFlag(String handFlag) {
		this.handFlag = handFlag;
	}

	public String getCash() {
		return cash;
	}

	public void setCash(String cash) {
		this.cash = cash;
	}

	public String getGold() {
		return gold;
	}
}
