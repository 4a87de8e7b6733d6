/*
 * Shows a gold manager order summary and runs its payment in steps. onCreate reads the amount,
 * month, price and bank id from the launching Intent. It registers a receiver for the
 * "com.kg.kgj.jsjdialog" action and posts to gold_jgj/confirm_order to fill in weight, amount and
 * end date. The confirm button opens JSJDialog with those values plus the balance flag. Broadcasts
 * on that action then drive the next step: flag "cash" creates the order through getOrderJsonPost,
 * and flag "online" pays through GoldMangerBuy, which getOrderJsonPost can itself trigger by
 * sending the "online" broadcast.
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
import com.kg.kgj.tool.Maths;
import com.kg.kgj.tool.UIHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 类描述: 金管家订单详情界面
 */
public class GoldManagerDetailOrder extends AbActivity {

	/**
	 * Shared HTTP client, given a 10 second timeout in onCreate and used by all three posts.
	 */
	private AbHttpUtil mAbHttpUtil = null;
	private TextView tv_jine, tv_month, tv_kezhong, tv_amount, tv_expiredate,
			jinguanjia_cash;
    private Button bn_comfirm_payment;
	private String monthStr;
	private String jineStr;
	private String uidStr;
	private String expiredateStr;
	private String amountStr;
	private CheckBox cb;
	/**
	 * Starts as the launching Intent, and the confirm click replaces it with the JSJDialog Intent.
	 * Both carry the same "bankid" value, so GoldMangerBuy reads the same bank id either way,
	 * while getJsonPost reads "worknumber" from it in onCreate before any click can replace it.
	 */
	private Intent intent;
	private GetMdfive getMd;
	private GetTime getTime;
	private SharedPreferences settings2;
	/**
	 * Sent as "balance": "1" while the account-balance checkbox is checked, "0" for online
	 * payment; it is read at click time and when the order is created.
	 */
	private String balance="0";
	private String latestPriStr, bankid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAbContentView(R.layout.gold_manager_detail_order);
		MyApplication.getinstance().addActivity(this);
		AbTitleBar mAbTitleBar = this.getTitleBar();
        mAbTitleBar.setTitleText(R.string.goldmanager_order_str);
		mAbTitleBar.setTitleTextSize(22);
		mAbTitleBar.setTitleTextColor(this.getResources().getColor(R.color.deep_gray));
		mAbTitleBar.setTitleBarBackgroundColor(this.getResources().getColor(R.color.white));
        mAbTitleBar.setLogo(R.drawable.left_arrow_green);
        mAbTitleBar.setTitleBarGravity(Gravity.CENTER, Gravity.CENTER);
		// The uid comes from the "userinfor" preferences and is an empty string when nothing is
		// stored; every request sends it as is.
		settings2 = getSharedPreferences("userinfor", MODE_PRIVATE);
		uidStr = settings2.getString("uid", "");
		cb = (CheckBox) findViewById(R.id.jinguanjia_cb);
		tv_jine = (TextView) findViewById(R.id.tv_jine);
		tv_month = (TextView) findViewById(R.id.tv_month);
		tv_kezhong = (TextView) findViewById(R.id.tv_kezhong);
		tv_amount = (TextView) findViewById(R.id.tv_amount);
		tv_expiredate = (TextView) findViewById(R.id.tv_expiredate);
		jinguanjia_cash = (TextView) findViewById(R.id.jianguanjia_cash);
		bn_comfirm_payment = (Button) findViewById(R.id.bn_comfirm_payment);
		mAbHttpUtil = AbHttpUtil.getInstance(this);
		getMd = new GetMdfive();
		getTime = new GetTime();
		mAbHttpUtil.setTimeout(10000);
		intent = this.getIntent();
		monthStr = intent.getStringExtra("month");
		jineStr = intent.getStringExtra("jine");
		latestPriStr=intent.getStringExtra("price");
		bankid=intent.getStringExtra("bankid");
		tv_jine.setText(jineStr);
		tv_month.setText(monthStr);
		// Registered before any request so that the broadcasts answering the dialog can reach this
		// activity; from API 33 on it is registered as not exported.
		IntentFilter filter = new IntentFilter("com.kg.kgj.jsjdialog"); // 过滤器
		refreshReceiver = new Receiver();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(refreshReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(refreshReceiver, filter);
		}

		getJsonPost();
		setListener();
		// setChecked(true) runs before checkboxChange installs the listener, so no callback fires;
		// balance and the button label are therefore set by hand to match the checked state.
		cb.setChecked(true);
		balance = "1";
		bn_comfirm_payment.setText("立即支付¥" + jineStr + "元");
		checkboxChange();
	}

	/**
	 * Keeps the button label and the balance flag in step with the checkbox.
	 */
	private void checkboxChange() {
		// 账户余额支付
		cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					bn_comfirm_payment.setText("立即支付¥" + jineStr + "元");
					balance = "1";
					// Replaces the click listener; the new one reads balance when the button is
					// clicked.
					setListener();
				} else {
					bn_comfirm_payment.setText("在线支付¥" + jineStr + "元");
					balance = "0";
					setListener();
				}
			}
		});

	}

	/**
	 * The click overwrites the intent field with a JSJDialog Intent carrying the order values, so
	 * later reads of intent see these extras.
	 */
	private void setListener() {
		// 确认支付
		bn_comfirm_payment.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				intent=new Intent(GoldManagerDetailOrder.this,JSJDialog.class);
				intent.putExtra("jsj", "gold_manager");
				intent.putExtra("money", jineStr);
				intent.putExtra("month", monthStr);
				intent.putExtra("current", latestPriStr);
				intent.putExtra("bankid", bankid);
				intent.putExtra("balance", balance);
				startActivity(intent);
			}
		});

	}

	// 请求信息详情
	private void getJsonPost() {

		// All three requests build the token the same way: the endpoint path with "/" turned into
		// "_" (gold_jgj/confirm_order gives "gold_jgj_confirm_order_"), then the time, "_", and
		// the MD5 of a fixed string, all hashed once more with MD5.
		String md5 = getMd.MD5("YOUR_SIGN_SALT");
		String time = getTime.gettime();
		String bindStr = "gold_jgj_confirm_order_" + time + "_" + md5;
		String token = getMd.MD5(bindStr);
		String url = Contest.URL + "gold_jgj/confirm_order?";
		AbRequestParams params = new AbRequestParams();
		String workphones = intent.getStringExtra("worknumber");
		// A worknumber of "0" sends an empty mobile; any other value is sent unchanged.
		if (workphones.equals("0")) {
			params.put("mobile", "");
		} else {
			params.put("mobile", workphones);
		}
		params.put("token", token);
		params.put("uid", uidStr);
		params.put("money", jineStr);
		params.put("month", monthStr);
		params.put("current", latestPriStr);
		mAbHttpUtil.post(url, params, new AbStringHttpResponseListener(){

			@Override
			public void onStart() {
				UIHelper.showDialogForLoading(GoldManagerDetailOrder.this,
						"获取订单详情中...", false);

			}

			@Override
			public void onFinish() {
				UIHelper.hideDialogForLoading();
			}

			@Override
			public void onFailure(int statusCode, String content,
					Throwable error) {
				AbToastUtil.showToast(GoldManagerDetailOrder.this,
						error.getMessage());
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				try {
					// An empty body is reported as a network fault instead of being parsed.
					if(content.equals("")){
						AbToastUtil.showToast(GoldManagerDetailOrder.this, "网络连接有故障，请检查");
					}else{
						JSONObject jsonObject = new JSONObject(content);
						// Status is compared as the string "true"; the amount goes through
						// Maths.fen and fills both jinguanjia_cash and tv_amount. Any other status
						// shows the server's "msg".
						if (jsonObject.getString("status").equals("true")) {
							amountStr = jsonObject.getString("amount");
							jinguanjia_cash.setText(new Maths().fen(amountStr));
							expiredateStr = jsonObject.getString("enddate");
							String weight = jsonObject.getString("weight");
							tv_kezhong.setText(weight);
							tv_amount.setText(new Maths().fen(amountStr));
							tv_expiredate.setText(expiredateStr);
						} else {
							Toast.makeText(GoldManagerDetailOrder.this,
									jsonObject.getString("msg"),
									Toast.LENGTH_SHORT).show();
						}
					}
				} catch (JSONException e) {
					// A parse error is only printed, so the fields keep whatever they showed
					// before.
					e.printStackTrace();
				}

			}
		});

	}

	// 创建金管家的订单
	private void getOrderJsonPost(final String texts) {
		String md5 = getMd.MD5("YOUR_SIGN_SALT");
		String time = getTime.gettime();
		String bindStr = "gold_jgj_add_order_" + time + "_" + md5;
		String token = getMd.MD5(bindStr);
		String url = Contest.URL + "gold_jgj/add_order?";
		AbRequestParams params = new AbRequestParams();
		params.put("token", token);
		params.put("uid", uidStr);
		params.put("money", jineStr);
		params.put("month", monthStr);
		params.put("current", latestPriStr);
		params.put("payment", texts);
		// The balance flag sent here is the one current at the time of this request, which the
		// checkbox may have changed since the click.
		params.put("balance", balance);

		mAbHttpUtil.post(url, params, new AbStringHttpResponseListener(){

			@Override
			public void onStart() {
				UIHelper.showDialogForLoading(GoldManagerDetailOrder.this,
						"加载中请稍后...", false);

			}

			@Override
			public void onFinish() {
				UIHelper.hideDialogForLoading();
			}

			@Override
			public void onFailure(int statusCode, String content,
					Throwable error) {
				AbToastUtil.showToast(GoldManagerDetailOrder.this,
						error.getMessage());
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				String oid;
				try {
					if(content.equals("")){
						AbToastUtil.showToast(GoldManagerDetailOrder.this, "网络连接有故障，请检查");
					}else{
						JSONObject jsonObject = new JSONObject(content);
						if (jsonObject.getString("status").equals("true")) {
							String ispayStr = jsonObject.getString("ispay");
							// "1" means the server reports the order paid: it broadcasts
							// "com.kg.kgj.update", opens JgjBuySuccessActivity with tag "goods"
							// and closes this screen.
							if (ispayStr.equals("1")) {
								Intent intents = new Intent();
								intents.setAction("com.kg.kgj.update");
								sendBroadcast(intents);
								Intent intent = new Intent(
										GoldManagerDetailOrder.this,
										JgjBuySuccessActivity.class);
								intent.putExtra("tag", "goods");
								startActivity(intent);
								finish();
							} else if (ispayStr.equals("0")) {
								oid = jsonObject.getString("orderid");
								String online = jsonObject
										.getString("onlinemoney");
								String type = "2";
								String poid = oid + "-" + type + "-" + online;
								Intent intents = new Intent();
								intents.setAction("com.kg.kgj.jsjdialog");
								intents.putExtra("poid", poid);
								intents.putExtra("type", type);
								intents.putExtra("payment", texts);
								intents.putExtra("flag", "online");
								sendBroadcast(intents);
							}
						} else {
							Toast.makeText(GoldManagerDetailOrder.this,
									jsonObject.getString("msg"),
									Toast.LENGTH_SHORT).show();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
		});

	}

	// 在线支付
	private void GoldMangerBuy(String poid, String type, final String texts) {
		String bankid = intent.getStringExtra("bankid");
		String md5 = getMd.MD5("YOUR_SIGN_SALT");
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

		mAbHttpUtil.post(url, params, new AbStringHttpResponseListener(){

			@Override
			public void onStart() {
				UIHelper.showDialogForLoading(GoldManagerDetailOrder.this,
						"加载中请稍后...", false);
			}

			@Override
			public void onFinish() {
				UIHelper.hideDialogForLoading();
			}

			@Override
			public void onFailure(int statusCode, String content,
					Throwable error) {
				AbToastUtil.showToast(GoldManagerDetailOrder.this,
						error.getMessage());
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				try {
					if(content.equals("")){
						AbToastUtil.showToast(GoldManagerDetailOrder.this, "网络连接有故障，请检查");
					}else{
						JSONObject jsonObject = new JSONObject(content);
						if (jsonObject.getString("status").equals("true")) {
							String smscode = jsonObject.getString("smsconfirm");
							// smsconfirm "0" opens the success screen, broadcasts
							// "com.kg.kgj.update" and closes. "1" opens AccountCZComplete with the
							// returned orderid. Any other value leaves the screen as it is.
							if (smscode.equals("0")) {
								Intent intent = new Intent(
										GoldManagerDetailOrder.this,
										JgjBuySuccessActivity.class);
								intent.putExtra("tag", "goods");
								startActivity(intent);
								Intent intents = new Intent();
								intents.setAction("com.kg.kgj.update");
								sendBroadcast(intents);
								finish();
							} else if (smscode.equals("1")) {
								String orderId = jsonObject.getString("orderid");
								Intent intent = new Intent(
										GoldManagerDetailOrder.this,
										AccountCZComplete.class);
								intent.putExtra("tag", "goods");
								intent.putExtra("orderId", orderId);
								startActivity(intent);
								finish();
							}
						} else {
							Toast.makeText(GoldManagerDetailOrder.this,
									jsonObject.getString("msg"),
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
	 * Created and registered in onCreate, unregistered in onDestroy.
	 */
	private Receiver refreshReceiver;

	class Receiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// "online" needs poid, type and payment and leads to GoldMangerBuy, while "cash" needs
			// only payment and leads to getOrderJsonPost; any other flag is ignored.
			if (intent.getAction().equals("com.kg.kgj.jsjdialog")) {
				String flag = intent.getStringExtra("flag");
				if (flag.equals("online")) {
					String poid = intent.getStringExtra("poid");
					String type = intent.getStringExtra("type");
					String texts = intent.getStringExtra("payment");
					GoldMangerBuy(poid, type, texts);
				} else if (flag.equals("cash")) {
					String texts = intent.getStringExtra("payment");
					getOrderJsonPost(texts);
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the registration in onCreate so the receiver does not outlive the activity.
		unregisterReceiver(refreshReceiver);
	
	}
}
