/*
 * Confirms an offline gold pickup order: the screen shows the seller and weight from the launching
 * intent and the user's gold balance from preferences. Tapping the button opens JSJDialog. A
 * broadcast with the action "com.kg.kgj.xianxiatijin" then delivers a "payment" value, which
 * getStatus posts together with the stored paycode to the pay_order endpoint. When the server
 * succeeds, the code broadcasts "com.kg.kgj.update" and opens the success screen. The receiver is
 * registered in onCreate and unregistered in onDestroy.
 */
package com.kg.kgj.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.ab.activity.AbActivity;
import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbToastUtil;
import com.ab.view.titlebar.AbTitleBar;
import com.kg.kgj.R;
import com.kg.kgj.tool.Contest;
import com.kg.kgj.tool.GetMdfive;
import com.kg.kgj.tool.GetTime;
import com.kg.kgj.tool.Maths;

import org.json.JSONException;
import org.json.JSONObject;

public class LineGoldOrderActivity extends AbActivity implements
		OnClickListener {
	private TextView line_gold_order_gold, line_gold_order_weight,
			line_gold_order_shop_deatil;
	private Button button;
	private SharedPreferences user_sp;
	/**
	 * Comes from the launching intent's "paycode" extra and identifies the order sent to the
	 * server.
	 */
	private String paycode;
	private AbHttpUtil mAbHttpUtil = null;
	private GetMdfive getMd;
	private GetTime getTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setAbContentView(R.layout.activity_line_gold_order);
		AbTitleBar mAbTitleBar = this.getTitleBar();
		mAbTitleBar.setTitleText(R.string.line_tijin_str);
		mAbTitleBar.setTitleBarBackgroundColor(getResources().getColor(
				R.color.white));
		mAbTitleBar.setTitleTextSize(22);
		mAbTitleBar.setTitleTextColor(getResources().getColor(R.color.deep_gray));
		mAbTitleBar.setLogo(R.drawable.left_arrow_green);
		mAbTitleBar.setTitleBarGravity(Gravity.CENTER, Gravity.CENTER);
		button = (Button) findViewById(R.id.btn_ok1);

		// The receiver is registered for the whole life of the activity, so the broadcast is
		// caught even while JSJDialog covers this screen.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.kg.kgj.xianxiatijin");
		// From API 33 on, a receiver registered at runtime must say whether it is exported; with
		// RECEIVER_NOT_EXPORTED, other apps cannot deliver this action to it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, intentFilter);
		}

		intview();
	}

	private void intview() {
		Intent intent = this.getIntent();

		line_gold_order_gold = (TextView) this
				.findViewById(R.id.line_gold_order_gold);
		line_gold_order_weight = (TextView) this
				.findViewById(R.id.line_gold_order_weight);
		line_gold_order_shop_deatil = (TextView) this
				.findViewById(R.id.line_gold_order_shop_deatil);
		// The seller and weight are shown exactly as passed in the intent; a missing extra leaves
		// the TextView empty.
		line_gold_order_shop_deatil.setText(intent.getStringExtra("seller"));
		paycode = intent.getStringExtra("paycode");
		line_gold_order_weight.setText(intent.getStringExtra("weight"));

		button.setOnClickListener(this);
		user_sp = this.getSharedPreferences("userinfor",
				this.MODE_PRIVATE);
		String gold = user_sp.getString("gold", "");
		
		// The stored balance ("" if none) is formatted by Maths.weight before display.
		line_gold_order_gold.setText(new Maths().weight(gold));

		mAbHttpUtil = AbHttpUtil.getInstance(this);
		getMd = new GetMdfive();
		getTime = new GetTime();
		// Requests that do not finish within 10000 ms, that is 10 seconds, go to onFailure.
		mAbHttpUtil.setTimeout(10000);
	}

	@Override
	public void onClick(View v) {
		// The order is not sent here; the "xianxia" extra opens the dialog, and submission waits
		// for the broadcast it triggers.
		Intent intent = new Intent(this, JSJDialog.class);
		intent.putExtra("jsj", "xianxia");
		startActivity(intent);
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the xianxiatijin action leads to a request; its "payment" extra becomes the
			// payment parameter.
			if (intent.getAction().equals("com.kg.kgj.xianxiatijin")) {
				if (intent != null) {
					String texts = intent.getStringExtra("payment");
					getStatus( texts,paycode);
								
				}
			}
		}
	};

	/**
	 * The paycode parameter has the same name as the field, so the field's value is used only
	 * because the receiver passes it in.
	 */
	protected void getStatus(String texts, String paycode) {
		String uid = user_sp.getString("uid", ""); 
		String md5 = getMd.MD5("YOUR_API_SALT");
		String time = getTime.gettime();
		// The token is the MD5 of "gold_line_pay_order_" + current time + "_" + the MD5 of the
		// salt, built the same way as the other API tokens.
		String bindStr = "gold_line_pay_order_" + time + "_" + md5;
		String token = getMd.MD5(bindStr);
		String url = Contest.URL + "gold_line/pay_order?";

		AbRequestParams params = new AbRequestParams();
		params.put("uid", uid);
		params.put("token", token);
		params.put("paycode", paycode);
		params.put("payment", texts);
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
				AbToastUtil.showToast(LineGoldOrderActivity.this,
						error.getMessage());
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				try {
					// An empty body is reported as a network fault, and no order result is shown.
					if (content.equals("")) {
						AbToastUtil.showToast(LineGoldOrderActivity.this,
								"网络连接有故障，请检查");
					} else {
						JSONObject jsonObject = new JSONObject(content);
						String status = jsonObject.getString("status");
						// Only "true" moves on; any other status ends silently with no message to
						// the user.
						if (status.equals("true")) {
							Intent intents = new Intent();
							// 判断购买提金之后，发送消息显示金管家里面的克重
							intents.setAction("com.kg.kgj.update");
							LineGoldOrderActivity.this
									.sendBroadcast(intents);
							Intent intent = new Intent(LineGoldOrderActivity.this,
									JgjBuySuccessActivity.class);
							// The "gold_sbm" tag tells JgjBuySuccessActivity which kind of
							// purchase succeeded.
							intent.putExtra("tag", "gold_sbm");
							startActivity(intent);
						}

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver in onCreate, so the receiver does not outlive the
		// activity.
		unregisterReceiver(receiver);
	}
}
