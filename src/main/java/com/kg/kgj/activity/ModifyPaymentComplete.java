/*
 * Final step of changing the payment password: the user re-enters the new password on a custom
 * keypad, and the screen checks it against the one passed in from the previous screen. If they
 * match, it posts the old password, the new one and this repeat entry to the server's
 * safe/set_payment endpoint. The request is signed with a token built from a timestamp and the
 * hashed shared secret. On success it broadcasts an update action, opens AssetManager and closes
 * itself; otherwise it shows the server's message as a toast.
 */
package com.kg.kgj.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.inputmethodservice.KeyboardView;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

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
import com.kg.kgj.view.KeyboardUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class ModifyPaymentComplete extends AbActivity {
	
	private Button btn;
	private GetMdfive getMd;
	private GetTime getTime;
	private AbHttpUtil mAbHttpUtil = null;
	private SharedPreferences sp;
	/**
	 * Holds the string "null" until the keypad reports finished input, so the button handler
	 * treats the literal "null" as no entry.
	 */
	private String texts = "null";
	private KeyboardView view;
	private KeyboardUtil keyBoard;
	private Activity act;
	private Context ctx;
	/**
	 * Launch intent from the previous step, carrying the "payment" (new password) and
	 * "old_payment" extras that the checks and the request read.
	 */
	Intent intent;
	LinearLayout layout_input;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAbContentView(R.layout.modify_payment_complete);
		MyApplication.getinstance().addActivity(this);
		AbTitleBar mAbTitleBar = this.getTitleBar();
		mAbTitleBar.setTitleTextSize(22);
		mAbTitleBar.setTitleText(R.string.modidy_payment);
		mAbTitleBar.setTitleTextColor(this.getResources().getColor(R.color.deep_gray));
		mAbTitleBar.setTitleBarBackgroundColor(this.getResources().getColor(R.color.green));
		mAbTitleBar.setLogo(R.drawable.left_arrow_green);
		mAbTitleBar.setTitleBarGravity(Gravity.CENTER, Gravity.CENTER);
		initView();
	}
	
	private void initView(){
		btn = (Button) this.findViewById(R.id.modify_payment_complete_btn);
		intent = this.getIntent();
		ctx = this;
		act = this;
		layout_input = (LinearLayout) findViewById(R.id.layout_input);
		view = (KeyboardView) findViewById(R.id.keyboard_view);
		getMd = new GetMdfive();
		getTime = new GetTime();
		mAbHttpUtil = AbHttpUtil.getInstance(this);
		// Request timeout of 10000 ms, that is, 10 seconds.
		mAbHttpUtil.setTimeout(10000);
		// Private "userinfor" preferences, read only for the stored "uid"; a missing uid is sent
		// as an empty string.
		sp = this.getSharedPreferences("userinfor", Context.MODE_PRIVATE);
		this.addListener();
	}
	
	private void addListener(){
		// This listener uses keyBoard, which is assigned just below; it still works because
		// touches can only arrive after addListener has returned.
		layout_input.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				keyBoard.showKeyboard();
				// Returning false leaves the touch unconsumed, so the layout's normal touch
				// handling still runs after the keypad is shown.
				return false;
			}
		});
		keyBoard = new KeyboardUtil(this, this, layout_input,
				new KeyboardUtil.InputFinishListener() {
					@Override
					public void inputHasOver(String text) {
						texts= text;
						keyBoard.hideKeyboard();
						// 8 is View.GONE, so the keypad view is removed from the layout once input
						// is finished.
						view.setVisibility(8);
					}
				});
		keyBoard.showKeyboard();
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				String repayment = intent.getStringExtra("payment");
				// Checks run in order: no entry first, then a mismatch with the password typed on
				// the previous screen; the request is sent only when both pass.
				if(texts.equals("null")){
					AbToastUtil.showToast(ModifyPaymentComplete.this, "密码不能为空");
				}else if(!texts.equals(repayment)){
					AbToastUtil.showToast(ModifyPaymentComplete.this, "两次输入的密码不一致");
				}else{
					updatePayment();
				}
			}
		});
	}
	
	private void updatePayment(){
		String uid = sp.getString("uid", "");
		String old_payment = intent.getStringExtra("old_payment");
		String repayment = intent.getStringExtra("payment");
		// request token: MD5 of method name, timestamp and the hashed shared secret
		String md5 = getMd
				.MD5("YOUR_API_SECRET");
		String time = getTime.gettime();
		// Token string is "safe_set_payment_" + timestamp + "_" + hashed secret; for a timestamp T
		// and hash H it becomes "safe_set_payment_T_H", which is hashed again on the next line.
		String bindstring = "safe_set_payment_" + time + "_" + md5;
		String token = getMd.MD5(bindstring);
		String url = Contest.URL + "safe/set_payment?";
		AbRequestParams params = new AbRequestParams();
		params.put("token", token);
		params.put("uid", uid);
		// The server receives three values: "payment" is the old password, "newpayment" is the
		// first entry of the new one, and "repayment" is this screen's repeat entry.
		params.put("payment", old_payment);
		params.put("newpayment", repayment);
		params.put("repayment", texts);
		mAbHttpUtil.post(url, params,
				new AbStringHttpResponseListener() {
					@Override
					public void onStart() {
						UIHelper.showDialogForLoading(
								ModifyPaymentComplete.this, "加载中请稍候...",
								false);
					}
					@Override
					public void onFinish() {
						UIHelper.hideDialogForLoading();
					}

					@Override
					public void onFailure(int statusCode, String content,
							Throwable error) {
						AbToastUtil.showToast(ModifyPaymentComplete.this, error.getMessage());
					}

					@Override
					public void onSuccess(int statusCode, String content) {
						try {
							// An empty body on a successful HTTP response is reported as a network
							// problem, not parsed.
							if (content.equals("")) {
								AbToastUtil.showToast(ModifyPaymentComplete.this, "网络连接有故障，请检查");
							} else {
								JSONObject result = new JSONObject(content);
								String status = result.getString("status");
								// The server's status is compared as the string "true", not as a
								// JSON boolean.
								if (status.equals("true")) {
									AbToastUtil.showToast(ModifyPaymentComplete.this, "修改成功");
									Intent intents = new Intent();
									// Broadcasts the "com.kg.kgj.update" action so that any
									// receivers registered for it can refresh.
									intents.setAction("com.kg.kgj.update");
									sendBroadcast(intents);
									Intent intent = new Intent(ModifyPaymentComplete.this,
											AssetManager.class);
									startActivity(intent);
									// Finishing keeps this screen out of the back stack once the
									// change has gone through.
									finish();
								} else {
									String msg = result.getString("msg");
									AbToastUtil.showToast(ModifyPaymentComplete.this, msg);
								}
							}

						} catch (JSONException e) {
							// Malformed JSON is only logged, so the user sees no toast in that
							// case.
							e.printStackTrace();
						}
					}
				});
	}
}
