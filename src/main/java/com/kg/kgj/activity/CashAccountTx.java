/*
 * Lets the user withdraw account balance to a chosen bank card. onCreate builds the title bar,
 * registers a receiver for "com.kg.kgj.bankLists" and calls initView, which reads the stored
 * balances and then wires the listeners. A text watcher cleans up the amount as it is typed and
 * previews the fee and the amount received. The button only validates and opens DialogActivity.
 * The withdrawal itself is sent by sendPost when the receiver gets a broadcast with flag "1",
 * using the bankId stored by an earlier flag "0" broadcast, so a card must be chosen first.
 */
package com.kg.kgj.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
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
import com.kg.kgj.tool.MathMethod;
import com.kg.kgj.tool.Maths;
import com.kg.kgj.tool.UIHelper;

import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 充值提现
 */
public class CashAccountTx extends AbActivity {
	private Intent intent;
	private TextView useMoney_tv, freeze_tv, charge_tv, realMoney_tv; // 可用余额,冻结,手续费,到账金额
	private Button btn; // 提现按钮
	private GetMdfive getMd;
	private GetTime getTime;
	/**
	 * Raw balance string from the "amount" preference; the withdraw button compares it with "0"
	 * before any parsing.
	 */
	private String money;
	/**
	 * Set only by Receiver on a flag "0" broadcast and sent as "bankid" by sendPost; it stays null
	 * until a card has been chosen.
	 */
	private String bankId;
	private SharedPreferences sp, setting;
	private TextView bank_tv;
	private LinearLayout bankcard, CashAccounttx_activity;
	private EditText txMoney_et;
	/**
	 * Registered in onCreate and unregistered in onDestroy; it carries card selection and
	 * confirmation back to this screen.
	 */
	private Receiver refreshReceiver;

	/**
	 * 创建一个AbHttpUtil对象
	 */
	private AbHttpUtil mAbHttpUtil = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAbContentView(R.layout.cash_account_tx);
		MyApplication.getinstance().addActivity(this);

		// 标题栏
		AbTitleBar mAbTitleBar = this.getTitleBar();
		mAbTitleBar.setTitleText(R.string.recharge_account_tx);
		mAbTitleBar.setTitleTextSize(22);
		mAbTitleBar.setTitleTextColor(this.getResources().getColor(
				R.color.deep_gray));

		mAbTitleBar.setTitleBarBackgroundColor(this.getResources().getColor(
				R.color.green));
		mAbTitleBar.setLogo(R.drawable.left_arrow_green);
		mAbTitleBar.setTitleBarGravity(Gravity.CENTER, Gravity.CENTER);
		mAbTitleBar.clearRightView();
		View rightViewMore = mInflater.inflate(
				R.layout.recharge_accont_right_btn, null);
		ImageButton recharge_records = (ImageButton) rightViewMore
				.findViewById(R.id.recharge_account_right_imgbtn);
		mAbTitleBar.addRightView(rightViewMore);
		// The image button on the right of the title bar opens the withdrawal records screen.
		recharge_records.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(CashAccountTx.this, TxRecords.class);
				startActivity(intent);
			}
		});

		IntentFilter filter = new IntentFilter("com.kg.kgj.bankLists");
		refreshReceiver = new Receiver();
		//// 注册广播
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(refreshReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(refreshReceiver, filter);
		}
		// initView ends by calling addListener, so every listener is attached by the end of
		// onCreate.
		initView();
	}

	private void initView() {
		CashAccounttx_activity = (LinearLayout) findViewById(R.id.CashAccounttx_activity);
		useMoney_tv = (TextView) findViewById(R.id.cash_account_tx_tv1); // 可用余额
		freeze_tv = (TextView) findViewById(R.id.cash_account_tx_tv2); // 冻结余额
		charge_tv = (TextView) findViewById(R.id.cash_account_tx_tv5); // 手续费
		realMoney_tv = (TextView) findViewById(R.id.cash_account_tx_tv6); // 到账金额￥0.00
		bankcard = (LinearLayout) findViewById(R.id.layout_choose_bankcard); // 银行卡
		bank_tv = (TextView) findViewById(R.id.bank_card_tv);
		txMoney_et = (EditText) findViewById(R.id.cash_account_tx_et4);
		btn = (Button) findViewById(R.id.cash_account_tx_btn);

		sp = this.getSharedPreferences("userinfor", Context.MODE_PRIVATE);
		setting = this.getSharedPreferences("setting", Context.MODE_PRIVATE);
		getMd = new GetMdfive();
		getTime = new GetTime();
		mAbHttpUtil = AbHttpUtil.getInstance(this);
		// Requests from this screen time out after 10000 ms.
		mAbHttpUtil.setTimeout(10000);

		String moneyloack = sp.getString("moneylock", ""); // 获取冻结金额
		// Both stored values pass through Maths.fen for display; the available balance also gets
		// commas from addComma, which the withdraw button strips again before parsing.
		money = sp.getString("amount", ""); // 获取当前余额
		String moneys = new Maths().fen(money);
		useMoney_tv.setText(new MathMethod().addComma(moneys));
		freeze_tv.setText(new Maths().fen(moneyloack));

		intent = this.getIntent();
		addListener();
	}

	private void addListener() {
		// Tapping the page background hides the soft keyboard when it is active and some view has
		// focus.
		CashAccounttx_activity.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				View focus = getCurrentFocus();
				if (imm.isActive() && focus != null) {
					imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
				}
			}
		});
		txMoney_et.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// A second "." is undone by dropping the last character, so "1.2." becomes "1.2";
				// calling setText here runs the watcher again on the shortened text.
				if (txMoney_et.getText().toString().indexOf(".") >= 0) {
					if (txMoney_et.getText().toString()
							.indexOf(".",txMoney_et.getText().toString().indexOf(".") + 1) > 0) {
						ToastUtils.show(CashAccountTx.this, "请输入正确的金额", Toast.LENGTH_SHORT);
						txMoney_et.setText(txMoney_et.getText().toString().substring(0, txMoney_et.getText().toString().length() - 1));
						txMoney_et.setSelection(txMoney_et.getText().toString().length());
					}
				}
				// Keeps at most two digits after the point: "12.345" has three digits after index
				// 2, so it is cut to "12.34".
				if (s.toString().contains(".")) {
					if (s.length() - 1 - s.toString().indexOf(".") > 2) {
						s = s.toString().subSequence(0,s.toString().indexOf(".") + 3);
						txMoney_et.setText(s);
						txMoney_et.setSelection(s.length());
					}
				}
				// A lone "." becomes "0." with the cursor placed after the point.
				if (s.toString().trim().substring(0).equals(".")) {
					s = "0" + s;
					txMoney_et.setText(s);
					txMoney_et.setSelection(2);
				}

				// A leading zero may only be followed by a point: "05" is reset to "0", while
				// "0.5" is kept.
				if (s.toString().startsWith("0")
						&& s.toString().trim().length() > 1) {
					if (!s.toString().substring(1, 2).equals(".")) {
						txMoney_et.setText(s.subSequence(0, 1));
						txMoney_et.setSelection(1);
						return;
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				// Clears both previews before every edit, so stale values don't remain when
				// afterTextChanged computes nothing.
				charge_tv.setText("0.00");
				realMoney_tv.setText("0.00");
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Recomputes the preview after each edit. Below 5 only a toast is shown. The fee
				// is computed only when both "ice_withdraw_fee" and "ice_withdraw_min" are stored
				// in the "setting" preferences; otherwise both previews stay at "0.00".
				if (txMoney_et.getText().toString().trim().equals("")) {
					charge_tv.setText("0.00");
					realMoney_tv.setText("0.00");
					AbToastUtil.showToast(CashAccountTx.this, "提现金额不能为空");
				} else {
					Double tixian = Double.parseDouble(txMoney_et.getText()
							.toString().trim());
					if (tixian < 5) {
						AbToastUtil.showToast(CashAccountTx.this, "提现金额最低5元");
					} else {
						String ice_drawwith = setting.getString("ice_withdraw_fee", ""); // 提现手续费
						String ice_drawwith_min = setting.getString("ice_withdraw_min", "");// 提现最小
						if (!ice_drawwith.equals("") && !ice_drawwith_min.equals("")) {
							// When both settings are "0" no fee is shown and the typed text is
							// displayed unchanged as the amount received.
							if (ice_drawwith.equals("0") && ice_drawwith_min.equals("0")) {
								charge_tv.setText("0.00");
								realMoney_tv.setText(txMoney_et.getText().toString().trim());
							} else {
								double sxf = Double.parseDouble(ice_drawwith);
								double sxf_min = Double.parseDouble(ice_drawwith_min);
								// The fee is the amount divided by ice_withdraw_fee, raised to
								// ice_withdraw_min when it falls below it. For example, with
								// amount 100, setting 200 and minimum 2, 100/200 = 0.5 is below 2,
								// so the fee shows 2.00 and the amount received 98.00. With amount
								// 1000 the fee is 5.00 and 995.00 arrives.
								double fees = tixian / sxf;
								DecimalFormat df = new DecimalFormat("##.00");
								if (fees < sxf_min) {
									String account_cash_str = df.format(tixian - sxf_min);
									String fee = df.format(sxf_min);
									charge_tv.setText(fee);
									realMoney_tv.setText(account_cash_str);
								} else {
									String account_cash_str = df.format(tixian - fees);
									String fee = df.format(fees);
									charge_tv.setText(fee);
									realMoney_tv.setText(account_cash_str);
								}
							}
						}
					}
				}
			}
		});

		// Checks run in this order: empty amount, zero balance, amount above the displayed
		// available balance, amount below 5, no card chosen. Only when all of them pass is
		// DialogActivity opened with "other" = "tx"; nothing is sent to the server from here.
		btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				String tx_money = txMoney_et.getText().toString().trim(); // 提现金额
				String could_money = useMoney_tv.getText().toString(); // 可用余额
				if (tx_money.equals("")) {
					AbToastUtil.showToast(CashAccountTx.this, "提现金额不能为空");
				} else {
					if (money.equals("0")) {
						AbToastUtil.showToast(CashAccountTx.this, "暂无可用金额");
					} else {
						// The displayed balance carries commas from addComma, so "1,234.50" parses
						// as 1234.50 only after they are removed.
						String coud_moneys = could_money.replace(",", "");
						double dou_could = Double.parseDouble(coud_moneys);
						double dou_tx = Double.parseDouble(tx_money);
						if (dou_could < dou_tx) {
							AbToastUtil.showToast(CashAccountTx.this,
									"提现金额不能大于可用余额");
						} else {
							if (dou_tx < 5) {
								AbToastUtil.showToast(CashAccountTx.this,"提现金额不能小于5元");
							}
							else if (bank_tv.getText().toString().equals("请选择银行卡")) {
								AbToastUtil.showToast(CashAccountTx.this,
										"请选择一张银行卡");
							} else {
								Intent intent = new Intent(CashAccountTx.this,DialogActivity.class);
								intent.putExtra("other", "tx");
								startActivity(intent);
							}
						}
					}

				}

			}
		});
		bankcard.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(CashAccountTx.this, BankList.class);
				MyApplication.getinstance().setCash("1");
				startActivity(intent);
			}
		});
	}

	/**
	 * Posts a withdrawal of the amount currently in the field, for the card in bankId, with the
	 * payment value taken from the broadcast. The token is the MD5 of "account_withdraw_" + time +
	 * "_" + the MD5 of the key, where time comes from GetTime at call time. On status "true" it
	 * broadcasts "com.kg.kgj.update", opens TxResult and finishes. Otherwise the server's msg is
	 * toasted, and JSON that cannot be parsed is only logged.
	 */
	private void sendPost(String payment) {
		String uid = sp.getString("uid", "");
		String cash = txMoney_et.getText().toString().trim();
		String md5 = getMd.MD5("YOUR_API_SECRET");
		String time = getTime.gettime();
		String bindstring = "account_withdraw" + "_" + time + "_" + md5;
		String token = getMd.MD5(bindstring);
		String url = Contest.URL + "account/withdraw?"; // 提现
		AbRequestParams params = new AbRequestParams();
		params.put("token", token);
		params.put("uid", uid);
		params.put("money", cash);
		params.put("bankid", bankId);
		params.put("payment", payment);
		params.put("platform", "2");
		mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {
			@Override
			public void onStart() {
				UIHelper.showDialogForLoading(CashAccountTx.this, "加载中请稍候...",
						false);
			}

			@Override
			public void onFinish() {
				UIHelper.hideDialogForLoading();
			}

			@SuppressWarnings("deprecation")
			@Override
			public void onFailure(int statusCode, String content,
					Throwable error) {
				AbToastUtil.showToast(CashAccountTx.this, error.getMessage());
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				// 输出JSON字符串
				try {
					// An empty body is reported as a network fault instead of being parsed.
					if (content.equals("")) {
						AbToastUtil.showToast(CashAccountTx.this, "网络连接有故障，请检查");
					} else {
						JSONObject resjson = new JSONObject(content);
						if (resjson.getString("status").equals("true")) {
							Intent intents = new Intent();
							intents.setAction("com.kg.kgj.update");
							sendBroadcast(intents); //刷新余额
							intent = new Intent(CashAccountTx.this,TxResult.class); //跳转 审核中/成功
							startActivity(intent);
							finish();
						} else {
							String msg = resjson.getString("msg");
							AbToastUtil.showToast(CashAccountTx.this, msg);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Handles two kinds of "com.kg.kgj.bankLists" broadcast. Flag "0" carries the chosen card: the
	 * label shows its name plus the number passed through Maths.subBank, and its "bankID" is
	 * stored. Flag "1" carries "payments" and triggers sendPost.
	 */
	class Receiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.kg.kgj.bankLists")) {
				String flag = intent.getStringExtra("flag");
				if (flag.equals("0")) {
					String bankName = intent.getStringExtra("bankName");// 账户
					String bankNum = intent.getStringExtra("bankNumber");// 银行账号
					bankId = intent.getStringExtra("bankID"); // 提现银行卡标识
					bank_tv = (TextView) findViewById(R.id.bank_card_tv);
					// 如果广播里的flag=0
					bank_tv.setText(bankName + " "+ new Maths().subBank(bankNum));
				} else if (flag.equals("1")) {
					String payment = intent.getStringExtra("payments");
					sendPost(payment);
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters the receiver registered in onCreate, so it does not outlive the activity.
		unregisterReceiver(refreshReceiver);
	}
}
