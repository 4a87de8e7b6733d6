/*
 * Second step of setting the first payment password. The user enters the password again on the
 * custom keyboard, and it is compared with the "payment" extra passed in by SetPaymentFirst. If
 * the two match, both are posted with the stored uid to safe/set_first_payment. On success the
 * screen broadcasts "com.kg.kgj.update" and closes. The field texts holds the literal "null" until
 * the keyboard reports finished input.
 */
package com.kg.kgj.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.inputmethodservice.KeyboardView;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.ab.activity.AbActivity;
import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbDialogUtil;
import com.ab.util.AbToastUtil;
import com.ab.view.titlebar.AbTitleBar;
import com.kg.kgj.R;
import com.kg.kgj.application.MyApplication;
import com.kg.kgj.tool.Contest;
import com.kg.kgj.tool.GetMdfive;
import com.kg.kgj.tool.GetTime;
import com.kg.kgj.view.KeyboardUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class SetPaymentComplete extends AbActivity{
	private Context ctx;
	private Activity act;
	private KeyboardUtil keyBoard;
	private Button btn;
	Intent intent;
	LinearLayout layout_input;
	private String payment;
	private KeyboardView view;
	private GetTime getTime;
	private GetMdfive getMd;
	/**
	 * Literal "null" string meaning nothing has been entered yet; the button checks for it before
	 * comparing.
	 */
	private String texts = "null";
	private SharedPreferences sp;
	private AbHttpUtil mAbHttpUtil = null;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setAbContentView(R.layout.setpayment_next);
        MyApplication.getinstance().addActivity(this);
        AbTitleBar mAbTitleBar = this.getTitleBar();
        mAbTitleBar.setTitleTextSize(22);
        mAbTitleBar.setTitleTextColor(getResources().getColor(R.color.deep_gray));
        mAbTitleBar.setTitleText(R.string.find_login_payment_tv);
        mAbTitleBar.setTitleBarBackgroundColor(getResources().getColor(R.color.green));
        mAbTitleBar.setLogo(R.drawable.left_arrow_green);
        mAbTitleBar.setTitleBarGravity(Gravity.CENTER, Gravity.CENTER);
        initView();
    }
	@SuppressWarnings("deprecation")
	private void initView() {	
		ctx = this;
		act = this;
		layout_input=(LinearLayout)findViewById(R.id.layout_input);
		view = (KeyboardView)findViewById(R.id.keyboard_view);
		intent=getIntent();
		btn = (Button)findViewById(R.id.set_payment_complete_btn);
		sp = getSharedPreferences("userinfor",MODE_PRIVATE);
	    getMd = new GetMdfive();
	    getTime = new GetTime();
	    mAbHttpUtil = AbHttpUtil.getInstance(this);
	    // Request timeout of 10000 ms for the shared AbHttpUtil instance.
	    mAbHttpUtil.setTimeout(10000);
	    addListener();
	}
	private void addListener() {
		// Touching the input area shows the keyboard again; returning false leaves the touch
		// unconsumed.
		layout_input.setOnTouchListener(new View.OnTouchListener() {		
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// keyBoard is assigned later in this method, but touches are only delivered after
				// onCreate finishes, so it is set by then.
				keyBoard.showKeyboard();
				return false;
			}
		});
		
		// When input finishes, the text is stored in texts and both the keyboard and its view are
		// hidden.
		keyBoard = new KeyboardUtil(this, this, layout_input, new KeyboardUtil.InputFinishListener() {
		@Override
		public void inputHasOver(String text) {
		  texts = text;
		  keyBoard.hideKeyboard();
		  view.setVisibility(View.GONE);
		}});
		keyBoard.showKeyboard();
		
		btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The first entry is read from the launching intent on each click.
				payment = intent.getStringExtra("payment");
				if(texts.equals("null")){
					
					AbToastUtil.showToast(SetPaymentComplete.this, "支付密码不能为空");
				}else{
					// The two entries must match exactly; otherwise no request is sent.
					if(!payment.equals(texts)){
						AbToastUtil.showToast(SetPaymentComplete.this, "两次输入的内容不一致");
					}else{
						setPayment();
					}
				}
			}
		});
	}
	private void setPayment() {
		String uid = sp.getString("uid", "");
		Log.i("RealnameAuthentication", uid);
		String md5key = getMd.MD5("TOKEN_SALT_PLACEHOLDER");
		String time = getTime.gettime();
		// Token built like the other requests, with the route prefix "safe_set_first_payment".
		String bindstring = "safe_set_first_payment"+"_"+time+"_"+md5key;
		String token = getMd.MD5(bindstring);
		String url = Contest.URL+"safe/set_first_payment?";
		AbRequestParams params = new AbRequestParams();
		params.put("token", token);
		params.put("uid",uid);
		// "newpayment" is the first entry and "repayment" the confirmation; after the equality
		// check they are the same.
		params.put("newpayment", payment);
		params.put("repayment", texts);
		mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {
			
			@Override
			public void onStart() {
				AbDialogUtil.showProgressDialog(SetPaymentComplete.this, 0, "请稍候...");
			}
			
			@Override
			public void onFinish() {
				AbDialogUtil.removeDialog(SetPaymentComplete.this);
				
			}
			
			@Override
			public void onFailure(int arg0, String arg1, Throwable arg2) {
				AbToastUtil.showToast(SetPaymentComplete.this, arg2.getMessage());
			}
			
			@Override
			public void onSuccess(int arg0, String content) {
				try {
					if(content.equals("")){
						AbToastUtil.showToast(SetPaymentComplete.this, "网络连接有故障，请检查");
					}else{
					 JSONObject resjson = new JSONObject(content);
					 // On success a toast is shown, listeners are told to refresh through
					 // "com.kg.kgj.update", and the screen closes.
					 if(resjson.getString("status").equals("true")){
						 AbToastUtil.showToast(SetPaymentComplete.this, "设置成功");
						 Intent intents = new Intent();
						 intents.setAction("com.kg.kgj.update");
						 SetPaymentComplete.this.sendBroadcast(intents);
						 
						 SetPaymentComplete.this.finish();
					 }else{
						 // On failure the server's "msg" is shown and the screen stays open for
						 // another try.
						 String msg = resjson.getString("msg");
						 AbToastUtil.showToast(SetPaymentComplete.this, msg);						 
					 }
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
}
