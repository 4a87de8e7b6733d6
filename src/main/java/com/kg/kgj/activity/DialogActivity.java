/*
 * Shows a full-width payment dialog where the user enters a value on a custom keyboard, then
 * routes that value according to the "other" extra of the launching intent. onCreate sizes the
 * window and calls initView, which finds the views and builds the hashing, time and HTTP helpers
 * before addListener wires the keyboard and buttons. The keyboard's finish callback stores the
 * typed text in texts and enables confirm. Confirm then either broadcasts texts to another screen
 * or, for "addbanks", posts it with the stored uid and the intent's amount and bank id to the
 * recharge endpoint and opens a result screen based on the reply.
 */
package com.kg.kgj.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbToastUtil;
import com.kg.kgj.R;
import com.kg.kgj.application.MyApplication;
import com.kg.kgj.tool.Contest;
import com.kg.kgj.tool.GetMdfive;
import com.kg.kgj.tool.GetTime;
import com.kg.kgj.view.KeyboardUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class DialogActivity extends Activity {
	private Activity act;
	private Context ctx;
	private KeyboardUtil keyBoard;
	private Button cancle_btn;
	Intent intent;
	private Button confirm_btn;
	LinearLayout layout_input;
	String texts;
	private SharedPreferences sp;
	private GetMdfive getMd;
	private GetTime getTime;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.payment_layout);
		MyApplication.getinstance().addActivity(this);
		
		// Stretch the dialog window to the full display width
		Window window = getWindow();
		WindowManager.LayoutParams wl = window.getAttributes();
		WindowManager m = getWindowManager();
		Display d = m.getDefaultDisplay();
		// Only the width is changed; the height keeps whatever the current window attributes hold.
		wl.width = d.getWidth();
		window.setAttributes(wl);
		
		initView();
	}
	private void initView() {
		ctx = this;
		act = this;
		layout_input = (LinearLayout) findViewById(R.id.layout_input);
		cancle_btn = (Button) findViewById(R.id.cancle_btn);
		confirm_btn = (Button) findViewById(R.id.comfir_btn);
		// Confirm stays disabled until the keyboard reports finished input, so texts has been set
		// before any confirm click reads it.
		confirm_btn.setEnabled(false);
		intent=getIntent();
		sp=getSharedPreferences("userinfor",MODE_PRIVATE);
		getMd=new GetMdfive();
		getTime=new GetTime();
		mAbHttpUtil = AbHttpUtil.getInstance(this);
		mAbHttpUtil.setTimeout(10000);
		addListener();
	}

	private void addListener() {
		// Touching the input area brings the keyboard back; returning false leaves the touch
		// unconsumed so the view still gets it.
		layout_input.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				keyBoard.showKeyboard();
				return false;
			}
		});
		// Each time input finishes, texts is overwritten with the latest value, so confirm always
		// sends the most recent entry.
		keyBoard = new KeyboardUtil(act, ctx, layout_input,
				new KeyboardUtil.InputFinishListener() {
					@Override
					public void inputHasOver(String text) {
						texts = text;
						confirm_btn.setEnabled(true);
					}
				});
		keyBoard.showKeyboard();

		cancle_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});

		confirm_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Three values are handled: "tx" broadcasts on bankLists with payments and flag
				// "1", "addbanks" posts to the server, and "haveBank" broadcasts on recharge with
				// payment; any other value does nothing and the dialog stays open.
				String intents=intent.getStringExtra("other");
				
				if (intents.equals("tx")) {
					Intent i=new Intent();
					i.setAction("com.kg.kgj.bankLists");
					i.putExtra("payments", texts);
					i.putExtra("flag", "1");
					sendBroadcast(i);
					finish();
				} else if(intents.equals("addbanks")){
					addbank();
				}else if(intents.equals("haveBank")){
					Intent intent=new Intent();
					intent.setAction("com.kg.kgj.recharge");
					intent.putExtra("payment", texts);
					sendBroadcast(intent);
					finish();
				}

			}
		});

	}
	private AbHttpUtil mAbHttpUtil = null;
	/**
	 * The token is the MD5 of "account_recharge_payment_<time>_<md5>", where md5 is the hash of a
	 * fixed string, so it changes with the time GetTime returns; uid falls back to an empty string
	 * when none is stored.
	 */
	private void addbank(){
		String uid=sp.getString("uid", "");
		String amount=intent.getStringExtra("amount");
		String bankid=intent.getStringExtra("bankid");
		String md5=getMd.MD5("API_SECRET_PLACEHOLDER");
		String time=getTime.gettime();
		String bindstring = "account_recharge_payment_"+time+"_"+md5;
		String token=getMd.MD5(bindstring);
		String url=Contest.URL+"account/recharge_payment?";
		AbRequestParams params = new AbRequestParams();
		params.put("token", token);
		params.put("uid", uid);
		params.put("amount", amount);
		params.put("bankid", bankid);
		params.put("payment", texts);
		mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {

			@Override
			public void onStart() {


			}

			@Override
			public void onFinish() {

			}

			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				AbToastUtil.showToast(DialogActivity.this,
						error.getMessage());
			}


			@Override
			public void onSuccess(int statusCode, String content) {
				try {
					// An empty response body is reported as a network fault rather than parsed.
					if (content.equals("")) {

						AbToastUtil.showToast(DialogActivity.this,
								"网络连接有故障，请检查");
					} else {
						JSONObject resjson = new JSONObject(content);
						if (resjson.getString("status").equals("true")) {
							String smsconfirm = resjson
									.getString("smsconfirm");
							// smsconfirm "0" opens the success screen directly, while "1" passes
							// the server's orderid on to AccountCZComplete; any other value shows
							// nothing.
							if(smsconfirm.equals("0")){
								AbToastUtil.showToast(DialogActivity.this,
										"充值成功");
								Intent intent = new Intent(DialogActivity.this,
										AccountChongZhiSuccessActivity.class);
								startActivity(intent);
							}else if(smsconfirm.equals("1")){
								String orderId = resjson.getString("orderid");
								Intent intent = new Intent(DialogActivity.this,
										AccountCZComplete.class);
								intent.putExtra("orderId", orderId);
								startActivity(intent);
							}

						} else {
							String msg = resjson.getString("msg");
							AbToastUtil.showToast(
									DialogActivity.this, msg);
						}
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

		});
	}
}
