/*
 * Collects a bank card number, shows it in groups of four while it is typed, and asks the server
 * which bank the card belongs to. onCreate builds the title bar and its supported-banks button,
 * then initView binds the widgets and reads the "flag" extra before addListener wires every
 * handler. The submit button works only while the terms box is ticked. Pressing it with a
 * non-blank number calls sendPost, which strips the spaces, signs the request with a time-based
 * token and, on a "true" status, passes bank name, bank code, card number and flag to AddbankNext
 * and closes this screen.
 */
package com.kg.kgj.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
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

public class AddbankFirst extends AbActivity {
	private CheckBox cb; // 是否同意条款
	private Intent intent;
	private LinearLayout AddbankFirst_activity;
	private ImageView img;
	private SharedPreferences sp;
	private TextView bank_service;
	private GetMdfive getMd;
	private GetTime getTime;
	private String flag;
	private EditText et_card;// 银行卡号
	private Button btn;
	private AbHttpUtil mAbHttpUtil = null;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAbContentView(R.layout.add_bank_first);
		MyApplication.getinstance().addActivity(this);
		/** 设置自定义标题栏 */
		AbTitleBar mAbTitleBar = this.getTitleBar();
		mAbTitleBar.setTitleText(R.string.bank_list_add);
		mAbTitleBar.setTitleTextSize(22);
		mAbTitleBar.setTitleTextColor(getResources().getColor(R.color.deep_gray));
		mAbTitleBar.setTitleBarBackgroundColor(getResources().getColor(R.color.green));
		mAbTitleBar.setLogo(R.drawable.left_arrow_green);
		mAbTitleBar.setTitleBarGravity(Gravity.CENTER, Gravity.CENTER);
		mAbTitleBar.clearRightView();
		View rightViewMore = mInflater.inflate(R.layout.exp_image_problem, null);
		// Right-hand title bar button; addListener makes it open the supported-banks list.
		img = (ImageButton) rightViewMore.findViewById(R.id.exp_img);
		mAbTitleBar.addRightView(rightViewMore);
		initView();
	}

	
	//控件id对应实例化
	private void initView(){
		AddbankFirst_activity = (LinearLayout) findViewById(R.id.AddbankFirst_activity);
		et_card = (EditText) findViewById(R.id.addbank_num);// 银行卡号
		btn = (Button) findViewById(R.id.add_bank_first_btn);
		sp = this.getSharedPreferences("userinfor", Context.MODE_PRIVATE);
		cb = (CheckBox) findViewById(R.id.bank_chekBox);
		bank_service = (TextView) findViewById(R.id.bank_servers);
		getMd = new GetMdfive();
		getTime = new GetTime();
		mAbHttpUtil = AbHttpUtil.getInstance(this);
		mAbHttpUtil.setTimeout(10000);

		/**
		 * 2,接收intent信息
		 */
		intent = getIntent();
		// Not used here except to be passed on unchanged to AddbankNext; it is null when the
		// starting intent has no "flag" extra.
		flag = intent.getStringExtra("flag");
		addListener();
	}
	//控件监听事件
	private void addListener(){
		
		AddbankFirst_activity.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tapping the page background hides the soft keyboard.
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm.isActive()) {
					imm.hideSoftInputFromWindow(
							AddbankFirst.this.getCurrentFocus().getWindowToken(), 0);
				}

			}
		});
		// 支持银行
		img.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(AddbankFirst.this, SupportBank.class);
				startActivity(intent);
			}
		});
		// Set before the listener is attached, so no callback fires for this initial state and the
		// button keeps the enabled state it has from the layout.
		cb.setChecked(true);// 默认同意条款
		cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					btn.setEnabled(true);
					btn.setBackground(getResources().getDrawable(R.drawable.button));
				} else {
					btn.setEnabled(false);
					btn.setBackground(getResources().getDrawable(R.drawable.button_false));
				}

			}
		});
		// 服务协议
		bank_service.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(AddbankFirst.this,
						WebFwService.class);
				intent.putExtra("url",
						"https://m.company.example/agreement/payment/agreement/sbm?platform=android");
				startActivity(intent);

			}
		});
		
		
		/**
		 * 3,监听银行卡号输入
		 */
		et_card.addTextChangedListener(new TextWatcher() {

			// beforeTextLength and konggeNumberB describe the text before an edit, buffer receives
			// the text after it, and isChanged marks that a reformat is pending or in progress.
			int beforeTextLength = 0;
			int onTextLength = 0;
			boolean isChanged = false;

			int location = 0;// 记录光标的位置
			private char[] tempChar;
			private StringBuffer buffer = new StringBuffer();
			int konggeNumberB = 0;

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				onTextLength = s.length();
				buffer.append(s.toString());
				// No reformat when the length did not change, when at most 3 characters exist (no
				// group separator is needed yet), or when isChanged is already set; that last case
				// is the nested pass caused by setText in afterTextChanged, which clears the flag
				// and returns.
				if (onTextLength == beforeTextLength || onTextLength <= 3
						|| isChanged) {
					isChanged = false;
					return;
				}
				isChanged = true;
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				beforeTextLength = s.length();
				if (buffer.length() > 0) {
					buffer.delete(0, buffer.length());
				}
				konggeNumberB = 0;// 空格数目
				// Spaces in the old text are counted so afterTextChanged can tell how many
				// separators the reformat adds.
				for (int i = 0; i < s.length(); i++) {
					if (s.charAt(i) == ' ')
						konggeNumberB++;
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (isChanged) {
					location = et_card.getSelectionEnd();// 获取光标的位置
					int index = 0;
					// Strips every space first, so grouping always starts from bare digits
					// whatever the user typed or pasted.
					while (index < buffer.length()) {
						if (buffer.charAt(index) == ' ')
							buffer.deleteCharAt(index);
						else
							index++;
					}
					index = 0;
					int konggeNumberC = 0;
					// Inserts a space at indices 4, 9, 14 and 19 of the growing buffer. For
					// example, "12345678" becomes "1234 5678": a space goes in at index 4, the
					// next check would be index 9, and the loop ends because the length is 9.
					while (index < buffer.length()) {
						if (index == 4 || index == 9 || index == 14
								|| index == 19) {
							buffer.insert(index, ' ');
							konggeNumberC++;
						}
						index++;
					}
					// The cursor moves right by the number of separators added. Typing the fifth
					// digit turns "1234" into "12345" with no spaces before and one after, so the
					// cursor goes from 5 to 6, just after the "5" in "1234 5".
					if (konggeNumberC > konggeNumberB) {
						location += (konggeNumberC - konggeNumberB);
					}
					tempChar = new char[buffer.length()];
					buffer.getChars(0, buffer.length(), tempChar, 0);
					String str = buffer.toString();
					// The cursor is clamped to the new text so setSelection never gets an
					// out-of-range index.
					if (location > str.length()) {
						location = str.length();
					} else if (location < 0) {
						location = 0;
					}

					// setText runs this watcher again. Because isChanged is still true, the nested
					// onTextChanged clears it and returns, so the nested afterTextChanged does
					// nothing and there is no endless loop.
					et_card.setText(str);
					Editable etable = et_card.getText();
					Selection.setSelection(etable, location);
					isChanged = false;
				}
			}

		});
		

		btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The check is on trimmed text, so input made only of spaces also counts as empty.
				if (et_card.getText().toString().trim().equals("")) {
					AbToastUtil.showToast(AddbankFirst.this, "银行卡号不能为空");
				} else {
					sendPost();
				}
			
		}});
	}
	/**
	 * 发送请求获得所属银行
	 */
	private void sendPost(){
		AbRequestParams params = null;
		String url = null;
		final String uid = sp.getString("uid", "");// 获取用户id
		final String cardnums = et_card.getText().toString().trim()
				.replace(" ", "");// 银行卡号
		// The token is the MD5 of "bankcard_add_bank_1_", the current time and the MD5 of a fixed
		// string. The endpoint name in the string makes it differ from the step-two token.
		final String md5 = getMd
				.MD5("MD5_SALT_PLACEHOLDER");
		String time = getTime.gettime();
		String bindstring = "bankcard_add_bank_1_" + time + "_" + md5;
		final String token = getMd.MD5(bindstring);
		String url_path = "bankcard/add_bank_1?";
		url = Contest.URL + url_path;
		params = new AbRequestParams();
		params.put("token", token);
		params.put("uid", uid);
		params.put("cardnum", cardnums);
		mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {
			@Override
			public void onStart() {
				UIHelper.showDialogForLoading(AddbankFirst.this, "请稍后", false);
			}

			@Override
			public void onFinish() {
				UIHelper.hideDialogForLoading();
			}

			@Override
			public void onFailure(int statusCode, String content,
					Throwable error) {
				AbToastUtil.showToast(AddbankFirst.this, error.getMessage());
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				try {
					// An empty body is reported to the user as a connection problem.
					if (content.equals("")) {
						AbToastUtil.showToast(AddbankFirst.this, "网络连接有故障，请检查");
					} else {
						JSONObject resjson = new JSONObject(content);
						String status = resjson.getString("status");
						// Status is compared as the text "true", not parsed as a boolean.
						if (status.equals("true")) {
							String bankName = resjson.getString("bankname");
							String bankcode = resjson.getString("bankcode");
							Intent intent = new Intent(AddbankFirst.this,
									AddbankNext.class);
							intent.putExtra("bankname", bankName);
							intent.putExtra("banknum", cardnums);
							intent.putExtra("bankcode", bankcode);
							intent.putExtra("flag", flag);
							startActivity(intent);
							// Finished so that going back from AddbankNext does not return to this
							// form.
							finish();
						} else {
							String msg = resjson.getString("msg");
							AbToastUtil.showToast(AddbankFirst.this, msg);
						}

					}
				} catch (JSONException e) {
					// Malformed JSON or a missing key is only printed, so the user sees no
					// message.
					e.printStackTrace();
				}
			}
		});
		
	}
}
