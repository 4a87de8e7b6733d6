/*
 * Shows the details of one gold order passed in through the launching Intent and runs its payment
 * flow. initView fills the labels from the extras and stored preferences. It then uses the stored
 * gold, balance and limit to decide whether the checkbox row is shown, what the confirm button
 * reads and what the balance flag holds. The confirm button calls checkBank, which on a bound card
 * calls checkpayment to open JSJDialog. A later com.kg.kgj.jsj broadcast carries the payment value
 * into sendPost, and when the server reports the order unpaid, GoldMangerBuy finishes it with an
 * online charge; bankid, orderid and the balance flag are shared across these steps.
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
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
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
import com.kg.kgj.tool.Maths;
import com.kg.kgj.tool.UIHelper;

import java.math.BigDecimal;

import org.json.JSONException;
import org.json.JSONObject;

public class JSJOrderDetail extends AbActivity {
	/**
	 * Order price from the current extra; it is shown on screen and forwarded to JSJDialog.
	 */
	private String current;
	private TextView name_tv, weight_tv, buy_price_tv, lock_time_tv,
			expiration_time_tv, due_income_tv, realname_tv, glod_tv,
			glod_tv2;
	/**
	 * Both amounts are the Maths().fen result of the matching extras and must parse as BigDecimal,
	 * otherwise initView throws NumberFormatException.
	 */
	private String balancemoney;
	private String limitmoney;
	private Button bn_confirm_jinshengjin;
	private CheckBox cb2;
	private LinearLayout checkbox_ll;
	private SharedPreferences sp;
	private String payment;
	private Intent intent;
	private AbHttpUtil mAbHttpUtil = null;
	private GetMdfive getMd;
	private GetTime getTime;
	private String orderid;
	private String month;
	private String bankid;
	/**
	 * limitmoneyde minus balancemoneyde, computed once in initView; with limit 100.00 and balance
	 * 30.00 it is 70.00, which the button shows as 在线支付¥70.00元.
	 */
	private BigDecimal submoney;
	private BigDecimal limitmoneyde;
	private BigDecimal balancemoneyde;
	/**
	 * Flag sent as the balance parameter to pay_order and passed to JSJDialog. It starts at "0",
	 * becomes "1" when the checkbox is checked or initView locks it, and returns to "0" when the
	 * box is unchecked.
	 */
	private String balance = "0";
	private String price;

	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setAbContentView(R.layout.activity_jsjorder);
		MyApplication.getinstance().addActivity(this);
		getMd = new GetMdfive();
		getTime = new GetTime();
		mAbHttpUtil = AbHttpUtil.getInstance(this);
		// Ten-second timeout for every request made through this helper in the methods below.
		mAbHttpUtil.setTimeout(10000);
		// 获取标题栏对象
		AbTitleBar mAbTitleBar = this.getTitleBar();

		// 设置标题
		mAbTitleBar.setTitleText(R.string.order_xq_item);
		// 设置标题栏背景
		mAbTitleBar
				.setTitleBarBackgroundColor(getResources().getColor(R.color.white));
		mAbTitleBar.setTitleTextSize(22);
		// 设置标题字体颜色
		mAbTitleBar.setTitleTextColor(getResources().getColor(R.color.deep_gray));

		mAbTitleBar.setLogo(R.drawable.left_arrow_green);
		// 设置标题栏gravity属性 居中布局设置如下
		mAbTitleBar.setTitleBarGravity(Gravity.CENTER, Gravity.CENTER);

		initView();
	}

	private void initView() {

		name_tv = (TextView) findViewById(R.id.name_tv);
		weight_tv = (TextView) findViewById(R.id.weight_tv);
		buy_price_tv = (TextView) findViewById(R.id.buy_price_tv);
		lock_time_tv = (TextView) findViewById(R.id.lock_time_tv);
		expiration_time_tv = (TextView) findViewById(R.id.expiration_time_tv);
		due_income_tv = (TextView) findViewById(R.id.due_income_tv);
		realname_tv = (TextView) findViewById(R.id.realname_tv);
		glod_tv = (TextView) findViewById(R.id.glod_tv);
		glod_tv2 = (TextView) findViewById(R.id.glod_tv2);
		cb2 = (CheckBox) findViewById(R.id.gold_order_chekBox_jinshengjin2);
		checkbox_ll = (LinearLayout) findViewById(R.id.checkbox_ll);
		bn_confirm_jinshengjin = (Button) findViewById(R.id.bn_confirm_jinshengjin);
		sp = getSharedPreferences("userinfor", MODE_PRIVATE);
		// Read only once here, so checkpayment sees the value that was stored when the screen
		// opened.
		payment = sp.getString("payment", "");
		intent = this.getIntent();

		balancemoney = new Maths().fen(intent.getStringExtra("balancemoney"));
		limitmoney = new Maths().fen(intent.getStringExtra("limitmoney"));

		orderid = intent.getStringExtra("orderid");

		month = intent.getStringExtra("month");
		lock_time_tv.setText(month);

		String weight = intent.getStringExtra("weight");
		weight_tv.setText(weight);

		String name = intent.getStringExtra("name");
		name_tv.setText(name);

		String enddate = intent.getStringExtra("enddate");
		expiration_time_tv.setText(enddate);
		String profit = intent.getStringExtra("profit");
		due_income_tv.setText(profit);

		current = intent.getStringExtra("current");
		buy_price_tv.setText(current);

		String realname = sp.getString("realname", "");
		// An empty stored name leaves the label blank instead of going through subName.
		if (realname.equals("")) {
			realname_tv.setText("");
		} else {
			realname_tv.setText(new Maths().subName(realname));

		}
		glod_tv2.setText(balancemoney);
		String gold = sp.getString("gold", "");
		String golds = new Maths().weight(gold);
		// The processed stored gold and the weight extra are both parsed as BigDecimal, so a
		// missing or non-numeric value throws here.
		BigDecimal gold_number = new BigDecimal(golds);
		BigDecimal gold_weight = new BigDecimal(weight);

		limitmoneyde = new BigDecimal(limitmoney);
		balancemoneyde = new BigDecimal(balancemoney);
		submoney = limitmoneyde.subtract(balancemoneyde);
		glod_tv.setText(weight);
		// When the processed stored gold is below the order weight, the checkbox row is shown and
		// glod_tv switches from the weight to that gold value. Otherwise the row is hidden and
		// glod_tv keeps the weight.
		if (gold_number.compareTo(gold_weight) == -1) {
			checkbox_ll.setVisibility(View.VISIBLE);
			glod_tv.setText(golds);

			// When the balance does not exceed the limit, the checkbox is locked, the flag is
			// already "1" and the button asks for the remainder online. For example, balance 30.00
			// and limit 100.00 give 在线支付¥70.00元.
			if (balancemoneyde.compareTo(limitmoneyde) != 1) {
				balance = "1";
				cb2.setEnabled(false);
				bn_confirm_jinshengjin.setText("在线支付¥" + submoney + "元");
				
			}

		} else {
			checkbox_ll.setVisibility(View.GONE);

		}
		mAbHttpUtil.setTimeout(10000);
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction("com.kg.kgj.jsj");
		// From API 33 a runtime receiver must declare whether it is exported;
		// RECEIVER_NOT_EXPORTED keeps broadcasts from other apps out.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(reciver, mFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(reciver, mFilter);
		}

		setListener();
		
	}

	private void setListener() {

		bn_confirm_jinshengjin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				checkBank();
			}
		});
		cb2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Checking sets the flag to "1". A balance above the limit needs no online part,
				// so the button reads 立即支付; otherwise the box is locked on and the button shows
				// submoney. Unchecking restores "0" and shows the full limitmoney.
				if (isChecked) {

					if (balancemoneyde.compareTo(limitmoneyde) == 1) {
						bn_confirm_jinshengjin
								.setText("立即支付");
						balance = "1";

					} else {
						balance = "1";
						cb2.setEnabled(false);
						bn_confirm_jinshengjin.setText("在线支付¥" + submoney
								+ "元");

					}
				} else {
					bn_confirm_jinshengjin.setText("在线支付¥" + limitmoney + "元");
					balance = "0";

				}
			}
		});
	}

	// 检查是否已绑定银行卡
	private void checkBank() {

		// Each request token is the MD5 of the endpoint prefix, the current time from GetTime and
		// the MD5 of a constant, joined by underscores. It is therefore rebuilt on every call.
		String md5 = getMd.MD5("YOUR_API_SECRET");
		String time = getTime.gettime();
		String bindStr = "bankcard_ishava_bank_" + time + "_" + md5;
		String token = getMd.MD5(bindStr);
		final String url = Contest.URL + "bankcard/ishava_bank?";
		String uid = sp.getString("uid", "");

		AbRequestParams params = new AbRequestParams();
		params.put("token", token);
		params.put("uid", uid);
		mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {
			// 开始执行前
			@Override
			public void onStart() {
				UIHelper.showDialogForLoading(JSJOrderDetail.this, "努力加载中...",
						false);
			}

			// 失败，调用
			@Override
			public void onFailure(int statusCode, String content,
					Throwable error) {
				AbToastUtil.showToast(JSJOrderDetail.this, error.getMessage());
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				try {
					// An empty body is treated as a connection problem and the flow stops there.
					if (content.equals("")) {
						AbToastUtil
								.showToast(JSJOrderDetail.this, "网络连接有故障，请检查");

					} else {
						JSONObject jsonObject = new JSONObject(content);
						// A status of "true" means a card is bound. Its id is kept in bankid for
						// GoldMangerBuy, and its mobile is stored under realphones in the
						// realphone preferences before the payment-password check.
						if (jsonObject.getString("status").equals("true")) {
							JSONObject json = jsonObject.getJSONObject("bank");
							bankid = json.getString("id");

							String phone = json.getString("mobile");
							final SharedPreferences phoneXML = getSharedPreferences(
									"realphone", Context.MODE_PRIVATE);
							SharedPreferences.Editor editor = phoneXML.edit();
							editor.putString("realphones", phone);
							editor.commit();
							checkpayment();
							System.out.println("可以的");

						} else {
							// With no bound card, AddbankFirst is opened with flag 7 and this
							// order screen stays open underneath.
							Intent it = new Intent(JSJOrderDetail.this,
									AddbankFirst.class);
							it.putExtra("flag", "7");
							startActivity(it);

						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onFinish() {
				UIHelper.hideDialogForLoading();

			}
		});
	}

	private void checkpayment() {
		// A stored payment value of "0" sends the user to SetPaymentFirst instead of to the
		// payment dialog.
		if (payment.equals("0")) {
			Toast.makeText(this, "还没有设置支付密码，请设置支付密码！", Toast.LENGTH_SHORT).show();
			Intent intent5 = new Intent(this, SetPaymentFirst.class);
			startActivity(intent5);

		} else {
			// This reassigns the intent field, which until now held the launching Intent. month,
			// current, bankid and the current balance flag are passed on to JSJDialog.
			intent = new Intent(JSJOrderDetail.this, JSJDialog.class);
			intent.putExtra("jsj", "gold_manager");
			intent.putExtra("month", month);
			intent.putExtra("current", current);
			intent.putExtra("bankid", bankid);
			intent.putExtra("balance", balance);
			intent.putExtra("jsj", "JSJOrderDetail");
			startActivity(intent);
			
		}
	}

	// 金生金支付接口请求
	private void sendPost(String texts) {

		// Called only from the receiver, with the payment value carried by the broadcast; it posts
		// orderid and the balance flag to pay_order.
		String md5 = getMd.MD5("YOUR_API_SECRET");
		String time = getTime.gettime();
		String bindStr = "gold_jsj_pay_order_" + time + "_" + md5;
		String token = getMd.MD5(bindStr);
		String url = Contest.URL + "gold_jsj/pay_order?";
		String uid = sp.getString("uid", "");

		AbRequestParams params = new AbRequestParams();
		params.put("token", token);
		params.put("uid", uid);
		params.put("orderid", orderid);
		params.put("balance", balance);
		params.put("payment", texts);
		mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {
			// 开始执行前
			@Override
			public void onStart() {
				UIHelper.showDialogForLoading(JSJOrderDetail.this, "正在确认支付密码...",
						false);
			}

			// 失败，调用
			@Override
			public void onFailure(int statusCode, String content,
					Throwable error) {
				AbToastUtil.showToast(JSJOrderDetail.this, error.getMessage());
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				try {
					if (content.equals("")) {
						AbToastUtil
								.showToast(JSJOrderDetail.this, "网络连接有故障，请检查");

					} else {
						JSONObject jsonObject = new JSONObject(content);
						// On a "true" status, ispay "1" means the order is settled. A
						// com.kg.kgj.update broadcast is sent, the success screen opens with tag
						// goods, and this screen closes.
						if (jsonObject.getString("status").equals("true")) {
							String ispayStr = jsonObject.getString("ispay");
							if (ispayStr.equals("1")) {
								Intent intents = new Intent();
								intents.setAction("com.kg.kgj.update");
								sendBroadcast(intents);
								
								Intent it = new Intent(JSJOrderDetail.this,
										JgjBuySuccessActivity.class);
								it.putExtra("tag", "goods");
								startActivity(it);
								finish();
							} else if (ispayStr.equals("0")) {
								// ispay "0" means an online part remains. poid joins the returned
								// orderid, type 4 and onlinemoney with dashes, so 88, 4 and 70.00
								// give 88-4-70.00.
								String oid = jsonObject.getString("orderid");
								String online = jsonObject
										.getString("onlinemoney");
								String type = "4";
								String poid = oid + "-" + type + "-" + online;
								String paymentString = texts;
								GoldMangerBuy(poid, type, paymentString);
							}

						} else {
							// A false status shows the server's msg and leaves the screen open.
							Toast.makeText(JSJOrderDetail.this,
									jsonObject.getString("msg"),
									Toast.LENGTH_SHORT).show();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onFinish() {
				UIHelper.hideDialogForLoading();
			}
		});

	}

	// 金生金支付接口请求
	private void GoldMangerBuy(String poid, String type, String texts) {

		// Charges the online part to the card found in checkBank, because bankid is only set
		// there; platform is always 2.
		String md5 = getMd.MD5("YOUR_API_SECRET");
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
		mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {
			// 开始执行前
			@Override
			public void onStart() {
				UIHelper.showDialogForLoading(JSJOrderDetail.this, "加载中请稍后...",
						false);
			}

			// 失败，调用
			@Override
			public void onFailure(int statusCode, String content,
					Throwable error) {
				AbToastUtil.showToast(JSJOrderDetail.this, error.getMessage());
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				try {
					if (content.equals("")) {
						AbToastUtil
								.showToast(JSJOrderDetail.this, "网络连接有故障，请检查");

					} else {
						JSONObject jsonObject = new JSONObject(content);
						if (jsonObject.getString("status").equals("true")) {
							String smscode = jsonObject
									.getString("smsconfirm");
							// smsconfirm "0" means the charge completed without a code, so the
							// flow ends the same way as the paid case in sendPost.
							if (smscode.equals("0")) {
								Intent it = new Intent(JSJOrderDetail.this,
										JgjBuySuccessActivity.class);
								it.putExtra("tag", "goods");
								startActivity(it);
								Intent intents = new Intent();
								intents.setAction("com.kg.kgj.update");
								sendBroadcast(intents);
								// 成功

								finish();
							} else if (smscode.equals("1")) {
								// smsconfirm "1" hands the returned orderid to AccountCZComplete.
								// Any other value leaves the screen as it is.
								String orderId = jsonObject
										.getString("orderid");

								Intent iten = new Intent(JSJOrderDetail.this,
										AccountCZComplete.class);
								iten.putExtra("tag", "goods");
								iten.putExtra("orderId", orderId);
								startActivity(iten);
								finish();
							}

						} else {
							Toast.makeText(JSJOrderDetail.this,
									jsonObject.getString("msg"),
									Toast.LENGTH_SHORT).show();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onFinish() {
				UIHelper.hideDialogForLoading();
			}
		});

	}

	// 广播接收者
	private BroadcastReceiver reciver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			Intent i = intent;

			// Each com.kg.kgj.jsj broadcast starts one pay_order request with its payment extra.
			// The filter registered in initView admits only this action.
			if (i.getAction().equals("com.kg.kgj.jsj")) {
				String payments = intent.getStringExtra("payment");
				sendPost(payments);
			}
		}

	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in initView, so the receiver stays active for the whole life
		// of the activity.
		unregisterReceiver(reciver);
	}

}
