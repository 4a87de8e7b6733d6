/*
 * Confirms a payment password by comparing a second keyboard entry with the first one passed in
 * the Intent extra "payment", then registers it with the server through bankcard/add_bank_4. The
 * custom keyboard's finish callback stores the entry in the shared texts field, and both the
 * confirm button and the request read that field. On a "true" status the "flag" extra picks the
 * next screen and this one finishes; otherwise the server's msg is shown as a toast.
 */
package com.kg.kgj.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.inputmethodservice.KeyboardView;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.ab.activity.AbActivity;
import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbDialogUtil;
import com.ab.util.AbToastUtil;
import com.ab.view.titlebar.AbTitleBar;
import com.kg.kgj.R;
import com.kg.kgj.application.MyApplication;
import com.kg.kgj.tool.Contest;
import com.kg.kgj.tool.GetMdfive;
import com.kg.kgj.tool.GetTime;
import com.kg.kgj.view.KeyboardUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 确认支付密码
 */
public class AddBankSetPaymentComplete extends AbActivity{
	private Context ctx;
	private Activity act;
	private KeyboardView view;
	private KeyboardUtil keyBoard;
	LinearLayout layout_input;
	private Button btn;
	/**
	 * Holds the literal string "null" until the keyboard reports a finished entry, and the click
	 * handler treats that sentinel as empty input.
	 */
	private String texts = "null";
	/**
	 * Taken from the launching Intent and read only after a successful request, to choose which
	 * screen opens next.
	 */
	private String flag;
	private SharedPreferences sp;
	private GetMdfive getMd;
	private GetTime getTime;
	private AbHttpUtil mAbHttpUtil = null;
	Intent intent;
	private String payment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAbContentView(R.layout.setpayment_next);
		MyApplication.getinstance().addActivity(this);
		//获取到TitleBar对象
		AbTitleBar mAbTitleBar = this.getTitleBar();
		mAbTitleBar.setTitleTextSize(22);//设置标题字体大小
		mAbTitleBar.setTitleTextColor(getResources().getColor(R.color.deep_gray));
		mAbTitleBar.setTitleText(R.string.find_login_payment_tv);
		mAbTitleBar.setTitleBarBackgroundColor(getResources().getColor(R.color.green));
		mAbTitleBar.setLogo(R.drawable.left_arrow_green);
		mAbTitleBar.setTitleBarGravity(Gravity.CENTER, Gravity.CENTER);
		initView();
	}
	private void initView(){
		this.ctx = this;
		this.act = this;
		layout_input = (LinearLayout) findViewById(R.id.layout_input);
		view = (KeyboardView) findViewById(R.id.keyboard_view);
		// Kept as a field because the click handler reads the "payment" extra from it on every
		// press.
		intent = getIntent();
		btn = (Button) findViewById(R.id.set_payment_complete_btn);
		sp = getSharedPreferences("userinfor", Context.MODE_PRIVATE);
		getMd = new GetMdfive();
		getTime = new GetTime();
		mAbHttpUtil = AbHttpUtil.getInstance(this);
		// 10000 ms timeout for the shared HTTP helper used by setPayment.
		mAbHttpUtil.setTimeout(10000);
		flag = intent.getStringExtra("flag");
		addListener();
	}
	private void addListener(){
		// Touching the input row brings the keyboard back after it was hidden. Returning false
		// leaves the touch unconsumed.
		layout_input.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				keyBoard.showKeyboard();

				return false;
			}
		});

		// The touch listener above reads keyBoard only when a touch arrives, so creating it here,
		// after that listener is registered, is enough.
		keyBoard = new KeyboardUtil(this,this, layout_input,new KeyboardUtil.InputFinishListener() {

			@Override
			public void inputHasOver(String text) {
				// A finished entry is saved for the later comparison, and both the keyboard and
				// its view are hidden.
				texts = text;
				keyBoard.hideKeyboard();
				view.setVisibility(View.GONE);
			}
		});

		// The keyboard is shown as soon as the screen opens, so input can begin without a touch.
		keyBoard.showKeyboard();

		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				payment = intent.getStringExtra("payment");
				// The empty check runs before the comparison, so "两次输入的内容不一致" only appears once
				// something has been entered.
				if(texts.equals("null")){
					AbToastUtil.showToast(AddBankSetPaymentComplete.this, "支付密码不能为空");
				}else if(!payment.equals(texts)){
					AbToastUtil.showToast(AddBankSetPaymentComplete.this, "两次输入的内容不一致");
				}else{
					setPayment();
				}
			}
		});
	}
	/**
	 * 设置支付密码
	 */
	private void setPayment(){
		String uid = sp.getString("uid", "");
		Log.i("RealnameAuthentication", uid);
		// The token is MD5 of "bankcard_add_bank_4_" + time + "_" + MD5(fixed salt). For a time
		// value T, the string that is hashed is "bankcard_add_bank_4_T_" followed by the salt
		// hash.
		String md5 = getMd.MD5("API_SALT_PLACEHOLDER");
		String time = getTime.gettime();
		String bindstring="bankcard_add_bank_4_" + time + "_" + md5;
		String token = getMd.MD5(bindstring);
		String url = Contest.URL +"bankcard/add_bank_4?";
		AbRequestParams params = new AbRequestParams();
		params.put("token", token);
		params.put("uid", uid);
		params.put("payment", texts);
		mAbHttpUtil.post(url,params, new AbStringHttpResponseListener() {

			@Override
			public void onStart() {
				// The progress dialog opened here is closed in onFinish.
				AbDialogUtil.showProgressDialog(AddBankSetPaymentComplete.this, 0,"请稍候...");
			}

			@Override
			public void onFinish() {

				AbDialogUtil.removeDialog(AddBankSetPaymentComplete.this);

			}

			@Override
			public void onFailure(int statusCode, String content, Throwable error) {

				AbToastUtil.showToast(AddBankSetPaymentComplete.this, error.getMessage());

			}

			@Override
			public void onSuccess(int statusCode, String content) {
				try {
					// An empty body is reported as a network fault, and no JSON parse is
					// attempted.
					if(content.equals("")){
						AbToastUtil.showToast(AddBankSetPaymentComplete.this, "网络连接有故障，请检查");
					}else{
						JSONObject resjson = new JSONObject(content);
						// status is compared as the string "true", not read as a JSON boolean.
						if(resjson.getString("status").equals("true")){
							System.out.println("---->"+flag);
							// "0", "1", "5" and "6" open BankList, "2" opens GoldManagerActivity,
							// "3" SuibianmaiActivity, "4" WuyoujinActivity, "7"
							// JinshengjinActivity and "8" OnlineGold. Any other value leaves this
							// screen open with no message.
							if(flag.equals("0")){
								Intent intent = new Intent(AddBankSetPaymentComplete.this,BankList.class);
								startActivity(intent);
								finish();
							}else if(flag.equals("1")){
								Intent intent = new Intent(AddBankSetPaymentComplete.this,BankList.class);
								startActivity(intent);
								finish();
							}else if (flag.equals("2")) {
								Intent intent = new Intent(AddBankSetPaymentComplete.this,GoldManagerActivity.class);
								startActivity(intent);
								finish();
							}else if(flag.equals("3")){
								Intent intent = new Intent(AddBankSetPaymentComplete.this,SuibianmaiActivity.class);
								startActivity(intent);
								finish();
							}else if(flag.equals("4")){
								Intent intent = new Intent(AddBankSetPaymentComplete.this,WuyoujinActivity.class);
								startActivity(intent);
								finish();
							}else if(flag.equals("5")){
								Intent intent = new Intent(AddBankSetPaymentComplete.this,BankList.class);
								startActivity(intent);
								finish();
							}else if(flag.equals("6")){
								Intent intent = new Intent(AddBankSetPaymentComplete.this,BankList.class);
								startActivity(intent);
								finish();
							}else if(flag.equals("7")){
								Intent intent = new Intent(AddBankSetPaymentComplete.this,JinshengjinActivity.class);
								startActivity(intent);
								finish();
							}else if(flag.equals("8")){
								Intent intent = new Intent(AddBankSetPaymentComplete.this,OnlineGold.class);
								startActivity(intent);
								finish();
							}
						}else{
							String msg = resjson.getString("msg");
							AbToastUtil.showToast(AddBankSetPaymentComplete.this, msg);
						}
					}
				} catch (JSONException e) {
					// Malformed JSON or a missing status or msg key is only printed, and the user
					// sees no toast.
					e.printStackTrace();
				}
			}
		});
	}
}
