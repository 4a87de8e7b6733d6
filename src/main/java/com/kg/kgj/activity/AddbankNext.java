/*
 * Second step of binding a card: it collects the holder's name, ID number and mobile number,
 * checks them locally, and submits them with the bank data passed in from the first step. initView
 * reads the intent extras and opens the "userinfor" and "realphone" preferences before addListener
 * wires the handlers. The submit button runs the checks in order and calls sendPost only when all
 * of them pass. On a "true" status, sendPost saves the phone number, forwards the request id and
 * all collected values to AddbankComplete, and finishes this screen.
 */
package com.kg.kgj.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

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

public class AddbankNext extends AbActivity {

	private LinearLayout AddbankNext_2;
	private TextView card_style, service_tv;
	private EditText card_name, card_idCard, card_phone;
	private CheckBox checkbox;

	private SharedPreferences sp;
	private SharedPreferences.Editor editor;
	private SharedPreferences phoneXML;
	private GetMdfive getMd;
	private GetTime getTime;
	private Intent intent;
	private String amount, banknum, bankname, flag;
	private Button btn;

	private AbHttpUtil mAbHttpUtil = null;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAbContentView(R.layout.add_bank_next);
		MyApplication.getinstance().addActivity(this);
		/** 设置自定义标题栏 */
		AbTitleBar mAbTitleBar = this.getTitleBar();
		mAbTitleBar.setTitleText(R.string.bank_list_add);
		mAbTitleBar.setTitleTextSize(22);
		mAbTitleBar.setTitleTextColor(getResources().getColor(R.color.deep_gray));
		mAbTitleBar.setTitleBarBackgroundColor(getResources().getColor(R.color.green));
		mAbTitleBar.setLogo(R.drawable.left_arrow_green);
		mAbTitleBar.setTitleBarGravity(Gravity.CENTER, Gravity.CENTER);

		initView();
	}

	private void initView() {
		AddbankNext_2 = (LinearLayout) findViewById(R.id.AddbankNext_activity);
		card_style = (TextView) findViewById(R.id.addbank_style);
		service_tv = (TextView) findViewById(R.id.addbank_url);
		card_name = (EditText) findViewById(R.id.addbank_name);
		card_idCard = (EditText) findViewById(R.id.addbank_IDcard);
		card_phone = (EditText) findViewById(R.id.addbank_phone);
		checkbox = (CheckBox) findViewById(R.id.checkBox1);
		btn = (Button) findViewById(R.id.add_bank_next_btn);

		/**
		 * 2,获取intent中信息
		 */
		intent = getIntent();
		// Only passed on to AddbankComplete. AddbankFirst in this document puts no "amount" extra,
		// so on that path it is null and is forwarded as null.
		amount = intent.getStringExtra("amount");
		banknum = intent.getStringExtra("banknum");
		bankname = intent.getStringExtra("bankname");
		flag = intent.getStringExtra("flag");
		// The bank name from step one is shown with a fixed card-type label after it.
		card_style.setText(intent.getStringExtra("bankname") + "  储蓄卡");

		sp = this.getSharedPreferences("userinfor", Context.MODE_PRIVATE);
		phoneXML = this.getSharedPreferences("realphone", Context.MODE_PRIVATE);
		// The editor is written to only after a successful bind, under the key "realphones".
		editor = phoneXML.edit();
		getMd = new GetMdfive();
		getTime = new GetTime();
		mAbHttpUtil = AbHttpUtil.getInstance(this);
		mAbHttpUtil.setTimeout(10000);
		addListener();
	}

	private void addListener() {

		AddbankNext_2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm.isActive()) {
					imm.hideSoftInputFromWindow(
							AddbankNext.this.getCurrentFocus().getWindowToken(),
							0);
				}

			}
		});

		// 点击查看服务协议
		service_tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(AddbankNext.this, WebFwService.class);
				intent.putExtra("url",
						"https://m.company.example/agreement/payment?platform=android");
				startActivity(intent);

			}
		});

		// Both are set before the checkbox listener exists, so the screen opens with terms
		// accepted and the button enabled without a callback.
		checkbox.setChecked(true);
		btn.setEnabled(true);
		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String name = card_name.getText().toString().trim();
				String idCard = card_idCard.getText().toString().trim();
				String phone = card_phone.getText().toString().trim();
				// The first failing check shows its toast and stops. The ID must be exactly 18
				// characters and the phone exactly 11; only the length is checked, so "1380013800"
				// (10 characters) gets the format error.
				if (name.equals("")) {
					AbToastUtil.showToast(AddbankNext.this, "姓名不能为空");
				} else if (idCard.equals("")) {
					AbToastUtil.showToast(AddbankNext.this, "身份证号不能为空");
				} else if (idCard.length() != 18) {
					AbToastUtil.showToast(AddbankNext.this, "身份证号格式错误");
				} else if (phone.equals("")) {
					AbToastUtil.showToast(AddbankNext.this, "手机号不能为空");
				} else if (phone.length() != 11) {
					AbToastUtil.showToast(AddbankNext.this, "手机号格式错误");
				} else {
					sendPost();
				}
			}
		});
		checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@SuppressLint("NewApi")
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				if (arg1) {
					btn.setBackground(getResources().getDrawable(
							R.drawable.button));
					btn.setEnabled(true);
				} else {
					btn.setEnabled(false);
					btn.setBackground(getResources().getDrawable(R.drawable.button_false));
					
				}
			}
		});
	}

	/**
	 * 提交持卡人信息绑定银行卡
	 */
	private void sendPost() {
		String uid = sp.getString("uid", "");
		final String name = card_name.getText().toString().trim();
		final String idCard = card_idCard.getText().toString().trim();
		final String phone = card_phone.getText().toString().trim();
		// bankcode is read from the intent when sending rather than in initView. It is the code
		// the server returned in step one.
		String bankcode = intent.getStringExtra("bankcode");
		String md5 = getMd.MD5("MD5_SALT_PLACEHOLDER");
		String time = getTime.gettime();
		// The token is built the same way as in step one, but from "bankcard_add_bank_2_", so each
		// endpoint gets its own token.
		String bindstring = "bankcard_add_bank_2_" + time + "_" + md5;
		String token = getMd.MD5(bindstring);
		String url_address = "bankcard/add_bank_2?";
		String url = Contest.URL + url_address;
		AbRequestParams params = new AbRequestParams();
		params.put("token", token);
		params.put("uid", uid);
		params.put("bankcode", bankcode);
		params.put("bankname", bankname);
		params.put("cardnum", banknum);
		params.put("realname", name);
		params.put("idcard", idCard);
		params.put("mobile", phone);

		mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {
			@Override
			public void onStart() {
				UIHelper.showDialogForLoading(AddbankNext.this, "请稍后", false);
			}

			@Override
			public void onFinish() {
				UIHelper.hideDialogForLoading();
			}

			@Override
			public void onFailure(int statusCode, String content,
					Throwable error) {
				AbToastUtil.showToast(AddbankNext.this, error.getMessage());
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				try {
					if (content.equals("")) {
						AbToastUtil.showToast(AddbankNext.this, "网络连接有故障，请检查");
					} else {
						JSONObject resjson = new JSONObject(content);
						System.out.println("AddbankNext--resjson=" + resjson);
						String status = resjson.getString("status");
						if (status.equals("true")) {
							// The server's request id is handed on to AddbankComplete along with
							// the entered values.
							String requestId = resjson.getString("requestid");
							Intent intent = new Intent(AddbankNext.this,
									AddbankComplete.class);
							intent.putExtra("requestid", requestId);
							intent.putExtra("phone", phone);
							editor.putString("realphones", phone);
							// commit writes the phone synchronously before this screen starts the
							// next one and finishes.
							editor.commit();
							intent.putExtra("name", name);
							intent.putExtra("idCard", idCard);
							intent.putExtra("flag", flag);
							intent.putExtra("amount", amount);
							intent.putExtra("bankname", bankname);
							intent.putExtra("banknum", banknum);
							startActivity(intent);
							// Finished so that going back from AddbankComplete skips this form.
							finish();
						} else {
							String msg = resjson.getString("msg");
							AbToastUtil.showToast(AddbankNext.this, msg);
						}
					}
				} catch (JSONException e) {

					e.printStackTrace();
				}

			}
		});
	}
}
