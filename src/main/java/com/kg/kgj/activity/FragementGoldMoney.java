/*
 * Lets the user buy gold by entering a money amount. It fetches the latest gold price,
 * live-converts the amount into a weight and a fee, and on "next" checks whether the user has a
 * bank card. Depending on the answer it opens the order screen or the add-card screen. The price
 * request starts only after the Handler exists, and its result reaches the views through message
 * 291. The price and fee fields are shared between the request callbacks and the text watcher, so
 * the weight stays "0.000" until a price has arrived.
 */
package com.kg.kgj.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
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
 * 
 * 黄金购买
 * 
 *
 */
@SuppressLint("HandlerLeak")
public class FragementGoldMoney extends Fragment {
	private View view;
	private Button bn_next_frage_money,tijin2;// 购买下一步
	private EditText et_money;
	private TextView frage_price_tv;// 金价
	private TextView tv_frage_money_time, buy_tijin1;// 最后更新时间
	private ImageButton image_frage_money_refresh;// 刷新图标
	private TextView tv_weight,gold_fee;
	/**
	 * Weight in thousandths, truncated toward zero; weightf holds the same value divided by 1000.
	 */
	private int weight;
	private String priceStr, timeStr, weightStr,uidStr;
	private String moneyStr, moneyStrTemp;
	private double money,price,weightf;
	private GetMdfive getMd;
	private GetTime getTime;
	private Context ctx;
	private SharedPreferences settings,configer_sp;
	private Handler mHandler;
	private AbHttpUtil mAbHttpUtil = null;// 进行网络访问的时候,会用到
	/**
	 * floatFee is the configured fee as stored; floatFee2 is that value divided by 100 and is
	 * added to the price per unit of weight.
	 */
	private double floatFee,floatFee2;
	private String ice_gold_fee;// 手续费

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragement_gold, container, false);
		ctx = getActivity();
		initView();
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Built here rather than in onCreateView because the price callback posts through
		// mHandler, so it must be assigned before getPriceJsonPost runs.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 291:
					frage_price_tv.setText(priceStr);
					tv_frage_money_time.setText(timeStr);
					break;
				}
			}
		};
		getPriceJsonPost();
	}

	private void initView() {
		bn_next_frage_money = (Button) view.findViewById(R.id.bn_next_frage_money);
		et_money = (EditText) view.findViewById(R.id.frage_money_et);
		frage_price_tv = (TextView) view.findViewById(R.id.frage_price_tv);
		tv_frage_money_time = (TextView) view.findViewById(R.id.tv_frage_money_time);
		image_frage_money_refresh = (ImageButton) view.findViewById(R.id.image_frage_money_refresh);
		tv_weight = (TextView) view.findViewById(R.id.tv_weight_frage_money);
		gold_fee = (TextView) view.findViewById(R.id.tv_buy_gold_fee);
		
		settings = getActivity().getSharedPreferences("userinfor",Context.MODE_PRIVATE);
		
		configer_sp = getActivity().getSharedPreferences("setting", Context.MODE_PRIVATE);
		ice_gold_fee = configer_sp.getString("ice_gold_fee","");
		// Double.parseDouble throws on the empty default, so "ice_gold_fee" must already hold a
		// number when this view is created.
		floatFee = Double.parseDouble(ice_gold_fee);
		// Example: a stored "2" gives floatFee 2.0 and floatFee2 0.02.
		floatFee2 = floatFee/100;
		uidStr = settings.getString("uid", "");
		mAbHttpUtil = AbHttpUtil.getInstance(getActivity());
		getMd = new GetMdfive();
		getTime = new GetTime();
		// Timeout in milliseconds, so each request made through mAbHttpUtil waits up to 10
		// seconds.
		mAbHttpUtil.setTimeout(10000);
		addListener();
	}

	/**
	 * 获取金价
	 */
	private void getPriceJsonPost() {
		// 获取当前的时间
		String md5 = getMd.MD5("YOUR_TOKEN_SALT");
		String time = getTime.gettime();
		// The token is the MD5 of "index_get_price_", the current time, "_" and the MD5 of the
		// salt string.
		String bindStr = "index_get_price_" + time + "_" +	md5;
		String token = getMd.MD5(bindStr);
		String url = Contest.URL + "index/get_price?";
		AbRequestParams params = new AbRequestParams();
		params.put("token", token);
		params.put("type", "gold_buy");
		mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {
			@Override
			public void onStart() {
				UIHelper.showDialogForLoading(getActivity(),"查询最新价格中...", true); 
			}

			@Override
			public void onFinish() {
				UIHelper.hideDialogForLoading();
			}

			@Override
			public void onFailure(int statusCode, String content,
					Throwable error) {
				ToastUtils.show(getActivity(), error.getMessage(),Toast.LENGTH_SHORT);
				// The static BaseFragment.dial flag lets only one retry dialog open at a time.
				// Retry sets it back to true, while cancel exits the whole application.
				if(BaseFragment.dial){
					BaseFragment.dial = false;
					AlertDialog dialog = new AlertDialog.Builder(getActivity()).setMessage(error.getMessage()).setPositiveButton("重试", new  DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							getPriceJsonPost();
							BaseFragment.dial = true;
						}
					}).setNegativeButton("取消", new  DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							MyApplication.exit();
						}
					}).show();
					// Not cancelable, so the user must choose retry or exit.
					dialog.setCancelable(false);
				}
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				try {
					if (content.equals("")){// 设置此时返回的数据不能为空
						AbToastUtil.showToast(getActivity(), "网络连接有故障，请检查");
					}else {
						JSONObject JSONObject = new JSONObject(content);
						priceStr = JSONObject.getString("latestpri");
						price = Double.parseDouble(priceStr);
						// The price is reparsed and reformatted to two decimals, so both the
						// numeric price and the displayed priceStr come from the same "latestpri"
						// value.
						priceStr = numberFormat2(price);
						timeStr = getTime.gettimes();
						mHandler.sendEmptyMessage(291);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		});
	}

	/**
	 * Listener
	 */
	private void addListener() {
		// 刷新
		image_frage_money_refresh.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 请求网络进行刷新
				getPriceJsonPost();
			}
		});
		// 购买
		bn_next_frage_money.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only an empty amount is rejected here; any other text goes straight to the
				// bank-card check.
				moneyStrTemp = et_money.getText().toString().trim();
				if (moneyStrTemp.equals("")) {
					ToastUtils.show(ctx, "请输入正确的金额", Toast.LENGTH_SHORT);
				} else {
					haveBankPost();
				}
			}
		});
		// 重量添加监听
		et_money.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				moneyStr = et_money.getText().toString().trim();
				if(et_money.getText().toString().indexOf(".")>=0){
					// A second "." anywhere triggers removal of the text's last character. This
					// setText re-enters this watcher with the shortened text.
					if(et_money.getText().toString().indexOf(".",et_money.getText().toString().indexOf(".")+1)>0){
						ToastUtils.show(ctx, "请输入正确的金额", Toast.LENGTH_SHORT);
						et_money.setText(et_money.getText().toString().substring(0, et_money.getText().toString().length()-1));
						et_money.setSelection(et_money.getText().toString().length());
					}
				}
				if (moneyStr.equals("")) 
				{
					ToastUtils.show(ctx, "购买金额不能为空", Toast.LENGTH_SHORT);
					tv_weight.setText("0.000");
				} 
				else if (moneyStr.equals(".")) {
					et_money.setText("");
					ToastUtils.show(ctx, "请输入正确的金额", Toast.LENGTH_SHORT);
				}
				else {
					// parseDouble also accepts forms like "5." so money always holds the last
					// parsable amount.
					money = Double.parseDouble(moneyStr);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Until a price has arrived, price is still 0, so weight and fee are zeroed
				// instead of dividing.
				if (moneyStr.equals("") || price == 0) {
					tv_weight.setText("0.000");
					gold_fee.setText("0.00");
				} 
				else {
					// Example: money 1000, price 280.00 and floatFee2 0.02 give 1000/280.02 ≈
					// 3.5711, which becomes 3571 after scaling and truncation. That makes weightf
					// 3.571 and the fee 0.02 × 3.571 ≈ 0.07.
					weight = (int) (money/(price+floatFee2)*1000);
					weightf = weight;
					weightf = weightf / 1000;
					weightStr = numberFormat3(weightf);
					gold_fee.setText(numberFormat2(floatFee2 * weightf));
					// numberFormat3 gives ".500" for 0.5, so a leading "0" is added for weights
					// under 1.
					if (weightf<1) {
						weightStr = "0"+weightStr;
						tv_weight.setText(weightStr);
					} else {
						tv_weight.setText(weightStr);
					}
				}
			}
		});

	}

	/**
	 * 判断银行卡
	 */
	private void haveBankPost() {
		String md5 = getMd.MD5("YOUR_TOKEN_SALT");
		String time = getTime.gettime();
		// Same token scheme as the price request, with the "bankcard_ishava_bank_" prefix.
		String bindStr = "bankcard_ishava_bank_" + time + "_" + md5;
		String token = getMd.MD5(bindStr);
		String url = Contest.URL + "bankcard/ishava_bank?";
		AbRequestParams params = new AbRequestParams();
		params.put("token", token);
		params.put("uid", uidStr);

		mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {
			@Override
			public void onStart() {
				UIHelper.showDialogForLoading(getActivity(),"加载中...", false); 
			}

			@Override
			public void onFinish() {
				UIHelper.hideDialogForLoading();
			}

			@Override
			public void onFailure(int statusCode, String content,Throwable error) {
				AbToastUtil.showToast(getActivity(), error.getMessage());
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				try {
					if (content.equals("")) 
					{// 设置此时返回的数据不能为空
						AbToastUtil.showToast(getActivity(), "网络连接有故障，请检查");
					} 
					else 
					{
						JSONObject JSONObject = new JSONObject(content);
						String statu = JSONObject.getString("status");
						// Only the exact string "true" counts as having a card; any other status
						// leads to the add-card screen.
						if (statu.equals("true")) 
						{
							JSONObject banks = JSONObject.getJSONObject("bank");
							String bankid = banks.getString("id");
							String phone = banks.getString("mobile");
							
							// The card's mobile number is saved in the "realphone" preferences
							// under "realphones".
							SharedPreferences xiugaiphone = getActivity().getSharedPreferences("realphone", Context.MODE_PRIVATE);
							Editor editors = xiugaiphone.edit();
							editors.putString("realphones",phone);
							editors.commit();
							
							// This cast requires the host activity to be a FragementGold.
							String toBack = ((FragementGold) getActivity()).getIntents();
							System.out.println("我要的你有吗？2" + toBack);
								
							Intent intent = new Intent(getActivity(),GoldBuyOrder.class);
							// The amount is read again at response time, so the current field text
							// is sent as both "input_value" and "money".
							moneyStrTemp = et_money.getText().toString().trim();
							// 跳转到下一个页面进行相关的操作
							intent.putExtra("price", priceStr);// 金价
							intent.putExtra("input_value", moneyStrTemp);// 用户输入的购买金额
							intent.putExtra("money", moneyStrTemp);// 钱数
							intent.putExtra("bankid", bankid);// 银行id传过去
							intent.putExtra("type","money");// 按照金额购买
							intent.putExtra("toBack", toBack);	
							startActivity(intent);
							// The host activity is closed after the next screen starts, so Back
							// does not return here.
							getActivity().finish();
						} 
						else 
						{
							// 跳转到添加银行卡
							Intent intent = new Intent(getActivity(),AddbankFirst.class);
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

	/**
	 * 三位小数点，不够用0补齐
	 * @param f
	 * @return
	 */
	private String numberFormat3(double f) {
		// Like any DecimalFormat without a set mode, this rounds half-even and drops the integer
		// zero, for example 0.5 becomes ".500".
		DecimalFormat df = new DecimalFormat(".000");
		return df.format(f);
	}
	/**
	 * 两位小数点，不够用0补齐
	 * @param f
	 * @return
	 */
	private String numberFormat2(double f) {
		String str;
		DecimalFormat df = new DecimalFormat(".00");
		// Adds the "0" that ".00" omits, so 0.07 becomes "0.07" instead of ".07".
		if(f < 1){
			str = "0"+df.format(f);
		}else{
			str = df.format(f);
		}
		return str;
	}

}
