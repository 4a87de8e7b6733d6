/*
 * Drives the confirmation and payment screen for an order whose money, month, price, work number
 * and bank id arrive as intent extras. On start it posts a confirm request and shows the amount,
 * weight and end date the server returns. The pay button opens JSJDialog, and the rest of the flow
 * runs through broadcasts with the "com.kg.kgj.jsjdialog" action caught by the inner Receiver. A
 * "cash" broadcast places the order with getJsonPostWUJ. If that order is not fully paid, the
 * method broadcasts an "online" message back to the same Receiver, which triggers the recharge
 * request in GoldMangerBuy.
 */
package com.kg.kgj.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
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

import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class WuyoujinDetailOrder extends AbActivity {

	private Button bn_comfirm_payment_wuyoujin;
	private AbHttpUtil mAbHttpUtil = null;
	private TextView tv_month_wuyoujin;
	private TextView tv_jine_wuyoujin;
	private TextView tv_kezhong_wuyoujin;
	private TextView tv_amount_wuyoujin;
	private TextView wyj_cash;
	private TextView tv_expiredate_wuyoujin;

	/**
	 * Raw intent extras, sent unchanged as the money, month and current fields of both order
	 * requests.
	 */
	private String moneyStr, monthStr, priceStr;
	private String uidStr, amountStr;
	private String expiredateStr;
	private SharedPreferences settings;
	private Handler mHandler;
	private Receiver refreshReceiver;
	private CheckBox cb;
	/**
	 * Sent as the balance field of the add-order request; "1" while the checkbox is ticked and "0"
	 * otherwise, read at the moment getJsonPostWUJ runs.
	 */
	private String balance = "0";
	private Intent intent;
	/**
	 * Server amount after dividing by 100, kept only to build the formatted amountStr.
	 */
	private float amount;
	private GetMdfive getMd;
	private GetTime getTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setAbContentView(R.layout.wuyoujin_detail_order);
		MyApplication.getinstance().addActivity(this);

		AbTitleBar mAbTitleBar = this.getTitleBar();
		mAbTitleBar.setTitleText(R.string.wuyoujin_order_str);

		mAbTitleBar.setTitleTextSize(22);
		mAbTitleBar.setTitleTextColor(getResources()
				.getColor(R.color.deep_gray));
		mAbTitleBar.setTitleBarBackgroundColor(getResources().getColor(
				R.color.white));

		mAbTitleBar.setLogo(R.drawable.left_arrow_green);
		mAbTitleBar.setTitleBarGravity(Gravity.CENTER, Gravity.CENTER);

		mAbHttpUtil = AbHttpUtil.getInstance(this);
		getMd = new GetMdfive();
		getTime = new GetTime();
		mAbHttpUtil.setTimeout(10000);

		tv_jine_wuyoujin = (TextView) findViewById(R.id.tv_jine_wuyoujin);
		tv_month_wuyoujin = (TextView) findViewById(R.id.tv_month_wuyoujin);
		tv_kezhong_wuyoujin = (TextView) findViewById(R.id.tv_kezhong_wuyoujin);
		tv_amount_wuyoujin = (TextView) findViewById(R.id.tv_amount_wuyoujin);
		tv_expiredate_wuyoujin = (TextView) findViewById(R.id.tv_expiredate_wuyoujin);
		wyj_cash = (TextView) findViewById(R.id.wuyoujin_cash);

		bn_comfirm_payment_wuyoujin = (Button) findViewById(R.id.bn_comfirm_payment_wuyoujin);
		cb = (CheckBox) findViewById(R.id.wuyoujin_cb);

		intent = getIntent();
		moneyStr = intent.getStringExtra("money");
		monthStr = intent.getStringExtra("month");
		priceStr = intent.getStringExtra("price");
		tv_jine_wuyoujin.setText(moneyStr);
		tv_month_wuyoujin.setText(monthStr);

		// The same "userinfor" preferences supply the uid here and the payment flag read on each
		// button click.
		settings = getSharedPreferences("userinfor", MODE_PRIVATE);
		uidStr = settings.getString("uid", "");

		// A Handler built with no Looper argument binds to the thread running onCreate, so
		// handleMessage always updates the two views on that thread.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 291:
					tv_amount_wuyoujin.setText(amountStr);
					tv_expiredate_wuyoujin.setText(expiredateStr);
					break;

				default:
					break;
				}
			}
		};
		// The filter must match both the action JSJDialog sends and the action getJsonPostWUJ
		// rebroadcasts, because one Receiver handles both steps.
		IntentFilter filter = new IntentFilter("com.kg.kgj.jsjdialog");
		refreshReceiver = new Receiver();
		// From API 33 a runtime receiver must state whether it is exported; NOT_EXPORTED still
		// lets this app's own sendBroadcast calls reach it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(refreshReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(refreshReceiver, filter);
		}

		// The check listener is attached only afterwards, so this call fires nothing; that is why
		// balance and the button label are set by hand on the next two lines.
		cb.setChecked(true);
		balance = "1";
		bn_comfirm_payment_wuyoujin.setText("立即支付¥" + moneyStr + "元");
		checkboxChange();
		getJsonPostInit();
		setListener();
	}

	/**
	 * Keeps the button label and the balance flag in step with the checkbox: ticked gives the
	 * "立即支付" (pay now) label and balance "1", unticked gives the "在线支付" (online payment) label and
	 * balance "0".
	 */
	private void checkboxChange() {
		cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					bn_comfirm_payment_wuyoujin.setText("立即支付¥" + moneyStr + "元");
					balance = "1";
					setListener();
				} else {
					bn_comfirm_payment_wuyoujin.setText("在线支付¥" + moneyStr + "元");
					balance = "0";
					setListener();
				}
			}
		});
	}

	/**
	 * The click handler never posts a request itself; it only opens JSJDialog, and the order
	 * proceeds when that dialog broadcasts back to Receiver.
	 */
	private void setListener() {
		bn_comfirm_payment_wuyoujin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A stored payment value of "0", or no value at all, sends the user to
				// SetPaymentFirst and stops the payment.
				String payment = settings.getString("payment", "0");
				if (payment.equals("0")) {
					AbToastUtil.showToast(WuyoujinDetailOrder.this,
							"请先设置支付密码");
					Intent intent = new Intent(WuyoujinDetailOrder.this,
							SetPaymentFirst.class);
					startActivity(intent);
					return;
				}
				Intent intent = new Intent(WuyoujinDetailOrder.this,
						JSJDialog.class);
				// The "jsj" extra tells JSJDialog which flow opened it.
				intent.putExtra("jsj", "wyj_order");
				startActivity(intent);
			}
		});
	}

	/**
	 * Posts the confirm_order request; its response fills the summary views before the user pays.
	 */
	private void getJsonPostInit() {
		String md5 = getMd.MD5("API_SALT_PLACEHOLDER");
		String time = getTime.gettime();
		// Each token is the MD5 of "<endpoint>_<time>_<md5 of the fixed string>", so it changes
		// with the endpoint and with the time from GetTime.
		String bindStr = "gold_wyj_confirm_order_" + time + "_" + md5;
		String token = getMd.MD5(bindStr);

		String url = Contest.URL + "gold_wyj/confirm_order?";
		AbRequestParams params = new AbRequestParams();
		String workphones = intent.getStringExtra("worknumber");
		// A work number of "0" is sent as an empty mobile field; any other value is passed through
		// unchanged.
		if (workphones.equals("0")) {
			params.put("mobile", "");
		} else {
			params.put("mobile", workphones);
		}
		params.put("token", token);
		params.put("uid", uidStr);
		params.put("money", moneyStr);
		params.put("month", monthStr);
		params.put("current", priceStr);
		mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {

			// 获取数据成功会调用这里
			@Override
			public void onSuccess(int statusCode, String content) {
				try {
					if (content.equals("")) {
						AbToastUtil.showToast(WuyoujinDetailOrder.this,
								"网络连接有故障，请检查");
					} else {

						JSONObject jsonObject = new JSONObject(content);
						String status = jsonObject.getString("status");
						if (status.equals("true")) {
							amountStr = jsonObject.getString("amount");
							// The server amount is in hundredths. For example, "12345" becomes
							// 123.45 after the division, and numberFormat turns it into "123.45".
							amount = Float.parseFloat(amountStr);
							amount = amount / 100;
							amountStr = numberFormat(amount);
							wyj_cash.setText(amountStr);
							String weightStr = jsonObject.getString("weight");
							tv_kezhong_wuyoujin.setText(weightStr);
							expiredateStr = jsonObject.getString("enddate");
							// amountStr and expiredateStr are already set when the message is
							// sent, so the handler shows the values from this response.
							mHandler.sendEmptyMessage(291);

						} else {
							Toast.makeText(WuyoujinDetailOrder.this,
									jsonObject.getString("msg"),
									Toast.LENGTH_SHORT).show();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onStart() {
				// 显示进度框
				UIHelper.showDialogForLoading(WuyoujinDetailOrder.this,
						"获取订单详情中...", false);
			}

			@Override
			public void onFinish() {
				// 隐藏进度框
				UIHelper.hideDialogForLoading();
			}

			@Override
			public void onFailure(int statusCode, String content,
					Throwable error) {
				AbToastUtil.showToast(WuyoujinDetailOrder.this,
						error.getMessage());
			}
		});
	}

	/**
	 * Places the order with the payment text from the broadcast and the current balance flag.
	 */
	private void getJsonPostWUJ(final String texts) {

		String md5 = getMd.MD5("API_SALT_PLACEHOLDER");
		String time = getTime.gettime();
		String bindStr = "gold_wyj_add_order_" + time + "_" + md5;
		String token = getMd.MD5(bindStr);

		String url = Contest.URL + "gold_wyj/add_order?";
		AbRequestParams params = new AbRequestParams();
		params.put("token", token);
		params.put("uid", uidStr);
		params.put("money", moneyStr);
		params.put("month", monthStr);
		params.put("current", priceStr);
		params.put("payment", texts);
		params.put("balance", balance);
		mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {

			// 获取数据成功会调用这里
			@Override
			public void onSuccess(int statusCode, String content) {
				String status;
				try {
					if (content.equals("")) {
						AbToastUtil.showToast(WuyoujinDetailOrder.this,
								"网络连接有故障，请检查");
					} else {
						JSONObject jsonObject = new JSONObject(content);
						status = jsonObject.getString("status");
						if (status.equals("true")) {
							String ispay = jsonObject.getString("ispay");
							// An ispay of "1" means the order is fully paid. The app then
							// broadcasts "com.kg.kgj.update", opens the success screen and closes
							// this one; any other value leads to the online payment branch.
							if (ispay.equals("1")) {
								Intent intents = new Intent();
								intents.setAction("com.kg.kgj.update");
								sendBroadcast(intents);

								Intent intent = new Intent(
										WuyoujinDetailOrder.this,
										JgjBuySuccessActivity.class);
								intent.putExtra("tag", "goods");
								startActivity(intent);
								finish();
							} else {
								String oid = jsonObject.getString("orderid");
								String online = jsonObject
										.getString("onlinemoney");
								String type = "3";
								// The poid joins the order id, the type "3" and the online amount
								// with hyphens. For example, order "88" with online amount "50"
								// gives "88-3-50".
								String poid = oid + "-" + type + "-" + online;
								Intent intents = new Intent();
								intents.setAction("com.kg.kgj.jsjdialog");
								intents.putExtra("poid", poid);
								intents.putExtra("type", type);
								intents.putExtra("payment", texts);
								intents.putExtra("flag", "online");
								// Because the flag is "online", this broadcast returns to this
								// activity's Receiver, which then calls GoldMangerBuy.
								sendBroadcast(intents);
							}
						} else {
							Toast.makeText(WuyoujinDetailOrder.this,
									jsonObject.getString("msg"),
									Toast.LENGTH_SHORT).show();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onStart() {
				// 显示进度框
				UIHelper.showDialogForLoading(WuyoujinDetailOrder.this,
						"加载中请稍后...", false);
			}

			@Override
			public void onFinish() {
				// 隐藏进度框
				UIHelper.hideDialogForLoading();
			}

			@Override
			public void onFailure(int statusCode, String content,
					Throwable error) {
				AbToastUtil.showToast(WuyoujinDetailOrder.this,
						error.getMessage());
			}
		});
	}

	/**
	 * Posts the recharge_paygold request for the remaining online amount, using the bankid extra
	 * from the launching intent.
	 */
	private void GoldMangerBuy(String poid, String type, final String texts) {
		String bankid = intent.getStringExtra("bankid");
		String md5 = getMd.MD5("API_SALT_PLACEHOLDER");
		String time = getTime.gettime();
		String bindStr = "account_recharge_paygold_" + time + "_" + md5;
		String token = getMd.MD5(bindStr);

		String url = Contest.URL + "account/recharge_paygold?";
		AbRequestParams params = new AbRequestParams();
		params.put("token", token);
		params.put("uid", uidStr);
		params.put("poid", poid);
		params.put("type", type);
		params.put("bankid", bankid);
		params.put("payment", texts);
		params.put("platform", "2");

		mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {
			@Override
			public void onSuccess(int statusCode, String content) {
				try {
					if (content.equals("")) {
						AbToastUtil.showToast(WuyoujinDetailOrder.this,
								"网络连接有故障，请检查");
					} else {
						JSONObject jsonObject = new JSONObject(content);
						String status = jsonObject.getString("status");
						if (status.equals("true")) {
							String smscode = jsonObject.getString("smsconfirm");
							// A smsconfirm of "0" opens the success screen, and "1" opens
							// AccountCZComplete with the order id. Any other value leaves the
							// screen unchanged.
							if (smscode.equals("0")) {
								Intent intent = new Intent(
										WuyoujinDetailOrder.this,
										JgjBuySuccessActivity.class);
								intent.putExtra("tag", "goods");
								startActivity(intent);
								WuyoujinDetailOrder.this.finish();

							} else if (smscode.equals("1")) {
								String orderId = jsonObject.getString("orderid");
								Intent intent = new Intent(
										WuyoujinDetailOrder.this,
										AccountCZComplete.class);
								intent.putExtra("tag", "goods");
								intent.putExtra("orderId", orderId);
								startActivity(intent);
								WuyoujinDetailOrder.this.finish();
							}

						} else {
							Toast.makeText(WuyoujinDetailOrder.this,
									jsonObject.getString("msg"),
									Toast.LENGTH_SHORT).show();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onStart() {
				// 显示进度框
				UIHelper.showDialogForLoading(WuyoujinDetailOrder.this,
						"加载中请稍后...", false);
			}

			@Override
			public void onFinish() {
				// 隐藏进度框
				UIHelper.hideDialogForLoading();
			}

			@Override
			public void onFailure(int statusCode, String content,
					Throwable error) {
				AbToastUtil.showToast(WuyoujinDetailOrder.this,
						error.getMessage());
			}
		});
	}

	/**
	 * DecimalFormat(".00") keeps exactly two decimals but prints no integer digit when the integer
	 * part is zero. For values below 1 a "0" is prepended: 0.5 gives ".50", which becomes "0.50".
	 * For 1234.5 the result is "1234.50".
	 */
	private String numberFormat(float f) {
		DecimalFormat df = new DecimalFormat(".00");
		String out;
		if (f < 1) {
			out = "0" + df.format(f);
		} else {
			out = df.format(f);
		}
		return out;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// This matches the registration in onCreate; skipping it would leave the receiver
		// registered after the activity is destroyed.
		unregisterReceiver(refreshReceiver);
	}

	/**
	 * Sends each payment step to the matching request according to the "flag" extra: "cash" starts
	 * getJsonPostWUJ and "online" starts GoldMangerBuy. Any other flag is ignored.
	 */
	class Receiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.kg.kgj.jsjdialog")) {
				String flag = intent.getStringExtra("flag");
				if (flag.equals("online")) {
					String poid = intent.getStringExtra("poid");
					String type = intent.getStringExtra("type");
					String texts = intent.getStringExtra("payment");
					GoldMangerBuy(poid, type, texts);
				} else if (flag.equals("cash")) {
					String texts = intent.getStringExtra("payment");
					getJsonPostWUJ(texts);
				}
			}
		}
	}
}
