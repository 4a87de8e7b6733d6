/*
 * Last step of the forgotten-login-password flow. The user types a new password twice, and the
 * screen posts it to the member/set_find_password endpoint together with the phone number that the
 * launching intent passed under "phone". onCreate sets up the title bar and calls initView, which
 * binds the views and helpers before addListener attaches the button handler. A "true" status
 * opens LoginActivity, and any other status shows the server's msg as a toast.
 */
package com.kg.kgj.activity;

import android.content.Intent;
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

public class ForgetLoginPwdComplete extends AbActivity {
	private EditText pwd_et;
	private EditText pwd_comfir_et;
	private Button btn;
	private Intent intent;
	private GetMdfive getMd;
	private GetTime getTime;
	private AbHttpUtil mAbHttpUtil = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setAbContentView(R.layout.forget_login_pwd_complete);
		MyApplication.getinstance().addActivity(this);
		
		AbTitleBar mAbTitleBar = this.getTitleBar();
		mAbTitleBar.setTitleTextSize(22);
		mAbTitleBar.setTitleTextColor(getResources().getColor(R.color.deep_gray));
		mAbTitleBar.setTitleText(R.string.forget_pwd_complete);
		mAbTitleBar.setTitleBarBackgroundColor(getResources().getColor(R.color.green));
		mAbTitleBar.setLogo(R.drawable.left_arrow_green);
		mAbTitleBar.setTitleBarGravity(Gravity.CENTER, Gravity.CENTER);
		initView();
	}
	
	private void initView(){
		pwd_et = (EditText)findViewById(R.id.et_forget_pwd);
		pwd_comfir_et = (EditText)findViewById(R.id.et_forget_pwd_complete);
		btn = (Button)findViewById(R.id.forget_pwd_btn_complete);
		intent = getIntent();
		getMd = new GetMdfive();
		getTime = new GetTime();
		mAbHttpUtil=AbHttpUtil.getInstance(ForgetLoginPwdComplete.this);
		// Requests made through this helper give up after 10000 and then reach onFailure instead
		// of onSuccess.
		mAbHttpUtil.setTimeout(10000);
		addListener();
	}
	
	private void addListener(){
		btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Both fields are trimmed before the checks, so a password made only of spaces
				// counts as empty, and leading or trailing spaces are never sent.
				String pwd = pwd_et.getText().toString().trim();
				String pwds = pwd_comfir_et.getText().toString().trim();
				if(pwd.equals("")||pwds.equals("")){
					AbToastUtil.showToast(ForgetLoginPwdComplete.this, "密码不能为空");
				}else if(!pwd.equals(pwds)){
					AbToastUtil.showToast(ForgetLoginPwdComplete.this, "密码不一致");
				}else{
					updatePwd();
				}
			}
		});
	}
	
	private void updatePwd(){
		// Read only at submit time, so the previous screen must have put the phone number under
		// "phone" when it started this activity.
		String phone = intent.getStringExtra("phone");
		// Read again from the first field rather than passed in, because onClick has already
		// checked that both fields are equal.
		String pwd = pwd_et.getText().toString().trim();
		// token = MD5("<endpoint>_<time>_" + MD5(secret))
		String md5 = getMd.MD5("API_SECRET_PLACEHOLDER");
		// Time and token are built fresh for each post, so a retry after a failure carries the
		// current time.
		String time = getTime.gettime();
		String bindstring = "member_set_find_password_" + time + "_" + md5;
		String token = getMd.MD5(bindstring);
		String url = Contest.URL+"member/set_find_password?";
		AbRequestParams params = new AbRequestParams();
		params.put("token", token);
		params.put("mobile", phone);
		params.put("password", pwd);
		mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {
			
			@Override
			public void onSuccess(int statusCode, String content) {
				try {
					// An empty body is reported as a connection problem rather than passed to the
					// JSON parser.
					if (content.equals("")) {
						AbToastUtil.showToast(ForgetLoginPwdComplete.this, "连接服务器失败，请检查设置");
					} else {
						JSONObject resjson = new JSONObject(content); 
						String crentype = resjson.getString("status");
						if (crentype.equals("true")) {
							Intent intent = new Intent(ForgetLoginPwdComplete.this, LoginActivity.class);						
							startActivity(intent);
						} else {
							String msg = resjson.getString("msg");
							AbToastUtil.showToast(ForgetLoginPwdComplete.this, msg);
						}

					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onStart() {
				// The loading dialog cannot be cancelled, so it stays up for the whole request
				// until onFinish hides it.
				UIHelper.showDialogForLoading(ForgetLoginPwdComplete.this, "请稍候...", false);
			}
			
			@Override
			public void onFinish() {
				UIHelper.hideDialogForLoading();
			}
			
			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				AbToastUtil.showToast(ForgetLoginPwdComplete.this, error.getMessage());
			}
		});
	}
}
