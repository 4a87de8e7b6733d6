/*
 * Shows the confirmation for an experience-gold purchase using the price, input value, type,
 * weight and bank id passed in the launching intent. Tapping either of two rows opens JSJDialog
 * with "exp_buy", the order id and the bank id; the tap itself sends nothing. The order is posted
 * only when a "com.kg.kgj.jsjdialog" broadcast arrives: the inner Receiver passes its "payment"
 * extra to getJsonPostInit. On a "true" status it broadcasts "com.kg.kgj.update", opens
 * JgjBuySuccessActivity tagged "exp" and finishes; otherwise it shows the server's message. The
 * receiver is registered in onCreate and unregistered in onDestroy, so it lives only as long as
 * this screen.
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
import com.kg.kgj.tool.UIHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class ExpGoldOrder extends AbActivity {
	
	private LinearLayout line_buy_gold_order, line2_buy_gold_order;
	private TextView tv_weight,tv_price,tv_money;
	private SharedPreferences settings;
	private GetMdfive getMd;
	private GetTime getTime;
	private Intent intent;
	private String oidStr,uidStr,priceStr,inputStr,typeStr,bankid;
	private Receiver refreshReceiver;
	private AbHttpUtil mAbHttpUtil = null;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setAbContentView(R.layout.exp_buy_gold_order);
		MyApplication.getinstance().addActivity(this);

		AbTitleBar mAbTitleBar = this.getTitleBar() ;
		mAbTitleBar.setTitleText(R.string.gold_order_buy);
		mAbTitleBar.setTitleTextColor(getResources().getColor(R.color.deep_gray));
		mAbTitleBar.setTitleTextSize(22);
		mAbTitleBar.setTitleBarBackgroundColor(getResources().getColor(R.color.white));
		mAbTitleBar.setLogo(R.drawable.left_arrow_green);
		mAbTitleBar.setTitleBarGravity(Gravity.CENTER, Gravity.CENTER);
		
		mAbHttpUtil = AbHttpUtil.getInstance(this);
		getMd = new GetMdfive();
		getTime = new GetTime();
		mAbHttpUtil.setTimeout(10000);
		settings = getSharedPreferences("userinfor", MODE_PRIVATE);
		uidStr = settings.getString("uid", "");
		tv_weight = (TextView) findViewById(R.id.tv_weight_buy_gold_order);
		tv_price = (TextView) findViewById(R.id.tv_price_buy_gold_order);
		tv_money = (TextView) findViewById(R.id.tv_money_buy_gold_order);
		line_buy_gold_order = (LinearLayout) findViewById(R.id.line_buy_gold_order);
		line2_buy_gold_order = (LinearLayout) findViewById(R.id.line2_buy_gold_order);
		
		intent = getIntent();
		priceStr = intent.getStringExtra("price");
		inputStr = intent.getStringExtra("input_value");
		typeStr = intent.getStringExtra("type");
		bankid = intent.getStringExtra("bankid");//接收银行卡
		
		String weight = intent.getStringExtra("weight");
		// The type decides which field holds the user's input: with "money" the input is the
		// amount and the "weight" extra fills the weight; with "gram" they swap, so type "gram",
		// input "2" and weight "700" show 2 as weight and 700 as money. Any other type leaves all
		// three fields as laid out.
		if (typeStr.equals("money")) {
			tv_weight.setText(weight);
			tv_price.setText(priceStr);
			tv_money.setText(inputStr);
		}else if (typeStr.equals("gram")) {
			tv_weight.setText(inputStr);
			tv_price.setText(priceStr);
			tv_money.setText(weight);
			
		}
			
		//广播
		IntentFilter mintent = new IntentFilter("com.kg.kgj.jsjdialog");
		refreshReceiver = new Receiver();
		// On API 33 and newer the receiver is registered as not exported, so only broadcasts from
		// this app can trigger a purchase.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(refreshReceiver, mintent, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(refreshReceiver, mintent);
		}
				
		setListener();
	}
	
	/**
	 * Both rows open the same payment dialog with identical extras, so either one starts the same
	 * flow.
	 */
	private void setListener() {
		
		line_buy_gold_order.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				intent = new Intent(ExpGoldOrder.this,JSJDialog.class);
				intent.putExtra("jsj", "exp_buy");
				intent.putExtra("oid", oidStr);
				intent.putExtra("bankid", bankid);//传银行卡
				startActivity(intent);
			}
		});
		
		line2_buy_gold_order.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				intent = new Intent(ExpGoldOrder.this,JSJDialog.class);
				intent.putExtra("jsj", "exp_buy");
				intent.putExtra("oid", oidStr);
				intent.putExtra("bankid", bankid);//传银行卡
				startActivity(intent);
			}
		});

	}
	
	// 买金接口
	private void getJsonPostInit(String payments) {
		// The token is the MD5 of "gold_exp_buy_gold_<time>_<hash of a fixed string>", so it
		// changes with each call's timestamp.
		String md5 = getMd.MD5("API_SECRET_PLACEHOLDER");
		String time = getTime.gettime();
		String bindStr="gold_exp_buy_gold"+"_"+time+"_"+md5;
		String tokens= getMd.MD5(bindStr);

		String url = Contest.URL + "gold_exp/buy_gold?";

		AbRequestParams params = new AbRequestParams();
		
		params.put("token", tokens);
		params.put("uid", uidStr);
		params.put("type", typeStr);
		params.put("current", priceStr);
		params.put("input_value", inputStr);
		params.put("payment", payments);
		
		System.out.println("uid="+uidStr);
		System.out.println("type="+typeStr);
		System.out.println("current="+priceStr);
		System.out.println("input_value="+inputStr);

		// onStart shows a loading dialog that cannot be cancelled, and onFinish closes it whatever
		// the outcome.
		mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {

			@Override
			public void onStart() {
				UIHelper.showDialogForLoading(ExpGoldOrder.this, "请稍候...", false);
			}

			@Override
			public void onFinish() {
				UIHelper.hideDialogForLoading();
			}

			@Override
			public void onFailure(int statusCode, String content,
					Throwable error) {
				AbToastUtil.showToast(ExpGoldOrder.this, error.getMessage());
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				try {
					// An empty response body is reported as a network fault instead of being
					// parsed.
					if (content.equals("")) {
						AbToastUtil.showToast(ExpGoldOrder.this, "网络连接有故障，请检查");
					} else {
						JSONObject jsonObject = new JSONObject(content);
						if (jsonObject.getString("status").equals("true")) {
							
							Intent intents = new Intent();
							intents.setAction("com.kg.kgj.update");
							// The update broadcast is sent before this activity finishes, so
							// registered listeners can refresh their data.
							sendBroadcast(intents);
							
							Intent intent = new Intent(
									ExpGoldOrder.this, JgjBuySuccessActivity.class);
							intent.putExtra("tag", "exp");
							startActivity(intent);
							ExpGoldOrder.this.finish();
						} else {
							Toast.makeText(ExpGoldOrder.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT)
									.show();
						}
					}

				} catch (JSONException e) {
					// Malformed JSON or a missing "status" or "msg" key is only logged, and the
					// user sees the dialog close with no message.
					e.printStackTrace();
				}
			}
		});
	}
	
	
	
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate; without it the receiver would outlive the
		// activity.
		unregisterReceiver(refreshReceiver);
	}
	
	class Receiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			// Each matching broadcast starts one purchase request, passing the chosen payment as
			// it arrived.
			if (intent.getAction().equals("com.kg.kgj.jsjdialog")) {
				String texts = intent.getStringExtra("payment");
				getJsonPostInit(texts);
				
			}
		}
	}

	
	

}
