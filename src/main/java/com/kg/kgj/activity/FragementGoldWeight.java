/*
 * Lets the user buy gold by weight. The fragment fetches the latest gold price, recomputes the
 * payable amount and fee as grams are typed, and on confirmation checks for a bound bank card
 * before moving on. Both requests are signed POSTs whose token is an MD5 of a route prefix, the
 * current time and the MD5 of a fixed key. The text watcher, the price callback and the confirm
 * button share weightStr, weight, price and moneyStr, so the order screen receives whatever the
 * watcher last computed.
 */
package com.kg.kgj.activity;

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
 * Fragement 克重购金
 *
 */
public class FragementGoldWeight extends Fragment{
	private EditText frage_weight_et;
	private TextView price_tv,tv_frage_weight_time;
	private TextView money_tv;
	private TextView gold_fee;
	private Button btn,tijin1;
	private ImageButton image_frage_weight_refresh;
	private View view;
	private String moneyStr,priceStr,timeStr;

	private GetMdfive getMd;
	private GetTime getTime;
	private AbHttpUtil mAbHttpUtil = null;
	private Context ctx;

	private SharedPreferences settings,configer_sp;

	/**
	 * weight holds the last parsed grams and price the server price per gram; money is weight
	 * times price plus the per-gram fee.
	 */
	private double weight,price,money;
	/**
	 * floatFee is the "ice_gold_fee" setting, and floatFee2 is that value divided by 100 and added
	 * to each gram's price; a setting of "5" gives 0.05.
	 */
	private double floatFee,floatFee2;
	private String weightStr,uidStr;

	/**
	 * Assigned in onActivityCreated before the first price request, because the request's success
	 * callback posts to it.
	 */
	private Handler mHandler;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		view = inflater.inflate(R.layout.fragement_gold_weight, container, false);
		ctx = getActivity();
		initView();
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs on the main thread, so the price callback routes its label updates through message
		// 0x123 here.
		mHandler = new Handler(){
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				switch(msg.what){
				case 0x123:
					price_tv.setText(priceStr);
					tv_frage_weight_time.setText(timeStr);
					break;
				}
			}
			
		};
		getPriceJsonPost();
		addListener();
	}

	private void initView() {
		btn=(Button) view.findViewById(R.id.bn_next_frage_money2);

		frage_weight_et=(EditText) view.findViewById(R.id.frage_money_et2);
		price_tv=(TextView) view.findViewById(R.id.frage_price_tv2);
		money_tv=(TextView) view.findViewById(R.id.tv_weight_frage_money2);
		tv_frage_weight_time=(TextView) view.findViewById(R.id.tv_frage_money_time2);
		image_frage_weight_refresh=(ImageButton) view.findViewById(R.id.image_frage_money_refresh2);
		gold_fee=(TextView) view.findViewById(R.id.tv_buy_gold_fee2);

		// "userinfor" supplies the uid sent with the bank check, and "setting" supplies the fee.
		settings=getActivity().getSharedPreferences("userinfor", Context.MODE_PRIVATE);
		configer_sp=getActivity().getSharedPreferences("setting", Context.MODE_PRIVATE);
		String ice_gold_fee=configer_sp.getString("ice_gold_fee", "");
		// The stored fee must be numeric text; the empty default makes parseDouble throw.
		floatFee = Double.parseDouble(ice_gold_fee);
		floatFee2 = floatFee/100d;
		uidStr=settings.getString("uid", "");

		mAbHttpUtil = AbHttpUtil.getInstance(getActivity());
		getMd=new GetMdfive();
		getTime=new GetTime();
		// Timeout in milliseconds for every request made through this instance.
		mAbHttpUtil.setTimeout(10000);

		addListener();
	}

	private void addListener() {
		image_frage_weight_refresh.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				getPriceJsonPost();
			}
		});

		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				weightStr=frage_weight_et.getText().toString().trim();
				// Empty input only shows a toast; anything else goes to the bank check, which
				// leads to the order screen.
				if(weightStr.equals("")){
					ToastUtils.show(ctx, "请输入正确的克数", Toast.LENGTH_SHORT);
				}else{
					haveBankPost();
				}
			}
		});

		frage_weight_et.addTextChangedListener(new TextWatcher() {

			//文本的监听器  增加监听者
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				// onTextChanged only validates and parses, and afterTextChanged then computes the
				// amounts from the fields it sets.
				weightStr=frage_weight_et.getText().toString().trim();

				// 只允许一个小数点
				if(frage_weight_et.getText().toString().indexOf(".")>=0){
					// Searching again after the first dot finds a second one; the last character
					// is then removed, so "1.2." becomes "1.2", and setText re-enters this
					// watcher.
					if(frage_weight_et.getText().toString().indexOf(".", frage_weight_et.getText().toString().indexOf(".")+1)>0){
						ToastUtils.show(ctx, "请输入正确的克数", Toast.LENGTH_SHORT);
						frage_weight_et.setText(frage_weight_et.getText().toString().substring(0,frage_weight_et.getText().toString().length()-1));
						frage_weight_et.setSelection(frage_weight_et.getText().toString().length());
					}
				}
				if(weightStr.equals("")){
					ToastUtils.show(ctx, "请输入正确的克数", Toast.LENGTH_SHORT);
					money_tv.setText("0.00");
				}else{
					// A lone dot cannot be parsed, so the field is cleared, which re-runs the
					// watcher with empty text.
					if(weightStr.equals(".")){
						frage_weight_et.setText("");
						ToastUtils.show(ctx, "请输入正确的克数", Toast.LENGTH_SHORT);
					}else{
						weight = Double.parseDouble(weightStr);

					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {

			}

			@Override
			public void afterTextChanged(Editable arg0) {
				if(weightStr.equals("")){
					money_tv.setText("0.00");
					gold_fee.setText("0.00");
				}else{

					// With price 300, fee 0.05 and 2 grams, money is 2 × 300.05 = 600.10, shown as
					// "600.10", and the fee label shows 2 × 0.05 as ".10".
					money = weight*(price+floatFee2);
					moneyStr = numberFormat2(money);
					// The ".00" pattern drops the leading zero, so 0.5 formats as ".50" and gets
					// "0" prepended; the fee label is written only in the other branch.
					if(money < 1){
						money_tv.setText("0"+moneyStr);
					}else{
						money_tv.setText(moneyStr);
						gold_fee.setText(numberFormat2(weight*floatFee2));
					}
				}
			}
		});
	}

	// 获取价格属于POST请求
	private void getPriceJsonPost() {
		String defaultKey="YOUR_API_SALT";

		String md5=getMd.MD5(defaultKey);
		String time=getTime.gettime();
		// The server checks the token built from this route prefix, the current time and the key
		// hash.
		String staPic="index_get_price_"+time+"_"+md5;
		String token=getMd.MD5(staPic);
		String url=Contest.URL+"index/get_price?";
		AbRequestParams params = new AbRequestParams();

		params.put("token", token);
		params.put("type", "gold_buy");
		mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {

			@Override
			public void onStart() {
			}

			@Override
			public void onFinish() {

			}

			@Override
			public void onFailure(int statusCode, String content,
					Throwable error) {
				// BaseFragment.dial lets only one retry dialog show at a time; Retry restores it
				// and resends, and Cancel exits the app.
				if(BaseFragment.dial){
					BaseFragment.dial = false;
				AlertDialog dialog = new AlertDialog.Builder(getActivity())
				.setMessage(error.getMessage())
				.setPositiveButton("重试", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						getPriceJsonPost();
						BaseFragment.dial = true;
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						MyApplication.exit();
					}
				}).show();
				// Applied after show, so the back key cannot dismiss the dialog.
				dialog.setCancelable(false);
				}
			}

			@Override
			public void onSuccess(int statusCode, String content) {

				try {

					// An empty body shows a toast; malformed JSON is only logged and leaves the
					// previous price in place.
					if(content.equals("")){

						AbToastUtil.showToast(getActivity(), "网络连接有故障，请检查");
					}else{
						JSONObject jsonObject = new JSONObject(content);

						// "latestpri" is kept as text for the label and the order screen, and
						// parsed for the amount calculation.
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


	// 判断是否绑定银行卡POST请求
	private void haveBankPost() {
		String defaultKey="YOUR_API_SALT";

		String md5 = getMd.MD5(defaultKey);
		String time = getTime.gettime();
		// Same token scheme as the price request, with the bank-check route prefix.
		String bindStr = "bankcard_ishava_bank_" + time + "_" + md5;
		String token = getMd.MD5(bindStr);
		String url = Contest.URL + "bankcard/ishava_bank?";
		AbRequestParams params = new AbRequestParams();
		params.put("token", token);
		params.put("uid", uidStr);

		mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {
			@Override
			public void onStart() {
				// The loading dialog opened here is closed in onFinish, which runs whether the
				// request succeeds or fails.
				UIHelper.showDialogForLoading(getActivity(),"加载中...", false);
			}

			@Override
			public void onFinish() {

				UIHelper.hideDialogForLoading();
			}

			@Override
			public void onFailure(int statusCode, String content,
					Throwable error) {
				AbToastUtil.showToast(getActivity(), error.getMessage());
			}

			@Override
			public void onSuccess(int statusCode, String content) {

				try {
					if (content.equals("")) {
						AbToastUtil.showToast(getActivity(), "网络连接有故障，请检查");

					} else {
						JSONObject jsonObject = new JSONObject(content);

						Log.i("FragementMoney--getJsonPost--jsonObject",""+ jsonObject);
						// The server returns status as text, so it is compared with the string
						// "true".
						if (jsonObject.getString("status").equals("true")) {
							JSONObject strJson = jsonObject.getJSONObject("bank");
							String bankid = strJson.getString("id");

							String phone = strJson.getString("mobile");
							// The card's mobile number is saved under "realphones" in the
							// "realphone" preferences.
							SharedPreferences sp = getActivity().getSharedPreferences("realphone", Context.MODE_PRIVATE);
							SharedPreferences.Editor editor = sp.edit();
							editor.putString("realphones", phone);
							editor.commit();
							//获取接收返回的值
							String toBack = ((FragementGold)getActivity()).getIntents();
							System.out.println("我要的你有吗？2"+toBack);
							Intent intent2 = new Intent(getActivity(),
									GoldBuyOrder.class);
							// Grams, price and amount are passed as the strings last set by the
							// watcher and the price callback, with type "gram".
							intent2.putExtra("input_value",weightStr);
							System.out.println("-----weightStr-----"+weightStr);
							intent2.putExtra("price",priceStr);
							intent2.putExtra("money",moneyStr);
							intent2.putExtra("type","gram");
							intent2.putExtra("bankid",bankid);
							intent2.putExtra("toBack",toBack);
							startActivity(intent2);
							// Both branches finish the host activity after starting the next
							// screen.
							getActivity().finish();
						} else {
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
	 * Always gives two decimals and omits the integer digit below 1, so 600.1 gives "600.10" and
	 * 0.5 gives ".50".
	 */
	private String numberFormat2(double f) {
		DecimalFormat df = new DecimalFormat(".00");
		return df.format(f);
	}
}
