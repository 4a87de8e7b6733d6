/*
 * Service that watches for the screen turning off and, while a gesture password is saved, opens
 * HandLoginActivity with confition 2 so the gesture must be drawn again. The receiver lives from
 * onCreate to onDestroy, and it stops the service once the saved password is empty.
 */
package com.kg.kgj.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.IBinder;

import com.kg.kgj.application.MyApplication;
import com.kg.kgj.lock.HandLoginActivity;

/**
 * 锁屏服务：设置了手势密码时，屏幕关闭后打开手势密码界面，重新亮屏要先输入手势密码
 */
public class LockScreenService extends Service {

	private BroadcastReceiver screenOffReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
				// 手势密码已被删除时不再锁屏
				if (getHandPassword().equals("")) {
					// stopSelf leads to onDestroy, which unregisters this receiver.
					stopSelf();
					return;
				}
				// 用来判断由哪个页面进入
				MyApplication.getinstance().setHandFlag("1");
				Intent lockIntent = new Intent(LockScreenService.this,
						HandLoginActivity.class);
				// NEW_TASK is needed to start an activity from a service; SINGLE_TOP reuses the
				// lock screen if it is already on top.
				lockIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_SINGLE_TOP);
				// 2：验证成功后关闭手势界面，回到锁屏前的界面
				lockIntent.putExtra("confition", 2);
				startActivity(lockIntent);
			}
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		// SCREEN_OFF reaches only receivers registered at runtime, hence registration here.
		IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
		registerReceiver(screenOffReceiver, filter);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY asks the system to recreate the service if its process is killed.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(screenOffReceiver);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	// 保存的手势密码
	private String getHandPassword() {
		// Same preferences file and key as LocusPassWordView, with "" when nothing is saved.
		SharedPreferences hand = getSharedPreferences("handXML",
				Context.MODE_PRIVATE);
		return hand.getString("password", "");
	}
}
