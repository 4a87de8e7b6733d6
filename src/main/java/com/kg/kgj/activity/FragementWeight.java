/*
 * Lets the user buy gold by weight: it fetches the latest buy price, shows it with the local fetch
 * time, and recomputes the amount as grams are typed. The price request's success callback stores
 * priceStr, price and timeStr, then posts message 0x123 to mHandler, which updates the views and
 * recomputes the amount. The text watcher keeps weightStr and weight in step with the input, and
 * the amount is always weight times price. The buy button first asks the server whether a bank
 * card is bound. If one is, it opens the order confirmation screen; otherwise it opens the
 * add-card screen.
 */
package com.kg.kgj.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbToastUtil;
import com.kg.kgi.utils.ToastUtils;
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
 * 交易--购买--按克数购买
 */
public class FragementWeight extends Fragment {
	private View view;
	private ImageButton image_frage_weight_refresh;
	// 协议勾选框
	private CheckBox cb;
	private TextView service_tv;
	// 买入按钮
	private Button btn;
	private EditText frage_weight_et;
	private TextView price_tv;
	private TextView money_tv;
	private TextView tv_frage_weight_time;
	/**
	 * Trimmed input text, set by both the text watcher and the buy button; the handler and
	 * afterTextChanged test it for emptiness before showing an amount.
	 */
	private String weightStr;
	private String priceStr;
	private String moneyStr;
	private String uidStr;
	private String timeStr;
	/**
	 * Last parsed grams and price; money is their product, e.g. 2.5 g at 300.00 gives 750.0.
	 */
	private double weight;
	private double price;
	private double money;
	private AbHttpUtil mAbHttpUtil = null;
	private GetMdfive getMd;
	private GetTime getTime;
	private SharedPreferences settings;
	/**
	 * Receives 0x123 after a price fetch succeeds, so the views are updated through the handler
	 * rather than inside the network callback.
	 */
	private Handler mHandler;
 
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.frage_weight, container, false);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		btn = (Button) view.findViewById(R.id.frage_weight_btn);
		frage_weight_et = (EditText) view.findViewById(R.id.frage_weight_et);
		price_tv = (TextView) view.findViewById(R.id.frage_weight_tv);
		money_tv = (TextView) view.findViewById(R.id.frage_may_weight_income_tv);
		tv_frage_weight_time = (TextView) view.findViewById(R.id.tv_frage_weight_time);
		image_frage_weight_refresh = (ImageButton) view.findViewById(R.id.image_frage_weight_refresh);
		service_tv = (TextView) view.findViewById(R.id.sbm_service);
		cb = (CheckBox) view.findViewById(R.id.sbm_chekBox);
		// Starts checked, so the buy button is enabled at first; the listener added later only
		// reacts to changes.
		cb.setChecked(true);
		settings = getActivity().getSharedPreferences("userinfor", Context.MODE_PRIVATE);
		// Read once; an empty string if no uid is saved. It is sent with the bank card check.
		uidStr = settings.getString("uid", "");
		mAbHttpUtil = AbHttpUtil.getInstance(getActivity());
		// 所需到的操作类准备
		getMd = new GetMdfive();//MD5
		getTime = new GetTime();//获取时间
		// 设置超时时间
		mAbHttpUtil.setTimeout(10000);
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 0x123:
					price_tv.setText(priceStr);
					tv_frage_weight_time.setText(timeStr);
					// 金价变化后重新计算金额
					if (weightStr != null && !weightStr.equals("")) {
						money = weight * price;
						moneyStr = numberFormat2(money);
						// numberFormat2 has no integer digit in its pattern, so 0.5 formats as
						// ".50"; the "0" prefix makes the display read "0.50".
						money_tv.setText(money < 1 ? "0" + moneyStr : moneyStr);
					}
					break;
				}
			}
		};
		// 页面加载数据
		getPriceJsonPost();//加载金价
		// 添加控件监听
		addListener();
	}

	private void addListener() {
		
		//当禁止勾选时候，禁止确定提交按钮  
		 cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				 if(isChecked){
					 btn.setEnabled(true);
					 btn.setBackground(getActivity().getResources().getDrawable(R.drawable.button));
					 }else {
						 btn.setEnabled(false);
						 btn.setBackground(getActivity().getResources().getDrawable(R.drawable.button_false));
					 }
			}
			  
		  });
		 // 买卖用户服务协议
				service_tv.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent(getActivity(),WebFwService.class);
						intent.putExtra("url", "https://m.vendor.example/agreement/sbm?platform=android");
						startActivity(intent);
					}
				});
				//刷新金价按钮
				image_frage_weight_refresh.setOnClickListener(new OnClickListener() {
                   @Override
					public void onClick(View v) {
                	   // Repeats the same price request; on success the handler refreshes the
                	   // price, the time and the amount.
                	   getPriceJsonPost();
					}
				});
		// 购买确定按钮
		btn.setOnClickListener(new OnClickListener() {

			@SuppressLint("ShowToast")
			@Override
			public void onClick(View v) {
				// Re-reads the field at click time instead of relying on the watcher's copy.
				weightStr = frage_weight_et.getText().toString()
						.trim();
				if(weightStr.equals("")){
					Toast.makeText(getActivity(), "购买克数不能为空~", Toast.LENGTH_SHORT).show();
				}else {
					// The order screen is opened only from this request's success path, after the
					// card check.
					haveBankPost();
				}
			}
		});
		// 购买克数输入的实时监听
		frage_weight_et.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start,
					int before, int count) {
				weightStr = frage_weight_et.getText()
						.toString().trim();
				// 只能输入一个.
				if (frage_weight_et.getText()
						.toString().indexOf(".") >= 0
						&& frage_weight_et.getText().toString()
								.indexOf(".",
										frage_weight_et.getText()
												.toString().indexOf(".") + 1) > 0) {
					ToastUtils.show(getActivity(), "请输入正确的克数", Toast.LENGTH_SHORT);
					frage_weight_et
							.setText(frage_weight_et
									.getText()
									.toString()
									.substring(
											0,
											frage_weight_et.getText().toString()
													.length() - 1));
					frage_weight_et
							.setSelection(frage_weight_et.getText()
									.toString().length());
				}
				// 克数输入正确性判定
				if (weightStr.equals("")) {
					ToastUtils.show(getActivity(), "请输入正确的克数", Toast.LENGTH_SHORT);
					// 显示收益
					money_tv.setText("0.00");
				} else if(weightStr.equals(".")){
					ToastUtils.show(getActivity(), "请输入正确的克数", Toast.LENGTH_SHORT);
					frage_weight_et.setText("");
				} else {
					// Reached only for non-empty text other than "."; parseDouble accepts forms
					// such as "1." (1.0) and ".5" (0.5).
					weight = Double.parseDouble(weightStr);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Runs after onTextChanged for the same edit, so it uses the weightStr and weight
				// just set there.
				if (weightStr.equals("")) {
					// 显示收益
					money_tv.setText("0.00");
				} else {
					// 显示收益
					money = weight * price;
					moneyStr = numberFormat2(money);
					if (money < 1) {
						// 显示收益
						money_tv.setText("0" + moneyStr);
					} else {
						// 显示收益
						money_tv.setText(moneyStr);
					}
				}
			}
		});
	}

	@SuppressLint("SimpleDateFormat")
	private void getPriceJsonPost() {
		// Token is the MD5 of "index_get_price_<time>_<MD5 of salt>"; the action part matches the
		// URL path with "/" turned into "_". haveBankPost builds its token the same way.
		String md5 = getMd.MD5("YOUR_TOKEN_SALT");
		String time = getTime.gettime();
		String bindStr = "index_get_price" + "_" + time + "_" + md5;
		String token = getMd.MD5(bindStr);
		String url = Contest.URL + "index/get_price?";
		AbRequestParams params = new AbRequestParams();
		params.put("token", token);// token
		params.put("type", "sbm_buy");
		mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {
			// 开始执行前
			@SuppressLint("NewApi")
			@Override
			public void onStart() {
			}

			@Override
			public void onFinish() {
			}

			@SuppressLint("NewApi")
			public void onFailure(int statusCode, String content,
					Throwable error) {
				// The static flag stops a second failure dialog while one is showing; Retry sets
				// it back to true and resends, and Cancel exits the app.
				if (BaseFragment.dial) {
					BaseFragment.dial = false;
					AlertDialog dlg = new AlertDialog.Builder(getActivity())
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
					// Not cancelable, so the user must choose Retry or Cancel.
					dlg.setCancelable(false);
				}
			}

			// 下载数据成功后会调用这个方法
			@Override
			public void onSuccess(int statusCode, String content) {
				try {
					// An empty body is reported as a network fault, and the price is left
					// unchanged.
					if (content.equals("")) {
						AbToastUtil.showToast(getActivity(), "网络连接有故障，请检查");
					} else {
						JSONObject jsonObject = new JSONObject(content);
						Log.i("FragementWeight--getPriceJsonPost--jsonObject",
								jsonObject + "");
						// latestpri is parsed into price; timeStr is the local time of this fetch,
						// not a server time.
						priceStr = jsonObject.getString("latestpri");
						price = Double.parseDouble(priceStr);
						timeStr = getTime.gettimes();
						mHandler.sendEmptyMessage(0x123);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 功能:判断有无银行卡
	 */
	private void haveBankPost() {

		String md5 = getMd.MD5("YOUR_TOKEN_SALT");
		String time = getTime.gettime();
		String bindStr = "bankcard_ishava_bank" + "_" + time + "_" + md5;
		String token = getMd.MD5(bindStr);
		String url = Contest.URL + "bankcard/ishava_bank?";
		AbRequestParams params = new AbRequestParams();
		params.put("token", token);// token
		params.put("uid", uidStr);
		mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {
			// 开始执行前
			@Override
			public void onStart() {
				// The loading dialog is shown for the whole card check and hidden in onFinish,
				// whatever the outcome.
				UIHelper.showDialogForLoading(getActivity(), "加载中...", false);
			}

			@Override
			public void onFinish() {
				UIHelper.hideDialogForLoading();
			}

			public void onFailure(int statusCode, String content,
					Throwable error) {
				AbToastUtil.showToast(getActivity(), error.getMessage());
			}

			// 下载数据成功后会调用这个方法
			@Override
			public void onSuccess(int statusCode, String content) {
				try {
					if (content.equals("")) {
						AbToastUtil.showToast(getActivity(), "网络连接有故障，请检查");
					} else {
						JSONObject jsonObject = new JSONObject(content);
						Log.i("FragementMoney--getJsonPost--jsonObject",
								jsonObject + "");
						System.out.println("--status" + jsonObject.getString("status"));
						// A status of "true" means a card is bound; its id and phone come from the
						// nested "bank" object.
						if (jsonObject.getString("status").equals("true")) {// 判断是否已绑定银行卡
						   JSONObject bank = jsonObject.getJSONObject("bank");
						   String bankid  = bank.getString("id");
						   String phone  = bank.getString("mobile");
						   //存值(本地真实账号)
						   SharedPreferences phoneXML=getActivity().getSharedPreferences("realphone", Context.MODE_PRIVATE);
						   SharedPreferences.Editor editor=phoneXML.edit();
				           editor.putString("realphones",phone);
						   editor.commit();
						   // 跳转到订单确认页面
						   Intent intent = new Intent(getActivity(),BuyGoldOrder.class);
						   // These are the stored strings, so money may be ".50" without the "0"
						   // added for display. The cast below requires the hosting activity to be
						   // FragementBuyGold.
						   intent.putExtra("input_value", weightStr);
						   intent.putExtra("price", priceStr);
						   intent.putExtra("money", moneyStr);
						   intent.putExtra("type", "gram");
						   intent.putExtra("bankid", bankid);
						   intent.putExtra("flag", ((FragementBuyGold) getActivity()).getflag());
						   startActivity(intent);
						   // The hosting activity is finished in both branches once the next
						   // screen starts.
						   getActivity().finish();
						} else {
							Intent intent = new Intent(getActivity(), AddbankFirst.class);
							intent.putExtra("flag", "3");
							startActivity(intent);
							getActivity().finish();
						} 	
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	// 保留两位小数点
	private String numberFormat2(double f) {
		// Rounds to two decimals with DecimalFormat's default HALF_EVEN, e.g. 1234.5 gives
		// "1234.50" and 0.5 gives ".50".
		DecimalFormat decimalFormat = new DecimalFormat(".00");
		String dd = decimalFormat.format(f);
		return dd;
	}

}
