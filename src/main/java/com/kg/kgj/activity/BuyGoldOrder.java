/*
 * Runs the order-confirmation screen for buying gold: it creates an order, shows its weight and
 * cost, and then settles the payment once a payment dialog reports back. onCreate reads the price,
 * amount and type passed in, registers a receiver for "com.kg.kgj.jsjdialog" broadcasts and posts
 * buy_gold_1 to create the order. That reply is passed to the Handler, which fills the views. The
 * receiver then runs buy_gold_2 for flag "cash" or account/recharge_paygold for flag "online".
 * buy_gold_2 can itself broadcast an "online" intent that this same receiver picks up, so both
 * payment steps depend on the orderid saved from the first call.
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
import android.view.Gravity;
import android.view.View;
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
import com.kg.kgi.utils.ToastUtils;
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

public class BuyGoldOrder extends AbActivity {
	private SharedPreferences settings;
	private TextView tv_weight;
	private TextView tv_price;
	private TextView tv_money;
	private LinearLayout line_buy_gold_order;
	private LinearLayout line2_buy_gold_order;
	
	private TextView use_money_tv;// 账户可用余额
	private TextView pay_money_tv;
	private TextView bd_pay_tv;
	private CheckBox checkBox;
	
	/**
	 * These come unchanged from the launching intent and are posted as-is as current, input_value
	 * and type to buy_gold_1.
	 */
	private String priceStr;
	private String inputStr;
	private String typeStr;
	
	private String tag;
	private String bankid;
	private Intent intent;

	private GetMdfive getMd;
	private GetTime getTime;
	private AbHttpUtil mAbHttpUtil = null;
	private Handler mHandler; 

	private String uidStr;
	/**
	 * Set only by a successful buy_gold_1 reply; getJsonSBMBuy posts it as orderid, so it must be
	 * filled before the payment step runs.
	 */
	private String oidStr;
	/**
	 * Sent as the balance parameter of buy_gold_2: "1" while the checkbox is checked and "0" when
	 * it is cleared.
	 */
	private String balanceStr;
	/**
	 * Holds the raw weight from the server until the Handler divides it by 1000 and replaces it
	 * with the formatted text.
	 */
	private String weightStrTemp;
	private String totalmoneyStr;
	private float totalmoney;
	private float weight;
	
	private Receiver refreshReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAbContentView(R.layout.buy_gold_order);	
		MyApplication.getinstance().addActivity(this);
		AbTitleBar mAbTitleBar = this.getTitleBar();
		mAbTitleBar.setTitleText(R.string.gold_order_buy);
		mAbTitleBar.setTitleTextColor(getResources().getColor(R.color.deep_gray));
		mAbTitleBar.setTitleTextSize(22);
		mAbTitleBar.setTitleBarBackgroundColor(getResources().getColor(R.color.white));
		mAbTitleBar.setLogo(R.drawable.left_arrow_green);  
		mAbTitleBar.setTitleBarGravity(Gravity.CENTER, Gravity.CENTER);
		

		// 实例化AbHttpUtil 
		mAbHttpUtil = AbHttpUtil.getInstance(BuyGoldOrder.this);
		getMd = new GetMdfive();// 求MD5
		getTime = new GetTime();// 获得时间
		// 请求的超时时间
		mAbHttpUtil.setTimeout(10000);
		// 读取uid
		settings = getSharedPreferences("userinfor", MODE_PRIVATE);
		uidStr = settings.getString("uid", "");
		
		// 实例化
		tv_weight = (TextView) findViewById(R.id.tv_weight_buy_gold_order);
		tv_price = (TextView) findViewById(R.id.tv_price_buy_gold_order);
		tv_money = (TextView) findViewById(R.id.tv_money_buy_gold_order);
		line_buy_gold_order = (LinearLayout) findViewById(R.id.line_buy_gold_order);
		line2_buy_gold_order = (LinearLayout) findViewById(R.id.line2_buy_gold_order);
		use_money_tv = (TextView) findViewById(R.id.tv_cash_account);
		pay_money_tv = (TextView) findViewById(R.id.tv_online_payment);
		bd_pay_tv = (TextView) findViewById(R.id.bd_pay_order);
		checkBox = (CheckBox) findViewById(R.id.gold_order_chekBox);
		
		
		// 传值
		intent = getIntent();
		priceStr = intent.getStringExtra("price");
		inputStr = intent.getStringExtra("input_value");
		typeStr = intent.getStringExtra("type");
		bankid = intent.getStringExtra("bankid");
		tag = intent.getStringExtra("flag");
		
		mHandler = new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Only the success path of getJsonPostInit sends this code, so by now totalmoneyStr,
			// weightStrTemp and oidStr are all set; the view updates run here on the Handler's
			// thread.
			case 291:
				weight = Float.parseFloat(weightStrTemp);
				weight = weight / 1000;
				weightStrTemp = numberFormat3(weight);
				
				// DecimalFormat(".000") prints no integer digit for values below 1, so a "0" is
				// added back. For example, "500" becomes 0.5, which formats as ".500" and is shown
				// as "0.500", while "1500" becomes "1.500" with no prefix.
				if (weight < 1) {
					weightStrTemp = '0' + weightStrTemp;
				}
				tv_weight.setText(weightStrTemp);
				tv_price.setText(priceStr);
				tv_money.setText(totalmoneyStr);
				bd_pay_tv.setText(totalmoneyStr);
				// A stored "0" is shown directly as "0.00"; any other value, including an empty
				// string when nothing is stored, goes through Maths.fen.
				String string=settings.getString("amount", "");
				if(string.equals("0")){
					   use_money_tv.setText("0.00");
				   }else{
					   use_money_tv.setText(new Maths().fen(string));
				   }
			     
				pay_money_tv.setText(totalmoneyStr);
				break;

			default:
				break;
			}
		};
	};
		
		// This filter matches the action that JSJDialog-driven broadcasts and getJsonSBMBuy use to
		// report payment details back to this screen.
		IntentFilter filter=new IntentFilter("com.kg.kgj.jsjdialog");;
		refreshReceiver=new Receiver();
		// On Android 13 and later the receiver is registered as not exported, so it takes only
		// broadcasts from within this app, such as the one getJsonSBMBuy sends.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(refreshReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(refreshReceiver, filter);
		}
		
		// The checkbox listener is attached only later in setListener, so setChecked(true) here
		// fires nothing and balanceStr has to be set by hand to match.
		balanceStr = "1";
		checkBox.setChecked(true);
		// 获取json数据
		getJsonPostInit();
		// 点击事件
		setListener();
		
	}

	

	// 添加点击事件
	private void setListener() {

		// Both layouts open the same JSJDialog with "sbm_buy"; only one of them is visible at a
		// time, depending on the checkbox.
		line_buy_gold_order.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				intent = new Intent(BuyGoldOrder.this, JSJDialog.class);
				intent.putExtra("jsj", "sbm_buy");
				startActivity(intent);

			}
		});

		line2_buy_gold_order.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				intent = new Intent(BuyGoldOrder.this, JSJDialog.class);
				intent.putExtra("jsj", "sbm_buy");
				startActivity(intent);
			}
		});
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Checked means the cash balance is used ("1"), and line_buy_gold_order is shown.
				// Unchecked sends "0" and swaps in line2_buy_gold_order.
				if (isChecked) {
					balanceStr = "1";
					line_buy_gold_order.setVisibility(View.VISIBLE);
					line2_buy_gold_order.setVisibility(View.GONE);	
					bd_pay_tv.setText(totalmoneyStr);
				}else {
					balanceStr = "0";
					pay_money_tv.setText(totalmoneyStr);
					line2_buy_gold_order.setVisibility(View.VISIBLE);
					line_buy_gold_order.setVisibility(View.GONE);
				}
				
			}
		});
	}
	


	/**
	 * 生成订单 gold_sbm/buy_gold_1 传入参数uid：会员号 type：买入类型
	 * current：当前金价 input_value：输入值
	 */
	private void getJsonPostInit() {
		String token1 = getMd.MD5("API_SALT_PLACEHOLDER");	
		String time = getTime.gettime();
		// The token is MD5 of "gold_sbm_buy_gold_1_" + time + "_" + MD5(salt); the other requests
		// use the same scheme but with their own endpoint prefix.
		String token2 = "gold_sbm_buy_gold_1_" + time + "_" + token1;
		final String token = getMd.MD5(token2);
		String url = Contest.URL + "gold_sbm/buy_gold_1?";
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
		// 字符串请求，返回字符串
		mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {
			// 获取数据成功会调用这里
			@Override
			public void onSuccess(int statusCode, String content) {
				try {
					// An empty body is treated as a network fault. A body that is not valid JSON,
					// or lacks a field, ends in the JSONException catch, which only logs it.
					if (content.equals("")) {
						ToastUtils
								.show(BuyGoldOrder.this, "网络连接有故障，请检查", 0);
					} else {
						JSONObject jsonObject = new JSONObject(content);
						if (jsonObject.getString("status").equals("true")) {
							totalmoneyStr = jsonObject.getString("totalmoney");
							weightStrTemp = jsonObject.getString("weight");
							oidStr = jsonObject.getString("orderid");
							// Divides the server amount by 100 and formats it with two decimals.
							// For example, "12345" gives 123.45 and "123.45", while "50" gives
							// 0.5, which formats as ".50" and is prefixed to "0.50".
							totalmoney = Float.parseFloat(totalmoneyStr);
							totalmoney = totalmoney / 100;
							totalmoneyStr = numberFormat2(totalmoney);
							if (totalmoney < 1) {
								totalmoneyStr = '0' + totalmoneyStr;
							}
							
							// The view updates are left to mHandler, so all three fields are
							// assigned before the message is sent.
							mHandler.sendEmptyMessage(291);
						} else {
							Toast.makeText(BuyGoldOrder.this,
									jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();

				}

			}

			// 开始执行前
			@Override
			public void onStart() {
				// 显示进度框
				UIHelper.showDialogForLoading(BuyGoldOrder.this,
						"努力加载中...", false);
			}

			// 失败，调用
			@Override
			public void onFailure(int statusCode, String content,
					Throwable error) {
				AbToastUtil.showToast(BuyGoldOrder.this, error.getMessage());
			}

			// 完成后调用，失败，成功
			@Override
			public void onFinish() {
				// 移除进度框
				UIHelper.hideDialogForLoading();
			}

		});
	}
	/**
	 * 
	 * @param texts
	 */
	private  void getJsonSBMBuy( final String texts){
		String token1 = getMd.MD5("API_SALT_PLACEHOLDER");	
		String time = getTime.gettime();
		// Same token scheme as buy_gold_1, with the "gold_sbm_buy_gold_2_" prefix.
		String token2 = "gold_sbm_buy_gold_2_" + time + "_" + token1;
		final String token = getMd.MD5(token2);
		String url = Contest.URL + "gold_sbm/buy_gold_2?";
		AbRequestParams params = new AbRequestParams();
		params.put("token", token);
		params.put("uid", uidStr);
		// Uses the orderid stored from the buy_gold_1 reply, together with the balance flag chosen
		// by the checkbox.
		params.put("orderid", oidStr);
		params.put("balance", balanceStr);
		params.put("payment", texts);
		mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {
			// 获取数据成功会调用这里
			@Override
			public void onSuccess(int statusCode, String content) {
				try {
					if (content.equals("")) {
						ToastUtils.show(BuyGoldOrder.this, "网络连接有故障，请检查", Toast.LENGTH_SHORT);
					} else {
						JSONObject jsonObject = new JSONObject(content);
						if (jsonObject.getString("status").equals("true")) {
							// 判断是现金账户的支付密码，还是在线支付的支付密码
							String ispayStr = jsonObject.getString("ispay");
							// When ispay is "1" the order is already paid: an update broadcast is
							// sent, the success screen opens and this activity finishes.
							if (ispayStr.equals("1")) {
								// 发送广播,通知刷新
								Intent intents = new Intent();
								intents.setAction("com.kg.kgj.update");
								sendBroadcast(intents);
								
								// 跳转页面页面
								Intent intent = new Intent(BuyGoldOrder.this,
										JgjBuySuccessActivity.class);
								intent.putExtra("tag", "goods");
								System.out.println("tag333333333"+tag);
								startActivity(intent);
								finish();
								
							}else if (ispayStr.equals("0")) {							
								String oid = jsonObject.getString("orderid");
								String online = jsonObject.getString("onlinemoney");
								String type = "1";
								String poid = new StringBuilder(oid).append("-")
										.append(type).append("-").append(online)
										.toString(); 
								// 转为在线支付
								Intent intents = new Intent();
								intents.setAction("com.kg.kgj.jsjdialog");
								intents.putExtra("poid", poid);
								intents.putExtra("type", type);
								intents.putExtra("payment", texts);
								intents.putExtra("flag", "online");
								sendBroadcast(intents);
							}
						} else {
							Toast.makeText(BuyGoldOrder.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
						}
					}	
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onStart() {
				UIHelper.showDialogForLoading(BuyGoldOrder.this,
						"正在确认支付密码...", false);
			}
			@Override
			public void onFailure(int statusCode, String content,
					Throwable error) {
				AbToastUtil.showToast(BuyGoldOrder.this, error.getMessage());
			}
			@Override
			public void onFinish() {
				UIHelper.hideDialogForLoading();
			}
		
		});
	}
     
	
	private void GoldMangerBuy(final String poid, final String type, final String texts) {

		String token1 = getMd.MD5("API_SALT_PLACEHOLDER");
		String time = getTime.gettime();
		// Same token scheme, with the "account_recharge_paygold_" prefix; bankid comes from the
		// launching intent.
		String token2 = "account_recharge_paygold_" + time + "_" + token1;
		final String token = getMd.MD5(token2);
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
			// 获取数据成功会调用这里
			@Override
			public void onSuccess(int statusCode, String content) {
				try {
					if (content.equals("")) {
						AbToastUtil.showToast(BuyGoldOrder.this,
								"网络连接有故障，请检查");
					} else {
						JSONObject jsonObject = new JSONObject(content);
						if (jsonObject.getString("status").equals("true")) {
							// 判断是否需要短信验证码
							String smscode = jsonObject.getString("smsconfirm");
							// A smsconfirm of "0" finishes the purchase straight away. A value of
							// "1" passes the returned orderid to AccountCZComplete for SMS
							// verification. Any other value leaves the screen as it is.
							if (smscode.equals("0")) {
									Intent intent = new Intent(
											BuyGoldOrder.this, JgjBuySuccessActivity.class);
									intent.putExtra("tag", tag);
									startActivity(intent);
									// 发送广播,通知刷新
									Intent intents2 = new Intent();
									intents2.setAction("com.kg.kgj.update");
									sendBroadcast(intents2);
									finish();
							} else if (smscode.equals("1")) {
								String orderId = jsonObject.getString("orderid");
								// 需要短信验证，传入orderid
								Intent intent = new Intent(BuyGoldOrder.this,
										AccountCZComplete.class);
								intent.putExtra("tag", tag);
								intent.putExtra("orderId", orderId);
								startActivity(intent);
								finish();
							}
						} else {
							Toast.makeText(BuyGoldOrder.this,
									jsonObject.getString("msg"), Toast.LENGTH_SHORT)
									.show();
						}

					}
				} catch (JSONException e) {
					e.printStackTrace();

				}

			}
			// 开始执行前
			@Override
			public void onStart() {
			}
			// 失败，调用
			@Override
			public void onFailure(int statusCode, String content,
					Throwable error) {
				AbToastUtil.showToast(BuyGoldOrder.this, error.getMessage());
			}
			// 完成后调用，失败，成功
			@Override
			public void onFinish() {
			}

		});
	}
	/**
	 * Two decimals with no forced integer digit, so 123.45f gives "123.45" and 0.5f gives ".50";
	 * callers add the leading zero themselves for values under 1.
	 */
	private String numberFormat2(float f) {
		DecimalFormat df1 = new DecimalFormat(".00");
		return df1.format(f);
	}
	private String numberFormat3(float f) {
		DecimalFormat df1 = new DecimalFormat(".000");
		return df1.format(f);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// This pairs with the registerReceiver call in onCreate; leaving it out would keep the
		// receiver registered after the activity is destroyed.
		unregisterReceiver(refreshReceiver);
	}
	/**
	 * Sends "com.kg.kgj.jsjdialog" broadcasts to the matching payment request: flag "online" calls
	 * GoldMangerBuy with poid, type and payment, and flag "cash" calls getJsonSBMBuy with payment
	 * only.
	 */
	class Receiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.kg.kgj.jsjdialog")) {
				String flag = intent.getStringExtra("flag");
				if (flag.equals("online")) {
    				// 支付
    				String poid = intent.getStringExtra("poid");
    				String type = intent.getStringExtra("type");
    				String texts = intent.getStringExtra("payment");
    				GoldMangerBuy(poid, type, texts);
    			}else if (flag.equals("cash")) {
    				// 买金
    				String texts = intent.getStringExtra("payment");
    				getJsonSBMBuy(texts);
    			}
			}
		}
	}
}
