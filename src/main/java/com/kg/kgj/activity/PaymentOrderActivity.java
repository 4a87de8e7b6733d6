/*
 * Shows the payment breakdown for a shop order and sends the chosen payment mix to the server.
 * onCreate reads the stored gold and cash balances and the order figures from the launching
 * intent. Two checkboxes then recompute how much of the total is covered by gold, by cash and
 * online, and record the choice in gbalanceStr and mbalanceStr. The pay button opens JSJDialog,
 * and results come back as "com.kg.kgj.jsjdialog" broadcasts to the inner Receiver, which posts
 * either the balance payment or the online payment. A balance payment that leaves money unpaid
 * rebroadcasts itself with flag "online", so both requests can run in sequence.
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

public class PaymentOrderActivity extends AbActivity {
	private AbHttpUtil mAbHttpUtil = null;
	
	private TextView	tv_payment_money, tv_payment_price ,tv_gold_account,tv_cash_account,tv_zaixian;
	private CheckBox	cb_gold,cb_cash;

	private Button		bn_payment;

	/**
	 * gbalanceStr and mbalanceStr are sent to the server as codes: "0" means the account is not
	 * used, "1" marks the one checked first and "2" the one added second when both are on. They
	 * start at "0", so pressing pay with nothing checked sends neither.
	 */
	private String		weightStr,priceStr,totalmoneyStr,gold_sbmStr,amountStr,goldfee,gbalanceStr="0",mbalanceStr="0",uidStr,oidStr,check[];
	private float	weight,price, totalmoney, gold_sbm,amount;
	/**
	 * gold and cash mirror the checkbox states; each listener reads the other's flag to choose
	 * between the combined split and the single-source split.
	 */
	private boolean		gold,cash;

	private Intent				intent;
	private Receiver			refreshReceiver;
	private SharedPreferences	settings;
	private SharedPreferences.Editor	editor;
	private GetMdfive			getMd;
	private GetTime				getTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setAbContentView(R.layout.payment_order);
		MyApplication.getinstance().addActivity(this);

		AbTitleBar mAbTitleBar = this.getTitleBar();
		mAbTitleBar.setTitleText(R.string.payment_order_str);
		mAbTitleBar.setTitleTextSize(22);
		mAbTitleBar.setTitleTextColor(getResources().getColor(R.color.deep_gray));
		mAbTitleBar.setTitleBarBackgroundColor(getResources().getColor(R.color.green));
		mAbTitleBar.setLogo(R.drawable.left_arrow_green);
		mAbTitleBar.setTitleBarGravity(Gravity.CENTER, Gravity.CENTER);

		mAbHttpUtil = AbHttpUtil.getInstance(this);
		getMd = new GetMdfive();
		getTime = new GetTime();
		mAbHttpUtil.setTimeout(10000);
		
		tv_payment_money = (TextView)findViewById(R.id.tv_payment_money);
		tv_payment_price = (TextView)findViewById(R.id.tv_payment_price);
		tv_gold_account = (TextView)findViewById(R.id.tv_gold_account);
		tv_cash_account = (TextView)findViewById(R.id.tv_cash_account);
		tv_zaixian = (TextView)findViewById(R.id.zf_money);
		bn_payment = (Button)findViewById(R.id.bn_payment);
		check = new String[1];
		check[0] = "1";
		cb_gold = (CheckBox)findViewById(R.id.cb);
		cb_cash = (CheckBox)findViewById(R.id.cb2);
		settings = getSharedPreferences("userinfor", MODE_PRIVATE);
		editor = settings.edit();
		uidStr = settings.getString("uid", "");
		gold_sbmStr = settings.getString("gold", "");
		// The stored values must be numeric, because the empty default would make parseFloat throw
		// and abort onCreate. The gold figure is divided by 1000, so a stored "2500" becomes 2.5
		// and is shown as "2.500".
		gold_sbm = Float.parseFloat(gold_sbmStr);
		gold_sbm =gold_sbm/1000;
		gold_sbmStr = numberFormat3(gold_sbm);
		amountStr = settings.getString("amount", "");
		// Cash is divided by 100, so a stored "12345" becomes 123.45 and amountStr becomes
		// "123.45".
		amount = Float.parseFloat(amountStr);
		amount =amount/100;
		amountStr =numberFormat2(amount);
		intent = getIntent();
		weightStr = intent.getStringExtra("weight");
		priceStr = intent.getStringExtra("price");
		// price and totalmoney must arrive as numeric extras; weightStr stays a string here and is
		// parsed inside each listener.
		price = Float.parseFloat(priceStr);
		tv_payment_price.setText(priceStr);
		totalmoneyStr = intent.getStringExtra("totalmoney");
		totalmoney = Float.parseFloat(totalmoneyStr);
		goldfee = intent.getStringExtra("goldfee");
		oidStr = intent.getStringExtra("oid");
		tv_zaixian.setText(totalmoneyStr);
		tv_payment_money.setText(totalmoneyStr);
		tv_gold_account.setText(numberFormat3(gold_sbm));   
		// The cash line starts at the smaller of the cash balance and the order total.
		// numberFormat2's ".00" pattern drops the leading zero, so values under 1 get one
		// prepended; otherwise 0.5 would read ".50".
		if(amount>totalmoney){
			if(totalmoney<1){
				tv_cash_account.setText("0"+numberFormat2(totalmoney));
			}else{
				
				tv_cash_account.setText(numberFormat2(totalmoney));
			}
			
		}else{
			if(amount<1){
				tv_cash_account.setText("0"+numberFormat2(amount));
				
			}else{
				
				tv_cash_account.setText(numberFormat2(amount));
			}
			
		}
		// The receiver is registered before setListener so that results from JSJDialog can arrive.
		// On API 33 and above it is not exported, so only broadcasts from this app reach it.
		IntentFilter filter = new IntentFilter("com.kg.kgj.jsjdialog");
		refreshReceiver = new Receiver();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(refreshReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(refreshReceiver, filter);
		}

		setListener();
	}

	private void setListener() {
		bn_payment.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// JSJDialog gets the order id and the current gbalance/mbalance codes; the actual
				// requests are sent later by Receiver.
				Intent intent = new Intent(PaymentOrderActivity.this, JSJDialog.class);
				intent.putExtra("jsj", "tjshop");
				intent.putExtra("oidStr", oidStr);
				intent.putExtra("gbalance", gbalanceStr);
				intent.putExtra("mbalance", mbalanceStr);
				startActivity(intent);

			}
		});

		cb_gold.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// With cash already on, cash is applied first and gold covers the rest up to its
				// balance. For example, with total 500, cash 200, price 300 and gold 0.5, the
				// remainder of 300 needs 1.0 of gold. Only 0.5 exists, so gold shows 0.500 and
				// online shows 500-200-150 = 150.00.
				if(isChecked){
					gold = true;
					if(cash){
						mbalanceStr = "1";
						gbalanceStr ="2";
						if(amount<totalmoney){
							tv_cash_account.setText(amountStr);
							float	zaimoney = totalmoney -amount;
							if(gold_sbm<(zaimoney/price)){
								tv_gold_account.setText(gold_sbmStr);
								tv_zaixian.setText(numberFormat2(zaimoney-(gold_sbm*price)));
							}else{
								tv_gold_account.setText(numberFormat3(zaimoney/price));
								tv_zaixian.setText("0.00");
							}
						}else{
							tv_cash_account.setText(totalmoneyStr);
							tv_gold_account.setText("0.000");
							tv_zaixian.setText("0.00");
						}
					}else{
						// With gold alone, gold covers the lesser of the order weight and the gold
						// balance. For example, with weight 2, balance 0.5, price 300 and total
						// 600, gold pays 150 and online shows 450.00. The cash line shows the
						// lesser of the cash balance and 450, as a preview only.
						gbalanceStr = "1";
						mbalanceStr ="0";
						float weightf = Float.parseFloat(weightStr);
						if(weightf>gold_sbm){
							tv_gold_account.setText(gold_sbmStr);
							tv_zaixian.setText(numberFormat2(totalmoney -(gold_sbm*price) ));
							if(amount >(totalmoney-gold_sbm*price)){
								tv_cash_account.setText(numberFormat2(totalmoney-(gold_sbm*price)));
							}else{
								tv_cash_account.setText(amountStr);	
							}
						}else{
							tv_gold_account.setText(weightStr);
							tv_zaixian.setText(numberFormat2(totalmoney-(price*weightf)));
							tv_cash_account.setText(amountStr);	
						}
					}
				}else{
					// When gold is unchecked and cash is still on, the split falls back to cash
					// only; otherwise every code and line returns to the defaults set in onCreate.
					if(gold){
						gbalanceStr ="0";
						if(cash){
							mbalanceStr ="1";
							if(amount<totalmoney){
								tv_cash_account.setText(amountStr);
								tv_zaixian.setText(numberFormat2(totalmoney-amount));
							}else{
								tv_cash_account.setText(totalmoneyStr);
								tv_zaixian.setText("0.00");
							}
						}else{
							cash = false;
							gold = false;
							gbalanceStr ="0";
							mbalanceStr ="0";
							tv_zaixian.setText(totalmoneyStr);
							float weightf = Float.parseFloat(weightStr);
							if(weightf<gold_sbm){
								tv_gold_account.setText(weightStr);
							}else{
								tv_gold_account.setText(gold_sbmStr);
							}
							if(amount<totalmoney){
								tv_cash_account.setText(amountStr);
							}else{
								tv_cash_account.setText(totalmoneyStr);
							}
						}
					}
					// Whichever branch ran, the gold line ends at the smaller of the order weight
					// and the gold balance.
					float weightf = Float.parseFloat(weightStr);
					if(weightf<gold_sbm){
						tv_gold_account.setText(weightStr);
					}else{
						tv_gold_account.setText(gold_sbmStr);
					}
					gold = false;
				}

			}
		});

		cb_cash.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					cash = true;
					// When cash is added after gold, gold is applied first at min(weight, balance)
					// times price, then cash covers up to its balance and online takes the rest.
					// For example, with total 600, price 300, weight 2, gold 0.5 and cash 200,
					// gold pays 150, cash pays 200 and online shows 250.00.
					if(gold){
						gbalanceStr ="1";
						mbalanceStr ="2";
						float weight = Float.parseFloat(weightStr);
						if(gold_sbm<weight){
							tv_gold_account.setText(gold_sbmStr);
							if(amount<(totalmoney-(gold_sbm*price))){
								tv_cash_account.setText(amountStr);
								tv_zaixian.setText(numberFormat2(totalmoney-(gold_sbm*price)-amount));
							}else{
								tv_cash_account.setText(numberFormat2(totalmoney-(gold_sbm*price)));
								tv_zaixian.setText("0.00");
							}
						}else{
							tv_gold_account.setText(weightStr);
							if(amount<(totalmoney-price*weight)){
								tv_cash_account.setText(amountStr);
								tv_zaixian.setText(numberFormat2(totalmoney-(price*weight)-amount));
							}else{
								tv_cash_account.setText(numberFormat2(totalmoney-(price*weight)));
								tv_zaixian.setText("0.00");
							}
						}
					}else{
						// With cash alone, online shows the total minus the cash balance, or 0.00
						// when cash covers the whole order.
						float weight = Float.parseFloat(weightStr);
						gbalanceStr ="0";
						mbalanceStr ="1";
						if(amount<totalmoney){
							tv_zaixian.setText(numberFormat2(totalmoney -amount));
							tv_cash_account.setText(amountStr);
						}else{
							tv_cash_account.setText(numberFormat2(totalmoney));
							tv_zaixian.setText("0.00");
						}
						if(gold_sbm<weight){
							tv_gold_account.setText(gold_sbmStr);
						}else{
							tv_gold_account.setText(weightStr);
						}
					}
					
				}else{
					// When cash is unchecked and gold is still on, gbalanceStr goes back to "1"
					// and the gold-only split from the gold listener is repeated; otherwise all
					// codes reset to "0".
					if(cash){
						mbalanceStr ="0";
						if(gold){//积存金
							gbalanceStr ="1";
							float weight = Float.parseFloat(weightStr);
							if(gold_sbm<weight){
								tv_gold_account.setText(gold_sbmStr);
								tv_zaixian.setText(numberFormat2(totalmoney-(gold_sbm*price)));
								if(amount<totalmoney-(gold_sbm*price)){
									tv_cash_account.setText(amountStr);
								}else{
									tv_cash_account.setText(numberFormat2(totalmoney-(gold_sbm*price)));
								}
							}else{
								tv_gold_account.setText(weightStr);
								tv_zaixian.setText(numberFormat2(totalmoney-(price*weight)));
								if(amount<totalmoney-price*weight){
									tv_cash_account.setText(amountStr);
								}else{
									tv_cash_account.setText(numberFormat2(totalmoney-price*weight));
								}
							}
						}else{
							cash = false;
							gold = false;
							gbalanceStr ="0";
							mbalanceStr ="0";
							tv_zaixian.setText(totalmoneyStr);
							float weightf = Float.parseFloat(weightStr);
							if(weightf<gold_sbm){
								tv_gold_account.setText(weightStr);
							}else{
								tv_gold_account.setText(gold_sbmStr);
							}
							if(amount<totalmoney){
								tv_cash_account.setText(amountStr);
							}else{
								tv_cash_account.setText(totalmoneyStr);
							}
						}
					}
					cash = false;
				}

			}
		});

	}
	
	/**
	 * Returns two decimals with no leading zero for values below 1, so callers that show such
	 * values must add the zero themselves.
	 */
	private String numberFormat2(float value) {
		DecimalFormat decimalFormat=new DecimalFormat(".00");
		String p=decimalFormat.format(value);
		return p; 
	}
	/**
	 * Works like numberFormat2 but with three decimals, and adds the leading zero itself, so 0.25
	 * gives "0.250".
	 */
	private String numberFormat3(float value) {
		DecimalFormat decimalFormat=new DecimalFormat(".000");
		String p; 
		if(value<1){
			p="0"+decimalFormat.format(value);
		}else{
			p=decimalFormat.format(value);
		}
		return p; 
	}

	/**
	 * Handles "com.kg.kgj.jsjdialog" broadcasts, and the flag extra must be present. "online"
	 * triggers GoldMangerBuy, "cash" triggers getJsonPostTjShop, and any other flag is ignored.
	 */
	class Receiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {

			if (intent.getAction().equals("com.kg.kgj.jsjdialog")) {
				String flag = intent.getStringExtra("flag");
				if(flag.equals("online")){
					String poid = intent.getStringExtra("poid");
					String type = intent.getStringExtra("type");
					String texts = intent.getStringExtra("payment");
					GoldMangerBuy(poid, type,texts);
						
				}else if(flag.equals("cash")){
					String texts = intent.getStringExtra("payment");
					getJsonPostTjShop(texts);
					
				}
			}

		}

		private void getJsonPostTjShop(final String texts) {
			// The token is the MD5 of "seller_order_pay_order_", the current time and the MD5 of a
			// fixed salt, so each request carries a hash tied to its time.
			String keStr = getMd.MD5("YOUR_API_SALT");
			String time = getTime.gettime();
			String bindStr = "seller_order_pay_order_" + time + "_" + keStr;
			String token = getMd.MD5(bindStr);
			String url = Contest.URL + "seller_order/pay_order?";//订单提交到服务器
			AbRequestParams params = new AbRequestParams();
			params.put("token", token);
			params.put("uid", uidStr);
			params.put("orderid", oidStr);
			params.put("gbalance", gbalanceStr);
			params.put("mbalance", mbalanceStr);
			params.put("payment", texts);
			// Posts the balance payment with the codes chosen by the checkboxes; a loading dialog
			// covers the request from onStart to onFinish.
			mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {

				@Override
				public void onStart() {
					UIHelper.showDialogForLoading(PaymentOrderActivity.this, "加载中请稍候...", false);
				}

				@Override
				public void onFinish() {
					UIHelper.hideDialogForLoading();
				}

				// 获取数据成功会调用这里
				@Override
				public void onSuccess(int statusCode, String content) {
					try {
						// An empty body is treated as a network failure.
						if (content.equals("")) {
							AbToastUtil.showToast(PaymentOrderActivity.this, "网络连接有故障，请检查");
						} else {
							JSONObject jsonObject = new JSONObject(content);
							// ispay "1" means the balances covered the order. "com.kg.kgj.update"
							// is broadcast so that listeners can refresh, then the success screen
							// opens and this one finishes.
							if (jsonObject.getString("ispay").equals("1")) {
								//订单完成通知主界面数据要更新
								Intent intents = new Intent();
								intents.setAction("com.kg.kgj.update");
								sendBroadcast(intents);
								
								Intent intent = new Intent(PaymentOrderActivity.this, JgjBuySuccessActivity.class);
								intent.putExtra("tag", "goods");
								startActivity(intent);
								finish();
							} else {
								// Otherwise the server returns the order id and the remaining
								// online amount, which are joined with type "4" into poid; order
								// 88 and 150.00 give "88-4-150.00". Broadcasting this with flag
								// "online" sends it back through this same receiver into
								// GoldMangerBuy.
								String oid = jsonObject.getString("orderid");
								String online = jsonObject.getString("onlinemoney");
								String type = "4";
								String poid = oid + "-" + type + "-" + online;
								Intent intents = new Intent();
								intents.setAction("com.kg.kgj.jsjdialog");
								intents.putExtra("poid", poid);
								intents.putExtra("type", type);
								intents.putExtra("payment", texts);
								intents.putExtra("flag", "online");
								sendBroadcast(intents);
							}
						}
					} catch (JSONException e) {
						// Missing keys or malformed JSON end here with only a stack trace and no
						// message to the user.
						e.printStackTrace();
					}
				}

				// 下载数据失败会调用这里
				@Override
				public void onFailure(int statusCode, String content, Throwable error) {
					AbToastUtil.showToast(PaymentOrderActivity.this, error.getMessage());
				}

			});
		}

		private void GoldMangerBuy(String poid, String type, final String texts) {

			// bankid is read from the activity's launching intent field, not from the broadcast
			// intent passed to onReceive.
			String bankid = intent.getStringExtra("bankid") ;
			// 加密
			String keStr = getMd.MD5("YOUR_API_SALT");
			String time = getTime.gettime();
			// Uses the same token scheme as getJsonPostTjShop, with the
			// "account_recharge_paygold_" prefix.
			String bindStr = "account_recharge_paygold_" + time + "_" + keStr;
			String token = getMd.MD5(bindStr);

			String url = Contest.URL + "account/recharge_paygold?";//接口
			AbRequestParams params = new AbRequestParams();
			params.put("token", token);
			params.put("uid", uidStr);
			params.put("poid", poid);
			params.put("type", type);
			params.put("bankid", bankid);
			params.put("payment", texts);
			mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {

				@Override
				public void onStart() {
					UIHelper.showDialogForLoading(PaymentOrderActivity.this, "加载中请稍后...", false);
				}

				@Override
				public void onFinish() {
					UIHelper.hideDialogForLoading();
				}

				// 获取数据成功会调用这里
				@Override
				public void onSuccess(int statusCode, String content) {
					try {
						if (content.equals("")) {
							AbToastUtil.showToast(PaymentOrderActivity.this, "网络连接有故障，请检查");
						} else {
							JSONObject jsonObject = new JSONObject(content);
							// On status "true", smsconfirm decides the next step. "0" saves the
							// payment text to preferences under "payment" and opens the success
							// screen. "1" opens AccountCZComplete with the returned order id. Any
							// other value leaves the screen as it is.
							if (jsonObject.getString("status").equals("true")) {
								// 返回成功
								String smscode = jsonObject.getString("smsconfirm");
								if (smscode.equals("0")) {
									Intent intent = new Intent(PaymentOrderActivity.this, JgjBuySuccessActivity.class);
									intent.putExtra("tag", "goods");
									intent.putExtra("tag", "shop");
									startActivity(intent);
									editor.putString("payment", texts);
									editor.commit();
									finish();
								} else if (smscode.equals("1")) {
									String orderId = jsonObject.getString("orderid");
									Intent intent = new Intent(PaymentOrderActivity.this, AccountCZComplete.class);
									intent.putExtra("tag", "shop");
									intent.putExtra("orderId", orderId);
									startActivity(intent);
									finish();
								}
							} else {
								// A failed status shows the server's msg field as a short toast.
								Toast.makeText(PaymentOrderActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				// 下载数据失败会调用这里
				@Override
				public void onFailure(int statusCode, String content, Throwable error) {
					AbToastUtil.showToast(PaymentOrderActivity.this, error.getMessage());
				}

			});
		}

	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate; without it the receiver would outlive the
		// activity and keep it in memory.
		unregisterReceiver(refreshReceiver);
	}

}
