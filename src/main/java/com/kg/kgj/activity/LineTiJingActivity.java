/*
 * Collects a 12-character payment key for a gold pickup, checks it with the server, and on success
 * hands the returned order details to LineTiJinDetailActivity. onCreate reads the stored uid and
 * the "sid" extra, then setListener installs two things. A TextWatcher regroups the typed key into
 * blocks of four separated by spaces. A button handler strips the spaces, checks the length and
 * calls getJsonPost. The watcher's three callbacks share state across a single edit:
 * beforeTextChanged records the old length and space count, onTextChanged decides whether to
 * reformat, and afterTextChanged rewrites the text and cursor.
 */
package com.kg.kgj.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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

public class LineTiJingActivity extends AbActivity {

	private Button bn_next;
	private GetMdfive getMd;
	private GetTime getTime;
	private SharedPreferences settings;
	private String uidStr, sidStr, paycodeStr, titleStr, weightStr, goldfeeStr,
			pirceStr, thumbStr, amountStr, totalmoneyStr, oidStr;
	private AbHttpUtil mAbHttpUtil = null;
	private EditText et_line_payment;
	private Intent intent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setAbContentView(R.layout.line_tijin);
		MyApplication.getinstance().addActivity(this);
		/** 标题栏 */
		AbTitleBar mAbTitleBar = this.getTitleBar();
		mAbTitleBar.setTitleText(R.string.line_tijin_str);
		mAbTitleBar.setTitleTextSize(22);
		mAbTitleBar.setTitleTextColor(getResources().getColor(
				R.color.deep_gray));
		mAbTitleBar.setTitleBarBackgroundColor(getResources().getColor(
				R.color.white));
		mAbTitleBar.setLogo(R.drawable.left_arrow_green);
		mAbTitleBar.setTitleBarGravity(Gravity.CENTER, Gravity.CENTER);

		mAbHttpUtil = AbHttpUtil.getInstance(this);
		getMd = new GetMdfive();
		getTime = new GetTime();
		mAbHttpUtil.setTimeout(10000);
		et_line_payment = (EditText) findViewById(R.id.et_line_payment);
		settings = getSharedPreferences("userinfor", Activity.MODE_PRIVATE);
		// Read once here. If no uid is stored, an empty string is sent with the request.
		uidStr = settings.getString("uid", "");

		intent = getIntent();
		sidStr = intent.getStringExtra("sid");
		bn_next = (Button) findViewById(R.id.bn_next);

		setListener();
	}

	private void setListener() {
		// 添加监听器
		et_line_payment.addTextChangedListener(new TextWatcher() {
			// Per-edit state shared by the three callbacks. isChanged also stops the setText in
			// afterTextChanged from reformatting its own output.
			int beforeTextLength = 0, onTextLength = 0, konggeNumberB = 0;
			boolean isChanged = false;
			int location = 0;// 记录光标的位置
			private char[] tempChar;
			private StringBuffer buffer = new StringBuffer();

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				beforeTextLength = s.length();
				// Clearing here means the buffer holds only the text produced by the current edit
				// once onTextChanged appends it.
				if (buffer.length() > 0) {
					buffer.delete(0, buffer.length());
				}
				konggeNumberB = 0;
				// Counts the spaces present before the edit; afterTextChanged compares this with
				// the spaces it inserts to shift the cursor.
				for (int i = 0; i < s.length(); i++) {
					if (s.charAt(i) == '\u0020') {
						konggeNumberB++;
					}
				}
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				onTextLength = s.length(); // 不要小于4位数,因为小于4位数不用加空格,而且我们加了空格之后就是3个了
				buffer.append(s.toString());
				// Skips reformatting when the length did not change or the text has at most 3
				// characters. It also catches the nested call caused by setText, which sees
				// isChanged true, clears it and returns.
				if (onTextLength == beforeTextLength || onTextLength <= 3
						|| isChanged) {
					isChanged = false;
					return;
				}
				isChanged = true;
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (isChanged) {
					location = et_line_payment.getSelectionEnd();
					int index = 0;
					// First removes every space. Then it inserts one at indexes 4, 9, 14 and 19,
					// each counted after earlier insertions, so "123456789012" becomes "1234 5678
					// 9012".
					while (index < buffer.length()) {
						if (buffer.charAt(index) == '\u0020') {
							buffer.deleteCharAt(index);
						} else {
							index++;
						}
					}

					index = 0;
					int konggeNumberC = 0;
					while (index < buffer.length()) {
						if (index == 4 || index == 9 || index == 14
								|| index == 19) {
							buffer.insert(index, '\u0020');
							konggeNumberC++;
						}
						index++;

					}

					// The cursor only moves right when spaces were added. Typing the fifth
					// character of "12345" goes from 0 spaces to 1, so the cursor moves from 5 to
					// 6; deletions never move it left.
					if (konggeNumberC > konggeNumberB) {
						location += (konggeNumberC - konggeNumberB);
					}

					tempChar = new char[buffer.length()];
					buffer.getChars(0, buffer.length(), tempChar, 0);
					String str = buffer.toString();
					// Keeps the cursor inside the new text before Selection.setSelection uses it.
					if (location > str.length()) {
						location = str.length();
					} else if (location < 0) {
						location = 0;
					}

					// setText calls this watcher again. The isChanged flag, still true here, makes
					// that nested pass a no-op, and it is then cleared below.
					et_line_payment.setText(str);
					Editable etable = et_line_payment.getText();
					Selection.setSelection(etable, location);
					isChanged = false;
				}
			}
		});

		bn_next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				paycodeStr = et_line_payment.getText().toString().trim();
				// Removes the display spaces added by the watcher, so the 12-character check
				// applies to the key itself.
				paycodeStr = paycodeStr.replace(" ", "");
				if (paycodeStr.equals("")) {
					Toast.makeText(LineTiJingActivity.this, "支付秘钥不能为空~",
							Toast.LENGTH_SHORT).show();
				} else if (paycodeStr.length() != 12) {
					Toast.makeText(LineTiJingActivity.this, "支付秘钥为12位~",
							Toast.LENGTH_SHORT).show();
				} else {
					getJsonPost();
				}
			}
		});
	}

	/**
	 * 
	 * 获取网络数据
	 */
	private void getJsonPost() {
		// token联合秘钥
		String str = "YOUR_TOKEN_KEY";
		String key = getMd.MD5(str);

		// 获取时间戳
		String time = getTime.gettime();
		// Same token scheme as the detail screen, with "seller_order_check_paycode_" as the hashed
		// prefix.
		String offstr = "seller_order_check_paycode_" + time + "_" + key;
		String pass = getMd.MD5(offstr);
		String postUrl = Contest.URL + "seller_order/check_paycode?";

		// 发送请求参数
		AbRequestParams params = new AbRequestParams();
		params.put("token", pass);
		params.put("uid", uidStr);
		params.put("sid", sidStr);
		// The paycode is sent without spaces.
		params.put("paycode", paycodeStr);

		mAbHttpUtil.post(postUrl, params, new AbStringHttpResponseListener() {
			@Override
			public void onStart() {
				UIHelper.showDialogForLoading(LineTiJingActivity.this,
						"确认支付密钥中...", false);
			}

			@Override
			public void onFinish() {
				UIHelper.hideDialogForLoading();
			}

			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				AbToastUtil.showToast(LineTiJingActivity.this,
						error.getMessage());
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				JSONObject jsonObject;
				try {
					if (content.equals("")) {
						AbToastUtil.showToast(LineTiJingActivity.this,
								"网络连接有故障，请检查");
					} else {
						jsonObject = new JSONObject(content);
						String status = jsonObject.getString("status");
						// The "info" fields are forwarded as raw strings, and
						// LineTiJinDetailActivity parses and scales them; "orderid" travels under
						// the key "oid". If any field is missing, getString throws, the catch
						// below runs and nothing opens.
						if (status.equals("true")) {
							JSONObject json = jsonObject.getJSONObject("info");
							totalmoneyStr = json.getString("totalmoney");
							titleStr = json.getString("title");
							weightStr = json.getString("weight");
							goldfeeStr = json.getString("goldfee");
							pirceStr = json.getString("price");
							thumbStr = json.getString("thumb");
							amountStr = json.getString("amount");
							oidStr = json.getString("orderid");

							Intent intent = new Intent(LineTiJingActivity.this,
									LineTiJinDetailActivity.class);
							intent.putExtra("totalmoney", totalmoneyStr);
							intent.putExtra("title", titleStr);
							intent.putExtra("weight", weightStr);
							intent.putExtra("goldfee", goldfeeStr);
							intent.putExtra("price", pirceStr);
							intent.putExtra("thumb", thumbStr);
							intent.putExtra("amount", amountStr);
							intent.putExtra("oid", oidStr);
							startActivity(intent);
							// Closing this screen means going back from the detail screen skips
							// key entry.
							finish();
						} else {
							// A rejected key shows the server's "msg" text and leaves the user
							// here to retry.
							Toast.makeText(LineTiJingActivity.this,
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

}
