/*
 * Builds and pays a gold_sbm buy order in server steps driven by broadcasts. onCreate reads price,
 * input_value, type and bankid from the intent, registers Receiver and posts gold_sbm/buy_gold_1;
 * its response supplies order id, weight and total, which mHandler renders. Tapping a payment row
 * opens JSJDialog, and results come back as "com.kg.kgj.jsjdialog" broadcasts: Receiver sends flag
 * "cash" to getJsonSBMBuy (buy_gold_2) and flag "online" to GoldMangerBuy
 * (account/recharge_paygold). When buy_gold_2 answers with ispay "0", it broadcasts an "online"
 * result that loops back through Receiver into GoldMangerBuy. The checkbox sets balanceStr, which
 * buy_gold_2 sends.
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

import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class GoldSbmOrder extends AbActivity{
	private TextView tv_weight,tv_price,tv_money,use_money_tv,pay_money_tv,bd_pay_tv;
	private LinearLayout line_buy_gold_order,line2_buy_gold_order;
	private CheckBox checkBox;
	private Intent intent;
	private SharedPreferences settings;
	/**
	 * oidStr is filled only by the buy_gold_1 response and sent as orderid by buy_gold_2;
	 * balanceStr holds "1" or "0" to follow the checkbox.
	 */
	private String priceStr,weightStrTemp,totalmoneyStr,balanceStr,typeStr,inputStr,uidStr,oidStr,bankid;
	private Handler mHandler;
	private AbHttpUtil mAbHttpUtil = null;
	private GetMdfive getMd;
	private GetTime getTime;
	/**
	 * weight and totalmoney hold server values after scaling: weight divided by 1000, totalmoney
	 * by 100.
	 */
	private float weight;
	private float totalmoney;
	private Receiver refreshReceiver;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setAbContentView(R.layout.buy_gold_order);
		MyApplication.getinstance().addActivity(this);
		AbTitleBar mAbTitleBar=this.getTitleBar();
		mAbTitleBar.setTitleText(R.string.gold_order_buy);
		mAbTitleBar.setTitleTextColor(this.getResources().getColor(R.color.deep_gray));
		mAbTitleBar.setTitleTextSize(22);
		mAbTitleBar.setTitleBarBackgroundColor(getResources().getColor(R.color.white));
		mAbTitleBar.setLogo(R.drawable.left_arrow_green);
		mAbTitleBar.setTitleBarGravity(Gravity.CENTER, Gravity.CENTER);
		mAbHttpUtil = AbHttpUtil.getInstance(this);
		getMd = new GetMdfive();
		getTime = new GetTime();
		mAbHttpUtil.setTimeout(10000);
		settings=getSharedPreferences("userinfor", MODE_PRIVATE); 
		uidStr=settings.getString("uid", "");
		tv_weight=(TextView)findViewById(R.id.tv_weight_buy_gold_order);
		tv_price=(TextView)findViewById(R.id.tv_price_buy_gold_order);
		tv_money=(TextView)findViewById(R.id.tv_money_buy_gold_order);
		line_buy_gold_order=(LinearLayout)findViewById(R.id.line_buy_gold_order);
		line2_buy_gold_order=(LinearLayout)findViewById(R.id.line2_buy_gold_order);
		use_money_tv=(TextView)this.findViewById(R.id.tv_cash_account);
		pay_money_tv=(TextView)this.findViewById(R.id.tv_online_payment);
		bd_pay_tv=(TextView)this.findViewById(R.id.bd_pay_order);
		checkBox=(CheckBox)findViewById(R.id.gold_order_chekBox);
		intent=getIntent();
		priceStr=intent.getStringExtra("price");
		inputStr=intent.getStringExtra("input_value");
		typeStr=intent.getStringExtra("type");
		bankid=intent.getStringExtra("bankid");
		// A Handler made without a Looper binds to the current thread, here the UI thread, so
		// handleMessage may touch views.
		mHandler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				// 291 is 0x123, the code buy_gold_1's success callback sends after it has set
				// weightStrTemp and totalmoneyStr.
				case 291:
					// Example: "2500" becomes 2.5, formatted "2.500"; "500" becomes 0.5, formatted
					// ".500" because the pattern has no integer digit, so "0" is prepended to give
					// "0.500".
					weight=Float.parseFloat(weightStrTemp);
					weight=weight/1000;
					weightStrTemp=numberFormat3(weight);
					if (weight < 1) {
						weightStrTemp = "0" + weightStrTemp;
					}
							
					tv_weight.setText(weightStrTemp);
					tv_price.setText(priceStr);
					tv_money.setText(totalmoneyStr);
					bd_pay_tv.setText(totalmoneyStr);
					// "amount" from preferences: exactly "0" shows "0.00", and anything else,
					// including an empty string when missing, goes through Maths.fen.
					String money=settings.getString("amount", "");
					if(money.equals("0")){
						use_money_tv.setText("0.00");
					}else{
						use_money_tv.setText(new Maths().fen(money));
					}
							
					// Both payment rows start with the total, so whichever row the checkbox
					// reveals already shows it.
					pay_money_tv.setText(totalmoneyStr);
							
					break;
							}			
					}
			};
			
		//注册广播接收者，负责接收jsjdialog返回的值
		IntentFilter filter = new IntentFilter("com.kg.kgj.jsjdialog");
		// On API 33 and later the receiver is registered as not exported, so other apps cannot
		// deliver to it; the sends in this class set the package explicitly. Registration happens
		// before any request can broadcast back and is undone in onDestroy.
		refreshReceiver = new Receiver();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(refreshReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(refreshReceiver, filter);
		}
		// setChecked(true) runs before setListener attaches the listener, so the listener does not
		// fire here; balanceStr is set by hand to match the checked state.
		balanceStr="1";
		checkBox.setChecked(true);
		/** 步骤1：提交订单初始化请求 */
		getJsonPostInit();
		/** 步骤2：设置监听器 */setListener();
		
	}		
								
		private void setListener() {
							line_buy_gold_order
									.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											// This reassigns the intent field; the launching
											// intent's extras were already copied in onCreate, so
											// nothing later depends on it.
											intent = new Intent(GoldSbmOrder.this,
													JSJDialog.class);
											intent.putExtra("jsj", "sbm_buy");
											startActivity(intent);
										}
						
									});
							line2_buy_gold_order
									.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											intent = new Intent(GoldSbmOrder.this,
													JSJDialog.class);
											intent.putExtra("jsj", "sbm_buy");
											startActivity(intent);
										}
									});
							checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
								@Override
								public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
									// Exactly one row is visible at a time: checked sends balance
									// "1" and shows line_buy_gold_order; unchecked sends "0" and
									// shows line2_buy_gold_order. Each branch refreshes the total
									// on the row it reveals.
									if (isChecked) {
											balanceStr="1";
										line_buy_gold_order.setVisibility(View.VISIBLE);
										line2_buy_gold_order
												.setVisibility(View.GONE);
										bd_pay_tv.setText(totalmoneyStr);
									} else {
										balanceStr="0";
										pay_money_tv.setText(totalmoneyStr);
										line2_buy_gold_order
												.setVisibility(View.VISIBLE);
										line_buy_gold_order.setVisibility(View.GONE);
									}
									
								}
				
							});
				
						}
		private void getJsonPostInit() {
			String mdToken = getMd.MD5("YOUR_TOKEN_SALT");
			String time = getTime.gettime();
			// Same two-round MD5 token as the other requests, with "gold_sbm_buy_gold_1" as the
			// endpoint part.
			String params= "gold_sbm_buy_gold_1"+"_"+time+"_"+mdToken;
			String token=getMd.MD5(params);
			String url=Contest.URL+"gold_sbm/buy_gold_1?";
			AbRequestParams abRequestParams=new AbRequestParams();
			abRequestParams.put("token", token);
			abRequestParams.put("uid", uidStr);
			abRequestParams.put("type", typeStr);
			abRequestParams.put("current", priceStr);
			abRequestParams.put("input_value", inputStr);
			mAbHttpUtil.post(url, abRequestParams, new AbStringHttpResponseListener() {
				@Override
				public void onStart() {
					// The loading dialog opens in onStart and is closed in onFinish.
					UIHelper.showDialogForLoading(GoldSbmOrder.this, "努力加载中...", false);
				}
				@Override
				public void onFinish() {
					UIHelper.hideDialogForLoading();
					
				}
				@Override
				public void onSuccess(int statusCode, String content) {
					try {
						if (content.equals("")) {
							AbToastUtil.showToast(GoldSbmOrder.this, "网络连接有故障，请检查");
						} else {
							JSONObject jsonObject = new JSONObject(content);
							String status = jsonObject.getString("status");
							if (status.equals("true")) {
								totalmoneyStr = jsonObject.getString("totalmoney");
								weightStrTemp = jsonObject.getString("weight");
								oidStr = jsonObject.getString("orderid");
								// Example: totalmoney "12345" gives 123.45, shown "123.45"; "50"
								// gives 0.5, formatted ".50", then prefixed to "0.50".
								totalmoney=Float.parseFloat(totalmoneyStr);
								totalmoney=totalmoney/100;
								totalmoneyStr=numberFormat2(totalmoney);
								if(totalmoney<1){
									totalmoneyStr="0"+totalmoneyStr;
								}
								// The fields are all assigned before the message is queued, and
								// handleMessage reads them later on the looper.
								mHandler.sendEmptyMessage(0x123);
							}else{
								Toast.makeText(GoldSbmOrder.this, jsonObject.getString("msg"),Toast.LENGTH_SHORT).show();
							}
						}
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					
				}
				@Override
				public void onFailure(int statusCode, String content,
						Throwable error) {
					AbToastUtil.showToast(GoldSbmOrder.this, error.getMessage());
				}
				
			});
			
		}
		/**
		 * texts is the payment value carried by the dialog's broadcast; it is posted with the
		 * order id from buy_gold_1 and the current balanceStr.
		 */
		private void getJsonSBMBuy(final String texts) {
			String mdToken = getMd.MD5("YOUR_TOKEN_SALT");
			String time = getTime.gettime();
			String params= "gold_sbm_buy_gold_2"+"_"+time+"_"+mdToken;
			String token=getMd.MD5(params);
			String url=Contest.URL+"gold_sbm/buy_gold_2?";
			AbRequestParams params2=new AbRequestParams();
			params2.put("token", token);
			params2.put("uid", uidStr);
			params2.put("orderid", oidStr);
			params2.put("balance", balanceStr);
			params2.put("payment", texts);
			mAbHttpUtil.post(url, params2, new AbStringHttpResponseListener() {
				
				@Override
				public void onStart() {
					UIHelper.showDialogForLoading(GoldSbmOrder.this, "正在确认支付密码...", false);
				}
				
				@Override
				public void onFinish() {
					UIHelper.hideDialogForLoading();
				}
				
				@Override
				public void onSuccess(int statusCode, String content) {
					try {
						if (content.equals("")) {
							AbToastUtil.showToast(GoldSbmOrder.this, "网络连接有故障，请检查");
						} else {
							JSONObject jsonObject = new JSONObject(content);
							String status = jsonObject.getString("status");
							if (status.equals("true")) {
								// ispay "1" finishes the purchase: an update broadcast goes to
								// this package, the success screen opens and this activity closes.
								// ispay "0" hands off to online payment; any other value does
								// nothing.
								String ispayStr = jsonObject.getString("ispay");
								if (ispayStr.equals("1")) {
									// 购买成功
									Intent intents=new Intent();
									intents.setAction("com.kg.kgj.update");
									intents.setPackage(getPackageName());
									sendBroadcast(intents);
									Intent intent1 = new Intent(GoldSbmOrder.this,
											JgjBuySuccessActivity.class);
									intent1.putExtra("tag", "gold_sbm");
									startActivity(intent1);
									finish();
								} else if (ispayStr.equals("0")) {
									String oid=jsonObject.getString("orderid");
									String online=jsonObject.getString("onlinemoney");
									String type="1";
									// poid joins order id, the fixed type "1" and onlinemoney with
									// dashes, e.g. orderid "88" and onlinemoney "100" give
									// "88-1-100". The broadcast is picked up by this class's own
									// Receiver, which calls GoldMangerBuy.
									String poid=oid+"-"+type+"-"+online;
									Intent intents=new Intent();
									intents.setAction("com.kg.kgj.jsjdialog");
									intents.setPackage(getPackageName());
									intents.putExtra("poid", poid);
									intents.putExtra("type", type);
									intents.putExtra("payment", texts);
									intents.putExtra("flag", "online");
									sendBroadcast(intents);
								}
								}else{
									Toast.makeText(GoldSbmOrder.this, jsonObject.getString("msg"),Toast.LENGTH_SHORT).show();
								}
							}
						
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					
				}
				
				@Override
				public void onFailure(int statusCode, String content,
						Throwable error) {
					AbToastUtil.showToast(GoldSbmOrder.this, error.getMessage());
				}
			});
		}
		/**
		 * Posts the poid and type built in getJsonSBMBuy, the bankid from the launching intent and
		 * the payment value to account/recharge_paygold.
		 */
		private void GoldMangerBuy(String poid,String type,final String texts) {
			String mdToken = getMd.MD5("YOUR_TOKEN_SALT");
			String time = getTime.gettime();
			String params= "account_recharge_paygold"+"_"+time+"_"+mdToken;
			String token=getMd.MD5(params);
			String url=Contest.URL+"account/recharge_paygold?";
			AbRequestParams params2=new AbRequestParams();
			params2.put("token", token);
			params2.put("uid", uidStr);
			params2.put("poid", poid);
			params2.put("type", type);
			params2.put("bankid", bankid);
			params2.put("payment", texts);
			mAbHttpUtil.post(url, params2, new AbStringHttpResponseListener() {
				
				@Override
				public void onStart() {
					
				}
				
				@Override
				public void onFinish() {
					
				}
				
				@Override
				public void onSuccess(int statusCode, String content) {
					try {
						if (content.equals("")) {
							AbToastUtil.showToast(GoldSbmOrder.this, "网络连接有故障，请检查");
						} else {
							JSONObject jsonObject = new JSONObject(content);
							String status = jsonObject.getString("status");
							if (status.equals("true")) {
								// smsconfirm "0" means done: success screen plus update broadcast.
								// "1" moves to AccountCZComplete with the returned order id, and
								// any other value leaves the screen as it is.
								String str = jsonObject.getString("smsconfirm");
								if (str.equals("0")) {
									Intent intent = new Intent(GoldSbmOrder.this,
											JgjBuySuccessActivity.class);
									intent.putExtra("tag", "gold_sbm");
									startActivity(intent);
									Intent intents2=new Intent();
									intents2.setAction("com.kg.kgj.update");
									intents2.setPackage(getPackageName());
									sendBroadcast(intents2);
									finish();
								} else if (str.equals("1")) {
									String oid=jsonObject.getString("orderid");
									Intent intent = new Intent(GoldSbmOrder.this,
											AccountCZComplete.class);
									intent.putExtra("tag", "gold");
									intent.putExtra("orderId", oid);
									startActivity(intent);
									finish();
								}
							}else {
								Toast.makeText(GoldSbmOrder.this, jsonObject.getString("msg"),Toast.LENGTH_SHORT).show();
								}
						}
						
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
				}
				
				@Override
				public void onFailure(int statusCode, String content,
						Throwable error) {
					AbToastUtil.showToast(GoldSbmOrder.this, error.getMessage());
				}
			});
		}
		/**
		 * The ".00" pattern has no integer digit, so values below 1 lose their leading zero and
		 * callers add it back; rounding follows DecimalFormat's default HALF_EVEN.
		 */
		private String numberFormat2(float money) {
			String tv_revisemoney;
			DecimalFormat myFormatter = new DecimalFormat(".00");
			tv_revisemoney = myFormatter.format(money);
			return tv_revisemoney;
		}
		/**
		 * Same as numberFormat2 with three decimals, used for weight.
		 */
		private String numberFormat3(float money) {
			String tv_revisemoney;
			DecimalFormat myFormatter = new DecimalFormat(".000");
			tv_revisemoney = myFormatter.format(money);
			return tv_revisemoney;
		}
		@Override
		protected void onDestroy() {
			super.onDestroy();
			//取消广播接收
			unregisterReceiver(refreshReceiver);
		}
		class Receiver extends BroadcastReceiver{

			@Override
			public void onReceive(Context context, Intent intent) {
				// Only flags "online" and "cash" lead to a request; any other flag is ignored.
				if (intent.getAction().equals("com.kg.kgj.jsjdialog")) {
					String flag=intent.getStringExtra("flag");
					if (flag.equals("online")) {
						String poid = intent.getStringExtra("poid");
						String type = intent.getStringExtra("type");
						String texts = intent.getStringExtra("payment");
						GoldMangerBuy(poid, type, texts);
						return;
					} else {
						if (flag.equals("cash")) {
							String texts = intent.getStringExtra("payment");
							getJsonSBMBuy(texts);
							return;
						}
					}
				}
			}
			
		}
}
