/*
 * Lets the user sell gold from the 随便买 account. onCreate loads the fee and balance from
 * preferences, registers a receiver for "com.kg.kgj.sbmSell" and requests the latest price. The
 * weight field's watcher keeps et_weight and the estimated proceeds current. The next button
 * checks the weight against the balance and opens JSJDialog with jsj "sbm_sell". A later broadcast
 * on that action, with a "payment" extra, starts the sell request. That request reuses state kept
 * in fields: latestPriStr from the price request and et_weight_Str from the watcher. A successful
 * sale broadcasts "com.kg.kgj.update" and opens JgjBuySuccessActivity.
 */
package com.kg.kgj.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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

/**
 * 随便买售
 */
public class SaleGold extends AbActivity {
	/**
	 * 最新价格
	 */
	private TextView gold_account_price;
	/**
	 * 可用账户
	 */
	private TextView gold_account_all_tv;
	/**
	 * 预计到账
	 */
	private TextView gold_account_money_tv;
	/**
	 * 手续费
	 */
	private TextView gold_account_charge_tv;
	/**
	 * 卖出重量
	 */
	private EditText gold_account_weight_et;
	private SharedPreferences settings, settings2;
	private AbHttpUtil mAbHttpUtil = null;
	private GetMdfive getMd;
	private GetTime getTime;
	private TextView sbm_exp_title;
	private Intent intent;
	private String sbmFeeStr,uidStr;
	/**
	 * sbm_fee is the fee per gram after dividing the stored value by 100. gold_sbm is the balance
	 * in grams after dividing by 1000. et_weight is the parsed input and money_temp is the
	 * estimated payout.
	 */
	private double sbm_fee,latest_price,et_weight,gold_sbm,money_temp;
	private String et_weight_Str,latestPriStr;
	/**
	 * 手续费说明
	 */
	private ImageView sale_img;
	private String gold_sbmStr,tag;
	private Button next_sell_out_gold;
	private Handler mHandler;
	private Receiver refreshReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAbContentView(R.layout.sale_gold);
		MyApplication.getinstance().addActivity(this);
		AbTitleBar mAbTitleBar = this.getTitleBar();
		mAbTitleBar.setTitleTextSize(22);
		gold_sbmStr = numberFormat3(gold_sbm);
		mAbTitleBar.setTitleText(R.string.sale_gold);
		mAbTitleBar.setTitleTextColor(this.getResources().getColor(
				R.color.deep_gray));
		mAbTitleBar.setTitleBarBackgroundColor(this.getResources().getColor(
				R.color.white));
		mAbTitleBar.setLogo(R.drawable.left_arrow_green);
		mAbTitleBar.setTitleBarGravity(Gravity.CENTER, Gravity.CENTER);
		mAbHttpUtil = AbHttpUtil.getInstance(SaleGold.this);
		getMd = new GetMdfive();
		getTime = new GetTime();
		sbm_exp_title = (TextView) findViewById(R.id.sbm_title);
		gold_account_all_tv = (TextView)findViewById(R.id.gold_account_all_tv);
		gold_account_price = (TextView) findViewById(R.id.gold_account_price);
		gold_account_money_tv = (TextView) findViewById(R.id.gold_money);
		gold_account_charge_tv = (TextView) findViewById(R.id.gold_charge);
		gold_account_weight_et = (EditText) findViewById(R.id.gold_account_sale_et);
		next_sell_out_gold = (Button) findViewById(R.id.next_sell_out_gold);
		sale_img = (ImageView) findViewById(R.id.sbm_sale_img);
		settings = getSharedPreferences("setting", MODE_PRIVATE);
		settings2 = getSharedPreferences("userinfor", MODE_PRIVATE);	
		uidStr = settings2.getString("uid", "");
		sbmFeeStr = settings.getString("sbmFeeStr", "");	
		// "sbmFeeStr" must hold a numeric string; Double.parseDouble throws NumberFormatException
		// on "" when the key is missing, and the same holds for "gold_sbm" below.
		sbm_fee = Double.parseDouble(sbmFeeStr);
		// A stored "150" becomes 1.5 per gram.
		sbm_fee = sbm_fee / 100;
		gold_sbmStr = settings2.getString("gold_sbm", "");	
		gold_sbm = Double.parseDouble(gold_sbmStr);
		// A stored "12345" becomes 12.345 grams, which numberFormat3 shows as "12.345".
		gold_sbm = gold_sbm / 1000;
		gold_sbmStr = numberFormat3(gold_sbm);
		sbm_exp_title.setText("随便买黄金账户(克)");
		gold_account_all_tv.setText(gold_sbmStr);
		intent = getIntent();
		tag = intent.getStringExtra("flag");
		gold_account_charge_tv.setText(sbm_fee+"0");
		// Label updates go through this Handler; message 291 puts latestPriStr into the price
		// label once the price request has stored it.
		mHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 272:
					gold_account_all_tv.setText(gold_sbmStr);
					break;
				case 291:
					gold_account_price.setText(latestPriStr);
					break;
				default:
					break;
				}
			}
		};
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.kg.kgj.sbmSell");
		refreshReceiver = new Receiver();
		// On Android 13 and later the receiver is registered as not exported, so only broadcasts
		// from this app reach it; older versions take no flag.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(refreshReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(refreshReceiver, filter);
		}
		// Until this request succeeds, latest_price stays 0 and latestPriStr stays null, and the
		// sell request sends that value.
		getPriceJsonPost();
		setListener();
	}

	/**
	 * 设置监听
	 */
	private void setListener() {
		sale_img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				new AlertDialog.Builder(SaleGold.this)
						.setTitle("手续费说明")
						.setMessage(
								"当前的手续费是"
										+ new Maths().fen(sbmFeeStr)
										+ "/克")
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface arg0, int arg1) {
										arg0.dismiss();
									}
								}).show();
			}
		});
		next_sell_out_gold.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// et_weight comes from the text watcher. The text is read again here and compared
				// with the balance; a weight equal to the balance is accepted.
				if (et_weight > 0) {
					et_weight_Str = gold_account_weight_et.getText().toString().trim();
					if (gold_sbm < Double.valueOf(et_weight_Str)) {
						Toast.makeText(SaleGold.this, "输入克重不能大于账户克重~", Toast.LENGTH_SHORT)
								.show();
						} else {
							Intent intent = new Intent(SaleGold.this,
									JSJDialog.class);
							intent.putExtra("jsj", "sbm_sell");
							startActivity(intent);
						}
				} else {
					Toast.makeText(SaleGold.this, "输入克重不能为零~", Toast.LENGTH_SHORT).show();
				}
			}
		});
		gold_account_weight_et.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				et_weight_Str = gold_account_weight_et.getText().toString()
						.trim();

				// A second '.' found after the first makes the field drop its last character, so
				// "1.2." becomes "1.2". setText fires this watcher again, and setSelection puts
				// the cursor back at the end.
				if (gold_account_weight_et.getText().toString().indexOf(".") >= 0) {
					if (gold_account_weight_et.getText()
							.toString()
							.indexOf(".", (gold_account_weight_et.getText().toString().indexOf(".")) + 1) > 0) {
						ToastUtils.show(SaleGold.this, "请输入正确的克重", Toast.LENGTH_SHORT);
						gold_account_weight_et.setText(gold_account_weight_et
								.getText()
								.toString()
								.substring(
										0,
										gold_account_weight_et.getText()
												.toString().length() - 1));
						gold_account_weight_et.setSelection(gold_account_weight_et.getText().toString().length());
					}
				}
				// An empty field resets et_weight to 0. A lone "." clears the field, which fires
				// the watcher again with "" and resets it. Anything else is parsed.
				if (et_weight_Str.equals("")) {
					ToastUtils.show(SaleGold.this, "请输入正确的克重", Toast.LENGTH_SHORT);
					et_weight = 0;
				}else if (et_weight_Str.equals(".")) {
					gold_account_weight_et.setText("");
					ToastUtils.show(SaleGold.this, "请输入正确的克重", Toast.LENGTH_SHORT);
				
				} else {
					et_weight = Double.parseDouble(et_weight_Str);
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}
			@Override
			public void afterTextChanged(Editable s) {
				// The estimate is weight × price − weight × fee: 2 g at 300.0 with a fee of 1.5
				// gives 600 − 3 = 597, shown as "597.00".
				if (et_weight_Str.equals("")) {
					gold_account_money_tv.setText("0.00");
					
				} else if (et_weight == 0) {
					gold_account_money_tv.setText("0.00");
					
				} else {
					money_temp = et_weight * latest_price - et_weight * sbm_fee;
					gold_account_money_tv.setText(numberFormat2(money_temp));
				}
			}
		});
	}

	// 随便买—卖:请求服务器
	private void getJsonPostSBM(String texts) {
		// The token is the MD5 of "gold_sbm_sell_gold_<time>_<md>", where md is the MD5 of a fixed
		// string; getPriceJsonPost builds its token the same way with its own prefix.
		String md = getMd.MD5("TOKEN_SALT_PLACEHOLDER");
		String time = getTime.gettime();
		String bindStr = "gold_sbm_sell_gold_" + time + "_" + md;
		String token = getMd.MD5(bindStr);
		String url = Contest.URL + "gold_sbm/sell_gold?";
		AbRequestParams params = new AbRequestParams();
		params.put("token", token);
		params.put("uid", uidStr);
		// The weight and price go out exactly as the strings typed and received, not reformatted.
		params.put("weight", et_weight_Str);
		params.put("current", latestPriStr);
		params.put("payment", texts);
		mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {
			@Override
			public void onStart() {
				// 开始执行前
				UIHelper.showDialogForLoading(SaleGold.this, "加载中请稍候...",
						false);
			}
			@Override
			public void onFinish() {
				UIHelper.hideDialogForLoading();
			}
			@Override
			public void onFailure(int statusCode, String content,
					Throwable error) {
				// 失败，调用
				AbToastUtil.showToast(SaleGold.this, error.getMessage());
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				try {
					// An empty body counts as a network fault. Only the string status "true"
					// counts as success; otherwise the server's "msg" is shown. A JSONException is
					// only printed.
					if (content.equals("")) {
						AbToastUtil.showToast(SaleGold.this, "网络连接有故障，请检查");
					} else {
						JSONObject jsonObject = new JSONObject(content);
						String msg = jsonObject.getString("status");
						if (msg.equals("true")) {
							// The update broadcast goes out before the success screen opens, and
							// tag carries on the "flag" extra this activity was started with.
							Intent intents = new Intent();
							intents.setAction("com.kg.kgj.update");
							SaleGold.this.sendBroadcast(intents);
							Intent intent1= new Intent(SaleGold.this,JgjBuySuccessActivity.class);
							intent1.putExtra("tag", tag);
							startActivity(intent1);
							finish();
						} else {
							Toast.makeText(SaleGold.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
						}

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	private void getPriceJsonPost() {
		String md = getMd.MD5("TOKEN_SALT_PLACEHOLDER");
		String time = getTime.gettime();
		String bindStr = "index_get_price_" + time + "_" + md;
		String token = getMd.MD5(bindStr);
		String url = Contest.URL + "index/get_price?";
		AbRequestParams params = new AbRequestParams();
		params.put("token", token);
		params.put("type", "sbm_sell");
		mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {
			@Override
			public void onStart() {
				// 开始执行前
				UIHelper.showDialogForLoading(SaleGold.this, "查询最新价格中...",
						false);
			}
			@Override
			public void onFinish() {
				UIHelper.hideDialogForLoading();
			}
			@Override
			public void onFailure(int statusCode, String content,
					Throwable error) {
				// 失败，调用
				ToastUtils.show(SaleGold.this, error.getMessage(), Toast.LENGTH_SHORT);
				// BaseFragment.dial works as a shared gate so that only one retry dialog shows at
				// a time. It is cleared while the dialog is up and set again on retry; cancel
				// exits the whole app.
				if (BaseFragment.dial) {
					BaseFragment.dial = false;
					AlertDialog dialog = new AlertDialog.Builder(SaleGold.this)
							.setMessage(error.getMessage())
							.setPositiveButton("重试",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface arg0, int arg1) {
											getPriceJsonPost();
											BaseFragment.dial = true;
										}
									})
							.setNegativeButton("取消",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											MyApplication.exit();
										}
									}).show();
					// The dialog cannot be dismissed with back, so the user must choose retry or
					// exit.
					dialog.setCancelable(false);
				}
			}
			@Override
			public void onSuccess(int statusCode, String content) {
				try {
					if (content.equals("")) {
						AbToastUtil.showToast(SaleGold.this, "网络连接有故障，请检查");
					} else {
						JSONObject jsonObject = new JSONObject(content);
						// The raw "latestpri" string is kept for the sell request, and the
						// trimmed, parsed double feeds the estimate.
						latestPriStr = jsonObject.getString("latestpri");
						latest_price = Double.parseDouble(latestPriStr.toString().trim());
						mHandler.sendEmptyMessage(291);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});

	}

	/**
	 * The ".000" pattern writes no leading zero for values below 1, so one is added: 0.5 formats
	 * as ".500" and becomes "0.500", while 12.3456 gives "12.346".
	 */
	private String numberFormat3(double f) {
		String str = null;
		DecimalFormat decimalFormat = new DecimalFormat(".000");// 构造方法的字符格式这里如果小数不足3位,会以0补足
		if (f < 1) {
			str = "0" + decimalFormat.format(f);
		} else {
			str = decimalFormat.format(f);
		}
		return str;
	}

	/**
	 * Works like numberFormat3 with two decimals: 0.25 gives "0.25" and 12.3 gives "12.30".
	 */
	private String numberFormat2(double f) {
		String str = null;
		DecimalFormat decimalFormat = new DecimalFormat(".00");// 构造方法的字符格式这里如果小数不足2位,会以0补足
		if (f < 1) {
			str = "0" + decimalFormat.format(f);
		} else {
			str = decimalFormat.format(f);
		}
		return str;
	}

	/**
	 * Takes the "payment" extra from a "com.kg.kgj.sbmSell" broadcast and passes it to
	 * getJsonPostSBM as the payment parameter.
	 */
	class Receiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
				if (intent.getAction().equals("com.kg.kgj.sbmSell")) {
					String texts = intent.getStringExtra("payment");
					getJsonPostSBM(texts);
				}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate so the receiver does not outlive the activity.
		unregisterReceiver(refreshReceiver);
	}
}
