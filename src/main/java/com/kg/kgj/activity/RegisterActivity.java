/*
 * Signs up a new user with a phone number, an SMS code and a password. The send button checks the
 * phone number, then posts to member/send_smscode. Only when the server accepts does it start a
 * one-second Timer, which posts to myHandler to count the button down from 60. The register button
 * checks all three fields, then posts to member/register and closes the screen on success. The
 * agreement checkbox turns the register button on and off. onDestroy cancels the timer.
 */
package com.kg.kgj.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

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

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
* 注册
*
*/
public class RegisterActivity extends AbActivity {
	private EditText phone_et,code_et,pwd_et;
	private Button send_btn,btn;
	private CheckBox cb;
	private TextView service_tv;
	private Timer timer;
	private TimerTask timerTask;
	private GetMdfive getMd;
	private GetTime getTime;
	/**
	 * Seconds left on the resend countdown. It is read and changed only in myHandler, and set back
	 * to 60 when the countdown ends.
	 */
	int count=60;
	private AbHttpUtil mAbHttpUtil = null;
	/**
	 * This runs on the main thread, because the Timer thread can't touch views. Each tick shows
	 * the current count and then lowers it, so the button reads 60 down to 1. The tick at count 0,
	 * about 60 s after the start, stops the task and re-enables the button.
	 */
	Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			//开始倒计时
			case 291:
				if (count > 0) {
					send_btn.setText("重发("+count+"秒)");
					count--;
					send_btn.setEnabled(false);
				} else {
					// Cancelling the task stops the ticks, but the Timer's thread lives on until
					// onDestroy calls timer.cancel.
					timerTask.cancel();
					send_btn.setText("重新获取");
					count = 60;
					send_btn.setEnabled(true);
				}
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAbContentView(R.layout.register);
		MyApplication.getinstance().addActivity(this);
		//定义头部样式
		AbTitleBar mAbTitleBar = this.getTitleBar();
		mAbTitleBar.setTitleTextSize(22);
		mAbTitleBar.setTitleTextColor(getResources().getColor(R.color.deep_gray));
		mAbTitleBar.setTitleText(R.string.register_str);
		mAbTitleBar.setTitleBarBackgroundColor(getResources().getColor(R.color.green));
		mAbTitleBar.setLogo(R.drawable.left_arrow_green);
		mAbTitleBar.setTitleBarGravity(Gravity.CENTER, Gravity.CENTER);
		initView();
	}

	private void initView(){
		phone_et = (EditText) findViewById(R.id.et_phone);
		code_et = (EditText) findViewById(R.id.et_phone_code);
		pwd_et = (EditText) findViewById(R.id.et_phone_pwd);
		send_btn = (Button) findViewById(R.id.get_code_btn);
		btn = (Button) findViewById(R.id.register_btn);
		cb = (CheckBox) findViewById(R.id.reight_checkbox);
		service_tv = (TextView) findViewById(R.id.registr_service);
		getMd = new GetMdfive();
		getTime= new GetTime();
		//初始化请求对象
		mAbHttpUtil = AbHttpUtil.getInstance(this);
		mAbHttpUtil.setTimeout(10000);
		addListener();
	}

	private void addListener(){
		send_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				String phone = phone_et.getText().toString().trim();
				if (phone.equals("")) {
					AbToastUtil.showToast(RegisterActivity.this, "手机号不能为空");
				}else if (phone.length()!=11) {
					AbToastUtil.showToast(RegisterActivity.this, "手机号格式不正确");
				}else {
					sendCode();
				}
			}
		});

		btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				String phone = phone_et.getText().toString().trim();
				String code = code_et.getText().toString().trim();
				String pwd = pwd_et.getText().toString().trim();
				if (phone.equals("")) {
					AbToastUtil.showToast(RegisterActivity.this, "手机号不能为空");
				}else if (phone.length()!=11) {
					AbToastUtil.showToast(RegisterActivity.this, "手机号格式不正确");
				}else if (code.equals("")) {
					AbToastUtil.showToast(RegisterActivity.this, "验证码不能为空");
				}else if (pwd.equals("")) {
					AbToastUtil.showToast(RegisterActivity.this, "密码不能为空");
				}else {
					register();
				}
			}
		});
		cb.setChecked(true);// 默认同意协议，不同意时不能注册
		cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Unticking the agreement disables registration until it is ticked again.
				btn.setEnabled(isChecked);
			}
		});
		// 服务协议
		service_tv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// WebFwService shows the page passed in the "url" extra, here the registration
				// agreement.
				Intent intent = new Intent(RegisterActivity.this, WebFwService.class);
				intent.putExtra("url", "https://m.company.example/agreement/register?platform=android");
				startActivity(intent);
			}
		});
	}

//发送验证码倒计时
	private void timeTask() {
		// Each successful code request creates a new Timer and task, and the timer and timerTask
		// fields point to the newest ones.
		timer = new Timer();
		timerTask = new TimerTask() {
			@Override
			public void run() {
				// The tick starts at once and repeats every 1000 ms. The first message therefore
				// shows 60 straight away.
				myHandler.sendEmptyMessage(291);
			}
		};
		// 0秒后执行，间隔1秒
		timer.schedule(timerTask, 0, 1000);
	}

	//发送验证码
	private void sendCode(){
		String phone = phone_et.getText().toString().trim();
		// find=0：注册新号码（找回密码时为1，号码须已注册）
		String find = "0";
		// Same signing scheme as other requests: MD5 of "member_send_smscode_" + time + "_" +
		// MD5(salt).
		String md5 = getMd.MD5("YOUR_TOKEN_SALT");
		String time = getTime.gettime();
		String bindstring="member_send_smscode_"+time+"_"+md5;
		String token = getMd.MD5(bindstring);

		String url = Contest.URL+"member/send_smscode?";
		AbRequestParams params = new AbRequestParams();
		params.put("token", token);
		params.put("mobile", phone);
		params.put("find", find);
		mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {

			@Override
			public void onSuccess(int arg0, String content) {
				try {
					if (content.equals("")) {
						AbToastUtil.showToast(RegisterActivity.this, "网络连接有故障，请检查");
					} else {
						JSONObject resjson = new JSONObject(content);
						String status_code = resjson.getString("status");
						if (status_code.equals("true")) {
							// The countdown starts only after the server says the SMS was sent. A
							// refused number shows the server's msg instead.
							timeTask();
						} else {
							String msg = resjson.getString("msg");
							AbToastUtil.showToast(RegisterActivity.this, msg);
						}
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

			@Override
			public void onFailure(int arg0, String arg1, Throwable error) {
				AbToastUtil.showToast(RegisterActivity.this, error.getMessage());
			}
		});
	}

	//注册
	private void register(){
		String phone = phone_et.getText().toString().trim();
		String smsCode = code_et.getText().toString().trim();
		String pwd = pwd_et.getText().toString().trim();
		String md5 = getMd.MD5("YOUR_TOKEN_SALT");
		String time = getTime.gettime();
		// The token prefix "member_register_" matches the endpoint member/register.
		String bindstring="member_register_"+time+"_"+md5;
		String token = getMd.MD5(bindstring);

		String url = Contest.URL+"member/register?";
		AbRequestParams params = new AbRequestParams();
		params.put("token", token);
		params.put("mobile", phone);
		params.put("smscode", smsCode);
		// The password is sent as typed, after trim(), so leading and trailing spaces are lost.
		params.put("password", pwd);
		mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {

			@Override
			public void onSuccess(int arg0, String content) {
				try {
					if (content.equals("")) {
						AbToastUtil.showToast(RegisterActivity.this, "网络连接有故障，请检查");
					} else {
						JSONObject resjson = new JSONObject(content);
						String status_code = resjson.getString("status");
						if (status_code.equals("true")) {
							AbToastUtil.showToast(RegisterActivity.this, "注册成功");
							// 回到打开注册的登录界面
							RegisterActivity.this.finish();
						} else {
							String msg = resjson.getString("msg");
							AbToastUtil.showToast(RegisterActivity.this, msg);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onStart() {
				// The loading dialog covers the screen from the start of the request until
				// onFinish hides it.
				UIHelper.showDialogForLoading(RegisterActivity.this, "请稍候...", false);
			}

			@Override
			public void onFinish() {
				UIHelper.hideDialogForLoading();
			}

			@Override
			public void onFailure(int arg0, String arg1, Throwable error) {
				AbToastUtil.showToast(RegisterActivity.this, error.getMessage());
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// timer is null if no code was ever sent successfully.
		if (timer != null) {
			timer.cancel();
		}
	}
}
