/*
 * Resets a forgotten login password by SMS: the user types a phone number, requests a code and
 * submits it for checking. The send button requires a non-empty, 11-character phone, then posts to
 * member/send_smscode with find set to "1". Only a "true" status starts the one-second Timer,
 * whose task posts message 291 to myHandler so the send button counts down from 60 on the UI
 * thread. The confirm button repeats the phone checks, requires a code and posts both to
 * member/check_smscode; on success ForgetLoginPwdComplete opens with the phone.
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

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 忘记登录密码
 *
 */
public class ForgetLoginPwd extends AbActivity {
	private EditText forge_et_phone,code_et;
	private Button send_btn,btn;
	private Timer timer;
	private TimerTask timerTask;
	private GetMdfive getMd;
	private GetTime getTime;
	/**
	 * Seconds left before the send button is usable again; reset to 60 when the countdown ends.
	 */
	int count=60;
	private AbHttpUtil mAbHttpUtil = null;
	/**
	 * Handles the timer's 291 ticks on the main thread. From 60, the ticks show 60 down to 1; the
	 * 61st tick finds count at 0, cancels the task and re-enables the button about a minute after
	 * sending.
	 */
	Handler myHandler = new Handler() {  
	    public void handleMessage(Message msg) {   
	         switch (msg.what) {    		
	        //开始倒计时  
	        case 291:  
	            if (msg.what == 291) {                   
	            	if (count > 0) {  						
	            		send_btn.setText("重发("+count+"秒)");
	            		count--;
	            		send_btn.setEnabled(false);
	            	} else {  
	            		timerTask.cancel();
	            		send_btn.setText("重新获取");
	            		count = 60;
	            		send_btn.setEnabled(true);
	            	}  
	            }  
	            break;    			  			
	         }
	   }   
	 }; 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAbContentView(R.layout.forget_login_pwd);
		MyApplication.getinstance().addActivity(ForgetLoginPwd.this);
		//定义头部样式
	    AbTitleBar mAbTitleBar = this.getTitleBar();
	    mAbTitleBar.setTitleTextSize(22);
	    mAbTitleBar.setTitleTextColor(getResources().getColor(R.color.deep_gray));
	    mAbTitleBar.setTitleText(R.string.forget_pwd);
	    mAbTitleBar.setTitleBarBackgroundColor(getResources().getColor(R.color.green));
	    mAbTitleBar.setLogo(R.drawable.left_arrow_green);
	    mAbTitleBar.setTitleBarGravity(Gravity.CENTER, Gravity.CENTER); 
	    initView();
	}
    
    private void initView(){
    	forge_et_phone = (EditText) findViewById(R.id.et_forget_phone);
    	code_et = (EditText) findViewById(R.id.et_phone_code);
    	send_btn = (Button) findViewById(R.id.get_code_btn);
    	btn = (Button) findViewById(R.id.forget_pwd_btn);
		getMd = new GetMdfive();
		getTime= new GetTime();
		//初始化请求对象
		mAbHttpUtil = AbHttpUtil.getInstance(ForgetLoginPwd.this);
		// The 10 000 ms timeout applies to both requests made from this screen.
		mAbHttpUtil.setTimeout(10*1000);
    	addListener();
    }
    
    private void addListener(){
    	send_btn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				String phone = forge_et_phone.getText().toString().trim();
				if (phone.equals("")) {
					AbToastUtil.showToast(ForgetLoginPwd.this, "手机号不能为空");
				}else if (phone.length()!=11) {
					AbToastUtil.showToast(ForgetLoginPwd.this, "手机号格式不正确");
				}else {
					sendCode();
				}
			}
		});
    	
    	btn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				String phone = forge_et_phone.getText().toString().trim();
				String code = code_et.getText().toString().trim();
				if (phone.equals("")) {
					AbToastUtil.showToast(ForgetLoginPwd.this, "手机号不能为空");
				}else if (phone.length()!=11) {
					AbToastUtil.showToast(ForgetLoginPwd.this, "手机号格式不正确");
				}else if (code.equals("")) {
					AbToastUtil.showToast(ForgetLoginPwd.this, "验证码不能为空");
				}else {    				
					checkCode();
				}
			}
		});
    }

  //发送验证码倒计时
  	private void timeTask() {
  	    // Called only from a successful send response. Delay 0 makes the first tick run at once,
  	    // then one tick follows every 1000 ms.
  	    timer = new Timer();
  	    // 定义一个TimerTask的子类  
  	     timerTask = new TimerTask() {  
  	         @Override  
  	         public void run() {  
  	         myHandler.sendEmptyMessage(291);  
  	        }  
  	     };  
  	    // 将定时器与定时任务绑定在一起， 并设置0秒后执行，时间间隔为1秒（1000毫秒）  
  	    timer.schedule(timerTask, 0, 1000);  
  		
  	}
  	
    //发送验证码
    private void sendCode(){
    	// The phone is read again from the field when sending; the click handler has already
    	// checked it.
    	String phone = forge_et_phone.getText().toString().trim();
    	String find = "1";
		String md5 = getMd.MD5("YOUR_TOKEN_SALT");
		String time = getTime.gettime();
		// The token is the MD5 of "member_send_smscode_" + the current GetTime value + "_" + the
		// MD5 of a fixed string; "find" is sent as "1" alongside the mobile.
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
					// An empty body is taken as a connection failure. A malformed body, or one
					// missing "status" or "msg", ends in a printed JSONException with no message
					// to the user.
					if (content.equals("")) {
						AbToastUtil.showToast(ForgetLoginPwd.this, "连接服务器失败，请检查设置");
					} else {
						JSONObject resjson = new JSONObject(content);
						String status_code = resjson.getString("status");
						// The countdown starts only after the server accepts the send; otherwise
						// the server's msg is shown and the button stays enabled.
						if (status_code.equals("true")) {
							timeTask();
						} else {
							String msg = resjson.getString("msg");
							AbToastUtil.showToast(ForgetLoginPwd.this, msg);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			// No loading dialog is shown while sending, unlike the check request.
			@Override
			public void onStart() {
				
			}
			
			@Override
			public void onFinish() {
				
			}
			
			@Override
			public void onFailure(int arg0, String arg1, Throwable error) {
				AbToastUtil.showToast(ForgetLoginPwd.this, error.getMessage());
			}
		});
		
    }
    
    //验证验证码
    private void checkCode(){
    	// phone is final because the success callback passes it to ForgetLoginPwdComplete.
    	final String phone = forge_et_phone.getText().toString().trim();
    	String smsCode = code_et.getText().toString().trim();
		String md5 = getMd.MD5("YOUR_TOKEN_SALT");
		String time = getTime.gettime();
		// The same token scheme, with the "member_check_smscode_" prefix that matches the check
		// endpoint.
		String bindstring="member_check_smscode_"+time+"_"+md5;
		String token = getMd.MD5(bindstring);
		
		String url = Contest.URL+"member/check_smscode?";
		AbRequestParams params = new AbRequestParams();
        params.put("token", token);
        params.put("mobile", phone);
        params.put("smscode", smsCode);
		mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {
			
			@Override
			public void onSuccess(int arg0, String content) {
				try {
					if (content.equals("")) {
						AbToastUtil.showToast(ForgetLoginPwd.this, "连接服务器失败，请检查设置");
					} else {
						JSONObject resjson = new JSONObject(content);
						String status_code = resjson.getString("status");
						if (status_code.equals("true")) {
							// This screen is not finished, so Back from the completion screen
							// returns here.
							Intent intent = new Intent(ForgetLoginPwd.this, ForgetLoginPwdComplete.class);
							intent.putExtra("phone", phone);
							startActivity(intent);
						} else {
							String msg = resjson.getString("msg");
							AbToastUtil.showToast(ForgetLoginPwd.this, msg);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onStart() {
				// A non-cancelable loading dialog stays up until onFinish hides it.
				UIHelper.showDialogForLoading(ForgetLoginPwd.this, "请稍候...", false);
			}
			
			@Override
			public void onFinish() {
				UIHelper.hideDialogForLoading();
			}
			
			@Override
			public void onFailure(int arg0, String arg1, Throwable error) {
				AbToastUtil.showToast(ForgetLoginPwd.this, error.getMessage());
			}
		});

    }
}
