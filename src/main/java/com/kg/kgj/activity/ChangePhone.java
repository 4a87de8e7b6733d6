/*
 * Collects a new mobile number twice plus an SMS code, checks them locally, and posts them with
 * the stored uid and old number to safe/update_mobile_2. On a true status it opens
 * ChangePhoneComplete with the new number and closes itself. A java.util.Timer ticks once a second
 * on a background thread and posts message 291 to myHandler. myHandler runs on the main thread and
 * uses the shared count field to show the resend countdown on send_btn. Both requests carry an MD5
 * token built from an endpoint prefix, the GetTime value and the MD5 of a constant string, and the
 * reply is read as JSON with status and msg fields.
 */
package com.kg.kgj.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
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
import com.kg.kgj.tool.Maths;
import com.kg.kgj.tool.UIHelper;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 输入新手机号，验证码，完成后跳至complete页面
 */
@SuppressLint("HandlerLeak")
public class ChangePhone extends AbActivity{
	private EditText et_code,et_phone,et_phones;//验证码与手机号
	private TextView newphone_tv;//显示原本手机的tv
	private Button  btn,send_btn;//完成btn，发送验证码btn
	private LinearLayout ChangePhone_activity;//当前界面 以此作为点击空白处，隐藏输入法的事件所用
	private SharedPreferences sp;//本地用户信息

	private GetTime getTime;
	private GetMdfive getMd;
	
	private Timer timer;
	private TimerTask timerTask;
	/**
	 * Seconds left before a resend is allowed. The handler shows and then decrements it on each
	 * tick, so a countdown displays 60 down to 1, and on the next tick it is reset to 60.
	 */
	int count=60;//重发验证码

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getinstance().addActivity(this);
		setAbContentView(R.layout.change_phone_next);
		MyApplication.getinstance().addActivity(this);
		AbTitleBar mAbTitleBar = getTitleBar();
		mAbTitleBar.setTitleTextSize(22);
		mAbTitleBar.setTitleTextColor(getResources().getColor(R.color.deep_gray));
		mAbTitleBar.setTitleText(R.string.change_phone_next);
		mAbTitleBar.setTitleBarBackgroundColor(getResources().getColor(R.color.green));
		mAbTitleBar.setLogo(R.drawable.left_arrow_green);
		mAbTitleBar.setTitleBarGravity(Gravity.CENTER, Gravity.CENTER);
		initView();
	}
	private void initView() {
		ChangePhone_activity=(LinearLayout) findViewById(R.id.ChangePhone_activity);
		newphone_tv=(TextView) findViewById(R.id.new_phone_tv);//显示用户自己原有的手机号
		et_code=(EditText) findViewById(R.id.new_phones_code_et);//验证码
		et_phone=(EditText) findViewById(R.id.new_phones_et);//手机号
		et_phones=(EditText) findViewById(R.id.new_phones__re_et);//重复输入手机号
		btn=(Button) findViewById(R.id.new_phones_btn);//完成btn
		send_btn=(Button) findViewById(R.id.new_phones_sendcode_btn);//发送验证码btn

		// These preferences supply the stored phone and uid, used for display and in both
		// requests.
		sp=this.getSharedPreferences("userinfor", Context.MODE_PRIVATE);
		getMd = new GetMdfive();
		getTime = new GetTime();
		/*********************************************/
		//网络连接类
		mAbHttpUtil = AbHttpUtil.getInstance(this);
		// A 10000 ms timeout applies to both requests made from this screen.
		mAbHttpUtil.setTimeout(10000);
		/*********************************************/
		
		SetView();//为控件设置内容
		// The countdown starts as soon as the screen opens, so the resend button is disabled for
		// the first 60 seconds.
		timeTask();//定时器
		addListener();//绑定点击事件

	}
	

	/**
	 * 为控件设置内容
	 */
	private void SetView() {
		String phone=sp.getString("phone", "");
		// Shows the stored current number after passing it through Maths.sub.
		newphone_tv.setText(new Maths().sub(phone));
	}

	/*****倒计时*****/
	private void timeTask() {
		// A new Timer and TimerTask are created on every call because a cancelled TimerTask cannot
		// be scheduled again; sendCode relies on this to restart the countdown.
		timer=new Timer();
		timerTask=new TimerTask() {		
			@Override
			public void run() {
				//触发事件
				myHandler.sendEmptyMessage(291);

			}
		};
		// With zero delay the first tick comes at once, then one tick per second.
		timer.schedule(timerTask, 0,1000);  //每秒触发一次
	}
	/**
	 * Runs on the main thread. The timer thread only sends message 291 here and never touches
	 * send_btn itself, because views may only be changed from the UI thread.
	 */
	Handler myHandler =new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch(msg.what)
			{
			case 291:
				
				if(msg.what==291)
				{
					// While count is positive, the button stays disabled and shows the remaining
					// seconds.
					if(count>0)
					{
						send_btn.setText("重发("+count+"秒)");
						send_btn.setEnabled(false);
						count--;
					}
					else
					{
						// At zero the task stops ticking and count goes back to 60, so the next
						// timeTask call starts from 60 again.
						timerTask.cancel();
						send_btn.setText("重新获取");
						count=60;
						send_btn.setEnabled(true);

					}
				}
				
				break;

			}

		}

	};
	/*******************************************/
	private AbHttpUtil mAbHttpUtil = null;
	/**
	 * 为各个控件绑定点击事件
	 */
	private void addListener() {
		// Tapping an empty part of the layout hides the soft keyboard for the focused view.
		ChangePhone_activity.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				//隐藏软键盘
				InputMethodManager imm= (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				if(imm.isActive()){
					imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
				}

			}

		});
		//下一步
		btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				String code=et_code.getText().toString();
				String phone=et_phone.getText().toString();
				String phones=et_phones.getText().toString();
				// The checks run in this order and stop at the first failure: empty code, either
				// number empty, either number not 11 characters, then the two entries differing.
				// For example, two matching 10-digit entries get the format message.
				if(code.equals(""))
				{
					AbToastUtil.showToast(ChangePhone.this, "验证码不能为空");
				}
				else if(phone.equals("")||phones.equals(""))
				{
					AbToastUtil.showToast(ChangePhone.this, "手机号不能为空");
				}
				else if(phone.length()!=11||phones.length()!=11)
				{
					AbToastUtil.showToast(ChangePhone.this, "手机号格式不正确");
				}
				else if(!phone.equals(phones))
				{
					AbToastUtil.showToast(ChangePhone.this, "两次输入的手机号不一致");
				}
				else
				{
					// Only reached with a code present and two identical 11-character entries.
					changePhone();
				}
			}
		});

		send_btn.setOnClickListener(new OnClickListener() {//点击重发验证码

			@Override
			public void onClick(View v) {
				// The code is resent to the stored current number, not to the number typed in the
				// form.
				sendCode();
			}
		});

	}

	//点击完成   获取验证码，手机号，提交到平台，修改数据
		private void changePhone() {
			String code=et_code.getText().toString();
			String phones=et_phones.getText().toString();
			String uid=sp.getString("uid", "");
			String old_phone = sp.getString("phone", "");
			Log.i("RealnameAuthentication", uid);
			// The token is the MD5 of "safe_update_mobile_2_" + time + "_" + MD5 of the constant,
			// so it changes with the time value; sendCode builds its token the same way with its
			// own prefix.
			String md5=getMd.MD5("YOUR_API_SECRET");
			String time=getTime.gettime();
			String bindstring="safe_update_mobile_2_"+time+"_"+md5;
			String token=getMd.MD5(bindstring);
			String url = Contest.URL+"safe/update_mobile_2?";
			AbRequestParams params = new AbRequestParams();
			params.put("token", token);
			params.put("uid", uid);
			params.put("smscode", code);
			// The repeated entry is sent as the new number; after the click checks it equals the
			// first entry.
			params.put("newmobile",phones);
			// The old number from preferences is sent in the same request as the new one.
			params.put("mobile", old_phone);
			mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {

				@Override
				public void onStart() {
					// The loading dialog opens when the request starts and is closed in onFinish.
					UIHelper.showDialogForLoading(ChangePhone.this, "请稍候...",
							false);
				}

				@Override
				public void onFinish() {
					UIHelper.hideDialogForLoading();
				}

				@Override
				public void onFailure(int statusCode, String content,
						Throwable error) {
					AbToastUtil.showToast(ChangePhone.this, error.getMessage());
				}

				@Override
				public void onSuccess(int statusCode, String content) {
					try{
						// An empty body is treated as a connection fault and is tested before
						// parsing, which it could not survive.
						if(content.equals("")){
							AbToastUtil.showToast(ChangePhone.this, "网络连接有故障，请检查");
						}
						else
						{
							JSONObject resjson=new JSONObject(content);  
							// 返回成功，进入完成页面
							if(resjson.getString("status").equals("true")){
								Intent intent=new Intent(ChangePhone.this,ChangePhoneComplete.class);
								// The new number is passed under "phone"; ChangePhoneComplete
								// reads that key for display and for its requests.
								intent.putExtra("phone", phones);
								startActivity(intent);
								// finish removes this screen, so going back from the next step
								// skips it.
								finish();
								
							} 
							else
							{	String msg=resjson.getString("msg");
							AbToastUtil.showToast(ChangePhone.this,msg);
							}}
					}catch (JSONException e) {
						e.printStackTrace();
					}

				}
			});

		}
	//重发验证码
	private void sendCode() {
		String phone=sp.getString("phone", "");
		// ChangePhoneComplete sends the same find value of 1 when it resends.
		String find="1";
		String md5=getMd.MD5("YOUR_API_SECRET");
		String time=getTime.gettime();
		String bindstring="member_send_smscode_"+time+"_"+md5;
		String token=getMd.MD5(bindstring);
		String url = Contest.URL+"member/send_smscode?";
		AbRequestParams params = new AbRequestParams();
		params.put("token", token);
		params.put("mobile", phone);
		params.put("find", find);
		mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {

			@Override
			public void onStart() {

			}

			@Override
			public void onFinish() {
			}

			@Override
			public void onFailure(int statusCode, String content,
					Throwable error) {
				AbToastUtil.showToast(ChangePhone.this, error.getMessage());

			}

			@Override
			public void onSuccess(int statusCode, String content) {
				try{
					if(content.equals("")){
						AbToastUtil.showToast(ChangePhone.this, "网络连接有故障，请检查");
					}
					else
					{
						JSONObject resjson=new JSONObject(content);
						// 返回成功，开始倒计时
						if(resjson.getString("status").equals("true")){
							// A successful send restarts the countdown with a new Timer. The
							// button is enabled only after the previous countdown has ended and
							// reset count to 60, so this countdown also runs from 60.
							timeTask();
						} 
						else
						{	String msg=resjson.getString("msg");
						AbToastUtil.showToast(ChangePhone.this,msg);
						}
					}
				}catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});

	}

}
