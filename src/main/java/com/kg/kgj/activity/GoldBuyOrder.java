/*
 * Shows a gold purchase order and carries it through payment. On creation it reads the price,
 * amount and type from the launching intent and posts them to gold/buy_gold_1 to create the order.
 * The response supplies the order id, total and weight, and a Handler message writes them into the
 * views. Tapping either payment row opens JSJDialog, and broadcasts with action
 * com.kg.kgj.jsjdialog reach the inner Receiver, which calls getJsonGoldBuy for flag cash or
 * GoldMangerBuy for flag online. When the balance payment answers ispay 0, getJsonGoldBuy
 * broadcasts a flag online message itself, so the same receiver continues into GoldMangerBuy.
 */
package com.kg.kgj.activity;

import android.app.Activity;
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
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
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

import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 金存汇订单
 * 
 */
public class GoldBuyOrder extends AbActivity {
	/**
	 * line_buy_gold_order is visible while the balance checkbox is checked and
	 * line2_buy_gold_order while it is not; both open the same payment dialog.
	 */
	private LinearLayout line_buy_gold_order, line2_buy_gold_order;// 层
	private TextView tv_weight, tv_price, tv_money, pay_money_tv, bd_pay_tv,// 交易的重量，价格，总价格,在线支付,绑定银行卡支付;钱包使用余额
			use_money_tv;// 余额
	private Intent intent;// 意图
	private CheckBox checkBox;// 是否使用钱包余额支付
	private Handler mHandler;
	/**
	 * Filled from the launching intent, the order response or preferences; oidStr, totalmoneyStr
	 * and weightStrTemp stay null until the first request succeeds, and getJsonGoldBuy sends
	 * oidStr as the order id.
	 */
	private String priceStr, bankid, moneyStr, typeStr, inputStr, totalmoneyStr,
			weightStrTemp, uidStr, oidStr, balanceStr, toBack;
	private GetMdfive getMd;
	private GetTime getTime;
	/**
	 * money is the intent amount as given, while totalmoney and weight are the server values
	 * divided by 100 and 1000.
	 */
	private float money, weight, totalmoney;
	/**
	 * Registered in onCreate and unregistered in onDestroy, so it only lives as long as this
	 * activity.
	 */
	private Receiver refreshReceiver;
	private SharedPreferences settings;

	private AbHttpUtil mAbHttpUtil = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setAbContentView(R.layout.buy_gold_order);
		// 添加Activity到堆栈
		MyApplication.getinstance().addActivity(this);
		AbTitleBar mAbTitleBar = this.getTitleBar();
		mAbTitleBar.setTitleText(R.string.gold_order_buy);
		mAbTitleBar.setTitleTextColor(this.getResources().getColor(R.color.deep_gray));// 设置字体颜色
		mAbTitleBar.setTitleTextSize(22);// 字体大小
		mAbTitleBar.setTitleBarBackgroundColor(this.getResources().getColor(
				R.color.white));// 标题栏背景色
		mAbTitleBar.setLogo(R.drawable.left_arrow_green);// 设置返回图标
		mAbTitleBar.setTitleBarGravity(Gravity.CENTER, Gravity.CENTER);// 文字居中
		mAbHttpUtil = AbHttpUtil.getInstance(this); // 获取实例
		getMd = new GetMdfive(); // 获取签名MD5
		getTime = new GetTime(); // 获取时间戳
		// 设置timeout
		mAbHttpUtil.setTimeout(10000);
		// The uid is read once here; if the key is absent the empty string is still sent with
		// every request.
		settings = getSharedPreferences("userinfor", Activity.MODE_PRIVATE);
		uidStr = settings.getString("uid", "");

		// 布局
		tv_weight = (TextView) findViewById(R.id.tv_weight_buy_gold_order);
		tv_price = (TextView) findViewById(R.id.tv_price_buy_gold_order);
		tv_money = (TextView) findViewById(R.id.tv_money_buy_gold_order);
		line_buy_gold_order = (LinearLayout) findViewById(R.id.line_buy_gold_order);
		line2_buy_gold_order = (LinearLayout) findViewById(R.id.line2_buy_gold_order);
		use_money_tv = (TextView) findViewById(R.id.tv_cash_account);
		pay_money_tv = (TextView) findViewById(R.id.tv_online_payment);
		bd_pay_tv = (TextView) findViewById(R.id.bd_pay_order);
		checkBox = (CheckBox) findViewById(R.id.gold_order_chekBox);
		// 接收值
		intent = this.getIntent();
		priceStr = intent.getStringExtra("price");// 实时金价
		bankid = intent.getStringExtra("bankid");// 银行Id
		moneyStr = intent.getStringExtra("money");// 输入的数量
		typeStr = intent.getStringExtra("type");// 金存汇type
		inputStr = intent.getStringExtra("input_value");// 添加的值
		toBack = intent.getStringExtra("toBack");// 判断返回的地方
		// 将字符串转为浮点型
		money = Float.parseFloat(moneyStr);
		// 保留两位小数
		moneyStr = numberFormat2(money);
		// DecimalFormat ".00" prints no integer digit for values under 1, so 0.5 becomes ".50" and
		// the prefix turns it into "0.50"; 12.3 stays "12.30".
		if (money < 1) {
			moneyStr = "0" + moneyStr;
		}
		// Created on the main thread; message 291 is sent only after the order response has set
		// every string it reads, so the views are filled in one pass.
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 291:// 设置view里面的内容
					tv_weight.setText(weightStrTemp);
					tv_price.setText(priceStr);
					tv_money.setText(totalmoneyStr);

					bd_pay_tv.setText(totalmoneyStr);

					// The stored balance "0" is shown as "0.00"; any other value goes through
					// Maths.fen before display. A missing key gives "" and takes the Maths path.
					String money = settings.getString("amount", "");
					if (money.equals("0")) {
						use_money_tv.setText("0.00");
					} else {
						Maths mt = new Maths();
						money = mt.fen(money);
						use_money_tv.setText(money);
					}

					// pay_money_tv first shows the intent amount; unchecking the checkbox later
					// overwrites it with the order total.
					pay_money_tv.setText(moneyStr);
					break;
				}

			}
		};
		// 动态注册刷新界面的广播接收者
		IntentFilter filter = new IntentFilter("com.kg.kgj.jsjdialog");
		refreshReceiver = new Receiver();
		// From API 33 a runtime receiver must declare whether other apps may reach it; this one is
		// registered as not exported.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(refreshReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(refreshReceiver, filter);
		}
		// 默认为1
		balanceStr = "1";
		// 获取网络请求
		getJsonPostInit();
		// 事件设置
		setListener();
	}

	/**
	 * Both rows start JSJDialog with jsj set to gold_buy; payment then continues through the
	 * com.kg.kgj.jsjdialog broadcasts handled by Receiver.
	 */
	private void setListener() {
		line_buy_gold_order.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				intent = new Intent(GoldBuyOrder.this, JSJDialog.class);
				intent.putExtra("jsj", "gold_buy");
				startActivity(intent);
			}
		});
		line2_buy_gold_order.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				intent = new Intent(GoldBuyOrder.this, JSJDialog.class);
				intent.putExtra("jsj", "gold_buy");
				startActivity(intent);

			}
		});
		// balanceStr is sent as the balance parameter of buy_gold_2: "1" when checked (row one
		// shown, total in bd_pay_tv), "0" when unchecked (row two shown, total in pay_money_tv).
		checkBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					balanceStr = "1";
					line_buy_gold_order.setVisibility(View.VISIBLE);
					line2_buy_gold_order.setVisibility(View.GONE);
					bd_pay_tv.setText(totalmoneyStr);
				} else {
					balanceStr = "0";
					pay_money_tv.setText(totalmoneyStr);
					line2_buy_gold_order.setVisibility(View.VISIBLE);
					line_buy_gold_order.setVisibility(View.GONE);
				}
			}
		});
	}

	// 订单网络请求
	private void getJsonPostInit() {

		String md5 = getMd.MD5("YOUR_SIGN_SECRET");
		String time = getTime.gettime();
		// The token is the MD5 of "gold_buy_gold_1_" plus the timestamp plus the MD5 of the sign
		// string; the prefix follows the endpoint path, as do the tokens in the other two
		// requests.
		String bindStr = "gold_buy_gold_1_" + time + "_" + md5;
		String token = getMd.MD5(bindStr);
		String url = Contest.URL + "gold/buy_gold_1?";
		AbRequestParams params = new AbRequestParams();
		params.put("token", token);
		params.put("uid", uidStr);
		params.put("type", typeStr);
		params.put("current", priceStr);
		params.put("input_value", inputStr);
		System.out.println("uid=" + uidStr);
		System.out.println("type=" + typeStr);
		System.out.println("current=" + priceStr);
		System.out.println("input_value=" + inputStr);
		// The post is asynchronous, and onStart and onFinish bracket it with a non-cancelable
		// loading dialog.
		mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {

			@Override
			public void onStart() {
				// 开启一个对话框
				UIHelper.showDialogForLoading(GoldBuyOrder.this, "加载中...", false);
			}

			@Override
			public void onFinish() {
				// 关闭一个对话框
				UIHelper.hideDialogForLoading();
			}

			@Override
			public void onSuccess(int statusCode, String content) {

				try {

					// An empty body is treated as a connection fault rather than parsed.
					if (content.equals("")) {
						// 网络连接有故障
						AbToastUtil.showToast(GoldBuyOrder.this, "网络连接有故障，请检查");
					} else {

						JSONObject jsonObject = new JSONObject(content);
						// status is compared as the string "true"; any other value shows the
						// server's msg and leaves the views empty.
						if (jsonObject.getString("status").equals("true")) {
							totalmoneyStr = jsonObject.getString("totalmoney");
							weightStrTemp = jsonObject.getString("weight");
							oidStr = jsonObject.getString("orderid");
							// The total arrives in hundredths: "123456" gives 1234.56 and
							// "1234.56", while "50" gives 0.5, ".50" and then "0.50".
							totalmoney = Float.parseFloat(totalmoneyStr);
							totalmoney = totalmoney / 100;
							totalmoneyStr = numberFormat2(totalmoney);
							if (totalmoney < 1) {
								totalmoneyStr = "0" + totalmoneyStr;
							}
							// The weight arrives in thousandths: "2500" gives "2.500", while "500"
							// gives 0.5, ".500" and then "0.500".
							weight = Float.parseFloat(weightStrTemp);
							weight = weight / 1000;
							weightStrTemp = numberFormat3(weight);
							if (weight < 1) {
								weightStrTemp = "0" + weightStrTemp;
							}
							mHandler.sendEmptyMessage(291);
						} else {
							Toast.makeText(GoldBuyOrder.this,
									jsonObject.getString("msg"),
									Toast.LENGTH_SHORT).show();
						}
					}
				} catch (JSONException e) {
					// A malformed or incomplete response is only logged; the user sees nothing and
					// the views stay unset.
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, String content,
					Throwable error) {
				// On failure only the throwable's message is toasted.
				AbToastUtil.showToast(GoldBuyOrder.this, error.getMessage());
			}

		});
	}

	// 余额支付网络请求
	private void getJsonGoldBuy(final String texts) {

		String md5 = getMd.MD5("YOUR_SIGN_SECRET");
		String time = getTime.gettime();
		// Same signing scheme with prefix gold_buy_gold_2; the payment string passed in is
		// forwarded unchanged as payment.
		String bindStr = "gold_buy_gold_2_" + time + "_" + md5;
		String token = getMd.MD5(bindStr);
		String url = Contest.URL + "gold/buy_gold_2?";
		AbRequestParams params = new AbRequestParams();
		params.put("token", token);
		params.put("uid", uidStr);
		params.put("orderid", oidStr);
		params.put("balance", balanceStr);
		params.put("payment", texts);
		mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {

			@Override
			public void onStart() {
				// 开启一个对话框
				UIHelper.showDialogForLoading(GoldBuyOrder.this, "正在确认支付密码...",
						false);
			}

			@Override
			public void onFinish() {
				// 关闭一个对话框
				UIHelper.hideDialogForLoading();
			}

			@Override
			public void onSuccess(int statusCode, String content) {

				try {

					if (content.equals("")) {
						// 网络连接有故障
						AbToastUtil.showToast(GoldBuyOrder.this, "网络连接有故障，请检查");
					} else {

						JSONObject jsonObject = new JSONObject(content);
						if (jsonObject.getString("status").equals("true")) {
							String ispayStr = jsonObject.getString("ispay");
							// ispay "1" means the balance covered the order: an update broadcast
							// goes out, the success screen opens with toBack, and this screen
							// finishes.
							if (ispayStr.equals("1")) {// 余额支付成功
								// 更新金整
								Intent intents = new Intent();
								intents.setAction("com.kg.kgj.update");
								GoldBuyOrder.this.sendBroadcast(intents);
								System.out.println("我要的你有吗？3" + toBack);
								Intent intent1 = new Intent(GoldBuyOrder.this,
										GoldBuySuccess.class);
								intent1.putExtra("toBack", toBack);
								startActivity(intent1);
								GoldBuyOrder.this.finish();
							} else if (ispayStr.equals("0")) {
								// ispay "0" means an online part remains; the reply carries the
								// order id and onlinemoney for it.
								String oid = jsonObject.getString("orderid");
								// 订单编号
								String online = jsonObject
										.getString("onlinemoney");
								String type = "5";
								// The ids are joined with hyphens, so orderid "123" and
								// onlinemoney "4500" give "123-5-4500".
								String poid = oid + "-" + type + "-" + online;// Jsjpoid
								Intent intents = new Intent();
								intents.setAction("com.kg.kgj.jsjdialog");
								// 订单编号
								intents.putExtra("poid", poid);
								intents.putExtra("type", type);
								intents.putExtra("payment", texts);
								intents.putExtra("flag", "online");
								// This broadcast reaches this activity's own Receiver, which
								// passes poid, type "5" and the same payment string to
								// GoldMangerBuy. Any ispay other than "1" or "0" does nothing.
								GoldBuyOrder.this.sendBroadcast(intents);
							}
						} else {
							Toast.makeText(GoldBuyOrder.this,
									jsonObject.getString("msg"),
									Toast.LENGTH_SHORT).show();

						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, String content,
					Throwable error) {
				AbToastUtil.showToast(GoldBuyOrder.this, error.getMessage());
			}

		});
	}

	// 金存汇异步交易数据
	private void GoldMangerBuy(final String poid, String type,
			final String texts) {

		String md5 = getMd.MD5("YOUR_SIGN_SECRET");
		String time = getTime.gettime();
		// Signed with prefix account_recharge_paygold; bankid comes from the launching intent and
		// platform is always "2".
		String bindStr = "account_recharge_paygold_" + time + "_" + md5;
		String token = getMd.MD5(bindStr);
		String url = Contest.URL + "account/recharge_paygold?";
		AbRequestParams params = new AbRequestParams();
		params.put("token", token);
		params.put("uid", uidStr);
		params.put("poid", poid);
		params.put("type", type); // 充值
		params.put("bankid", bankid);
		params.put("payment", texts); // 支付密码
		params.put("platform", "2");
		mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {

			@Override
			public void onStart() {
				// 开启一个对话框
				UIHelper.showDialogForLoading(GoldBuyOrder.this, "加载中请稍后...",
						false);
			}

			@Override
			public void onFinish() {
				// 关闭一个对话框
				UIHelper.hideDialogForLoading();
			}

			@Override
			public void onSuccess(int statusCode, String content) {

				try {

					if (content.equals("")) {
						// 网络连接有故障
						AbToastUtil.showToast(GoldBuyOrder.this, "网络连接有故障，请检查");
					} else {

						JSONObject jsonObject = new JSONObject(content);
						if (jsonObject.getString("status").equals("true")) {
							// 判断是否需要短信验证（0：否，1：是）
							String smscode = jsonObject
									.getString("smsconfirm");
							// smsconfirm "0" goes straight to the success screen, and "1" opens
							// AccountCZComplete with tag gold and the returned orderid; both
							// finish this screen, and any other value leaves it open.
							if (smscode.equals("0")) {// 否
								Intent intent = new Intent(GoldBuyOrder.this,
										GoldBuySuccess.class);
								intent.putExtra("toBack", toBack);
								startActivity(intent);
								// 结束交易成功后购买界面
								GoldBuyOrder.this.finish();
							} else if (smscode.equals("1")) {// 是
								String orderId = jsonObject.getString("orderid");
								Intent intent = new Intent(GoldBuyOrder.this,
										AccountCZComplete.class);
								intent.putExtra("tag", "gold");
								intent.putExtra("orderId", orderId);
								startActivity(intent);
								// 结束交易成功后购买界面
								GoldBuyOrder.this.finish();
							}
						} else {
							Toast.makeText(GoldBuyOrder.this,
									jsonObject.getString("msg"),
									Toast.LENGTH_SHORT).show();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, String content,
					Throwable error) {
				AbToastUtil.showToast(GoldBuyOrder.this, error.getMessage());
			}

		});
	}

	// 数字保留2位小数的方法
	private String numberFormat2(float value) {
		// With ".00" there is no minimum integer digit and exactly two decimals, rounded half-even
		// by default; values under 1 start with a dot, so callers prepend "0".
		DecimalFormat decimalFormat = new DecimalFormat(".00");
		String p = decimalFormat.format(value);
		return p;
	}

	// 数字保留3位小数的方法（重量）
	private String numberFormat3(float value) {
		// Same as numberFormat2 but with three decimals for weights; for example, 2.5 gives
		// "2.500".
		DecimalFormat decimalFormat = new DecimalFormat(".000");
		String p = decimalFormat.format(value);
		return p;
	}

	/**
	 * An inner class, so it can call the activity's private payment methods directly.
	 */
	class Receiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the flags "online" and "cash" start a request; any other flag is ignored.
			if (intent.getAction().equals("com.kg.kgj.jsjdialog")) {
				String flag = intent.getStringExtra("flag");
				if (flag.equals("online")) {// 在线支付
					String poid = intent.getStringExtra("poid");// 订单编号
					String type = intent.getStringExtra("type");
					String texts = intent.getStringExtra("payment");

					GoldBuyOrder.this.GoldMangerBuy(poid, type, texts);

				} else if (flag.equals("cash")) {// 余额支付
					String texts = intent.getStringExtra("payment");
					GoldBuyOrder.this.getJsonGoldBuy(texts);

				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate, so the receiver cannot call into a destroyed
		// activity.
		unregisterReceiver(refreshReceiver);
	}
}
