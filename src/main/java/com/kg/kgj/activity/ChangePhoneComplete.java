/*
 * Final step of the number change: shows the new number received from ChangePhone under the
 * "phone" extra and takes the SMS code. It posts the code with that number and the stored uid to
 * safe/update_mobile_3, then opens LoginActivity on a true status. The resend countdown works as
 * in ChangePhone: a Timer posts message 291 each second to myHandler on the main thread, which
 * counts the shared count field down from 60 and re-enables send_code at zero. Requests are signed
 * with an MD5 token of an endpoint prefix, the GetTime value and the MD5 of a constant string.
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
 * 输入新手机收到的验证码，完成手机号的修改
 */
public class ChangePhoneComplete extends AbActivity {

	/**
	 * Kept so that checkCode and sendCode can read the new number again from the same extra.
	 */
	private Intent intent;	
	private TextView phone_tv;//新手机号显示的tv
	private EditText code_et;//验证码
	private Button btn;//完成的按钮
	private LinearLayout ChangePhoneComplete_activity;//点击空白处 隐藏输入法
	/**
	 * Only the uid is read from these preferences here.
	 */
	private SharedPreferences sp;//存储uid
	
	private GetTime getTime;
	private GetMdfive getMd;
	private AbHttpUtil mAbHttpUtil = null;
	private Button send_code;//再发验证码btn
	
	private Timer timer;
	private TimerTask timerTask;
	/**
	 * Seconds left before a resend; it shows 60 down to 1, then resets to 60 when the button is
	 * re-enabled.
	 */
	int count=60;//重发验证码
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAbContentView(R.layout.change_phone_complete);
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
		
		ChangePhoneComplete_activity=(LinearLayout) findViewById(R.id.ChangePhoneComplete_activity);
		code_et=(EditText) findViewById(R.id.new_phones_code_complete_et);
		send_code=(Button) findViewById(R.id.new_phones_sendcode_complete_btn);//再发验证码
		btn=(Button) findViewById(R.id.new_phones_complete_btn);
		phone_tv=(TextView) findViewById(R.id.new_phone_tv2);
		// The number shown here, and sent by both requests, comes from the starting intent rather
		// than from preferences.
		intent= getIntent();
		String phones = intent.getStringExtra("phone");
		phone_tv.setText(new Maths().sub(phones));//新手机号码
		
		sp=this.getSharedPreferences("userinfor", Context.MODE_PRIVATE);
		getMd = new GetMdfive();
		getTime = new GetTime();
		
		/*********************************************/
		//网络连接类
		mAbHttpUtil = AbHttpUtil.getInstance(this);
		mAbHttpUtil.setTimeout(10000);
		/*********************************************/
		timeTask();//定时器
		addListener();//增加点击事件监听
		
	}
	

	/**
	 * 为各个控件绑定点击事件
	 */
	private void addListener() {
		ChangePhoneComplete_activity.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				//隐藏软键盘
				InputMethodManager imm= (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				// Hides the soft keyboard when an empty part of the layout is tapped.
				if(imm.isActive()){
					imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
				}			
			}
		});
		/*******************************************/
		//点击发送验证码，重新发送
		send_code.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				sendCode();
			}
		});
		//点击完成
		btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// trim makes a code of only spaces count as empty; checkCode trims the code the
				// same way before sending it.
				if(code_et.getText().toString().trim().equals("")){
					AbToastUtil.showToast(ChangePhoneComplete.this, "验证码不能为空");
					return;
				}
					checkCode();
				
			}
		});
		
	}
	/*****倒计时*****/
	private void timeTask() {
		// A new Timer and task are created on every call, because a cancelled TimerTask cannot be
		// scheduled again.
		timer=new Timer();
		timerTask=new TimerTask() {		
			@Override
			public void run() {
				//触发事件
				myHandler.sendEmptyMessage(291);

			}
		};
		timer.schedule(timerTask, 0,1000);  //每秒触发一次
	}
	/**
	 * Runs on the main thread, so the timer thread only posts 291 here and all changes to
	 * send_code happen on the UI thread.
	 */
	Handler myHandler =new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch(msg.what)
			{
			case 291:
				if(msg.what==291)
				{
					if(count>0)
					{
						send_code.setText("重发("+count+"秒)");
						send_code.setEnabled(false);
						count--;
					}
					else
					{
						// At zero the task stops, count returns to 60 and resend is enabled again.
						timerTask.cancel();
						send_code.setText("重新获取");
						count=60;
						send_code.setEnabled(true);
					}
				}
				break;
			}
		}
	};

	/**
	 * 点击完成后提交验证码到平台  成功则跳至登录界面重新登录
	 */
	private void checkCode() {
		String phones = intent.getStringExtra("phone");
		String code=code_et.getText().toString().trim();
		String md5=getMd.MD5("YOUR_API_SECRET");
		String time=getTime.gettime();
		String uid=sp.getString("uid", "");
		// The token uses the prefix safe_update_mobile_3_, which matches the endpoint path,
		// together with the time value and the hashed constant.
		String bindstring="safe_update_mobile_3_"+time+"_"+md5;
		String token=getMd.MD5(bindstring);
		String url=Contest.URL+"safe/update_mobile_3?";
	
		AbRequestParams params =new AbRequestParams();
		params.put("token", token);
		params.put("smscode", code);
		// Here mobile carries the new number, whereas ChangePhone sent the old number as mobile
		// and the new one as newmobile.
		params.put("mobile",phones);
		params.put("uid", uid);
		mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {

			@Override
			public void onStart() {
				UIHelper.showDialogForLoading(
						ChangePhoneComplete.this, "加载中请稍候...", false);
			}

			@Override
			public void onFinish() {
				UIHelper.hideDialogForLoading();
			}

			@Override
			public void onFailure(int statusCode, String content,
					Throwable error) {
				AbToastUtil.showToast(ChangePhoneComplete.this, error.getMessage());
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				try {
					// An empty body gets the connection message instead of being parsed.
					if (content.equals("")) {
						AbToastUtil.showToast(ChangePhoneComplete.this, "网络连接有故障，请检查");
					} else {
						JSONObject resjson = new JSONObject(content);
						// On a true status the user is sent to LoginActivity, and this screen is
						// finished so going back does not return to it. Any other status shows the
						// server's msg. A reply missing those fields is only logged.
						if (resjson.getString("status").equals("true")) {
							AbToastUtil.showToast(ChangePhoneComplete.this, "认证成功");
							//修改成功进入登录界面
							Intent intent=new Intent(ChangePhoneComplete.this,LoginActivity.class);
							startActivity(intent);	
							finish();
						} else {
							String msg = resjson.getString("msg");
							AbToastUtil.showToast(ChangePhoneComplete.this, msg);
						}
						}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	
	//重新发送验证码
	private void sendCode() {
		// The code is resent to the new number from the intent, unlike ChangePhone, which resends
		// to the stored number.
		String phones = intent.getStringExtra("phone");		
		String find="1";
		String md5=getMd.MD5("YOUR_API_SECRET");
		String time=getTime.gettime();
		String bindstring="member_send_smscode_"+time+"_"+md5;
		String token=getMd.MD5(bindstring);
		String url = Contest.URL+"member/send_smscode?";
		AbRequestParams params = new AbRequestParams();
		params.put("token", token);	
		params.put("find", find);
		params.put("mobile", phones);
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
				AbToastUtil.showToast(ChangePhoneComplete.this, error.getMessage());

			}

			@Override
			public void onSuccess(int statusCode, String content) {
				try{
					if(content.equals("")){
						AbToastUtil.showToast(ChangePhoneComplete.this, "网络连接有故障，请检查");
					}
					else
					{
						JSONObject resjson=new JSONObject(content);
						// 返回失败时提示原因
						if(!resjson.getString("status").equals("true")){
							String msg=resjson.getString("msg");
							AbToastUtil.showToast(ChangePhoneComplete.this,msg);
						}
					}
				}catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});

	}
	

}
