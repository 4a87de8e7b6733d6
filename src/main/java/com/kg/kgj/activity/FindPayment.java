/*
 * Lets a user who has forgotten the trading password prove, by SMS code, that they own the phone
 * number stored in the "userinfor" preferences. onCreate styles the title bar, then initView sets
 * up the views and the HTTP helper, and addListener shows the phone number and wires both buttons.
 * The send button posts to safe/send_payment_smscode. Only when the server answers status "true"
 * does it start a one-second Timer, whose task posts message 291 to myHandler so the button counts
 * down on the UI thread. The confirm button posts the typed code to member/check_smscode and, on
 * success, opens FindAndSetPayment and closes this screen.
 */
package com.kg.kgj.activity;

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
 * 找回交易密码
 *
 */
public class FindPayment extends AbActivity {
	private TextView mobild_tv;
	private EditText code;
	private Button send_code_btn,find_payment_btn;
	private Timer timer;
	private TimerTask timerTask;
	private SharedPreferences sp;
	private GetMdfive getMd;
	private GetTime getTime;
	/**
	 * Seconds left on the resend countdown. The handler lowers it once per tick and puts it back
	 * to 60 when it reaches zero, so the next send starts from the full minute.
	 */
	int count=60;
	private AbHttpUtil mAbHttpUtil = null;
	/**
	 * Runs on the main thread, so the Timer's background thread never touches the button itself.
	 * Starting at count 60, the first tick shows 60 and leaves 59; the 60th tick shows 1 and
	 * leaves 0. The 61st tick cancels the task and re-enables the button.
	 */
	Handler myHandler = new Handler() {  
	    public void handleMessage(Message msg) {   
	         switch (msg.what) {    		
	        //开始倒计时  
	        case 291:  
	            if (msg.what == 291) {                   
	            	if (count > 0) {  						
	            		send_code_btn.setText("重发("+count+"秒)");
	            		send_code_btn.setEnabled(false);
	            		count--;
	            	} else {  
	            		// Cancelling the task stops further 291 messages; the next successful send
	            		// builds a new Timer and task through timeTask.
	            		timerTask.cancel();
	            		send_code_btn.setText("重新获取");
	            		send_code_btn.setEnabled(true);
	            		count = 60;
	            	}  
	            }  
	            break;    			  			
	         }
	   }   
	 }; 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAbContentView(R.layout.find_payment);
		MyApplication.getinstance().addActivity(FindPayment.this);
		//定义头部样式
	    AbTitleBar mAbTitleBar = this.getTitleBar();
	    mAbTitleBar.setTitleTextSize(22);
	    mAbTitleBar.setTitleTextColor(getResources().getColor(R.color.deep_gray));
	    mAbTitleBar.setTitleText(R.string.find_payment);
	    mAbTitleBar.setTitleBarBackgroundColor(getResources().getColor(R.color.green));
	    mAbTitleBar.setLogo(R.drawable.left_arrow_green);
	    mAbTitleBar.setTitleBarGravity(Gravity.CENTER, Gravity.CENTER); 
	    initView();
	}

	//发送验证码倒计时
	private void timeTask() {
	    // Called only from a successful send response. The delay is 0, so the first tick fires at
	    // once and the 60-second label appears immediately, then one tick follows every 1000 ms.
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
    
    private void initView(){
    	code = (EditText) findViewById(R.id.find_payment_code_et);
    	send_code_btn = (Button) findViewById(R.id.find_payment_sendcode_btn);
    	find_payment_btn = (Button) findViewById(R.id.find_payment_btn);
    	mobild_tv = (TextView) findViewById(R.id.find_payment_tv);
    	// The same store supplies phone and uid to both requests below; a missing key yields an
    	// empty string.
    	sp = this.getSharedPreferences("userinfor", Context.MODE_PRIVATE);
		getMd = new GetMdfive();
		getTime= new GetTime();
		//初始化请求对象
		mAbHttpUtil = AbHttpUtil.getInstance(FindPayment.this);
		// The 10 000 ms timeout applies to both the send and the check request.
		mAbHttpUtil.setTimeout(10*1000);
    	addListener();
    }
    
    private void addListener(){
    	// The phone comes from preferences, not from user input, so this flow always targets the
    	// stored number; it is logged and passed through Maths.sub before it is shown.
    	String phone = sp.getString("phone", "");
    	Log.i("tag", phone);
    	String phones = new Maths().sub(phone);
    	mobild_tv.setText(phones);
    	
    	find_payment_btn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				String codes = code.getText().toString().trim();
				// Only an empty code is rejected here; whether the code is correct is left to the
				// server check.
				if ("".equals(codes)) {
					AbToastUtil.showToast(FindPayment.this, "验证码不能为空");
				}else {
					checkCode();
				}
			}
		});
    	
    	send_code_btn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				sendCode();
			}
		});
    }

    //发送验证码
    private void sendCode(){
		String phone = sp.getString("phone", "");
		String uid = sp.getString("uid", "");
		
		// The token is the MD5 of "safe_send_payment_smscode_" + the current GetTime value + "_" +
		// the MD5 of a fixed string. The prefix names the endpoint, so each URL gets its own
		// token.
		String md5 = getMd.MD5("YOUR_TOKEN_SALT");
		String time = getTime.gettime();
		String bindstring="safe_send_payment_smscode_"+time+"_"+md5;
		String token = getMd.MD5(bindstring);
		
		String url = Contest.URL + "safe/send_payment_smscode?";
	    AbRequestParams params = new AbRequestParams();
        params.put("token", token);
        params.put("mobile", phone);
        params.put("uid", uid);
		mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {
			
			@Override
			public void onSuccess(int status, String content ) {
				try {
					// An empty body is taken as a connection failure. A non-JSON body, or one
					// without "status" or "msg", throws JSONException, which is only printed, so
					// the user sees nothing.
					if (content.equals("")) {
						AbToastUtil.showToast(FindPayment.this, "连接服务器失败，请检查设置");
					} else {
						JSONObject resjson = new JSONObject(content);
						String status_code = resjson.getString("status");
						// The countdown starts only after the server accepts the send; on refusal
						// the server's msg is shown and the button stays usable.
						if (status_code.equals("true")) {
							timeTask();
						} else {
							String msg = resjson.getString("msg");
							AbToastUtil.showToast(FindPayment.this, msg);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			// onStart and onFinish are left empty, so no loading dialog appears while a code is
			// being sent, unlike in checkCode.
			@Override
			public void onStart() {
				
			}
			
			@Override
			public void onFinish() {
				
			}
			
			@Override
			public void onFailure(int arg0, String arg1, Throwable error) {
				AbToastUtil.showToast(FindPayment.this, error.getMessage());
			}
			
		});
    }
    
    //验证验证码
    private void checkCode(){
    	String phone = sp.getString("phone", "");
    	// codes is final because the success callback forwards it to the next screen.
    	final String codes = code.getText().toString().trim();
    	Log.i("phone", phone);
        String md5 = getMd.MD5("YOUR_TOKEN_SALT");
        String time = getTime.gettime();
        // The token is built the same way as in sendCode but with the "member_check_smscode_"
        // prefix that matches this endpoint.
        String bindstring="member_check_smscode_"+time+"_"+md5;
        String token = getMd.MD5(bindstring);
    	
        String url = Contest.URL+"member/check_smscode?";
        AbRequestParams params = new AbRequestParams();
        params.put("token", token);
        params.put("mobile", phone);
        params.put("smscode", codes);
		mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {
			
			@Override
			public void onSuccess(int status, String content) {
				try {
					if (content.equals("")) {
						AbToastUtil.showToast(FindPayment.this, "连接服务器失败，请检查设置");
					} else {
						JSONObject resjson = new JSONObject(content);
						String status_code = resjson.getString("status");
						if (status_code.equals("true")) {
							// A valid code travels on as the extra "code", and finish() removes
							// this screen so Back does not return to it.
							Intent intent = new Intent(FindPayment.this, FindAndSetPayment.class);
							intent.putExtra("code", codes);
							startActivity(intent);
							FindPayment.this.finish();
						} else {
							String msg = resjson.getString("msg");
							AbToastUtil.showToast(FindPayment.this, msg);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onStart() {
				// A non-cancelable loading dialog covers the screen until onFinish hides it.
				UIHelper.showDialogForLoading(FindPayment.this, "请稍候", false);
			}
			
			@Override
			public void onFinish() {
				UIHelper.hideDialogForLoading();
			}
			
			@Override
			public void onFailure(int arg0, String arg1, Throwable error) {
				AbToastUtil.showToast(FindPayment.this, error.getMessage());
			}
		});

    }
}
