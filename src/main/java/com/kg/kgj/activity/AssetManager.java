/*
 * Shows the account page: masked phone number, real name, a rounded avatar and the app version,
 * with rows that open the identity, real-name, security, service, FAQ, update and recommend
 * screens. onCreate sets up the title bar, then initView binds the views and opens three
 * preference files, setView fills them, and addListener wires the rows. The update row compares
 * the server version cached in preferences with the installed one and offers a download.
 * downLoadApk streams the APK on a worker thread, reporting through handler via the shared total
 * and max fields. It then checks the signature and package name before handing the file to the
 * installer.
 */
package com.kg.kgj.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.activity.AbActivity;
import com.ab.util.AbDialogUtil;
import com.ab.util.AbToastUtil;
import com.ab.view.titlebar.AbTitleBar;
import com.kg.kgj.R;
import com.kg.kgj.application.MyApplication;
import com.kg.kgj.tool.MathMethod;
import com.kg.kgj.tool.Maths;
import com.kg.kgj.tool.Version;
import com.kg.kgj.view.AbCircleProgressBar;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

public class AssetManager extends AbActivity {
	/**
	 * sp is the "loginStatus" file and owns editor; setting is "userinfor" with the profile
	 * values; config_sp is "setting" with the server version data. All three are opened in
	 * initView.
	 */
	private SharedPreferences sp;
	private SharedPreferences setting;
	private SharedPreferences config_sp;
	private TextView phone_tv;// 电话号码显示
	private TextView phone_tv2;
	private TextView realname_tv;// 真实姓名
	private TextView nickname_tv;
	private RelativeLayout layout_phone; // 账户安全
	private RelativeLayout layout_safe;// 安全中心
	private RelativeLayout layout_name;// 设置真实姓名
	private RelativeLayout layout_service;// 客服
	private RelativeLayout layout_problem;// 常见问题
	private RelativeLayout layout_update;// 软件更新
	private RelativeLayout layout_recommend;// 推荐好友
	private TextView version;// 版本号
	private String verSion;// 版本号
	/**
	 * Set from config_sp "apkurl" each time the update row is clicked, then read by the download
	 * thread in downLoadApk.
	 */
	private String path;// 点击更新的地址
	private Button quitlogin;// 退出登录
	private ImageView image;// 账户头像
	private SharedPreferences.Editor editor;
	View dialog_view;
	View dialog_view2;
	/**
	 * Read once in setView during onCreate, so the name-row click branches on the value saved when
	 * the page was built.
	 */
	private String realname;// 真实姓名

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAbContentView(R.layout.account_management);
		MyApplication.getinstance().addActivity(this);
		// 获取TitleBar
		AbTitleBar mAbTitleBar = this.getTitleBar();
		mAbTitleBar.setTitleTextSize(22);
		mAbTitleBar.setTitleTextColor(this.getResources().getColor(
				R.color.deep_gray));
		mAbTitleBar.setTitleText(R.string.asset_manager);
		mAbTitleBar
				.setTitleBarBackgroundColor(this.getResources().getColor(
						R.color.green));
		mAbTitleBar.setLogo(R.drawable.left_arrow_green);
		mAbTitleBar.setTitleBarGravity(Gravity.CENTER, Gravity.CENTER);
		// Must follow setAbContentView, because initView looks up views in that layout.
		initView();
	}

	/** 初始化布局 **/
	private void initView() {
		image = (ImageView) findViewById(R.id.account_tx);
		layout_phone = (RelativeLayout) findViewById(R.id.layout_asset_manager_phone);
		layout_name = (RelativeLayout) findViewById(R.id.layout_asset_manager_name);
		layout_safe = (RelativeLayout) findViewById(R.id.layout_asset_manager_safe);
		layout_service = (RelativeLayout) findViewById(R.id.layout_asset_manager_service);
		layout_problem = (RelativeLayout) findViewById(R.id.layout_asset_manager_problem);
		layout_update = (RelativeLayout) findViewById(R.id.layout_asset_manager_update);
		layout_recommend = (RelativeLayout) findViewById(R.id.layout_asset_manager_recommended);
		version = (TextView) findViewById(R.id.assest_manager_update_tv);
		nickname_tv = (TextView) findViewById(R.id.account_tv);
		phone_tv = (TextView) findViewById(R.id.account_phone_tv);
		phone_tv2 = (TextView) findViewById(R.id.assest_manager_number_tv);
		realname_tv = (TextView) findViewById(R.id.assest_manager_name_tv);
		// The version row shows whatever Version.getVersion returns. The update check compares
		// using getAppVersionName instead.
		verSion = Version.getVersion(this);
		version.setText(verSion);
		quitlogin = (Button) findViewById(R.id.asset_manager_quit_login);
		sp = getSharedPreferences("loginStatus", MODE_PRIVATE);
		setting = getSharedPreferences("userinfor", MODE_PRIVATE);
		config_sp = getSharedPreferences("setting", MODE_PRIVATE);
		// Only the login-status file gets a stored editor; the logout handler writes through it.
		editor = sp.edit();
		// setView runs first so realname is filled before any row can be clicked.
		setView();
		addListener();
	}

	/**
	 * 初始化显示电话号码和头像
	 */
	private void setView() {
		realname = setting.getString("realname", "");
		String phone = setting.getString("phone", "");
		Maths maths = new Maths();
		String phones = maths.sub(phone);
		phone_tv.setText(phones);
		phone_tv2.setText(phones);

		// With no saved name both views show the placeholder and layout_name keeps its layout
		// visibility. Only a non-empty name forces the row visible.
		if (realname.equals("")) {
			realname_tv.setText("请设置");
			nickname_tv.setText("请设置");
		} else {
			realname_tv.setText(new Maths().subName(realname));
			nickname_tv.setText(new Maths().subName(realname));
			layout_name.setVisibility(View.VISIBLE);
		}
		// 显示圆角头像
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.user);

		// The bundled user drawable is always used; the avatar is not loaded from the profile.
		Bitmap output = MathMethod.toRoundCorner(bitmap, 80.0F);
		image.setImageBitmap(output);
	}

	private void addListener() {
		/**
		 * 身份验证
		 * **/
		layout_phone.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AssetManager.this,
						IndentityValidate.class);
				startActivity(intent);

			}
		});
		/**
		 * 设置与否显示实名认证和添加银行卡
		 * **/
		layout_name.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// No real name yet: a confirm dialog offers to add a bank card first. Otherwise
				// the row goes straight to RealnameAuthentication.
				if (realname.equals("")) {

					View name_view = mInflater.inflate(
							R.layout.layout_name_version, null);
					Button cacle_btn = (Button) name_view
							.findViewById(R.id.cacle_btn);
					Button ok_btn = (Button) name_view
							.findViewById(R.id.ok_btn);
					AbDialogUtil.showAlertDialog(name_view);
					cacle_btn.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							AbDialogUtil.removeDialog(AssetManager.this);
						}
					});
					ok_btn.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(AssetManager.this,
									AddbankFirst.class);
							// Same flag value BankList passes when it opens AddbankFirst.
							intent.putExtra("flag", "0");
							startActivity(intent);
							AbDialogUtil.removeDialog(AssetManager.this);
						}
					});

				} else {
					Intent intent = new Intent(AssetManager.this,
							RealnameAuthentication.class);
					startActivity(intent);
				}

			}
		});
		layout_safe.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AssetManager.this, SafeCentrl.class);
				startActivity(intent);
			}
		});
		/**
		 * 客服
		 * **/
		layout_service.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(AssetManager.this, WebService.class);

				intent.putExtra("url", "https://m.vendor.example/app/service/");
				intent.putExtra("flag", "service");
				startActivity(intent);
			}
		});
		layout_problem.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AssetManager.this, WebService.class);
				intent.putExtra("url", "https://m.vendor.example/app/faq");
				intent.putExtra("flag", "problem");
				startActivity(intent);
			}
		});
		/**
		 * 点击更新版本号
		 * 
		 * ***/
		layout_update.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// An exact string match means "up to date". Any difference opens the update
				// dialog, including a missing server version, which compares as "" against the
				// installed name.
				String versions = config_sp.getString("version", "");// 获取服务器版本信息
				path = config_sp.getString("apkurl", "");// 获取下载更新路径
				String versions2 = getAppVersionName(AssetManager.this);
				if (versions.equals(versions2)) {
					AbToastUtil.showToast(AssetManager.this, "当前已是最新版本");
				} else {
					dialog_view = mInflater.inflate(R.layout.version_dialog,
							null);
					Button cacle = (Button) dialog_view
							.findViewById(R.id.update_cacel);
					Button compire = (Button) dialog_view
							.findViewById(R.id.update_compire);
					TextView info = (TextView) dialog_view
							.findViewById(R.id.version_info_text);

					AbDialogUtil.showDialog(dialog_view);
					String infotv;
					// 获取版本信息的长度
					int infoLength = config_sp.getInt("infoLength", 0);
					if (!(infoLength == 0)) {

						StringBuffer sb = new StringBuffer();
						for (int i = 0; i < infoLength; i++) {
							sb.append(config_sp.getString("info" + i, "")
									+ "\n");
						}
						infotv = sb.toString();
						info.setText(infotv);
					}
					cacle.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							AbDialogUtil.removeDialog(AssetManager.this);
						}
					});
					compire.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// downLoadApk shows its own progress dialog before this call removes
							// the confirm dialog.
							downLoadApk();
							AbDialogUtil.removeDialog(AssetManager.this);
						}
					});

				}
			}
		});
		/**
		 * 退出登录
		 **/
		quitlogin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Logout marks status "false", wipes every userinfor entry and sets the phone flag
				// to "3" before opening MainActivity. This page is not finished here.
				editor.putString("status", "false");
				editor.commit();
				Intent intent = new Intent(AssetManager.this,
						MainActivity.class);
				SharedPreferences setting = getSharedPreferences("userinfor",
						MODE_PRIVATE);
				SharedPreferences.Editor er = setting.edit();
				er.clear().commit();
				MyApplication.getinstance().setPhoneFlag("3");
				startActivity(intent);
			}
		});
		layout_recommend.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AssetManager.this,
						RecommentActivity.class);
				startActivity(intent);
			}
		});

	}

	/**
	 * Message codes shared by the download thread and handler.
	 */
	private static final int DOWN_UPDATE = 277;
	private static final int DOWN_COMPLETE = 278;
	private static final int GET_UNDATAINFO_ERROR = 275;
	private static final int DOWN_ERROR = 276;
	/**
	 * Byte counters written by the download thread and read by handler on the main thread for each
	 * DOWN_UPDATE.
	 */
	int total;
	int max;

	protected void downLoadApk() {
		// A local inflater built from this activity, separate from the inherited mInflater.
		LayoutInflater mInflater = LayoutInflater.from(AssetManager.this);
		dialog_view2 = mInflater.inflate(R.layout.update_progress, null);
		mAbProgressBar = (AbCircleProgressBar) dialog_view2
				.findViewById(R.id.circleProgressBar);
		numberText = (TextView) dialog_view2.findViewById(R.id.numberText);
		maxText = (TextView) dialog_view2.findViewById(R.id.maxText);
		AbDialogUtil.showDialog(dialog_view2);
		mAbProgressBar
				.setAbOnProgressListener(new AbCircleProgressBar.AbOnProgressListener() {

					@Override
					public void onProgress(int progress) {
					}

					@Override
					public void onComplete() {
					}
				});
		new Thread() {
			public void run() {
				try {
					// The download only starts when external storage reports mounted. Otherwise
					// the thread ends without sending any message and the progress dialog stays
					// open.
					if (Environment.getExternalStorageState().equals(
							Environment.MEDIA_MOUNTED)) {
						URL url = new URL(path);
						HttpURLConnection conn = (HttpURLConnection) url
								.openConnection();
						conn.setConnectTimeout(5000);
						// HttpURLConnection returns -1 here when the server gives no length, and
						// the progress maximum then becomes 0.
						max = conn.getContentLength();
						InputStream is = conn.getInputStream();
						// The file goes to the app's internal files directory under a fixed name,
						// so each download overwrites the previous one.
						File file = new File(getFilesDir(), "updata.apk");
						FileOutputStream fos = new FileOutputStream(file);
						BufferedInputStream bis = new BufferedInputStream(is);
						byte[] buffer = new byte[1024];
						int len;
						total = 0;
						while ((len = bis.read(buffer)) != -1) {
							fos.write(buffer, 0, len);
							total += len;
							// One message per read chunk of up to 1024 bytes, so the handler
							// redraws many times per megabyte.
							handler.sendEmptyMessage(DOWN_UPDATE);
						}
						fos.close();
						bis.close();
						is.close();
						// 仅本应用可写，安装程序可读
						file.setReadable(true, false);
						sleep(3000);
						// A file that fails the check is deleted and reported as a download error;
						// it never reaches the installer.
						if (!isTrustedApk(file)) {
							file.delete();
							handler.sendEmptyMessage(DOWN_ERROR);
							return;
						}
						installApk(file);
						handler.sendEmptyMessage(DOWN_COMPLETE);
					}
				} catch (Exception e) {
					// Any failure, such as a bad URL, a timeout or an I/O error, ends as
					// DOWN_ERROR with a toast.
					Message msg = new Message();
					msg.what = DOWN_ERROR;
					handler.sendMessage(msg);
					e.printStackTrace();
				}
			};
		}.start();
	}

	AbCircleProgressBar mAbProgressBar;
	TextView numberText;
	TextView maxText;
	/**
	 * Created on the main thread with the activity, so messages from the worker thread are handled
	 * where views may be touched.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case GET_UNDATAINFO_ERROR:
				Toast.makeText(getApplicationContext(), "获取服务器更新信息失败",
						Toast.LENGTH_LONG).show();
				break;
			case DOWN_ERROR:
				Toast.makeText(getApplicationContext(), "下载新版本失败",
						Toast.LENGTH_LONG).show();
				break;
			case DOWN_UPDATE:
				// Integer division drops partial megabytes. For example, max = 5,500,000 gives
				// 5,500,000/1024 = 5371, then 5371/1024 = 5, shown as "5.0M". Progress moves in
				// whole-megabyte steps.
				mAbProgressBar.setMax(max / 1024 / 1024);
				double maxMb = (max / 1024) / 1024;
				maxText.setText(maxMb + "M");
				mAbProgressBar.setProgress(total / 1024 / 1024);

				double totalMb = (total / 1024) / 1024;
				numberText.setText(totalMb + "M");
				break;
			case DOWN_COMPLETE:
				// Closes the progress dialog once the installer has been started.
				AbDialogUtil.removeDialog(dialog_view2);
				break;
			}
		};
	};

	/**
	 * Returns true only when the archive parses, carries signatures and has this app's package
	 * name, and its signatures equal the installed app's. A lookup failure for the installed
	 * package yields false.
	 */
	private boolean isTrustedApk(File file) {
		PackageManager pm = getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(file.getPath(),
				PackageManager.GET_SIGNATURES);
		if (archive == null || archive.signatures == null
				|| !getPackageName().equals(archive.packageName)) {
			return false;
		}
		try {
			PackageInfo self = pm.getPackageInfo(getPackageName(),
					PackageManager.GET_SIGNATURES);
			// Arrays.equals needs the same signatures in the same order and count.
			return Arrays.equals(self.signatures, archive.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * Hands the file to the system package installer through a file Uri with the APK MIME type.
	 */
	protected void installApk(File file) {
		Intent intent = new Intent();
		// 执行动作
		intent.setAction(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// 执行的数据类型
		intent.setDataAndType(Uri.fromFile(file),
				"application/vnd.android.package-archive");
		startActivity(intent);
	}

	/**
	 * Returns the installed versionName. It gives "" when the name is null or empty, and also on
	 * any exception, because versionName starts as "".
	 */
	public static String getAppVersionName(Context context) {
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

}
