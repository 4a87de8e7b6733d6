/*
 * Shows the screen for adding money to an existing 金管家 order and posts the amount to the server's
 * gold_jgj/increase_order endpoint. The order name and current amount come from the launching
 * intent and are shown in the views. initView binds the views, sets up the HTTP helper and the
 * agreement checkbox, and wires the submit button. The button checks the typed amount and then
 * calls sendPost, which reads the intent again for the order id. The checkbox turns the submit
 * button on and off, and a successful reply replaces this screen with JGJUpSuccelly.
 */
package com.kg.kgj.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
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

import org.json.JSONException;
import org.json.JSONObject;

public class OrderJGJup extends AbActivity {

	private TextView title_tv;
	private TextView money_tv;
	private EditText et;
	private CheckBox check;
	private Button btn;
	private TextView up_service;
	/**
	 * Set once in initView and used by sendPost for every request from this screen.
	 */
	private AbHttpUtil mAbHttpUtil = null; 
	private Intent intent;
	private String orderId;
	private String type;
	
	//MD5加密
	private GetMdfive getMd;
	private SharedPreferences sp;
	private GetTime getTime;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAbContentView(R.layout.jgj_up_money);
		MyApplication.getinstance().addActivity(this);
		
		AbTitleBar mAbTitleBar = this.getTitleBar();
		mAbTitleBar.setTitleText(R.string.order_xq_item);
		mAbTitleBar.setTitleTextSize(22);
		mAbTitleBar.setTitleTextColor(getResources().getColor(
				R.color.deep_gray));
		mAbTitleBar.setTitleBarBackgroundColor(getResources().getColor(
				R.color.green));
		mAbTitleBar.setLogo(R.drawable.left_arrow_green);
		mAbTitleBar.setTitleBarGravity(Gravity.CENTER, Gravity.CENTER);
		initView();
	}

	private void initView(){
		
		title_tv=(TextView) findViewById(R.id.order_jgj_up_titles);
		money_tv=(TextView) findViewById(R.id.order_jgj_up_money);
		et=(EditText) findViewById(R.id.order_jgj_up_money_et);
		
		check=(CheckBox) findViewById(R.id.order_jgj_up_chekBox);
		btn=(Button) findViewById(R.id.order_jgj_up_btn);
		up_service=(TextView) findViewById(R.id.service_jgj_up);

		sp=getSharedPreferences("userinfor", MODE_PRIVATE);
		getMd =new GetMdfive();
		getTime=new GetTime();
		
		mAbHttpUtil = AbHttpUtil.getInstance(OrderJGJup.this);
		// Requests from this screen time out after 10000 ms, which is ten seconds.
		mAbHttpUtil.setTimeout(10000);
		intent=getIntent();
		String title=intent.getStringExtra("name");
		String money=intent.getStringExtra("money");
		
		title_tv.setText("金管家"+"("+title+")");
		// The raw money extra goes through Maths.fen before the 元 suffix is added.
		money_tv.setText(new Maths().fen(money)+"元");
		
		// The box is checked before addListener attaches the change listener, so this first check
		// does not trigger it. The button keeps the look its layout gives it until the user first
		// toggles the box.
		check.setChecked(true);
		addListener();
		
		btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				String et_money=et.getText().toString().trim();
				// The empty case is tested first, so Float.parseFloat never receives an empty
				// string.
				if(et_money.equals("")){
					AbToastUtil.showToast(OrderJGJup.this, "金额不能为空");
				}else if(Float.parseFloat(et_money)%100!=0){
					AbToastUtil.showToast(OrderJGJup.this, "金额需为100的整数倍");
				}else{
					sendPost();
				}
				
			}
		});
	}
	
	private void addListener() {
		// 协议监听器
		up_service.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(OrderJGJup.this,WebFwService.class);
				intent.putExtra("url", "https://m.example/agreement/jgj?platform=android");
				startActivity(intent);
			}
		});
		// 协议选择监听器
		check.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					@Override
					@SuppressLint("NewApi")
					public void onCheckedChanged(CompoundButton arg0,
							boolean arg1) {
						// arg1 is the new checked state. While the agreement is unchecked the
						// button is disabled, so the click handler, and with it sendPost, cannot
						// run.
						if (arg1) {
							// View.setBackground needs API level 16, which is why the method
							// carries @SuppressLint("NewApi").
							btn.setBackground(getResources().getDrawable(
									R.drawable.button));
							btn.setEnabled(true);
						} else {
							btn.setEnabled(false);
							btn.setBackground(getResources().getDrawable(
									R.drawable.button_false));
						}
					}
				});
		
	}
	
	private void sendPost(){
		
		String uid=sp.getString("uid", "");
		// The intent is read again here so that the order id and type are taken at send time.
		intent=getIntent();
		String et_money=et.getText().toString().trim();
		orderId=intent.getStringExtra("oid");
		type=intent.getStringExtra("type");
		// The token is built in two rounds of hashing. First the fixed salt is hashed, then the
		// string "gold_jgj_increase_order_<time>_<salt hash>" is hashed and sent as the token.
		String md5=getMd.MD5("YOUR_API_SALT");
		String time=getTime.gettime();
		String bindstring="gold_jgj_increase_order"+"_"+time+"_"+md5;
		String token=getMd.MD5(bindstring);
		String url=Contest.URL+"gold_jgj/increase_order?";
		AbRequestParams params = new AbRequestParams();
		params.put("token", token);
		params.put("uid", uid);
		params.put("orderid", orderId);
		params.put("money", et_money);

		mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {
					@Override
					public void onStart() {
						// The loading dialog stays up for the whole request and is hidden again in
						// onFinish.
						UIHelper.showDialogForLoading(OrderJGJup.this,"加载中请稍候...",false);
					}

					@Override
					public void onFinish() {
						UIHelper.hideDialogForLoading();
					}

					@Override
					public void onFailure(int statusCode, String content,
							Throwable error) {
						AbToastUtil.showToast(OrderJGJup.this,
								error.getMessage());
					}

					@Override
					public void onSuccess(int statusCode, String content) {
						try {
							// An empty response body is reported to the user as a network fault,
							// not as a server message.
							if(content.equals("")){
								AbToastUtil.showToast(OrderJGJup.this, "网络连接有故障，请检查");
							}else{
								JSONObject resjson = new JSONObject(content);
								String status = resjson.getString("status");
								// The status field is compared as the string "true", not read as a
								// JSON boolean.
								if (status.equals("true")) {
									Intent intent = new Intent(OrderJGJup.this,JGJUpSuccelly.class);
									startActivity(intent);
									// finish() removes this form, so pressing back on the success
									// screen does not return to it.
									finish();
								} else {
									String msg=resjson.getString("msg");
									AbToastUtil.showToast(OrderJGJup.this,msg);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	
}
