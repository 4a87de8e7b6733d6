/*
 * Shows the login form, checks that the phone and password are not empty, and posts them with a
 * time-based token to the member/login endpoint through AbHttpUtil. If the response status is
 * "true", it overwrites the phoneXml and userinfor preference files with the entered credentials
 * and the returned member fields, sets loginStatus/status to "true", sets the application phone
 * flag to "1", and opens MainActivity. Leaving through the title-bar logo or the back key instead
 * writes status "false" and opens MainActivity, with a phone flag taken from the launching
 * intent's "tag" extra. initView must run before any listener fires, because the listeners read
 * intents, sp/editor and the HTTP helper that it sets up.
 */
package com.kg.kgj.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.activity.AbActivity;
import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbToastUtil;
import com.ab.view.titlebar.AbTitleBar;
import com.kg.kgi.utils.ToastUtils;
import com.kg.kgj.R;
import com.kg.kgj.application.MyApplication;
import com.kg.kgj.tool.Contest;
import com.kg.kgj.tool.GetMdfive;
import com.kg.kgj.tool.GetTime;
import com.kg.kgj.tool.UIHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AbActivity {
	private SharedPreferences sp;
	private SharedPreferences.Editor editor;
	private Context ctx;
	private EditText et_phone;
	private EditText et_pwd;
	private TextView register_tv;
	private Button btn;
	/**
	 * Obtained in initView with a timeout of 10000; both the login post and its callbacks go
	 * through this helper.
	 */
	private AbHttpUtil mAbHttpUtil = null;// 网络请求
	private RelativeLayout loginin_activity;
	private LinearLayout layout_forget_pwd;
	/**
	 * Launching intent, stored in initView; its "tag" extra decides the phone flag when the user
	 * leaves without logging in.
	 */
	private Intent intents;
	private String tag;
	private GetMdfive getMd; // MD5类
	private GetTime getTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAbContentView(R.layout.login);

		ctx = this;
		MyApplication.getinstance().addActivity(this);
		AbTitleBar mAbTitleBar = this.getTitleBar();
		mAbTitleBar.setTitleTextSize(22);
		mAbTitleBar.setTitleTextColor(getResources().getColor(
				R.color.deep_gray));
		mAbTitleBar.setTitleText(R.string.login_str);
		mAbTitleBar.setTitleBarBackgroundColor(getResources().getColor(
				R.color.green));
		mAbTitleBar.setLogo(R.drawable.left_arrow_green);
		mAbTitleBar.setTitleBarGravity(Gravity.CENTER, Gravity.CENTER);
		// The logo acts as a back button: it marks the user logged out and opens MainActivity, but
		// does not finish this activity.
		mAbTitleBar.getLogoView().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				SharedPreferences sp = getSharedPreferences("loginStatus",
						Context.MODE_PRIVATE);
				SharedPreferences.Editor ed = sp.edit();
				ed.putString("status", "false");
				ed.commit();
				Intent intent = new Intent(LoginActivity.this,
						MainActivity.class);
				// intents is assigned in initView, which runs after this listener is attached but
				// before any click can arrive. Only tags "1" and "3" change the phone flag here;
				// any other value, or no tag, leaves the flag unchanged.
				tag = intents.getStringExtra("tag");
				if ("1".equals(tag)) {
					MyApplication.getinstance().setPhoneFlag("1");
				}
				if ("3".equals(tag)) {
					MyApplication.getinstance().setPhoneFlag("3");
				}

				startActivity(intent);

			}
		});
		// Must run before the requestFocus call below, since et_phone is only assigned inside
		// initView.
		initView();
		et_phone.requestFocus(); // 设置焦点
	}

	private void initView() {
		intents = getIntent();
		loginin_activity = (RelativeLayout) findViewById(R.id.loginin_activity);
		layout_forget_pwd = (LinearLayout) findViewById(R.id.layout_forget_pwd);
		et_phone = (EditText) findViewById(R.id.et_phone);
		et_pwd = (EditText) findViewById(R.id.et_phone_pwd);
		btn = (Button) findViewById(R.id.login_btn);
		register_tv = (TextView) findViewById(R.id.register_login_tv);
		// Same loginStatus file that the logo and back-key handlers write; the editor is kept for
		// the success path of getJsonPost.
		sp = getSharedPreferences("loginStatus", Context.MODE_PRIVATE);
		editor = sp.edit();
		getMd = new GetMdfive();
		getTime = new GetTime();
		// 初始化网络请求
		mAbHttpUtil = AbHttpUtil.getInstance(this);
		mAbHttpUtil.setTimeout(10000);
		// 为页面控件添加监听器
		addlistener();

	}

	private void addlistener() {
		// Tapping the background area hides the soft keyboard if the input method is active.
		loginin_activity.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) { // 隐藏软键盘事件
				InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				if (inputMethodManager.isActive()) {
					inputMethodManager.hideSoftInputFromWindow(getCurrentFocus()
							.getWindowToken(), 0);
				}
			}
		});
		// 忘记密码
		layout_forget_pwd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(LoginActivity.this,
						ForgetLoginPwd.class);
				startActivity(intent);
			}
		});

		// 注册
		register_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(LoginActivity.this,
						RegisterActivity.class);
				startActivity(intent);
			}
		});
		// Only checks the trimmed fields for emptiness; getJsonPost reads the fields again instead
		// of receiving these values.
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				String phone = et_phone.getText().toString().trim();
				String pwd = et_pwd.getText().toString().trim();
				// For example, a phone entry of "   " trims to "" and shows the empty-phone toast
				// without sending any request.
				if (phone.equals("")) {

					ToastUtils.show(ctx, "手机号码不能为空", Toast.LENGTH_SHORT);

				} else if (pwd.equals("")) {
					ToastUtils.show(ctx, "密码不能为空", Toast.LENGTH_SHORT);

				} else {
					getJsonPost();
				}

			}
		});
	}

	/**
	 * Builds the request from the current field contents, so it relies on the login button handler
	 * having already rejected empty fields.
	 */
	public void getJsonPost() {
		final String phone = et_phone.getText().toString().trim();
		final String pwd = et_pwd.getText().toString().trim();
		// Dashes are removed only from the value sent and saved, so "138-0000-0000" goes out as
		// "13800000000"; the password is sent only trimmed.
		final String phonenums = phone.replace("-", ""); // 去掉"-"
		String m[] = { "YOUR_TOKEN_SALT" };// 参数
		// The token is a two-step MD5: first of the fixed parameter, then of "member_login_" +
		// current time + "_" + that hash. With time T, the second hash is taken over
		// member_login_T_<first hash>.
		String md5 = getMd.MD5(m[0]);
		String time = getTime.gettime();
		String bindstring = "member_login_" + time + "_" + md5;
		String md5str = getMd.MD5(bindstring);
		String url_str = Contest.URL + "member/login?";
		AbRequestParams params = new AbRequestParams();
		params.put("token", md5str); // token
		params.put("mobile", phonenums); // 电话号码
		params.put("password", pwd); // 密码

		// onStart shows the loading dialog and onFinish hides it; onFailure only toasts the
		// error's message.
		mAbHttpUtil.post(url_str, params, new AbStringHttpResponseListener() {
			@Override
			public void onStart() {
				UIHelper.showDialogForLoading(LoginActivity.this, "正在登录...", false);
			}

			@Override
			public void onFinish() {
				UIHelper.hideDialogForLoading();
			}

			@Override
			public void onFailure(int statusCode, String content,
					Throwable error) {
				AbToastUtil.showToast(LoginActivity.this, error.getMessage());
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				try {
					// An empty body is reported as a network fault and is not parsed.
					if (content.equals("")) {
						AbToastUtil.showToast(LoginActivity.this, "网络连接有故障，请检查");
					} else {
						JSONObject resjson = new JSONObject(content);
						String status = resjson.getString("status");
						// status is compared as the string "true"; any other value shows the
						// server's msg field.
						if (status.equals("true")) {
							//保存手机号密码进xml
							SharedPreferences.Editor et = getSharedPreferences("phoneXml",
									Context.MODE_PRIVATE).edit();
							// The file is cleared and committed first, so no key from an earlier
							// login survives; the new values are written in a second commit.
							et.clear().commit();
							Log.i("login", "我运行了");
							et.putString("phone", phonenums);
							et.putString("pwd", pwd);
							et.commit();
							
							editor.putString("status", "true"); // 登录状态
							editor.commit();
							// Each getString below throws JSONException if its key is missing, and
							// the catch only prints it. A partial member object therefore leaves
							// phoneXml written, status "true", userinfor already cleared, and no
							// navigation.
							JSONObject object = resjson.getJSONObject("member");
							SharedPreferences sp = getSharedPreferences(
									"userinfor", Context.MODE_PRIVATE); // 用户信息文件
							SharedPreferences.Editor er = sp.edit();
							er.clear().commit();
							String uid = object.getString("uid");
							String payment = object.getString("payment");
							String phone = object.getString("mobile");
							String realname = object.getString("realname");
							String idcard = object.getString("idcard");
							String amount = object.getString("money");
							String moneyLock = object.getString("moneylock");
							String interest = object.getString("profit");
							String t_interest = object
									.getString("totalprofit");
							String gold = object.getString("gold");
							String goldLock = object.getString("moneylock");
							String expmoney = object.getString("expmoney");
							String expgold = object.getString("expgold");
							String gold_sbm = object.getString("sbm");
							String gold_jsj = object.getString("jsj");
							String gold_wyj = object.getString("wyj");
							String gold_jgj = object.getString("jgj");
							// Some JSON keys are stored under different names: money becomes
							// amount, profit becomes interest, totalprofit becomes t_interest, and
							// sbm/jsj/wyj/jgj get a gold_ prefix.
							er.putString("uid", uid);
							er.putString("phone", phone);
							er.putString("payment", payment);
							er.putString("realname", realname);
							er.putString("idcard", idcard);
							er.putString("moneylock", moneyLock); // 账户锁定金额
							er.putString("goldlock", goldLock); // 金币锁定
							er.putString("amount", amount); // 账户余额
							er.putString("interest", interest); // 收益
							er.putString("t_interest", t_interest); // 总收益
							er.putString("gold", gold); // 金币数
							er.putString("expmoney", expmoney); // 体验金
							er.putString("expgold", expgold); // 体验金币
							er.putString("gold_jsj", gold_jsj);
							er.putString("gold_sbm", gold_sbm);
							er.putString("gold_wyj", gold_wyj);
							er.putString("gold_jgj", gold_jgj);
							er.commit();
							Intent intent = new Intent(LoginActivity.this,
									MainActivity.class);
							AbToastUtil.showToast(LoginActivity.this,"登录成功");
							// Phone flag "1" is set on every successful login, whatever tag
							// started this activity.
							MyApplication.getinstance().setPhoneFlag("1");
							startActivity(intent);
							// Finishing after starting MainActivity removes the login screen from
							// the back stack.
							LoginActivity.this.finish();
						} else {
							String msg = resjson.getString("msg");
							AbToastUtil.showToast(LoginActivity.this, msg);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) { // 重写返回键
		boolean flag = false;
		// Back does the same logout-and-return as the logo, but maps every tag other than "1",
		// including a missing one, to phone flag "3". Returning true consumes the event, so the
		// default back handling does not run and this activity is not finished.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			SharedPreferences sp = getSharedPreferences("loginStatus",
					Context.MODE_PRIVATE);
			SharedPreferences.Editor ed = sp.edit();
			ed.putString("status", "false");
			ed.commit();
			Intent intent = new Intent(this, MainActivity.class);
			tag = intents.getStringExtra("tag");
			if ("1".equals(tag)) {
				MyApplication.getinstance().setPhoneFlag("1");
			} else {
				MyApplication.getinstance().setPhoneFlag("3");
			}
			startActivity(intent);
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}
}
