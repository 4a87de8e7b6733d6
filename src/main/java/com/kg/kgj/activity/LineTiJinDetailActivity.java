/*
 * Shows one gold pickup order and moves the user on to payment, but only after a payment PIN is
 * set and a bank card is bound. onCreate parses the numeric string extras from LineTiJingActivity,
 * rescales them (weight divided by 1000, money values by 100), formats them and fills the views.
 * The button handler checks the stored "payment" value and then calls checkBank. checkBank posts a
 * signed request and, depending on the reply, opens PaymentOrderActivity or AddbankFirst. The
 * formatted strings, not the raw extras, are forwarded to the payment screen, so it receives
 * values that are already scaled.
 */
package com.kg.kgj.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ab.activity.AbActivity;
import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.image.AbImageLoader;
import com.ab.util.AbToastUtil;
import com.ab.view.titlebar.AbTitleBar;
import com.kg.kgj.R;
import com.kg.kgj.application.MyApplication;
import com.kg.kgj.tool.Contest;
import com.kg.kgj.tool.GetMdfive;
import com.kg.kgj.tool.GetTime;
import com.kg.kgj.tool.UIHelper;

import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提金商品详情界面
 */
public class LineTiJinDetailActivity extends AbActivity {

	private TextView tv_title_tijin, tv_weight_tijin, tv_price_money,
			tv_tijin_money, tv_tijin_gongfei, tv_tijin_total, tv_tijin_num;

	private ImageView iv_tijin;
	private GetMdfive getMd;
	private GetTime getTime;
	/**
	 * Hold the raw intent extras at first; onCreate overwrites weightStr, goldfeeStr,
	 * totalmoneyStr and pirceStr with their formatted, scaled text.
	 */
	private String thumbStr, titleStr, goldfeeStr, pirceStr, weightStr,
			amountStr, totalmoneyStr, oidStr;
	private int amount;
	private float price, weight, goldfee, total_money;

	private AbHttpUtil mAbHttpUtil = null;
	private Intent intent;
	private Button bn_next_product;
	private SharedPreferences sp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setAbContentView(R.layout.line_tijin_product);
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

		tv_title_tijin = (TextView) findViewById(R.id.tv_title_tijin);
		tv_weight_tijin = (TextView) findViewById(R.id.tv_weight_tijin);
		tv_tijin_money = (TextView) findViewById(R.id.tv_tijin_money);
		tv_tijin_gongfei = (TextView) findViewById(R.id.tv_tijin_gongfei);
		tv_tijin_total = (TextView) findViewById(R.id.tv_tijin_total);
		tv_tijin_num = (TextView) findViewById(R.id.tv_tijin_num);
		tv_price_money = (TextView) findViewById(R.id.tv_tijin_price);
		iv_tijin = (ImageView) findViewById(R.id.iv_tijin);
		bn_next_product = (Button) findViewById(R.id.bn_next_product);
		getMd = new GetMdfive();
		getTime = new GetTime();

		mAbHttpUtil = AbHttpUtil.getInstance(this);
		mAbHttpUtil.setTimeout(10000);

		sp = getSharedPreferences("userinfor", Activity.MODE_PRIVATE);
		intent = getIntent();
		totalmoneyStr = intent.getStringExtra("totalmoney");
		titleStr = intent.getStringExtra("title");
		weightStr = intent.getStringExtra("weight");
		goldfeeStr = intent.getStringExtra("goldfee");
		pirceStr = intent.getStringExtra("price");
		thumbStr = intent.getStringExtra("thumb");
		amountStr = intent.getStringExtra("amount");
		oidStr = intent.getStringExtra("oid");

		// Parsing throws if any extra is missing or not numeric, so every key put by
		// LineTiJingActivity must be present.
		amount = Integer.parseInt(amountStr);
		weight = Float.parseFloat(weightStr);
		// Weight arrives as an integer-like string scaled by 1000: "5000" becomes 5.0 and is shown
		// as "5.000".
		weight = weight / 1000;
		weightStr = numberFormat3(weight);
		goldfee = Float.parseFloat(goldfeeStr);
		// Money fields arrive scaled by 100: a goldfee of "50" becomes 0.5, which numberFormat2
		// renders as ".50".
		goldfee = goldfee / 100;
		goldfeeStr = numberFormat2(goldfee);
		total_money = Float.parseFloat(totalmoneyStr);
		total_money = total_money / 100;
		totalmoneyStr = numberFormat2(total_money);
		price = Float.parseFloat(pirceStr);
		price = price / 100;
		pirceStr = numberFormat2(price);

		tv_title_tijin.setText(titleStr);
		tv_weight_tijin.setText(weightStr);
		// The ".00" pattern has no required integer digit, so values under 1 lose the leading
		// zero; this restores it for goldfee, turning ".50" into "0.50".
		if (goldfee < 1) {
			goldfeeStr = "0" + goldfeeStr;
		}
		tv_tijin_gongfei.setText(goldfeeStr);
		tv_price_money.setText(pirceStr);
		tv_tijin_total.setText(totalmoneyStr);
		// Uses the already scaled values and plain float-to-string conversion, not numberFormat2.
		// For example, price "30000" becomes 300.0; times amount 2 times weight 5.0 gives
		// "3000.0".
		tv_tijin_money.setText(price * amount * weight + "");
		tv_tijin_num.setText(amount + "");

		// 加载商品图片
		AbImageLoader mAbImageLoader = new AbImageLoader(this);
		mAbImageLoader.display(iv_tijin, thumbStr);

		bn_next_product.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A missing "payment" preference falls back to "0", the same value that means no
				// PIN has been set.
				String paymentpin = sp.getString("payment", "0");
				if (paymentpin.equals("0")) {
					AbToastUtil.showToast(LineTiJinDetailActivity.this, "请先设置支付密码");
				} else {
					checkBank();
				}

			}
		});

	}

	/**
	 * 检查是否绑定银行卡
	 */
	private void checkBank() {
		// token联合密钥
		String str = "YOUR_TOKEN_KEY";
		// The request token is the MD5 of "bankcard_ishava_bank_" + timestamp + "_" + MD5(key
		// string). Because the endpoint name is inside the hashed string, each endpoint gets a
		// different token.
		String key = getMd.MD5(str);

		// 获取时间戳
		String time = getTime.gettime();
		String offstr = "bankcard_ishava_bank_" + time + "_" + key;
		String pass = getMd.MD5(offstr);
		String postUrl = Contest.URL + "bankcard/ishava_bank?";
		String uid = sp.getString("uid", "");

		// 发送请求参数
		AbRequestParams params = new AbRequestParams();
		params.put("token", pass);
		params.put("uid", uid);

		mAbHttpUtil.post(postUrl, params, new AbStringHttpResponseListener() {
			@Override
			public void onStart() {
				UIHelper.showDialogForLoading(LineTiJinDetailActivity.this,
						"努力加载中...", false);
			}

			@Override
			public void onFinish() {
				UIHelper.hideDialogForLoading();
			}

			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				AbToastUtil.showToast(LineTiJinDetailActivity.this,
						error.getMessage());
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				JSONObject jsonObject;
				try {
					// An empty body is reported as a connection problem rather than parsed.
					if (content.equals("")) {
						AbToastUtil.showToast(LineTiJinDetailActivity.this,
								"网络连接有故障，请检查");
					} else {
						jsonObject = new JSONObject(content);
						String status = jsonObject.getString("status");
						// status is compared as the text "true". Any other value means no card is
						// bound, and the user is sent to add one.
						if (status.equals("true")) {
							JSONObject json = jsonObject.getJSONObject("bank");
							String bankid = json.getString("id");
							String phone = json.getString("mobile");
							// The bound card's mobile number is saved in the "realphone"
							// preferences under "realphones" before moving on.
							SharedPreferences phoneXML = getSharedPreferences(
									"realphone", MODE_PRIVATE);
							SharedPreferences.Editor editor = phoneXML.edit();
							editor.putString("realphones", phone);
							editor.commit();

							Intent intent = new Intent(
									LineTiJinDetailActivity.this,
									PaymentOrderActivity.class);
							intent.putExtra("price", pirceStr);
							intent.putExtra("totalmoney", totalmoneyStr);
							intent.putExtra("weight", weightStr);
							intent.putExtra("oid", oidStr);
							intent.putExtra("goldfee", goldfeeStr);
							intent.putExtra("bankid", bankid);
							startActivity(intent);
							// Closing this screen removes it from the back stack once payment
							// starts. The no-card branch does not call finish, so this screen
							// stays beneath AddbankFirst.
							finish();
						} else {
							Intent intent = new Intent(
									LineTiJinDetailActivity.this,
									AddbankFirst.class);
							intent.putExtra("flag", "6");
							startActivity(intent);
						}
					}

				} catch (JSONException e) {
					// A malformed reply, or a missing "bank", "id" or "mobile" field, ends here
					// with only a stack trace, and no navigation happens.
					e.printStackTrace();
				}

			}

		});

	}

	/**
	 * Rounds to three decimals with DecimalFormat's default half-even rounding; with no required
	 * integer digit, 0.25 becomes ".250".
	 */
	private String numberFormat3(float f) {
		DecimalFormat decimalFormat = new DecimalFormat(".000");
		return decimalFormat.format(f);
	}

	/**
	 * Same as numberFormat3 but with two decimals, so 12.345 becomes "12.34" under half-even
	 * rounding, and values under 1 lose the leading zero.
	 */
	private String numberFormat2(float f) {
		DecimalFormat decimalFormat = new DecimalFormat(".00");
		return decimalFormat.format(f);
	}
}
