/*
 * Shows the confirmation screen for taking physical gold bars out of an online holding, then
 * drives the payment through a chain of server calls. It fills four bar rows (10, 20, 50 and 100
 * g) and the transport, insurance, weight and total values from the launching intent. Confirming
 * needs an address, which arrives by broadcast from the address screen. It then checks for a bound
 * bank card, checks that a payment password exists and opens a password dialog. The dialog's
 * broadcast hands the password to getpayOrder, which either settles from balance or passes the
 * online remainder to GoldMangerBuy. addressid, bankid and balance are the state these steps
 * share.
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
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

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

import org.json.JSONException;
import org.json.JSONObject;

// 在线黄金界面到提交货后跳转的页面确定成功
public class OnlineGoldNext extends AbActivity {
	/**
	 * Created in intview with a 10-second timeout and shared by all three server calls.
	 */
	private AbHttpUtil mAbHttpUtil = null;
	private SharedPreferences sp;
	private ScrollView online_gold_scrollview;
	private CheckBox online_gold_chekBox;
	private TextView totalweight_tv, transport_tv, insurance_tv, totalmoney_tv,
			totalmoney2_tv, payment_text;
	// 在线订单
	private View include1, include2, include3, include4;
	private TextView weight_1, weight_2, weight_3, weight_4;
	private TextView number_1, number_2, number_3, number_4;

	private GetMdfive getMd;
	private GetTime getTime;
	// 地址
	private LinearLayout address, over;
	private TextView got_address;
	/**
	 * An empty string means no address has been chosen yet, and the confirm handler refuses to
	 * continue until the receiver fills it.
	 */
	private String addressid = "";
	/**
	 * bankid is set only when checkBank succeeds and is sent later by GoldMangerBuy, so that call
	 * depends on checkBank having run first in the same screen.
	 */
	private String bankid, payment, totalmoney;
	private Intent intent;
	/**
	 * Sent as the balance parameter of the pay-order call, holding "1" or "0". It starts at "1"
	 * and changes only when the checkbox toggles.
	 */
	private String balance = "1";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAbContentView(R.layout.activity_online_gold_next);
		MyApplication.getinstance().addActivity(this);
		AbTitleBar mAbTitleBar = this.getTitleBar();
		mAbTitleBar.setTitleTextSize(22);
		mAbTitleBar.setTitleTextColor(getResources().getColor(
				R.color.deep_gray));
		mAbTitleBar.setTitleText(R.string.order_xq_item);
		mAbTitleBar
				.setTitleBarBackgroundColor(getResources().getColor(
						R.color.green));
		mAbTitleBar.setTitleBarGravity(Gravity.CENTER, Gravity.CENTER);
		mAbTitleBar.setLogo(R.drawable.left_arrow_green);
		intview();
	}


	/**
	 * The receiver is registered here and unregistered in onDestroy, so these broadcasts are heard
	 * only while this screen exists.
	 */
	private void intview() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.kg.kgj.OnlineGoldNext");
		filter.addAction("com.kg.kgj.onlinegold");
		// From API 33 a receiver flag is required; RECEIVER_NOT_EXPORTED limits delivery to
		// broadcasts from this app.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(reciver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(reciver, filter);
		}
		online_gold_scrollview = (ScrollView) findViewById(R.id.online_gold_scrollview);
		online_gold_chekBox = (CheckBox) findViewById(R.id.online_gold_chekBox);
		totalweight_tv = (TextView) findViewById(R.id.totalweight);
		transport_tv = (TextView) findViewById(R.id.transport);
		insurance_tv = (TextView) findViewById(R.id.insurance);
		totalmoney_tv = (TextView) findViewById(R.id.totalmoney);
		totalmoney2_tv = (TextView) findViewById(R.id.totalmoney2_tv);
		payment_text = (TextView) findViewById(R.id.payment_text);
		// 收货地址
		got_address = (TextView) findViewById(R.id.got_address);
		address = (LinearLayout) findViewById(R.id.address);
		over = (LinearLayout) findViewById(R.id.over);
		// 在线订单
		include1 = findViewById(R.id.list_1);
		include2 = findViewById(R.id.list_2);
		include3 = findViewById(R.id.list_3);
		include4 = findViewById(R.id.list_4);
		// 吧include中的View取出，以便于填充数据
		weight_1 = (TextView) findViewById(R.id.list_1).findViewById(
				R.id.jintiao_weight);
		weight_1.setText("10");
		weight_2 = (TextView) findViewById(R.id.list_2).findViewById(
				R.id.jintiao_weight);
		weight_2.setText("20");
		weight_3 = (TextView) findViewById(R.id.list_3).findViewById(
				R.id.jintiao_weight);
		weight_3.setText("50");
		weight_4 = (TextView) findViewById(R.id.list_4).findViewById(
				R.id.jintiao_weight);
		weight_4.setText("100");
		number_1 = (TextView) findViewById(R.id.list_1).findViewById(
				R.id.jintiao_number);
		number_2 = (TextView) findViewById(R.id.list_2).findViewById(
				R.id.jintiao_number);
		number_3 = (TextView) findViewById(R.id.list_3).findViewById(
				R.id.jintiao_number);
		number_4 = (TextView) findViewById(R.id.list_4).findViewById(
				R.id.jintiao_number);
		sp = getSharedPreferences("userinfor", Context.MODE_PRIVATE);
		// This early read is not what decides the flow, because checkpayment reads the preference
		// again at click time.
		payment = sp.getString("payment", "");
		intent = getIntent();
		String transport = intent.getStringExtra("transport");
		transport_tv.setText(transport);

		String insurance = intent.getStringExtra("insurance");
		insurance_tv.setText(insurance);

		totalmoney = intent.getStringExtra("totalmoney");
		totalmoney_tv.setText(totalmoney);
		totalmoney2_tv.setText(totalmoney);

		String weightSum = intent.getStringExtra("weightSumstr");
		totalweight_tv.setText(weightSum);
		
		online_gold_scrollview.scrollTo(0,
				online_gold_scrollview.getBottom());

		String number_10 = intent.getStringExtra("number_10");
		System.out.println("10克" + number_10);
		String number_20 = intent.getStringExtra("number_20");
		System.out.println("20克" + number_20);
		String number_50 = intent.getStringExtra("number_50");
		System.out.println("50克" + number_50);
		String number_100 = intent.getStringExtra("number_100");
		System.out.println("100克" + number_100);

		number_1.setText(number_10);
		number_2.setText(number_20);
		number_3.setText(number_50);
		number_4.setText(number_100);
		// A row is hidden only when its count extra is exactly "0". For example, number_20 "0"
		// hides include2 while the other rows stay visible. equals is called on each extra, so all
		// four are expected in the intent.
		if (number_10.equals("0")) {
			include1.setVisibility(View.GONE);
		}
		if (number_20.equals("0")) {
			include2.setVisibility(View.GONE);
		}
		if (number_50.equals("0")) {
			include3.setVisibility(View.GONE);
		}
		if (number_100.equals("0")) {
			include4.setVisibility(View.GONE);
		}

		getMd = new GetMdfive();
		getTime = new GetTime();

		mAbHttpUtil = AbHttpUtil.getInstance(this);
		mAbHttpUtil.setTimeout(10000);
		addlistener();
	}

	private void addlistener() {
		online_gold_chekBox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// When checked, balance becomes "1" and the label reads 立即支付. When
						// unchecked, balance becomes "0" and the label shows the total, so a
						// totalmoney of "1200" gives 在线支付¥1200元.
						if (isChecked) {
							payment_text.setText("立即支付");
							balance = "1";
						} else {
							payment_text.setText("在线支付¥" + totalmoney + "元");
							balance = "0";
						}
					}
				});

		over.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Confirming is blocked until the address broadcast has set addressid.
				if (addressid.equals("")) {
					AbToastUtil.showToast(OnlineGoldNext.this, "请选择收货地址");
				} else {
					checkBank();
				}
			}
		});
		address.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The address manager is told it was opened from "OnlineGold". The chosen address
				// comes back as the com.kg.kgj.OnlineGoldNext broadcast, not as an activity
				// result.
				Intent intent = new Intent(OnlineGoldNext.this,
						AdressManager.class);
				intent.putExtra("tag", "OnlineGold");
				startActivity(intent);
			}
		});
	}

	private void checkBank() {
		// The token is the MD5 of the salt's MD5 joined with an endpoint prefix and the current
		// time. getpayOrder and GoldMangerBuy build theirs the same way, each with its own prefix.
		String md5 = getMd.MD5("YOUR_TOKEN_SALT");
		String time = getTime.gettime();
		String bindStr = "bankcard_ishava_bank_" + time + "_" + md5;
		String token = getMd.MD5(bindStr);
		String url = Contest.URL + "bankcard/ishava_bank?";
		String uid = sp.getString("uid", "");
		AbRequestParams params = new AbRequestParams();
		params.put("token", token);
		params.put("uid", uid);
		mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {
			@Override
			public void onStart() {
				UIHelper.showDialogForLoading(OnlineGoldNext.this, "努力加载中...",
						false);
			}

			public void onFinish() {
				UIHelper.hideDialogForLoading();
			}

			public void onFailure(int statusCode, String content,
					Throwable error) {
				AbToastUtil.showToast(OnlineGoldNext.this, error.getMessage());
			}

			public void onSuccess(int statusCode, String content) {
				JSONObject jsonObject;
				try {
					// An empty body is reported as a connection problem and stops the chain.
					if (content.equals("")) {
						AbToastUtil.showToast(OnlineGoldNext.this, "网络连接有故障，请检查");
					} else {
						jsonObject = new JSONObject(content);
						// A status of "true" means a card is bound. Its id is kept for
						// GoldMangerBuy, its mobile is stored under realphone/realphones, and the
						// flow moves on to checkpayment. Any other status opens AddbankFirst with
						// flag "8" instead.
						if (jsonObject.getString("status").equals("true")) {
							JSONObject json = jsonObject.getJSONObject("bank");
							bankid = json.getString("id");
							String phone = json.getString("mobile");
							SharedPreferences phoneXML = getSharedPreferences(
									"realphone", Context.MODE_PRIVATE);
							SharedPreferences.Editor editor = phoneXML.edit();
							editor.putString("realphones", phone);
							editor.commit();
							checkpayment();
							System.out.println("可以的");
						} else {
							Intent intent = new Intent(OnlineGoldNext.this,
									AddbankFirst.class);
							intent.putExtra("flag", "8");
							startActivity(intent);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		});
	}

	// 检查是否已设置支付密码
	private void checkpayment() {
		// "0" sends the user to SetPaymentFirst. Any other value, including an empty one, opens
		// JSJDialog tagged "onlinegold". That dialog's com.kg.kgj.onlinegold broadcast brings the
		// password back to the receiver.
		payment = sp.getString("payment", "");
		if (payment.equals("0")) {
			Toast.makeText(this, "还没有设置支付密码，请设置支付密码！", Toast.LENGTH_SHORT)
					.show();
			Intent intent5 = new Intent(this,
					com.kg.kgj.activity.SetPaymentFirst.class);
			startActivity(intent5);
		} else {
			Intent intent = new Intent(this, JSJDialog.class);
			intent.putExtra("jsj", "onlinegold");
			startActivity(intent);
		}
	}

	/**
	 * texts is the password received from the dialog broadcast; orderid comes from the intent that
	 * launched this screen.
	 */
	private void getpayOrder(final String texts) {
		String uid = sp.getString("uid", "");
		String md5 = getMd.MD5("YOUR_TOKEN_SALT");
		String time = getTime.gettime();
		String bindStr = "gold_ext_add_order_" + time + "_" + md5;
		String token = getMd.MD5(bindStr);
		String url = Contest.URL + "gold_ext/pay_order?";
		AbRequestParams params = new AbRequestParams();
		String orderid = intent.getStringExtra("orderid");
		params.put("token", token);
		params.put("uid", uid);
		params.put("payment", texts);
		params.put("orderid", orderid);
		params.put("balance", balance);
		params.put("addressid", addressid);

		System.out.println("balance到底是！！！什么？" + balance);

		mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {
			@Override
			public void onStart() {
				UIHelper.showDialogForLoading(OnlineGoldNext.this, "加载中请稍后...",
						false);
			}

			public void onFinish() {
				UIHelper.hideDialogForLoading();
			}

			public void onFailure(int statusCode, String content,
					Throwable error) {
				AbToastUtil.showToast(OnlineGoldNext.this, error.getMessage());
			}

			public void onSuccess(int statusCode, String content) {
				try {
					if (content.equals("")) {
						AbToastUtil.showToast(OnlineGoldNext.this, "网络连接有故障，请检查");
					} else {
						JSONObject resjson = new JSONObject(content);
						if (resjson.getString("status").equals("true")) {
							// An ispay of "1" means the balance covered the order. The screen
							// broadcasts com.kg.kgj.update, opens the success screen tagged
							// "goods" and finishes. An ispay of "0" means the online amount still
							// has to be charged. Other ispay values do nothing.
							String ispay = resjson.getString("ispay");
							resjson.getString("onlinemoney");
							if (ispay.equals("1")) {// 账户余额足够
								Intent intents = new Intent();
								intents.setAction("com.kg.kgj.update");
								sendBroadcast(intents);
								Intent intent1 = new Intent(
										OnlineGoldNext.this,
										JgjBuySuccessActivity.class);
								intent1.putExtra("tag", "goods");
								startActivity(intent1);
								finish();

							} else if (ispay.equals("0")) {// 账户余额不足
								String oid = resjson.getString("orderid");
								String online = resjson
										.getString("onlinemoney");
								String type = "6";
								// The server order id, type 6 and the online amount are joined
								// with hyphens. For example, orderid "88" and onlinemoney "300"
								// give "88-6-300".
								String poid = oid + "-" + type + "-" + online;
								String paymentString = texts;
								GoldMangerBuy(poid, type, paymentString);
							}
						} else {
							String msg = resjson.getString("msg");
							AbToastUtil.showToast(OnlineGoldNext.this, msg);
						}
					}
				} catch (Exception e) {
				}
			}
		});
	}

	// 在线提货
	private void GoldMangerBuy(String poid, String type, final String texts) {
		// Charges the remaining amount to the card found by checkBank, using the same password the
		// user entered for the pay-order call.
		String md5 = getMd.MD5("YOUR_TOKEN_SALT");
		String time = getTime.gettime();
		String bindStr = "account_recharge_paygold_" + time + "_" + md5;
		String token = getMd.MD5(bindStr);
		String url = Contest.URL + "account/recharge_paygold?";
		String uid = sp.getString("uid", "");
		AbRequestParams params = new AbRequestParams();
		params.put("token", token);
		params.put("uid", uid);
		params.put("poid", poid);
		params.put("type", type);
		params.put("bankid", bankid);
		params.put("payment", texts);
		params.put("platform", "2");
		System.out.println("balance到底是！！！什么？" + balance);

		mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {
			@Override
			public void onStart() {
				UIHelper.showDialogForLoading(OnlineGoldNext.this, "加载中请稍后...",
						false);
			}

			public void onFinish() {
				UIHelper.hideDialogForLoading();
			}

			public void onFailure(int statusCode, String content,
					Throwable error) {
				AbToastUtil.showToast(OnlineGoldNext.this, error.getMessage());
			}

			public void onSuccess(int statusCode, String content) {
				JSONObject jsonObject;
				try {
					if (content.equals("")) {
						AbToastUtil.showToast(OnlineGoldNext.this, "网络连接有故障，请检查");
					} else {
						jsonObject = new JSONObject(content);
						if (jsonObject.getString("status").equals("true")) {
							String smscode = jsonObject
									.getString("smsconfirm");
							// An smsconfirm of "0" means the purchase is complete, so the screen
							// shows success, broadcasts com.kg.kgj.update and finishes. A value of
							// "1" opens AccountCZComplete with the returned order id. Any other
							// value leaves the screen as it is.
							if (smscode.equals("0")) {
								Intent intent = new Intent(
										OnlineGoldNext.this,
										JgjBuySuccessActivity.class);
								intent.putExtra("tag", "goods");
								startActivity(intent);
								Intent intents2 = new Intent();
								intents2.setAction("com.kg.kgj.update");
								sendBroadcast(intents2);
								finish();
							} else if (smscode.equals("1")) {
								String orderId = jsonObject
										.getString("orderid");
								Intent intent = new Intent(
										OnlineGoldNext.this,
										AccountCZComplete.class);
								intent.putExtra("tag", "goods");
								intent.putExtra("orderId", orderId);
								startActivity(intent);
								finish();
							}
						} else {
							String msg = jsonObject.getString("msg");
							Toast.makeText(OnlineGoldNext.this, msg,
									Toast.LENGTH_SHORT).show();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
 
	/**
	 * One receiver handles both steps that come back from other screens: the chosen address and
	 * the entered payment password.
	 */
	private BroadcastReceiver reciver = new BroadcastReceiver() {
 
		@Override
		public void onReceive(Context context, Intent intent) {
			// Storing id here is what lets the confirm button pass its check. The label shows the
			// address followed by a hyphen and the address detail.
			if (intent.getAction().equals("com.kg.kgj.OnlineGoldNext")) {
				addressid = intent.getStringExtra("id");
				String addressxq = intent.getStringExtra("addressxq");
				String address = intent.getStringExtra("address");
				got_address.setText("收货地址：" + address + "-" + addressxq);
			} else if (intent.getAction().equals("com.kg.kgj.onlinegold")) {
				// Receiving the password is the only trigger for the pay-order request.
				String payment = intent.getStringExtra("payment");
				getpayOrder(payment);
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// This matches the registration in intview; without it the receiver would outlive the
		// activity.
		unregisterReceiver(reciver);
	}

}
