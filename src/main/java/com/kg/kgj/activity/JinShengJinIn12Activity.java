/*
 * Lets the user enter a gram weight and submit it as an order, while showing the held gold
 * balance. initView reads the "userinfor" and "setting" preferences, shows the stored balance
 * converted from milligrams to grams and wires the listeners. Entering text arms the submit
 * button; a click validates the input and calls sendPost12, which posts the order and, on success,
 * broadcasts an update and opens JSJOrderDetail. A pull-down refresh runs getJsonPostHeader, which
 * stores the new raw balance and posts message 0x110 so mHandler redraws it.
 */
package com.kg.kgj.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.activity.AbActivity;
import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbToastUtil;
import com.ab.view.pullview.AbPullToRefreshView;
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

public class JinShengJinIn12Activity extends AbActivity implements AbPullToRefreshView.OnHeaderRefreshListener {
	private CheckBox cb;
	/**
	 * Formatted gram string written by the refresh callback and read by mHandler when it handles
	 * message 0x110.
	 */
	private String gold_sbmStr;
	private Handler mHandler;
	private TextView hadGold_tv;
	/**
	 * Captured on each submit click and sent by sendPost12 as the "weight" parameter.
	 */
	private String inputWeightStr;
	private EditText et;
	private SharedPreferences sp,setting;
	private String payment;
	private SharedPreferences.Editor editor;
	private GetMdfive getMd;
	private GetTime getTime;
	private Intent getintent;
	private Button btn;
	private EditText et_work_phone;
	private String ice_jsj_limit;
	/**
	 * Minimum gram weight, derived from ice_jsj_limit and parsed to a double on every submit
	 * click.
	 */
	private String limit;
	private TextView jin_service;
	private LinearLayout jsj_activity;
	/**
	 * Balance in grams, shared by initView and the refresh callback.
	 */
	private double weight;
	private AbPullToRefreshView mAbPullToRefreshView = null;
	private String uidStr;
	private AbHttpUtil mAbHttpUtil = null;
	/**
	 * Holds "0" when the phone field is blank; sendPost12 turns that back into an empty mobile
	 * parameter.
	 */
	private String workPhones;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAbContentView(R.layout.jinshengjin_in);
		MyApplication.getinstance().addActivity(this);
		AbTitleBar mAbTitleBar = this.getTitleBar();
		mAbTitleBar.setTitleText(R.string.jinshengjinin12_str);
		mAbTitleBar.setTitleTextSize(22);
		mAbTitleBar.setTitleTextColor(this.getResources().getColor(R.color.deep_gray));
		mAbTitleBar.setTitleBarBackgroundColor(this.getResources().getColor(R.color.white));
		mAbTitleBar.setLogo(R.drawable.left_arrow_green);
		mAbTitleBar.setTitleBarGravity(Gravity.CENTER, Gravity.CENTER);
		// Created in onCreate, so it runs on the main thread. The network callback only fills
		// gold_sbmStr and sends 0x110, and this handler copies that string into the view. Any
		// other message code is ignored.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 0x110:
					// 基础黄金账户
					hadGold_tv.setText(gold_sbmStr);
					break;
				default:
					break;
				}
			}
		};
		initView();
	}

	private void initView() {
		jsj_activity = (LinearLayout) findViewById(R.id.jsj_activity);
		hadGold_tv = (TextView) findViewById(R.id.jsj_gold_account);
		et = (EditText) findViewById(R.id.input_weight_et);
		btn = (Button) findViewById(R.id.next_btn);
		jin_service = (TextView) findViewById(R.id.jsj_service);
		cb = (CheckBox) findViewById(R.id.jsj_chekBox_wuyoujin);
		sp = getSharedPreferences("userinfor", MODE_PRIVATE);
		setting = getSharedPreferences("setting", MODE_PRIVATE);
		et_work_phone = (EditText) findViewById(R.id.work_number);
		payment = sp.getString("payment", "");
		ice_jsj_limit = setting.getString("ice_jsj_limit", "");
		limit = new Maths().subHint(ice_jsj_limit);
		// The hint repeats the same limit that the submit check enforces.
		et.setHint("输入的克重不能小于" + limit + "克");
		editor = sp.edit();
		mAbPullToRefreshView = (AbPullToRefreshView) findViewById(R.id.jsj_abpulllistview);
		mAbPullToRefreshView.setOnHeaderRefreshListener(this);
		mAbPullToRefreshView.getHeaderView().setHeaderProgressBarDrawable(this.getResources().getDrawable(R.drawable.progress_circular));
		getintent = getIntent();
		getMd = new GetMdfive();
		getTime = new GetTime();
		mAbHttpUtil = AbHttpUtil.getInstance(this);
		mAbHttpUtil.setTimeout(10000);// 设置超时时间
		String gold = sp.getString("gold", "");// 获取基础黄金账户克重
		uidStr = sp.getString("uid", "");
		// 每次进入获取基础黄金账户克重,将单位“毫克”转化为“克”
		if (!gold.equals("")) {
			weight = Double.parseDouble(gold);
			weight = weight / 1000;
			gold = numberFormat3(weight);
		}
		hadGold_tv.setText(gold);
		addListener();
	}

	private void addListener() {
		jsj_activity.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tapping the page background closes the soft keyboard for whichever view has
				// focus.
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm.isActive()) {
					imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
				}
			}
		});
		// 协议服务
		jin_service.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(JinShengJinIn12Activity.this, WebFwService.class);
				intent.putExtra("url", "https://m.shop.example/agreement/jsj/agreement/sbm?platform=android");
				startActivity(intent);
			}
		});
		// 同意协议的单独选框
		cb.setChecked(true);
		cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Unchecking the agreement box disables the submit button and swaps its drawable;
				// checking it restores both.
				if (isChecked) {
					btn.setEnabled(true);
					btn.setBackground(getResources().getDrawable(R.drawable.button));
				} else {
					btn.setEnabled(false);
					btn.setBackground(getResources().getDrawable(R.drawable.button_false));
				}
			}
		});
		et.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				String et_gold = et.getText().toString().trim();
				// Looks for a second "." after the first. Example: for "1.2." the first dot is at
				// 1, the search from 2 finds 3, and the last character is removed, leaving "1.2".
				// That setText runs this watcher again on the shortened text.
				if (et.getText().toString().indexOf(".") >= 0) {
					if (et.getText().toString().indexOf(".", et.getText().toString().indexOf(".") + 1) > 0)// 这里是判断小数点后边再输入小数点的情况
					{// 说明后边还有小数点
						ToastUtils.show(JinShengJinIn12Activity.this, "请输入正确的克重", Toast.LENGTH_SHORT);
						et.setText(et.getText().toString().substring(0, et.getText().toString().length() - 1));// 删除最后输入的字符
						et.setSelection(et.getText().toString().length());// 光标移至末尾
					}
				}
				// A field holding only "." is cleared, so a bare decimal point never reaches the
				// click handler's parse.
				if (et_gold.equals(".")) {
					et.setText("");
					ToastUtils.show(JinShengJinIn12Activity.this, "请输入正确的克重", Toast.LENGTH_SHORT);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}

			@Override
			public void afterTextChanged(Editable arg0) {
				// The click handler is attached only after the field has held non-blank text. Each
				// later edit attaches a new one that replaces the previous handler.
				if (et.getText().toString().trim().equals("")) {
					ToastUtils.show(JinShengJinIn12Activity.this, "请输入转入克重", Toast.LENGTH_SHORT);
				} else {
					btnListener();
				}
			}
		});
	}

	private void btnListener() {
		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Checks run in a fixed order: blank input, then payment "0" (no payment password
				// set), then weight below the limit. Example: with limit "1", input "0.5" shows
				// the "too low" toast and no request is sent.
				inputWeightStr = et.getText().toString().trim();
				double dou_limit = Double.parseDouble(limit);
				// The ternary keeps a blank field from reaching Double.parseDouble; the blank case
				// is then reported by the first branch.
				double dou_weight = inputWeightStr.equals("") ? 0 : Double.parseDouble(inputWeightStr);
				if (inputWeightStr.equals("")) {
					ToastUtils.show(JinShengJinIn12Activity.this, "请输入正确的克重", Toast.LENGTH_SHORT);
				} else if (payment.equals("0")) {
					ToastUtils.show(JinShengJinIn12Activity.this, "还没有设置支付密码，请设置支付密码！", Toast.LENGTH_SHORT);
				} else if (dou_weight < dou_limit) {
					ToastUtils.show(JinShengJinIn12Activity.this, "输入克重过低", Toast.LENGTH_SHORT);
				} else {
					// 当不输入工作电话时，传递0，提交订单时转为空串
					workPhones = et_work_phone.getText().toString().trim();
					if (workPhones.equals("")) {
						workPhones = "0";
					}
					sendPost12();// 提交转入订单
				}
			}
		});
	}

	// 保留3位小数，返回String类型。<1时加了0.
	private String numberFormat3(double value) {
		// The ".000" pattern has no required integer digit, so 0.25 formats as ".250"; the branch
		// below prefixes "0" to give "0.250". Values of 1 or more format directly, e.g. 12.3456
		// becomes "12.346".
		DecimalFormat f = new DecimalFormat(".000");
		String retStr = "";
		if (value < 1) {
			retStr = "0" + f.format(value);
		} else {
			retStr = f.format(value);
		}
		return retStr;
	}

	@Override
	public void onHeaderRefresh(AbPullToRefreshView view) {
		// Every pull-down reloads the balance from the server.
		getJsonPostHeader();
	}

	private void getJsonPostHeader() {
		// The token is derived in two passes. First a fixed string is hashed with getMd.MD5. That
		// hash is joined as "member_get_member_account_" + time + "_" + hash, and the joined
		// string is hashed again. The result is sent along with uid.
		String md5 = getMd.MD5("TOKEN_SALT_PLACEHOLDER");
		String time = getTime.gettime();
		String bindStr = new StringBuilder().append("member_get_member_account_").append(time).append("_").append(md5).toString();
		final String token = getMd.MD5(bindStr);
		String url = new StringBuilder().append(Contest.URL).append("member/get_member_account?").toString();
		AbRequestParams params = new AbRequestParams();
		params.put("token", token);
		params.put("uid", uidStr);
		mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {

			@Override
			public void onStart() {
			}

			@Override
			public void onFinish() {
				// ------下拉刷新完成---------
				mAbPullToRefreshView.onHeaderRefreshFinish();
			}

			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				try {
					if (content.equals("")) {
						AbToastUtil.showToast(JinShengJinIn12Activity.this, "网络连接有故障，请检查");
					} else {
						JSONObject jsonObject = new JSONObject(content);
						// The raw server value is saved under "gold_sbm" before conversion, so
						// preferences keep the original unit while only the display string is
						// converted to grams.
						gold_sbmStr = jsonObject.getString("gold_sbm");
						editor.putString("gold_sbm", gold_sbmStr);
						editor.commit();
						// 将单位“毫克”转化为“克”
						weight = Double.parseDouble(gold_sbmStr);
						weight = weight / 1000;
						gold_sbmStr = numberFormat3(weight);
						mHandler.sendEmptyMessage(0x110);
						// ------下拉刷新完成---------
						mAbPullToRefreshView.onHeaderRefreshFinish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 提交转入订单
	 */
	private void sendPost12() {
		// The order type comes from the "setting" preferences under "jsj12TypeStr".
		String type = setting.getString("jsj12TypeStr", "");
		System.out.println("type===" + type);
		String uid = sp.getString("uid", "");
		String md5 = getMd.MD5("TOKEN_SALT_PLACEHOLDER");
		String time = getTime.gettime();
		// Built the same way as the refresh token, but with the "gold_jsj_add_order_" prefix.
		String bindstring = new StringBuilder().append("gold_jsj_add_order_").append(time).append("_").append(md5).toString();
		final String token = getMd.MD5(bindstring);
		String url = new StringBuilder().append(Contest.URL).append("gold_jsj/add_order?").toString();
		AbRequestParams params = new AbRequestParams();
		// Turns the "0" marker from the click handler back into an empty mobile value.
		if (workPhones.equals("0")) {
			params.put("mobile", "");
		} else {
			params.put("mobile", workPhones);
		}
		params.put("token", token);
		params.put("uid", uid);
		params.put("weight", inputWeightStr);
		params.put("type", type);
		mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {

			@Override
			public void onStart() {
				// A non-cancelable loading dialog covers the request and is closed in onFinish.
				UIHelper.showDialogForLoading(JinShengJinIn12Activity.this, "加载中请稍候...", false);
			}

			@Override
			public void onFinish() {
				UIHelper.hideDialogForLoading();
			}

			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				AbToastUtil.showToast(JinShengJinIn12Activity.this, error.getMessage());
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				try {
					if (content.equals("")) {
						AbToastUtil.showToast(JinShengJinIn12Activity.this, "网络连接有故障，请检查");
					} else {
						JSONObject resjson = new JSONObject(content);
						// status is read as a string and compared with "true". The other fields
						// use optString, so any that are missing arrive at the detail screen as
						// empty strings.
						String status = resjson.getString("status");
						String name = resjson.optString("name");
						String weight = resjson.optString("weight");
						String month = resjson.optString("month");
						String enddate = resjson.optString("enddate");
						String profit = resjson.optString("profit");
						String current = resjson.optString("current");
						String orderid = resjson.optString("orderid");
						String limitmoney = resjson.optString("limitmoney");
						String balancemoney = resjson.optString("balancemoney");
						if (status.equals("true")) {
							// Broadcasts action "com.kg.kgj.update" so receivers can refresh, then
							// opens the order detail with the response fields. finish() removes
							// this entry screen so Back does not return to it.
							Intent intents = new Intent();
							intents.setAction("com.kg.kgj.update");
							sendBroadcast(intents);
							Intent intent1 = new Intent(JinShengJinIn12Activity.this, JSJOrderDetail.class);
							intent1.putExtra("month", month);
							System.out.println("锁定期限" + month);
							intent1.putExtra("name", name);
							intent1.putExtra("enddate", enddate);
							intent1.putExtra("weight", weight);
							intent1.putExtra("profit", profit);
							intent1.putExtra("orderid", orderid);
							intent1.putExtra("current", current);
							intent1.putExtra("limitmoney", limitmoney);
							intent1.putExtra("balancemoney", balancemoney);
							startActivity(intent1);
							finish();
						} else {
							// getString throws if "msg" is absent; the catch below then prints the
							// stack trace and no toast is shown.
							String msg = resjson.getString("msg");
							AbToastUtil.showToast(JinShengJinIn12Activity.this, msg);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
}
