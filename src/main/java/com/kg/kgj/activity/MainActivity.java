/*
 * Builds the app's main screen: a four-page ViewPager of fragments driven by a bottom row of radio
 * buttons, with each tap also logging a MobclickAgent event. On creation it posts a signed request
 * for server configuration, writes the returned rates, fees, term lists, share text and version
 * data into the "setting" preferences, and broadcasts that new values are ready. It then compares
 * the installed version with the server's and, depending on the "upgrade" flag, offers or forces
 * an update. The update downloads through a background thread that reports progress to a Handler,
 * checks the APK's package name and signature against this app, and then installs it. At startup
 * it also uploads any crash log found on external storage.
 */
package com.kg.kgj.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbDialogUtil;
import com.ab.util.AbToastUtil;
import com.kg.kgi.utils.ToastUtils;
import com.kg.kgj.R;
import com.kg.kgj.adapter.ListFragmentPagerAdapter;
import com.kg.kgj.application.MyApplication;
import com.kg.kgj.entity.Rate;
import com.kg.kgj.tool.Contest;
import com.kg.kgj.tool.GetMdfive;
import com.kg.kgj.tool.GetTime;
import com.kg.kgj.tool.Version;
import com.kg.kgj.view.AbCircleProgressBar;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity implements OnClickListener itself, so all four radio buttons share the onClick
 * below.
 */
public class MainActivity extends FragmentActivity implements View.OnClickListener {
	private Context mContext;
	// Fragment容器
	private ViewPager mViewPager;
	private ListFragmentPagerAdapter mPagerAdapter;
	/**
	 * Page order is fixed by the order fragments are added in initViewPager, and onClick and
	 * onPageSelected both depend on it.
	 */
	private List<Fragment> mFragmentslist = new ArrayList<>();
	// 四个导航按钮
	private RadioButton rbOne;
	private RadioButton rbTwo;
	private RadioButton rbThree;
	private RadioButton rbFour;
	/**
	 * The "setting" preferences hold the server configuration saved by getJsonPost and read back
	 * by the version check and the update dialog.
	 */
	private SharedPreferences settings;
	private SharedPreferences loginstatus;
	/**
	 * One editor, created in onCreate, is reused by the getJsonPost callback, so it must exist
	 * before that request returns.
	 */
	private SharedPreferences.Editor editor;

	private String ice_gold_fee;
	private String ice_jsj_limit;
	private String ice_wyj_limit;
	private String ice_withdraw_fee;
	private String ice_withdraw_min;

	private String TAG = "MainActivity";
	/**
	 * Starts at 0, so the first back press always shows the hint, because the current time minus 0
	 * is far above 2000 ms.
	 */
	private long clickTime = 0; // 记录第一次点击的时间
	private AbHttpUtil mAbHttpUtil = null;
	private Rate rater;
	private List<Rate> rate;
	private String[] infoStr; // 更新信息
	private String[] jgjmonth;// jgj期限月份
	private String[] wyjmonth;// wyj期限月份
	/**
	 * Set only in CheckVersionTask.run from the saved "apkurl" and read by the download thread, so
	 * the version check must run before downLoadApk.
	 */
	private String path;

	private String jsj6RateStr;
	private String jsj12RateStr;
	private String jsj24RateStr;
	private String jsj36RateStr;
	private String jsj6TypeStr;
	private String jsj12TypeStr;
	private String jsj24TypeStr;
	private String jsj36TypeStr;

	private String sbmRateStr;
	private String sbmFeeStr;
	private String jgjRateStr;
	private String jgjFeeStr;
	private String wyjRateStr;
	private String wyjFeeStr;
	private String sbmfloatStr;

	// MD5加密
	private GetMdfive getMd;
	// 获取时间戳
	private GetTime getTime;
	/**
	 * The login broadcast is sent only when "status" holds the exact string "true"; a missing key
	 * or any other value sends nothing.
	 */
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		//去掉标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		mContext = this;
		MyApplication.getinstance().addActivity(this);
		getMd = new GetMdfive();
		getTime = new GetTime();
		mAbHttpUtil = AbHttpUtil.getInstance(MainActivity.this);
		// 友盟应用统计
		  MobclickAgent.setDebugMode( true );
		//SDK在统计Fragment时，需要关闭Activity自带的页面统计，
          //然后在每个页面中重新集成页面统计的代码(包括调用了 onResume 和 onPause 的Activity)。
          MobclickAgent.openActivityDurationTrack(false);
          
          MobclickAgent.updateOnlineConfig( mContext );
          MobclickAgent.onEvent( mContext,"10000","launchApp");
		settings = getSharedPreferences("setting", Context.MODE_PRIVATE);
		loginstatus = getSharedPreferences("loginStatus",Context.MODE_PRIVATE);
		if(loginstatus.contains("status")&&loginstatus.getString("status", "").equals("true")){
			System.out.println("我运行了");
			// 已登录成功时广播到我的资产
			Intent intents = new Intent();
			intents.setAction("com.kg.kgj.update");
			sendBroadcast(intents);
		}
		// The editor and radio buttons are set up before initViewPager and getJsonPost, because
		// choosing a start page can call onPageSelected, which checks the buttons, and the request
		// callback writes through the editor.
		editor = settings.edit();
		// 初始化控件
		rbOne = (RadioButton) findViewById(R.id.radiobutton);
		rbOne.setOnClickListener(this);
		rbTwo = (RadioButton) findViewById(R.id.radiobutton2);
		rbTwo.setOnClickListener(this);
		rbThree = (RadioButton) findViewById(R.id.radiobutton3);
		rbThree.setOnClickListener(this);
		rbFour = (RadioButton) findViewById(R.id.radiobutton4);
		rbFour.setOnClickListener(this);
		initViewPager();
		// Config fetch and crash upload are both asynchronous posts, so they run in parallel and
		// their callbacks can arrive in either order.
		getJsonPost();
		// 检查是否有错误日志上传
		getcrash();
	}

	/**
	 * 初始化viewpager
	 */
	private void initViewPager() {
		// The fragment list is filled before the adapter is built, so the adapter starts with all
		// four pages.
		mViewPager = (ViewPager) findViewById(R.id.id_vp_viewpager);
		mViewPager.setOffscreenPageLimit(0);
		mFragmentslist.add(new FrageRecommend());
		mFragmentslist.add(new FrageGoldMoney());
		mFragmentslist.add(new FrageGoldService());
		mFragmentslist.add(new FrageMyAsset());
		// ViewPaper关联FragmentPaper，应该使用getSupportFragmentManager(),而不是getFragmentManager()
		mPagerAdapter = new ListFragmentPagerAdapter(getSupportFragmentManager(), mFragmentslist);
		mViewPager.setAdapter(mPagerAdapter);
		mViewPager.setOnPageChangeListener(onPageChangeListener);
		// The phone flag picks the start page: "3" opens page 3, "2" opens page 1, "1" opens page
		// 0, and any other value leaves the pager on page 0.
		if (MyApplication.getinstance().getPhoneFlag().equals("3")) {
			mViewPager.setCurrentItem(3);
		} else if (MyApplication.getinstance().getPhoneFlag().equals("2")) {
			mViewPager.setCurrentItem(1);
		} else if (MyApplication.getinstance().getPhoneFlag().equals("1")) {
			mViewPager.setCurrentItem(0);
		}

	}

	/**
	 * ViewPager里面碎片切换
	 */
	private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}
		// 页面切换时调用
		public void onPageSelected(int pageIndex) {
			// 此方法用来切换Fragment的状态
			switch (pageIndex) {   
			// Page 0 also broadcasts "com.kg.kgi.fragementmain", the same action getJsonPost sends
			// once new configuration is saved.
			case 0:
				rbOne.setChecked(true);
				rbTwo.setChecked(false);
				rbThree.setChecked(false);
				rbFour.setChecked(false);
				Intent intentw = new Intent();
				intentw.setAction("com.kg.kgi.fragementmain");
				sendBroadcast(intentw);
				break;
			case 1:
				rbOne.setChecked(false);
				rbTwo.setChecked(true);
				rbThree.setChecked(false);
				rbFour.setChecked(false);
				break;
			// Page 2 is paired with rbFour and page 3 with rbThree, matching the button-to-page
			// mapping in onClick.
			case 2:
				rbOne.setChecked(false);
				rbTwo.setChecked(false);
				rbThree.setChecked(false);
				rbFour.setChecked(true);
				break;
			// Page 3 broadcasts "com.kg.kgi.fragement" each time it is selected, whether by swipe
			// or by a button tap.
			case 3:
				rbOne.setChecked(false);
				rbTwo.setChecked(false);
				rbThree.setChecked(true);
				rbFour.setChecked(false);
				Intent intent = new Intent();
				intent.setAction("com.kg.kgi.fragement");
				sendBroadcast(intent);
				break;
			default:
				break;
			}
		}
		// 页面滑动状态改变时调用
		public void onPageScrollStateChanged(int arg0) {
		}
	};

	/**
	 * 底部导航点击，切换页面并进行友盟统计
	 */
	@Override
	public void onClick(View v) {
		// Each button logs its own event id before switching, and the switch then triggers
		// onPageSelected, which sets the checked states.
		switch (v.getId()) {
		// 推荐
		case R.id.radiobutton:
			MobclickAgent.onEvent(mContext,"10001");
			mViewPager.setCurrentItem(0);
			break;
			// 黄金现货
		case R.id.radiobutton2:
			MobclickAgent.onEvent(mContext,"10002");
			mViewPager.setCurrentItem(1);
			break;
		case R.id.radiobutton4:
			MobclickAgent.onEvent(mContext,"10003");
			mViewPager.setCurrentItem(2);
			break;
			// 我的资产
		case R.id.radiobutton3:
			MobclickAgent.onEvent(mContext,"10004");
			mViewPager.setCurrentItem(3);
			break;
		}
	}

	/**
	 * 获取软件版本号 return 当前应用的版本号
	 */
	public static String getAppVersionName(Context context) {
		// Starts as "" so that both the exception path and a null or empty version name give an
		// empty string, never null.
		String versionName = "";
		try {
			// ---get the package info---
			PackageManager pm = context.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			versionName = pi.versionName;
			if (versionName == null || versionName.length() <= 0) {
				return "";
			}
		} catch (Exception e) {
			Log.e("VersionInfo", "Exception", e);
		}
		return versionName;
	}

	// 检测软件版本
	public class CheckVersionTask implements Runnable {

		/**
		 * Runs on whatever thread calls it; getJsonPost calls run() directly from its success
		 * callback instead of starting a thread.
		 */
		public void run() {
			try {
				
				//拿到文件路径
				path = settings.getString("apkurl", "");
				// 获取当前软件版本
				String version = getAppVersionName(MainActivity.this);
				// An exact string match with the server's "version" counts as up to date, so any
				// difference, older or newer, leads to the upgrade check.
				if (version.equals(settings.getString("version", ""))) {
					// 版本号相同无需升级
					Log.i(TAG, "版本号相同无需升级");
				} else {
					// "0" means an optional update, shown through the Handler; "1" means a forced
					// update, shown directly; any other value shows nothing.
					if (settings.getString("upgrade", "").equals("0")) {
					// 版本号不同 ,提示用户升级
					Log.i(TAG, "版本号不同 ,提示用户升级 ");
					 Message msg = new Message();
					 msg.what =UPDATA_CLIENT;
					 handler.sendMessage(msg);
					}else if(settings.getString("upgrade", "").equals("1")){
						showUpdataDialog2();
					}
				}
			} catch (Exception e) {
				// Any exception in the check is reported as a failure to fetch update info through
				// the Handler, which shows a toast.
				Message msg = new Message();
				msg.what = GET_UNDATAINFO_ERROR;
				handler.sendMessage(msg);
				e.printStackTrace();
			}
		}

	}

	/**
	 * 获取服务器配置信息（费率、期限、版本、分享）并保存
	 */
	private void getJsonPost() {
		// The token is the MD5 of the string "index_get_configs_", then the timestamp, then "_",
		// then the MD5 of this key; the prefix mirrors the endpoint path with underscores.
		String key = "API_SALT_PLACEHOLDER";
		// 获取当前软件版本
		String version = getAppVersionName(this);
		// MD5加密
		String md5 = getMd.MD5(key);
		// 获取时间戳
		String time = getTime.gettime();
		// token拼接
		String bindStr = "index_get_configs_" + time + "_" + md5;
		// MD5加密拼接完成的字符串
		String token = getMd.MD5(bindStr);
		String url = Contest.URL + "index/get_configs?";
		AbRequestParams params = new AbRequestParams();
		params.put("token", token);
		params.put("version", version);
		params.put("platform", "2");
		mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {
			@Override
			public void onSuccess(int statusCode, String content) {
				try {
					// An empty body skips all parsing and saving and only shows a network-fault
					// toast.
					if (!content.equals("")) {
						JSONObject jsonObject = new JSONObject(content);
						// Each entry of ice_jsj_cate becomes a Rate holding its rate and type
						// strings, kept in response order.
						JSONArray array = jsonObject.getJSONArray("ice_jsj_cate");
						rate = new ArrayList<Rate>();
						for (int i = 0; i < array.length(); i++) {
							// 创建Rate实体对象
							rater = new Rate();
							JSONObject object = array.getJSONObject(i);
							String rates = object.getString("rate");
							String types = object.getString("type");
							rater.setType(types);
							rater.setRate(rates);
							// 将对象添加到List中
							rate.add(rater);
						}
						JSONObject androidVersion = jsonObject.getJSONObject("android_version");
						String version = androidVersion.getString("version");
						String upgrade = androidVersion.getString("upgrade");
						String apkurl = androidVersion.getString("apkurl");
						JSONArray infoArray = androidVersion.getJSONArray("info");
						JSONObject shared = jsonObject.getJSONObject("ice_appshare");
						// Needs at least four entries; they are taken by position as the 6, 12, 24
						// and 36 values named by the fields.
						jsj6RateStr = rate.get(0).getRate();
						jsj12RateStr = rate.get(1).getRate();
						jsj24RateStr = rate.get(2).getRate();
						jsj36RateStr = rate.get(3).getRate();

						jsj6TypeStr = rate.get(0).getType();
						jsj12TypeStr = rate.get(1).getType();
						jsj24TypeStr = rate.get(2).getType();
						jsj36TypeStr = rate.get(3).getType();

						ice_gold_fee = jsonObject.getString("ice_gold_fee");

						sbmRateStr = jsonObject.getString("ice_sbm_rate");
						sbmfloatStr = jsonObject.getString("ice_sbm_float");
						sbmFeeStr = jsonObject.getString("ice_sell_fee");
						wyjRateStr = jsonObject.getString("ice_wyj_rate");
						wyjFeeStr = jsonObject.getString("ice_wyj_fee");
						jgjRateStr = jsonObject.getString("ice_jgj_rate");
						jgjFeeStr = jsonObject.getString("ice_jgj_fee");
						ice_withdraw_fee = jsonObject.getString("ice_withdraw_fee");
						ice_withdraw_min = jsonObject.getString("ice_withdraw_min");
						ice_wyj_limit = jsonObject.getString("ice_wyj_limit");
						ice_jsj_limit = jsonObject.getString("ice_jsj_limit");

						String app_title = shared.getString("title");
						String app_linkurl = shared.getString("linkurl");
						String app_content = shared.getString("content");
						// Update notes are saved as "info0", "info1", … with their count under
						// "infoLength", which is how showUpdataDialog reads them back.
						infoStr = new String[infoArray.length()];
						for (int i = 0; i < infoArray.length(); i++) {
							infoStr[i] = infoArray.getString(i);
						}
						// 获取服务器端info 数据长度 保存
						if (infoStr != null) {
							editor.putInt("infoLength", infoArray.length());
						}
						// Keys left over from a longer earlier list are not removed; readers stay
						// within the saved count, so they never see them.
						for (int i = 0; i < infoStr.length; i++) {
							editor.putString("info" + i, infoStr[i]);
						}
						// Term months are stored the same way: "jgjmonth_month0"… with the count
						// in "L_jgjarray".
						JSONArray jgjarray = jsonObject.getJSONArray("ice_jgj_months");
						jgjmonth = new String[jgjarray.length()];
						for (int j = 0; j < jgjarray.length(); j++) {
							JSONObject object = jgjarray.getJSONObject(j);
							jgjmonth[j] = object.getString("month");
						}
						for (int j = 0; j < jgjarray.length(); j++) {
							editor.putString("jgjmonth_month" + j, jgjmonth[j]);
						}
						// jgj期限个数
						editor.putInt("L_jgjarray", jgjarray.length());

						// The wyj terms mirror the jgj pattern, using "wyjmonth_month" keys and
						// "L_wyjarray" for the count.
						JSONArray wyjarray = jsonObject.getJSONArray("ice_wyj_months");
						wyjmonth = new String[wyjarray.length()];
						for (int k = 0; k < wyjarray.length(); k++) {
							JSONObject object = wyjarray.getJSONObject(k);
							wyjmonth[k] = object.getString("month");
						}
						for (int j = 0; j < wyjarray.length(); j++) {
							editor.putString("wyjmonth_month" + j, wyjmonth[j]);
							System.out.println("wyjmonth===="+wyjmonth[j]);
						}
						editor.putInt("L_wyjarray", wyjarray.length());
						editor.putString("version", version);
						editor.putString("upgrade", upgrade);
						editor.putString("apkurl", apkurl);
						editor.putString("jgjFeeStr", jgjFeeStr);
						editor.putString("jsj6RateStr", jsj6RateStr);
						editor.putString("jsj12RateStr", jsj12RateStr);
						editor.putString("jsj24RateStr", jsj24RateStr);
						editor.putString("jsj36RateStr", jsj36RateStr);
						editor.putString("wyjRateStr", wyjRateStr);
						editor.putString("wyjFeeStr", wyjFeeStr);
						editor.putString("jsj6TypeStr", jsj6TypeStr);
						editor.putString("jsj12TypeStr", jsj12TypeStr);
						editor.putString("jsj24TypeStr", jsj24TypeStr);
						editor.putString("jsj36TypeStr", jsj36TypeStr);
						editor.putString("jgjRateStr", jgjRateStr);
						editor.putString("sbmFeeStr", sbmFeeStr);
						editor.putString("sbmRateStr", sbmRateStr);
						editor.putString("ice_gold_fee", ice_gold_fee);
						editor.putString("ice_withdraw_fee", ice_withdraw_fee);
						editor.putString("ice_withdraw_min", ice_withdraw_min);
						editor.putString("ice_wyj_limit", ice_wyj_limit);
						editor.putString("ice_jsj_limit", ice_jsj_limit);
						editor.putString("ice_sbm_float", sbmfloatStr);
						editor.putString("app_title", app_title);
						editor.putString("app_linkurl", app_linkurl);
						editor.putString("app_content", app_content);
						// commit writes synchronously, so the values are saved before the
						// broadcast below and before CheckVersionTask reads "version", "upgrade"
						// and "apkurl".
						editor.commit();
						// Tells listeners for "com.kg.kgi.fragementmain" that fresh configuration
						// is available.
						Intent intentw = new Intent();
						intentw.setAction("com.kg.kgi.fragementmain");
						sendBroadcast(intentw);
						// 在当前线程中检测版本
						CheckVersionTask cv = new CheckVersionTask();
						cv.run();
					} else {

						AbToastUtil.showToast(MainActivity.this, "网络连接有故障，请检查");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onStart() {
			}
			@Override
			public void onFinish() {
			}
			// The static BaseFragment.dial flag lets only one retry dialog be open at a time; it
			// is cleared while the dialog shows and set again when Retry starts a new request.
			public void onFailure(int statusCode, String content, Throwable error) {
				ToastUtils.show(MainActivity.this, error.getMessage(), Toast.LENGTH_SHORT);
				if (BaseFragment.dial) {
					BaseFragment.dial = false;
					AlertDialog dialog = new AlertDialog.Builder(MainActivity.this).setMessage(error.getMessage()).setPositiveButton("重试", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int i) {
							// Retry re-runs the whole request, so a second failure can open a new
							// dialog once the flag is true again.
							getJsonPost();
							BaseFragment.dial = true;
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
						// 退出应用
						@Override
						public void onClick(DialogInterface dialog, int which) {
							MyApplication.exit();
						}
					}).show();
					// The dialog cannot be dismissed with back or an outside tap, so the user must
					// pick Retry or Cancel, and Cancel exits the app.
					dialog.setCancelable(false);
				}
			}
		});
	}

	// 弹出框提示用户下載App
	protected void showUpdataDialog() {
		View dialog_view = LayoutInflater.from(this).inflate(R.layout.version_dialog, null);
		Button cacle = (Button) dialog_view.findViewById(R.id.update_cacel);
		Button compire = (Button) dialog_view.findViewById(R.id.update_compire);
		TextView info = (TextView) dialog_view.findViewById(R.id.version_info_text);
		// A count of 0, meaning nothing saved yet, leaves the dialog unshown, although the button
		// listeners below are still attached.
		int infoLength = settings.getInt("infoLength", 0);
		System.out.println(".........infoLength" + infoLength);
		// Each saved note goes on its own line; for example, two notes "a" and "b" become
		// "a\nb\n".
		if (infoLength != 0) {
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < infoLength; i++) {
				sb.append(settings.getString("info" + i, "") + "\n");
				System.out.println(".........infoLength" + settings.getString("info" + i, ""));
			}
			String infotv = sb.toString();
			System.out.println("------infotv---->" + infotv);
			info.setText(infotv);
			AbDialogUtil.showDialog(dialog_view);
		}
		// 取消按钮
		cacle.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AbDialogUtil.removeDialog(MainActivity.this);
			}
		});
		// 确定按钮
		compire.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 下载apk安装包
				downLoadApk();
				// The download dialog opens before this dialog is removed, because downLoadApk
				// only starts its thread and returns.
				AbDialogUtil.removeDialog(MainActivity.this);
			}
		});
	}

	/**
	 * 强制升级
	 * 按下任意键则程序退出，点击更新则下载安装包（调用downLoadApk()）
	 */
	protected void showUpdataDialog2() {
		// Forced update: the dialog cannot be cancelled and has only the update button.
		Dialog mDia=new AlertDialog.Builder(this).setMessage("亲！有新版本了哦！").setCancelable(false).setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				downLoadApk();
				dialogInterface.dismiss();
			}
		}).show();
		// Any key event reaching the dialog, back included, exits the whole app, so skipping a
		// forced update is not possible.
		mDia.setOnKeyListener(new DialogInterface.OnKeyListener() {
			public boolean onKey(DialogInterface dialog,int keyCode,KeyEvent event) {
				MyApplication.exit();
				// Returning false lets the dialog still handle the key, but exit has already been
				// requested.
				return false;
			}
		});
	}

	/**
	 * These views and counters are shared between the download thread, which sets total and max,
	 * and the Handler, which shows them on the UI thread.
	 */
	View dialog_view2;
	int total, max;
	TextView numberText;
	TextView maxText;
	AbCircleProgressBar mAbProgressBar;

	// 下载apk
	protected void downLoadApk() {
		// A fresh progress view is inflated for each download and kept in dialog_view2 so
		// DOWN_COMPLETE can remove that same dialog.
		dialog_view2 = LayoutInflater.from(this).inflate(R.layout.update_progress, null);
		mAbProgressBar = (AbCircleProgressBar) dialog_view2.findViewById(R.id.circleProgressBar);
		numberText = (TextView) dialog_view2.findViewById(R.id.numberText);
		maxText = (TextView) dialog_view2.findViewById(R.id.maxText);
		AbDialogUtil.showDialog(dialog_view2);
		mAbProgressBar.setAbOnProgressListener(new AbCircleProgressBar.AbOnProgressListener() {
			@Override
			public void onProgress(int progress) {
			}

			@Override
			public void onComplete() {

			}
		});
		// 下载文件比较大。开启新的线程
		new Thread() {
			@Override
			public void run() {
				try {
					// Proceeds only when external storage is mounted; otherwise the thread ends
					// without sending any message, and the progress dialog stays open.
					if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
						URL url = new URL(path);
						HttpURLConnection conn = (HttpURLConnection) url.openConnection();
						conn.setConnectTimeout(5000);
						// 文件大小
						max = conn.getContentLength();
						InputStream is = conn.getInputStream();
						// Saved under the app's private files directory; the setReadable call
						// below opens it to other apps so the installer can read it.
						File file = new File(getFilesDir(), "updata.apk");
						FileOutputStream fos = new FileOutputStream(file);
						BufferedInputStream bis = new BufferedInputStream(is);
						// Copies in 1 KB chunks, adding each chunk's length to total and posting
						// DOWN_UPDATE, so the UI is asked to refresh once per chunk.
						byte[] buffer = new byte[1024];
						int len;
						total = 0;
						while ((len = bis.read(buffer)) != -1) {
							fos.write(buffer, 0, len);
							// 记录已下载大小并更新进度
							total += len;
							handler.sendEmptyMessage(DOWN_UPDATE);
						}
						fos.close();
						bis.close();
						is.close();
						// 仅本应用可写，安装程序可读
						file.setReadable(true, false);
						sleep(3000);
						// If the package name or signature does not match this app, the file is
						// deleted and only the failure toast is shown.
						if (!isSignedAsThisApp(file)) {
							file.delete();
							handler.sendEmptyMessage(DOWN_ERROR);
							return;
						}
						// installApk only launches the system installer, so DOWN_COMPLETE then
						// closes the progress dialog while installation goes on outside this app.
						installApk(file);
						handler.sendEmptyMessage(DOWN_COMPLETE);
					}
				} catch (Exception e) {
					Message msg = new Message();
					msg.what = DOWN_ERROR;
					handler.sendMessage(msg);
					e.printStackTrace();
				}
			}
		}.start();
	}

	// 校验安装包与当前应用的包名及签名一致
	private boolean isSignedAsThisApp(File file) {
		// Returns true only when the archive can be parsed, has at least one signature, declares
		// this app's package name, and has exactly the same signature array, compared element by
		// element in order.
		try {
			PackageManager pm = getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
			if (archive == null || archive.signatures == null || archive.signatures.length == 0
					|| !getPackageName().equals(archive.packageName)) {
				return false;
			}
			PackageInfo own = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			return Arrays.equals(own.signatures, archive.signatures);
		} catch (Exception e) {
			// Any failure in reading the archive or this package counts as a mismatch.
			return false;
		}
	}

	// 安装apk
	protected void installApk(File file) {
		// A VIEW intent with the package-archive MIME type and a file Uri opens the system
		// installer; NEW_TASK is added so it runs in its own task.
		Intent intent = new Intent();
		intent.setAction("android.intent.action.VIEW");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		startActivity(intent);
	}

	/**
	 * These are distinct message codes for the Handler and carry no other meaning.
	 */
	private static final int UPDATA_CLIENT = 0X112;
	private static final int GET_UNDATAINFO_ERROR = 0X113;
	private static final int DOWN_ERROR = 0X114;
	private static final int DOWN_UPDATE = 0X115;
	private static final int DOWN_COMPLETE = 0X116;

	// 发送消息
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Runs on the main thread, so the download thread reaches the views only through these
			// messages.
			switch (msg.what) {
			case UPDATA_CLIENT:
				showUpdataDialog();
				break;
			case GET_UNDATAINFO_ERROR:
				// 服务器出错
				Toast.makeText(getApplicationContext(), "获取服务器更新信息失败", Toast.LENGTH_LONG).show();
				break;
			case DOWN_ERROR:
				Toast.makeText(getApplicationContext(), "下载新版本失败", Toast.LENGTH_LONG).show();
				break;
			case DOWN_UPDATE:
				// 更新下载进度
				mAbProgressBar.setMax(max / 1024 / 1024);
				double maxMb = max / 1024 / 1024;
				maxText.setText(maxMb + "M");
				mAbProgressBar.setProgress(total / 1024 / 1024);
				double totalMb = total / 1024 / 1024;
				numberText.setText(totalMb + "M");
				break;
			case DOWN_COMPLETE:
				AbDialogUtil.removeDialog(dialog_view2);
				break;
			}
		}
	};
	
	/**
	 * 启动时检查本地错误日志，存在则读取并上传到服务器
	 */
	private void getcrash(){
		
		//读取错误日志 转为文本
		File crash=new File(Environment.getExternalStorageDirectory(), "crash/crash");
		BufferedReader reader=null;
		String time;
		// Nothing is uploaded unless crash/crash exists on external storage.
		if(crash.exists()){
			//新建StringBuffer
			sbuffer= new  StringBuffer();
			try {
				//将文本转换为流
				reader = new BufferedReader(new FileReader(crash));
				String tempString = null;
				try {
					// Every line is kept with a trailing "\n", and the file is deleted after
					// reading so the same log is not sent twice.
					while ((tempString = reader.readLine()) != null) {
						sbuffer.append(tempString+"\n");
					}
					reader.close();
					crash.delete();

					// 读取错误发生时间
					File ThenTime=new File(Environment.getExternalStorageDirectory(), "crash/ThenTime");
					// Any IOException, including a missing ThenTime file, is caught here, so
					// ThenThime can stay null while the log read above is still uploaded.
					reader = new BufferedReader(new FileReader(ThenTime));
					// Only the last line of ThenTime is kept, because each line read overwrites
					// ThenThime.
					while ((time= reader.readLine()) != null) {
						ThenThime =time;
						System.out.println(ThenThime+"****************");
					}
					reader.close();
					ThenTime.delete();
				} catch (IOException e) {
					e.printStackTrace();
				}
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
			} finally {
				if (reader != null) {
					try {
						reader.close();
					} catch (IOException e1) {
					}
				}
			}
			// Runs after any read outcome once the crash file exists; if the log itself could not
			// be opened, an empty log is still posted.
			addcrash();
		}
	}
	
	/**
	 * Filled by getcrash and read by addcrash, so addcrash must only be called after getcrash has
	 * set sbuffer.
	 */
	private String ThenThime;
	private StringBuffer sbuffer;
	
	/**
	 * 将错误日志上传到服务器
	 */
	private void addcrash() {
		// 获取当前软件版本
		String verSion = Version.getVersion(MainActivity.this);
		// Signed the same way as getJsonPost, but the prefix is "crash_add_crash_" to match this
		// endpoint path.
		String key = "API_SALT_PLACEHOLDER";
		// MD5加密
		String md5 = getMd.MD5(key);
		// 获取时间戳
		String time = getTime.gettime();
		// token拼接
		String bindStr = "crash_add_crash_" + time + "_" + md5;
		// MD5加密拼接完成的字符串
		String token = getMd.MD5(bindStr);
		String url = Contest.URL + "crash/add_crash?";
		AbRequestParams params = new AbRequestParams();
		params.put("token", token); // token
		params.put("logs", sbuffer.toString());
		params.put("version", verSion);// 错误日志版本
		params.put("platform", "2");// 自有平台
		// The time read from ThenTime goes up as given, and is null when that file was missing.
		params.put("addtime", ThenThime);
		mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {
			@Override
			public void onStart() {
			}
			@Override
			public void onSuccess(int statusCode, String content) {

				System.out.println("成功了！！！");

			}
			@Override
			public void onFinish() {

			}
			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				AbToastUtil.showToast(MainActivity.this, error.getMessage());
			}
		});
	
	
}
	
	/**
	 * 点击返回按钮时调用exitApplication()，其他按键交给父类处理
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		// Back is always consumed here and routed to the two-press exit; every other key goes to
		// the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exitApplication();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
	/**
	 * 判断两次按返回键的时间差，小于2秒则退出程序，
	 * 否则提示再按一次退出
	 */
	// 退出应用
	private void exitApplication() {
		// A second press within 2000 ms exits; for example, presses at 10,000 and 11,500 ms differ
		// by 1500, so the app exits, while a gap of 2500 ms only shows the hint again and resets
		// the time.
		if (System.currentTimeMillis() - clickTime > 2000) {
			Toast.makeText(getApplicationContext(), "再按一次后退键退出程序", Toast.LENGTH_SHORT).show();
			clickTime = System.currentTimeMillis();
		} else {
			MyApplication.getinstance().exit();
		}
	}
	// 友盟统计
	@Override
    public void onResume() {
       // MobclickAgent onResume and onPause must be called in pairs for the session timing to
       // count this activity.
       super.onResume();
       MobclickAgent.onResume(this);
    }
    @Override
    public void onPause() {
       super.onPause();
       MobclickAgent.onPause(this);
    }
}
