/*
 * Runs the SMS-code step of an online recharge. initView loads the stored uid and phone and the
 * order id from the launching intent, wires the two buttons, and starts a 60-second resend
 * countdown at once. The resend button calls getCode and the done button calls sendPost. Both POST
 * to the same recharge_smscode endpoint with a time-based token, and sendPost also sends the
 * entered code. A confirmed payment broadcasts an update and opens AccountChongZhiSuccessActivity,
 * passing on the tag extra this screen received.
 */
package com.kg.kgj.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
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
import com.kg.kgj.tool.Maths;
import com.kg.kgj.tool.UIHelper;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountCZComplete extends AbActivity{

	private EditText et_code;
	private Button btn,btn_code;
	private TextView tv_phone;
	private SharedPreferences sp,phoneXML;
	private Intent intent;
	private Timer timer;
	private TimerTask timerTask;
	/**
	 * Seconds left in the resend countdown; the handler counts it down to 0 and then resets it to
	 * 60.
	 */
	private int count=60;
	private AbHttpUtil mAbHttpUtil = null;
	private GetMdfive getMd;
	private GetTime getTime;
	private String orderId;
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAbContentView(R.layout.account_send_code);
		MyApplication.getinstance().addActivity(this);
		AbTitleBar mAbTitleBar = this.getTitleBar();
		mAbTitleBar.setTitleText("在线支付");
		mAbTitleBar.setTitleTextSize(22);
		mAbTitleBar.setTitleTextColor(getResources().getColor(R.color.deep_gray));
		mAbTitleBar.setTitleBarBackgroundColor(getResources().getColor(R.color.green));
		mAbTitleBar.setLogo(R.drawable.left_arrow_green);
		mAbTitleBar.setTitleBarGravity(Gravity.CENTER, Gravity.CENTER);
		
		initView();		
		
	}
	
private void initView() {
		
		et_code=(EditText) findViewById(R.id.et_addbank_code);//验证码 输入
		btn=(Button) findViewById(R.id.add_btn_complete);//完成 按钮
		btn_code=(Button) findViewById(R.id.add_bank_complete_btn);//获取验证码
		tv_phone=(TextView) findViewById(R.id.add_bank_phone);
		
		sp=getSharedPreferences("userinfor", MODE_PRIVATE);
		
		phoneXML=getSharedPreferences("realphone", MODE_PRIVATE);
		
		intent =getIntent();
		
		getMd=new GetMdfive();
		getTime=new GetTime();
		
		 mAbHttpUtil = AbHttpUtil.getInstance(this);
		 mAbHttpUtil.setTimeout(10000);
		
		
		String phone=phoneXML.getString("realphones", "");
		System.out.println("--phone="+phone);
		// The phone comes from the realphone prefs, defaults to empty, and is shown after passing
		// through Maths.sub.
		tv_phone.setText(new Maths().sub(phone));
		
		// Both requests send this order id, so the caller is expected to supply the orderId extra.
		orderId=intent.getStringExtra("orderId");

		addListener();
		
		// Starts the countdown on entry, so the resend button is disabled from the first tick.
		timeTask();
		
		
	}

	
		
	


	private void addListener() {
		btn_code.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getCode();
				
			}
		});
		
		btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Blocks a blank or whitespace-only code before any request; sendPost re-reads the
				// same trimmed text.
				if(et_code.getText().toString().trim().equals("")){
					AbToastUtil.showToast(AccountCZComplete.this, "验证码不能为空");
				}else{
					sendPost();
				}
			}
		});
		
	}
	
	/**
	 * This handler is created on the main thread, so its messages are handled there. The TimerTask
	 * runs on the Timer's own thread and only posts 0x123 here, without touching views.
	 */
	Handler myHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0x123:
				if(msg.what==0x123){
					// Each tick shows the current count and then decrements it, so from 60 the
					// label reads 60 down to 1. The tick that finds 0, about 60 seconds later,
					// cancels the task and re-enables the button.
					if(count>0){
						btn_code.setText("重发("+count+"秒)");
						count--;
						btn_code.setEnabled(false);
						
					}else{
						timerTask.cancel();
						btn_code.setText("重新获取");
						count=60;
						btn_code.setEnabled(true);
						
					}
				}
				break;
			}
		}
	};
	
	private void timeTask(){
		timer=new Timer();
		timerTask=new TimerTask() {
			@Override
			public void run() {
				myHandler.sendEmptyMessage(0x123);
				
			}
		};
		// With zero delay, the first tick arrives immediately and the label changes right away.
		timer.schedule(timerTask, 0, 1000);
	}

	
	private void sendPost(){
		String uid=sp.getString("uid", "");
		String code=et_code.getText().toString().trim();		
		
		// The token is the MD5 of "account_recharge_smscode_" + time + "_" + MD5 of a fixed salt,
		// so it changes with each GetTime value.
		String md5 = getMd.MD5("YOUR_TOKEN_SALT");
		String time=getTime.gettime();
		String bindstring = "account_recharge_smscode_" + time + "_" + md5;

		String token = getMd.MD5(bindstring);
		
		// This is the same endpoint getCode uses; the only parameter difference is smscode.
		String url=Contest.URL+"account/recharge_smscode?";
		
		AbRequestParams mparams=new AbRequestParams();
		
		mparams.put("token", token);
		mparams.put("uid", uid);
		mparams.put("smscode", code);
		mparams.put("orderid", orderId);
		
		mAbHttpUtil.post(url, mparams, new AbStringHttpResponseListener() {
			
			@Override
			public void onStart() {
				UIHelper.showDialogForLoading(AccountCZComplete.this, "加載中...", false);
			}
			
			@Override
			public void onFinish() {
				UIHelper.hideDialogForLoading();
				
			}

			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				AbToastUtil.showToast(AccountCZComplete.this, error.getMessage());
			}
			
			@Override
			public void onSuccess(int statusCode, String content) {
				try {
					// An empty body is reported as a connection problem and is not parsed.
					if(content.equals("")){
						AbToastUtil.showToast(AccountCZComplete.this, "网络连接有故障，请检查");
					}else{
						JSONObject resjson=new JSONObject(content);
						// status is compared as the string "true"; any other value shows the
						// server's msg instead.
						if(resjson.getString("status").equals("true")){							
							String tag=intent.getStringExtra("tag");

							
							Intent intents=new Intent();
							// Broadcasts com.kg.kgj.update before leaving;
							// AccountChongZhiSuccessActivity sends the same action again on
							// creation.
							intents.setAction("com.kg.kgj.update");
							sendBroadcast(intents);
							
							Intent intent=new Intent(AccountCZComplete.this,AccountChongZhiSuccessActivity.class);
							intent.putExtra("tag", tag);
							startActivity(intent);
							finish();
							
						}else{
							String msg=resjson.getString("msg");
							AbToastUtil.showToast(AccountCZComplete.this, msg);
						}
					}
				} catch (JSONException e) {
					// A malformed body or a missing status or msg key is only logged, and the
					// screen stays as it was.
					e.printStackTrace();
				}
			}
		});
		
	}

	private void getCode() {
		String uid=sp.getString("uid", "");
		
		String md5 = getMd.MD5("YOUR_TOKEN_SALT");
		String time=getTime.gettime();
		String bindstring = "account_recharge_smscode_" + time + "_" + md5;

		String token = getMd.MD5(bindstring);
		
		String url=Contest.URL+"account/recharge_smscode?";
		
		AbRequestParams mparams=new AbRequestParams();
		
		mparams.put("token", token);
		mparams.put("uid", uid);
		mparams.put("orderid", orderId);
		
		mAbHttpUtil.post(url, mparams, new AbStringHttpResponseListener() {
			
			@Override
			public void onStart() {
			}
			
			@Override
			public void onFinish() {
				
			}

			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				AbToastUtil.showToast(AccountCZComplete.this, error.getMessage());
			}
			
			@Override
			public void onSuccess(int statusCode, String content) {
				try {
					if(content.equals("")){
						AbToastUtil.showToast(AccountCZComplete.this, "网络连接有故障，请检查");
					}else{
						JSONObject resjson=new JSONObject(content);
						if(resjson.getString("status").equals("true")){
							// btn_code is clickable only after a countdown has ended, so this
							// starts the next 60-second countdown on a new Timer.
							timeTask();
						}else{
							String msg=resjson.getString("msg");
							AbToastUtil.showToast(AccountCZComplete.this, msg);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		
	}
	
}
