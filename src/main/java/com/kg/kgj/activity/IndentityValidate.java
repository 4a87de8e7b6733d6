/*
 * Confirms the user's identity before a phone number change, then opens ChangePhone. setView hides
 * the name and ID-card rows when no verified real name and ID card are stored. The button listener
 * applies the matching empty-field checks for the same two cases. verifiName then posts the
 * fields, the stored phone and a time-based token to safe/update_mobile_1. A "true" status moves
 * on to ChangePhone and closes this page.
 */
package com.kg.kgj.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ab.activity.AbActivity;
import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbToastUtil;
import com.ab.view.titlebar.AbTitleBar;
import com.kg.kgj.R;
import com.kg.kgj.application.MyApplication;
import com.kg.kgj.tool.Contest;
import com.kg.kgj.tool.GetMdfive;
import com.kg.kgj.tool.GetTime;
import com.kg.kgj.tool.UIHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 身份验证页面，用于修改手机号时
 */

public class IndentityValidate extends AbActivity {

	/**
	 * Root layout; its click listener dismisses the soft keyboard when the user taps outside the
	 * inputs.
	 */
	private LinearLayout IndentityValidate_activity;// 父布局
	private RelativeLayout layout_name;// 姓名布局
	private RelativeLayout layout_idcard;// 身份证布局
	private EditText et_name;// 姓名输入
	private EditText et_idnum;// 身份证号输入
	private EditText et_pwd;// 密码输入
	private Button btn;// 验证按钮
	private GetMdfive getMd;
	private GetTime getTime;
	private SharedPreferences sp;
	private AbHttpUtil mAbHttpUtil = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getinstance().addActivity(this);// 将本页面加入到栈中，可一次性推出应用
		this.setAbContentView(R.layout.change_phone);
		MyApplication.getinstance().addActivity(this);
		AbTitleBar mAbTitleBar = this.getTitleBar();
		mAbTitleBar.setTitleTextSize(22);
		mAbTitleBar.setTitleText(R.string.identity_validate);
		mAbTitleBar.setTitleTextColor(getResources().getColor(
				R.color.deep_gray));
		mAbTitleBar.setTitleBarBackgroundColor(getResources().getColor(
				R.color.green));
		mAbTitleBar.setLogo(R.drawable.left_arrow_green);
		mAbTitleBar.setTitleBarGravity(Gravity.CENTER, Gravity.CENTER);
		initView();
	}

	// 初始化
	private void initView() {
		// Views must be looked up after setAbContentView in onCreate, or findViewById returns
		// nothing to bind.
		IndentityValidate_activity = (LinearLayout) findViewById(R.id.IndentityValidate_activity);
		layout_name = (RelativeLayout) findViewById(R.id.change_name);
		layout_idcard = (RelativeLayout) findViewById(R.id.change_num);
		et_name = (EditText) findViewById(R.id.identy_name_et);
		et_idnum = (EditText) findViewById(R.id.identy_idcard_et);
		et_pwd = (EditText) findViewById(R.id.identy_pwd_et);
		btn = (Button) findViewById(R.id.identity_btn);
		// Provides realname, idcard, phone and uid; both setView and the button check read it.
		sp = this.getSharedPreferences("userinfor", Context.MODE_PRIVATE);
		getMd = new GetMdfive();
		getTime = new GetTime();
		mAbHttpUtil = AbHttpUtil.getInstance(this);
		mAbHttpUtil.setTimeout(10000);
		setView();
		addListener();

	}

	// 判断用户是否实名认证，没有则不显示布局
	private void setView() {
		// An empty stored name or ID card means the user never verified, so only the password row
		// stays visible.
		String name = sp.getString("realname", "");
		String idcard = sp.getString("idcard", "");
		if (name.equals("") || idcard.equals("")) {
			layout_idcard.setVisibility(View.GONE);
			layout_name.setVisibility(View.GONE);
		}

	}

	// 添加监听事件
	private void addListener() {

		// 点击空白区域，隐藏软键盘
		IndentityValidate_activity
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						InputMethodManager inputMethodManager = (InputMethodManager) IndentityValidate.this
								.getSystemService(Context.INPUT_METHOD_SERVICE);
						// The hide call runs only while the input method is active.
						if (inputMethodManager.isActive()) {
							inputMethodManager.hideSoftInputFromWindow(
									IndentityValidate.this.getCurrentFocus()
											.getWindowToken(), 0);
						}

					}
				});

		// 验证按钮监听事件
		btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Re-reads the same two preferences as setView, so the fields required here match
				// the rows that are visible.
				String realname = sp.getString("realname", "");
				String idcard = sp.getString("idcard", "");
				
				// 判断用户是否进行过实名认证
				// 等于“”则没有认证
				if (realname.equals("") || idcard.equals("")) {

					// 取到密码框内的数据
					String pwd = et_pwd.getText().toString().trim();

					// 密码不为空的情况下，调用验证姓名方法
					if (pwd.equals("")) {

						// Unverified users need only a password; verifiName then sends the hidden
						// name and ID-card fields as empty strings.
						AbToastUtil.showToast(IndentityValidate.this, "密码不能为空");

					} else {

						verifiName();// 验证姓名

					}

				} else {

					// 取得姓名输入框的数据
					String name = et_name.getText().toString().trim();
					// 取到账号输入框的数据
					String idnum = et_idnum.getText().toString().trim();
					// 取到密码框内的数据
					String pwd = et_pwd.getText().toString().trim();

					// Checks run in order name, ID card, password, and only the first empty field
					// is reported.
					if ("".equals(name)) {

						AbToastUtil.showToast(IndentityValidate.this, "姓名不能为空");

					} else if ("".equals(idnum)) {

						AbToastUtil.showToast(IndentityValidate.this, "身份证号不能为空");

					} else if ("".equals(pwd)) {

						AbToastUtil.showToast(IndentityValidate.this, "密码不能为空");

					} else {

						// All three fields are non-empty here; the server decides whether they
						// match.
						verifiName();// 验证姓名

					}

				}

			}

		});

	}

	// 验证姓名
	private void verifiName() {
		// 取得姓名输入框的数据
		String name = et_name.getText().toString().trim();
		// 取到账号输入框的数据
		String idnum = et_idnum.getText().toString().trim();
		// 取到密码框内的数据
		String pwd = et_pwd.getText().toString().trim();
		// The current phone number comes from preferences, not from user input, and is sent as
		// "mobile".
		String phone = sp.getString("phone", "");
		String uid = sp.getString("uid", "");
		// Logs the uid under the "RealnameAuthentication" tag.
		Log.i("RealnameAuthentication", uid);
		// Same two-stage token as the other requests, with the prefix "safe_update_mobile_1_"
		// before the time.
		String md5 = getMd.MD5("YOUR_TOKEN_SALT");
		String time = getTime.gettime();
		String bindstring = "safe_update_mobile_1_" + time + "_" + md5;
		String token = getMd.MD5(bindstring);
		String url = Contest.URL + "safe/update_mobile_1?";
		AbRequestParams params = new AbRequestParams();
		params.put("token", token);
		params.put("uid", uid);
		params.put("realname", name);
		params.put("idcard", idnum);
		params.put("mobile", phone);
		// The password is sent as typed, with only surrounding whitespace trimmed.
		params.put("password", pwd);
		mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {

			// 开始执行前
			@Override
			public void onStart() {
				UIHelper.showDialogForLoading(IndentityValidate.this, "请稍候...",
						false);
			}

			// 失败，调用
			@Override
			public void onFailure(int statusCode, String content,
					Throwable error) {
				AbToastUtil.showToast(IndentityValidate.this, error.getMessage());

			}

			// 完成后调用，失败，成功
			@Override
			public void onFinish() {
				UIHelper.hideDialogForLoading();
			}

			// 获取数据成功会调用这里
			@Override
			public void onSuccess(int statusCode, String contents) {
				try {
					if (contents.equals("")) {
						AbToastUtil.showToast(IndentityValidate.this, "网络连接有故障，请检查");
					} else {
						JSONObject resjson = new JSONObject(contents);
						String status = resjson.getString("status");
						// finish() after starting ChangePhone removes this page from the back
						// stack, so Back does not return to the validation step.
						if (status.equals("true")) {
							Intent intent = new Intent(IndentityValidate.this,
									ChangePhone.class);
							startActivity(intent);
							finish();
						} else {
							// On failure the server's "msg" text is shown and the inputs are kept
							// for another try.
							String msg = resjson.getString("msg");
							AbToastUtil.showToast(IndentityValidate.this, msg);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});

	}

}
