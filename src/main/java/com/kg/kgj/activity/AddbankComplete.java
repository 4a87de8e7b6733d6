/*
 * Runs the SMS-code step of adding a bank card: it shows the phone, runs a 60-second resend
 * countdown, can request a new code, and submits the entered code. The Intent extras requestid,
 * phone, name, idCard and flag come in here; requestid goes with both requests, and the other
 * extras are forwarded to the next screen. A Timer posts a message every second, and the
 * main-thread handler uses the shared count field to update and enable the resend button. After
 * confirmation, the response's ispayment value decides between payment-password setup and
 * navigation chosen by flag.
 */
package com.kg.kgj.activity;

import android.content.Context;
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

/**
 * 获取验证码 验证码确认
 */
public class AddbankComplete extends AbActivity{
	private EditText et_code;
	private Button btn,btn_code;
	private String name;
	private String idCard;
	private String phone;
	/**
	 * Read from the "requestid" extra, but forwarded to later screens under the key "reqestId".
	 */
	private String reqestId;
	private Timer timer;
	private TimerTask timerTask;
	/**
	 * Seconds left before a resend is allowed. The handler decrements it and sets it back to 60
	 * when it reaches zero.
	 */
	int count=60;
	private SharedPreferences sp;
	private GetMdfive getMd;
	private GetTime getTime;
	private String flag;
	private TextView tv_phone;
	private Intent intent;
	private AbHttpUtil mAbHttpUtil = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAbContentView(R.layout.add_bank_complete);
		MyApplication.getinstance().addActivity(this);
		//获取到TitleBar对象
		AbTitleBar mAbTitleBar = this.getTitleBar();
		mAbTitleBar.setTitleText(R.string.bank_list_add);
		mAbTitleBar.setTitleTextSize(22);//设置标题字体大小
		mAbTitleBar.setTitleTextColor(getResources().getColor(R.color.deep_gray));
		mAbTitleBar.setTitleBarBackgroundColor(getResources().getColor(R.color.green));
		mAbTitleBar.setLogo(R.drawable.left_arrow_green);
		mAbTitleBar.setTitleBarGravity(Gravity.CENTER, Gravity.CENTER);
		initView();
	}
	/**
	 * 初始化控件
	 */
	private void initView(){
		et_code = (EditText) findViewById(R.id.et_addbank_code);
		btn = (Button) findViewById(R.id.add_btn_complete);
		btn_code = (Button) findViewById(R.id.add_bank_complete_btn);
		tv_phone = (TextView) findViewById(R.id.add_bank_phone);
		sp = getSharedPreferences("userinfor",Context.MODE_PRIVATE);
		intent = getIntent();
		getMd = new GetMdfive();
		getTime = new GetTime();
		mAbHttpUtil = AbHttpUtil.getInstance(this);
		mAbHttpUtil.setTimeout(10000);
		reqestId = intent.getStringExtra("requestid");
		phone = intent.getStringExtra("phone");
		// The phone number is displayed after passing through Maths.sub, not as it was received.
		tv_phone.setText(new Maths().sub(phone));
		name = intent.getStringExtra("name");
		idCard = intent.getStringExtra("idCard");
		flag = intent.getStringExtra("flag");
		
		addListener();
		// The countdown starts when the screen opens, so the resend button is disabled for the
		// first 60 seconds.
		timeTask();
	}
	private void addListener(){
		//验证码确认
		btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// A code made only of spaces counts as empty, because the text is trimmed before
				// the check.
				if(et_code.getText().toString().trim().equals("")){
					AbToastUtil.showToast(AddbankComplete.this, "验证码不能为空");
				}else{
					sendPost();
				}
			}
		});
		btn_code.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				getCode();
			}
		});
	}
	/**
	 * 获取验证码
	 */
	private void getCode(){
		// Unlike sendPost, this request shows no dialog in onStart, and onFailure is empty. The
		// only feedback is a toast for an empty body or a non-"true" status.
		String uid = sp.getString("uid", "");
		// Same token scheme as sendPost, but the prefix "bankcard_get_validatecode_" is hashed
		// together with time and the salt hash.
		String md5 = getMd.MD5("API_SALT_PLACEHOLDER");
		String time = getTime.gettime();
		String bindstring="bankcard_get_validatecode_" + time + "_" + md5;
		String token = getMd.MD5(bindstring);
		String url = Contest.URL +"bankcard/get_validatecode?";
		AbRequestParams params = new AbRequestParams();
		params.put("token", token);
		params.put("uid", uid);
		params.put("requestid", reqestId);
		mAbHttpUtil.post(url,params, new AbStringHttpResponseListener() {

			@Override
			public void onStart() {
			}

			@Override
			public void onFinish() {

				UIHelper.hideDialogForLoading();
			}

			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
			}

			@Override
			public void onSuccess(int statusCode, String content) {

				try {
					if(content.equals("")){
						AbToastUtil.showToast(AddbankComplete.this, "网络连接有故障，请检查");
					}else{
						JSONObject resjson = new JSONObject(content);
						if(resjson.getString("status").equals("true")){
							// A new countdown starts after a resend succeeds. The button is
							// enabled only after count has been set back to 60, so this countdown
							// starts from 60 again.
							timeTask();
						}else{
							String msg = resjson.getString("msg");
							AbToastUtil.showToast(AddbankComplete.this, msg);
						}
					}
				} catch (JSONException e) {

					e.printStackTrace();
				}
			}
		});
	}
	/**
	 * 
	 * 倒数计时
	 */
	private void timeTask(){
		// Each call creates a fresh Timer and TimerTask, and the handler cancels whichever task
		// timerTask points to at the time.
		timer = new Timer();
		timerTask = new TimerTask()
		{
			@Override
			public void run()
			{
				// TimerTask runs off the UI thread, so button updates go through the handler. 291
				// is the decimal form of the 0x123 the handler checks.
				myHandler.sendEmptyMessage(291);
			}

		};
		// Delay 0 and period 1000 ms, so the first tick shows "重发(60秒)" immediately.
		timer.schedule(timerTask, 0, 1000);
	}
	Handler myHandler = new Handler() {  
		@Override
		public void handleMessage(Message msg) {   
			switch (msg.what) {

			case 0x123:
				if (msg.what == 0x123)
				{

					// Trace: ticks show 60, 59, …, 1. The next tick finds count at 0, cancels the
					// task, restores "重新获取" and re-enables the button, which is 61 ticks in all.
					if (count > 0)
					{
						btn_code.setText("重发(" + count + "秒)");
						count--;
						btn_code.setEnabled(false);
					}
					else
					{
						timerTask.cancel();
						btn_code.setText("重新获取");
						count=60;
						btn_code.setEnabled(true);
					}
				}
				break;
			default:
				break;
			}   
		}   
	};
	
	/**
	 * 验证码确认提交
	 */
	private void sendPost(){
		String uid = sp.getString("uid", "");
		String code = et_code.getText().toString().trim();
		String md5 = getMd.MD5("API_SALT_PLACEHOLDER");
		String time = getTime.gettime();
		// Token prefix is "bankcard_add_bank_3_", combined with time and the salt hash as in
		// getCode.
		String bindstring="bankcard_add_bank_3_" + time + "_" + md5;
		String token = getMd.MD5(bindstring);
		String url = Contest.URL +"bankcard/add_bank_3?";
		AbRequestParams params = new AbRequestParams();
		params.put("token", token);
		params.put("uid", uid);
		params.put("smscode", code);
		params.put("requestid", reqestId);
		mAbHttpUtil.post(url,params, new AbStringHttpResponseListener() {

			@Override
			public void onStart() {
				// The loading dialog opened here is hidden in onFinish, which runs on both success
				// and failure.
				UIHelper.showDialogForLoading(AddbankComplete.this, "加載中...", false);	
			}

			@Override
			public void onFinish() {

				UIHelper.hideDialogForLoading();
			}

			@Override
			public void onFailure(int statusCode, String content, Throwable error) {

				AbToastUtil.showToast(AddbankComplete.this, error.getMessage());

			}

			@Override
			public void onSuccess(int statusCode, String content) {

				try {
					// An empty body is treated as a connection fault, not as a failed status.
					if(content.equals("")){
						AbToastUtil.showToast(AddbankComplete.this, "网络连接有故障，请检查");
					}else{
						JSONObject resjson = new JSONObject(content);
						if(resjson.getString("status").equals("true")){
							// "0" leads to AddbankSetPaymentFirst, carrying reqestId, flag, name
							// and idCard. "1" navigates by flag, and any other value leaves the
							// screen unchanged.
							String ispayment = resjson.getString("ispayment");
							if(ispayment.equals("0")){
								Intent intent = new Intent(AddbankComplete.this,AddbankSetPaymentFirst.class);
								intent.putExtra("reqestId", reqestId);
								intent.putExtra("flag", flag);
								intent.putExtra("name", name);
								intent.putExtra("idCard", idCard);
								startActivity(intent);
								finish();
							}else if(ispayment.equals("1")){
								// "1" opens RechargeAccount with extras including
								// other="addbanks", "7" opens JinshengjinActivity and "8" opens
								// OnlineGold. "0" and "2" through "6" return to BankList, and
								// other values do nothing.
								if(flag.equals("0")){
									Intent intent = new Intent(AddbankComplete.this,BankList.class);
									startActivity(intent);
									finish();
								}else if(flag.equals("1")){
									Intent intent = new Intent(AddbankComplete.this,RechargeAccount.class);
									intent.putExtra("reqestId", reqestId);
									intent.putExtra("other", "addbanks");
									intent.putExtra("name", name);
									intent.putExtra("flag", flag);
									intent.putExtra("idCard", idCard);
									startActivity(intent);
									finish();
								}else if(flag.equals("2")){
									Intent intent = new Intent(AddbankComplete.this,BankList.class);
									startActivity(intent);
									finish();
								}else if(flag.equals("3")){
									Intent intent = new Intent(AddbankComplete.this,BankList.class);
									startActivity(intent);
									finish();
								}else if(flag.equals("4")){
									Intent intent = new Intent(AddbankComplete.this,BankList.class);
									startActivity(intent);
									finish();
								}else if(flag.equals("5")){
									Intent intent = new Intent(AddbankComplete.this,BankList.class);
									startActivity(intent);
									finish();
								}else if(flag.equals("6")){
									Intent intent = new Intent(AddbankComplete.this,BankList.class);
									startActivity(intent);
									finish();
								}else if(flag.equals("7")){
									startActivity(new Intent(AddbankComplete.this,JinshengjinActivity.class));
									finish();
								}else if(flag.equals("8")){
									startActivity(new Intent(AddbankComplete.this,OnlineGold.class));
									finish();
								}
							}
						}else{
							String msg = resjson.getString("msg");
							AbToastUtil.showToast(AddbankComplete.this, msg);
						}
					}
				} catch (JSONException e) {

					// A missing ispayment, status or msg key also lands here and is only printed.
					e.printStackTrace();
				}
			}
		});
	}
}
