/*
 * Application object kept in a static field so any code can reach one shared set of UI state
 * strings and the list of open activities. onCreate stores the instance and installs a crash
 * handler. The handler appends each uncaught exception's stack trace and the time to files under
 * external storage, then hands the exception on. Activities register through addActivity, and exit
 * finishes every one still open and empties the list.
 */
package com.kg.kgj.application;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import android.app.Activity;
import android.app.Application;
import android.os.Environment;

import com.kg.kgj.tool.GetTime;

public class MyApplication extends Application {

	/**
	 * Set once in onCreate and never cleared, so getinstance and exit see null only before the
	 * application object is created.
	 */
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
	/**
	 * Starts as an empty string and is read through getGold.
	 */
	private String gold = "";

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		// 程序崩溃时记下错误日志，下次启动时由MainActivity上传
		Thread.UncaughtExceptionHandler system = Thread.getDefaultUncaughtExceptionHandler();
		// The instanceof check keeps a CrashHandler from being wrapped inside another
		// CrashHandler; the previous default handler is kept so it still runs after logging.
		if (!(system instanceof CrashHandler)) {
			Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(system));
		}
	}

	/**
	 * 未捕获的异常：把异常信息追加到crash/crash，发生时间追加到crash/ThenTime（外部存储），再交给系统处理
	 */
	private static class CrashHandler implements Thread.UncaughtExceptionHandler {
		private Thread.UncaughtExceptionHandler system;

		CrashHandler(Thread.UncaughtExceptionHandler system) {
			this.system = system;
		}

		@Override
		public void uncaughtException(Thread thread, Throwable ex) {
			// The trace is rendered to a string first so the same text can go to the file and,
			// when there is no previous handler, to stderr.
			StringWriter log = new StringWriter();
			ex.printStackTrace(new PrintWriter(log));
			try {
				File dir = new File(Environment.getExternalStorageDirectory(), "crash");
				// The mkdirs result is ignored; if the directory cannot be made, the FileWriter
				// below throws IOException and the catch handles it.
				dir.mkdirs();
				// Append mode, so traces from every crash pile up in crash and one time line per
				// crash in ThenTime.
				FileWriter crash = new FileWriter(new File(dir, "crash"), true);
				crash.write(log.toString());
				crash.close();
				FileWriter time = new FileWriter(new File(dir, "ThenTime"), true);
				time.write(new GetTime().gettimes() + "\n");
				time.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (system != null) {
				system.uncaughtException(thread, ex);
			} else {
				System.err.print(log.toString());
			}
		}
	}

	public static MyApplication getinstance() {
		return instance;
	}

	public void addActivity(Activity activity) {
		// Finishing activities are dropped before the new one is added, so the list does not keep
		// screens that already closed; duplicates are not checked, so adding the same activity
		// twice stores it twice.
		Iterator<Activity> it = activityList.iterator();
		while (it.hasNext()) {
			if (it.next().isFinishing()) {
				it.remove();
			}
		}
		activityList.add(activity);
	}

	// 关闭所有界面，退出整个应用
	public static void exit() {
		// Requires onCreate to have run, since instance is dereferenced directly; activities
		// already finishing are skipped, then the list is emptied.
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
