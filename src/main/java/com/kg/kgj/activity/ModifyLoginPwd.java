/*
 * Lets a logged-in user change the login password. The button handler checks the three fields,
 * then updatePwd posts the old, new and repeated password with the stored uid and a time-based
 * token to member/set_password. On a "true" status it writes loginStatus/status "false", opens
 * LoginActivity and finishes, so the user must log in again. Other statuses toast the server's
 * msg, and request failures toast the error message.
 */
package com.kg.kgj.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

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

public class ModifyLoginPwd extends AbActivity {
	private EditText oldpwd_et;
	private EditText setpwd_et;
	private EditText repwd_et;
	private Button btn;
	/**
	 * The userinfor file that LoginActivity fills on login; only uid is read from it here.
	 */
	private SharedPreferences sp;
	/**
	 * The loginStatus file; its editor writes the status key after a successful change.
	 */
	private SharedPreferences status;
	private SharedPreferences.Editor editor;
	private GetMdfive getMd; // MD5类
	private GetTime getTime;
	private AbHttpUtil mAbHttpUtil = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAbContentView(R.layout.modify_login_pwd);
		MyApplication.getinstance().addActivity(this);
		AbTitleBar mAbTitleBar = this.getTitleBar();
		mAbTitleBar.setTitleTextSize(22);
		mAbTitleBar.setTitleTextColor(getResources().getColor(
				R.color.deep_gray));
		mAbTitleBar.setTitleText(R.string.modidy_login_pwd);
		mAbTitleBar.setTitleBarBackgroundColor(getResources().getColor(
				R.color.green));
		mAbTitleBar.setLogo(R.drawable.left_arrow_green);
		mAbTitleBar.setTitleBarGravity(Gravity.CENTER, Gravity.CENTER);
		initView();
	}

	private void initView() {
		oldpwd_et = (EditText) findViewById(R.id.modify_login_oldpwd_et);
		setpwd_et = (EditText) findViewById(R.id.modify_login_setpwd_et);
		repwd_et = (EditText) findViewById(R.id.modify_login_resetpwd_et);
		btn = (Button) findViewById(R.id.modify_login_pwd_btn);
		sp = getSharedPreferences("userinfor", Context.MODE_PRIVATE);
		status = getSharedPreferences("loginStatus", Context.MODE_PRIVATE);
		editor = status.edit();
		getMd = new GetMdfive();
		getTime = new GetTime();
		// 初始化网络请求
		mAbHttpUtil = AbHttpUtil.getInstance(this);
		mAbHttpUtil.setTimeout(10000);

		addListener();
	}

	private void addListener() {
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				final String oldpwd = oldpwd_et.getText().toString().trim();
				final String newpwd = setpwd_et.getText().toString().trim();
				final String repwd = repwd_et.getText().toString().trim();
				// Checks run in order and stop at the first failure, so old "a", new "b", repeat
				// "c" reaches the mismatch toast. An empty new field and an empty repeat field
				// show the same message.
				if (oldpwd.equals("")) {

					AbToastUtil.showToast(ModifyLoginPwd.this, "原密码不能为空");
				} else if (newpwd.equals("")) {
					AbToastUtil.showToast(ModifyLoginPwd.this, "新密码不能为空");

				} else if (repwd.equals("")) {
					AbToastUtil.showToast(ModifyLoginPwd.this, "新密码不能为空");

				} else if (!newpwd.equals(repwd)) {
					AbToastUtil.showToast(ModifyLoginPwd.this, "两次密码不一致");

				} else {
					updatePwd();
				}
			}
		});
	}

	private void updatePwd() {
		// Returns "" when no login has stored a uid, and the request is then sent with an empty
		// uid.
		String uid = sp.getString("uid", "");
		final String pwd = oldpwd_et.getText().toString().trim();
		final String new_pwd = setpwd_et.getText().toString().trim();
		final String new_pwds = repwd_et.getText().toString().trim();
		// Same two-step MD5 token as login, with the prefix "member_set_password_": MD5 of prefix
		// + time + "_" + MD5 of the fixed parameter.
		String m[] = { "YOUR_TOKEN_SALT" };// 参数
		String md5 = getMd.MD5(m[0]);
		String time = getTime.gettime();
		String bindstring = "member_set_password_" + time + "_" + md5;
		String md5str = getMd.MD5(bindstring);
		String url_str = Contest.URL + "member/set_password?";
		AbRequestParams params = new AbRequestParams();
		params.put("token", md5str); // token
		params.put("uid", uid); // uid;
		params.put("password", pwd); // 原密码
		params.put("newpassword", new_pwd); // 新密码
		// The repeat is still sent to the server, even though the click handler has already
		// checked that it equals new_pwd.
		params.put("repassword", new_pwds); // 确认新密码
		mAbHttpUtil.post(url_str, params, new AbStringHttpResponseListener() {
			@Override
			public void onStart() {

				UIHelper.showDialogForLoading(ModifyLoginPwd.this, "请稍候...",
						false);
			}

			@Override
			public void onFinish() {
				UIHelper.hideDialogForLoading();
			}

			@Override
			public void onFailure(int statusCode, String content,
					Throwable error) {
				AbToastUtil.showToast(ModifyLoginPwd.this, error.getMessage());
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				try {
					// An empty body is reported as a network fault and is not parsed.
					if (content.equals("")) {
						AbToastUtil.showToast(ModifyLoginPwd.this, "网络连接有故障，请检查");
					} else {
						JSONObject resjson = new JSONObject(content);
						String status = resjson.getString("status");
						if (status.equals("true")) {
							AbToastUtil.showToast(ModifyLoginPwd.this, "修改成功");
							Intent intent = new Intent(ModifyLoginPwd.this,
									LoginActivity.class);
							// Marking the user logged out forces a fresh login with the new
							// password; userinfor is not changed here.
							editor.putString("status", "false"); // 登录状态
							editor.commit();
							ModifyLoginPwd.this.startActivity(intent);
							ModifyLoginPwd.this.finish();
						} else {
							String msg = resjson.getString("msg");
							AbToastUtil.showToast(ModifyLoginPwd.this, msg);
						}
					}
				} catch (JSONException e) {
					// Malformed JSON or a missing status or msg key is only printed, and the user
					// sees no message.
					e.printStackTrace();
				}
			}
		});
	}
}
