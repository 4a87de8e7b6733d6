/*
 * Second step of resetting a forgotten payment password. The keypad entry must match the "payment"
 * extra sent by the first step; then findPayment posts the phone, SMS code, uid and new password
 * with a time-based token. On success it broadcasts "com.kg.kgj.update" and opens AssetManager; on
 * a refusal it shows the server's message.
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
import android.view.View.OnClickListener;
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

/*****
 * 忘记支付密码第二次输入密码
 */
public class FindAndSetpwd extends AbActivity {
	private KeyboardView view;
	private KeyboardUtil keyBoard;
	private Context ctx;
	private Activity act;
	LinearLayout layout_input;
	private Button btn;
	/**
	 * The string "null" marks that no keypad input has been finished, the same convention as in
	 * the first step.
	 */
	private String texts = "null";
	Intent intent;
	private SharedPreferences sp;
	private GetMdfive getMd;
	private GetTime getTime;
	private AbHttpUtil mAbHttpUtil = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAbContentView(R.layout.find_set_payment_onece_more);
		MyApplication.getinstance().addActivity(FindAndSetpwd.this);
		AbTitleBar mAbTitleBar = this.getTitleBar();
		mAbTitleBar.setTitleTextSize(22);
		mAbTitleBar.setTitleTextColor(getResources().getColor(R.color.deep_gray));
		mAbTitleBar.setTitleText(R.string.modidy_payment);
		mAbTitleBar.setTitleBarBackgroundColor(getResources().getColor(
				R.color.green));
		mAbTitleBar.setLogo(R.drawable.left_arrow_green);
		mAbTitleBar.setTitleBarGravity(Gravity.CENTER, Gravity.CENTER);

		initView();
	}

	private void initView() {
		ctx = this;
		act = this;
		layout_input = (LinearLayout) findViewById(R.id.layout_input);
		view = (KeyboardView) findViewById(R.id.keyboard_view);
		intent = getIntent();
		btn = (Button) findViewById(R.id.set_payment_btn_once_more);
		// Supplies phone and uid for the request; both default to "" if they are not stored.
		sp = getSharedPreferences("userinfor", MODE_PRIVATE);
		getMd = new GetMdfive();
		getTime = new GetTime();
		mAbHttpUtil = AbHttpUtil.getInstance(FindAndSetpwd.this);
		mAbHttpUtil.setTimeout(10000);
		addListener();
	}

	private void addListener() {
		layout_input.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// 弹出键盘
				keyBoard.showKeyboard();
				return false;
			}
		});
		keyBoard = new KeyboardUtil(this, this, layout_input,
				new KeyboardUtil.InputFinishListener() {
					@Override
					public void inputHasOver(String text) {
						texts = text;
						keyBoard.hideKeyboard();
						view.setVisibility(View.GONE);
					}
				});
		keyBoard.showKeyboard();

		btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				String payment = intent.getStringExtra("payment");
				// Checked in order: no entry first, then a mismatch with the first entry, so the
				// request is only sent when both entries are equal.
				if (texts.equals("null")) {
					AbToastUtil.showToast(FindAndSetpwd.this, "支付密码不能为空");
				} else if (!payment.equals(texts)) {
					AbToastUtil.showToast(FindAndSetpwd.this, "两次输入的内容不一致");
				} else {
					findPayment();
				}
			}
		});
	}

	/**
	 * The token is MD5("safe_find_payment_" + time + "_" + MD5 of a fixed string), built the same
	 * way as the other requests but with this endpoint's own prefix.
	 */
	private void findPayment() {
		String phone = sp.getString("phone", "");
		String uid = sp.getString("uid", "");
		String codes = intent.getStringExtra("code");
		String md5 = getMd.MD5("TOKEN_SALT_PLACEHOLDER");
		String time = getTime.gettime();
		String bindstring = "safe_find_payment_" + time + "_" + md5;
		String token = getMd.MD5(bindstring);

		String url = Contest.URL + "safe/find_payment?";
		AbRequestParams params = new AbRequestParams();
		params.put("token", token);
		params.put("mobile", phone);
		params.put("smscode", codes);
		params.put("uid", uid);
		// At this point texts equals the first entry, because the click handler only calls here
		// after that check passes.
		params.put("newpayment", texts);

		mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {
			@Override
			public void onStart() {
				UIHelper.showDialogForLoading(FindAndSetpwd.this,
						"加载中请稍候...", false);
			}

			@Override
			public void onFinish() {
				UIHelper.hideDialogForLoading();
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				try {
					// An empty body is treated as a server connection failure; nothing is changed
					// and no screen is opened.
					if (content.equals("")) {
						AbToastUtil.showToast(FindAndSetpwd.this, "连接服务器失败，请检查设置");
					} else {
						JSONObject resjson = new JSONObject(content);
						if(resjson.getString("status").equals("true")){
							AbToastUtil.showToast(FindAndSetpwd.this, "修改成功");
							Intent intents = new Intent();
							// The broadcast goes out before the next screen opens, so any receiver
							// registered for this action hears about the change first.
							intents.setAction("com.kg.kgj.update");
							sendBroadcast(intents);
							// AssetManager here is the activity class resolved from this package,
							// since android.content.res.AssetManager is not imported.
							Intent intent = new Intent(FindAndSetpwd.this,AssetManager.class);
							startActivity(intent);
						}else{
							String msg = resjson.getString("msg");
							AbToastUtil.showToast(FindAndSetpwd.this, msg);
						}
					
					}
				} catch (JSONException e) {
					// A body that is not JSON, or that has no "status" or "msg" key, ends here
					// silently.
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, String content,
					Throwable error) {
				// The failure toast shows the Throwable's own message.
				AbToastUtil.showToast(FindAndSetpwd.this, error.getMessage());
			}
		});

	}
}
