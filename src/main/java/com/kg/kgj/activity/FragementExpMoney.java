/*
 * Lets the user enter a money amount to spend from a trial balance, fetches the latest gold price,
 * and shows the weight that amount buys. onCreateView inflates the layout, and initView wires the
 * views, the HTTP client and the listeners. onActivityCreated then creates the handler and fires
 * the first price request. The price callback stores its results in fields and posts message 291
 * so the handler writes them to the views. A text watcher recomputes the weight from the entered
 * amount and the stored price, and the next button forwards amount, weight and price to
 * ExpGoldOrder.
 */
package com.kg.kgj.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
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

// 体验金-买入
@SuppressLint("HandlerLeak")
public class FragementExpMoney extends Fragment {

	/**
	 * These fields are shared by the price callback, the text watchers and the next button.
	 * priceStr and weightStr are the formatted values later passed to ExpGoldOrder.
	 */
	private String weightStr, moneyStr, priceStr, timeStr;
	/**
	 * price stays 0 until the first successful price response, and while it is 0 the weight
	 * watcher shows 0.000.
	 */
	private float money, price, weightf;
	private int weight;
	private TextView tv_frage_money_time, frage_price_tv, tv_weight, exp_service;// 金额,时间，克重
	private EditText et_money;// 投资体验金金额
	private Button bn_next_frage_money;// 下一步
	private ImageButton image_frage_money_refresh;// 刷新
	private String moneyStrTemp;
	private CheckBox cb;// 服务协议
	private View view;
	private GetMdfive getMd;
	private GetTime getTime;
	private Handler mHandler;
	private Context ctx;
	
	// 创建AbHttpUtil对象
	private AbHttpUtil mAbHttpUtil = null;
	/**
	 * The trial balance as text. It is restored in onCreate because the framework rebuilds a
	 * fragment with the no-arg constructor, which leaves this field unset.
	 */
	private String ty_money;

	public FragementExpMoney() {
	}

	/**
	 * Takes the trial balance as text and keeps it in the saved state. afterTextChanged parses it
	 * with Double.parseDouble each time input changes.
	 */
	public FragementExpMoney(String money) {
		this.ty_money = money;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			ty_money = savedInstanceState.getString("ty_money");
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("ty_money", ty_money);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.exp_money, container, false);
		ctx=getActivity();
		initView();
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Created before getPriceJsonPost below because the success callback posts to mHandler.
		mHandler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				// Copies priceStr and timeStr, which onSuccess filled in, into the price and time
				// views.
				case 291: // 金价获取成功
					frage_price_tv.setText(priceStr);
					tv_frage_money_time.setText(timeStr);
					break;
				}

			};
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
		cb = (CheckBox) view.findViewById(R.id.exp_chekBox);
		exp_service = (TextView) view.findViewById(R.id.exp_service);
		// 监听用户输入
		et_money.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String str_money = et_money.getText().toString().trim();
				// Detects a second decimal point by searching again for '.' just after the first
				// one. On a hit the last character is dropped, so "1.5." becomes "1.5", and that
				// setText runs the watchers again on the shortened text.
				if ((et_money.getText().toString().indexOf(".") >= 0)
						&& (et_money.getText().toString().indexOf(".", et_money.getText().toString().indexOf(".") + 1) > 0)) {
					ToastUtils.show(ctx, "请输入正确的金额", Toast.LENGTH_SHORT);
					et_money.setText(et_money.getText().toString().substring(0, et_money.getText().toString().length() - 1));
					et_money.setSelection(et_money.getText().toString().length());
				}
				// A lone "." is cleared to empty. Watcher steps that run afterwards read the
				// field's current text, so they see the empty string.
				if (str_money.equals(".")) {
					et_money.setText("");
					ToastUtils.show(ctx, "请输入正确的金额", Toast.LENGTH_SHORT);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String str_money = et_money.getText().toString().trim();
				if (!str_money.equals("")) {
					// This only warns when the amount exceeds the balance; the text is kept and
					// the next button stays enabled. For example, balance "100" with input "150"
					// gives the toast.
					double dou_money=Double.parseDouble(str_money);
					double dou_all=Double.parseDouble(ty_money);
					if(dou_all<dou_money){
						ToastUtils.show(ctx, "体验币余额不足", Toast.LENGTH_SHORT);
					}
				}
			}
		});
		mAbHttpUtil = AbHttpUtil.getInstance(getActivity());
		getMd = new GetMdfive();
		getTime = new GetTime();
		// A 10000 ms timeout applies to the price request.
		mAbHttpUtil.setTimeout(10000); // 设置超时
		addListener();

	}

	/**
	 * 实时金价POST请求 请求URL，参数,返回实时金价
	 */
	private void getPriceJsonPost() {
		// The token is built with two MD5 rounds: the hash of a fixed salt is joined as
		// index_get_price_<time>_<hash>, and that string is hashed again. The token therefore
		// changes with the time from GetTime.
		String str = getMd.MD5("YOUR_TOKEN_SALT");
		String time = getTime.gettime();
		String bindname = "index_get_price" + "_" + time + "_" + str;
		String md_bin = getMd.MD5(bindname);
		String url = Contest.URL + "index/get_price?";

		/**
		 * 封装要发送给服务端的数据
		 */
		AbRequestParams params = new AbRequestParams();
		params.put("token", md_bin);

		mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {

			// 开始执行前
			@Override
			public void onStart() {
				UIHelper.showDialogForLoading(getActivity(), "查询最新价格中...", true);
			}

			// 失败，调用
			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				ToastUtils.show(getActivity(), error.getMessage(), Toast.LENGTH_SHORT);
				// BaseFragment.dial is a static flag. It is cleared before the dialog is shown, so
				// later failures only toast until something sets it true again.
				if (BaseFragment.dial) {
					BaseFragment.dial = false;
					AlertDialog dialog = new AlertDialog.Builder(getActivity()).setMessage(error.getMessage())
							.setPositiveButton("重试", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									// Retry reissues the request, which builds a fresh time-based
									// token.
									getPriceJsonPost();
								}
							}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									MyApplication.exit();
								}
							}).show();
					dialog.setCancelable(false);// 设置true点空白处会退出
				}
			}

			// 获取数据成功会调用这里
			@Override
			public void onSuccess(int statusCode, String content) {
				try {
					// An empty body is treated as a network problem and leaves price and the views
					// unchanged.
					if (content.equals("")) {
						ToastUtils.show(getActivity(), "网络连接有故障，请检查", Toast.LENGTH_SHORT);
					} else {
						JSONObject jsonObject = new JSONObject(content);
						priceStr = jsonObject.getString("latestpri");
						price = Float.parseFloat(priceStr);
						// The raw price is parsed and reformatted to two decimals, so "250.5"
						// becomes "250.50".
						priceStr = numberFormat2(price);
						timeStr = getTime.gettimes();
						mHandler.sendEmptyMessage(291);
					}
				} catch (JSONException e) {
					// A malformed body is only logged, and the previous price stays in use.
					e.printStackTrace();
				}
			}

			// 完成后调用，失败，成功，都要调用
			public void onFinish() {
				UIHelper.hideDialogForLoading();
			};

		});
	}

	private void addListener() {
		exp_service.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(getActivity(), WebFwService.class);
				intent.putExtra("url", "https://m.company.example/agreement/exp?platform=android");
				startActivity(intent);
			}
		});
		// The box is checked before the listener is attached, so this initial state does not run
		// the listener and the button keeps its layout state.
		cb.setChecked(true);
		// 监听checkbox是否被选中 选中下一步可操作
		cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked == true) {
					bn_next_frage_money.setEnabled(true);
					bn_next_frage_money.setBackground(getActivity().getResources().getDrawable(R.drawable.button));
				} else {
					bn_next_frage_money.setEnabled(false);
					bn_next_frage_money.setBackground(getActivity().getResources().getDrawable(R.drawable.button_false));
				}
			}
		});

		// 价格刷新
		image_frage_money_refresh.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getPriceJsonPost();

			}
		});
		// 下一步
		bn_next_frage_money.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				moneyStrTemp = et_money.getText().toString().trim();
				// Only an empty amount is rejected here. weightStr and priceStr are sent as the
				// watcher and the price callback last stored them.
				if (moneyStrTemp.equals("")) {
					ToastUtils.show(ctx, "请输入正确的金额", Toast.LENGTH_SHORT);
				} else {
					Intent intent = new Intent(getActivity(), ExpGoldOrder.class);
					intent.putExtra("weight", weightStr);
					intent.putExtra("price", priceStr);
					intent.putExtra("input_value", moneyStrTemp);
					intent.putExtra("type", "money");
					startActivity(intent);
					// Finishes the host activity, so backing out of ExpGoldOrder does not return
					// to this screen.
					getActivity().finish();
				}

			}
		});
		// Registered after the validating watcher from initView, so that watcher runs first on
		// each edit.
		et_money.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// onTextChanged caches the text and the parsed amount, and afterTextChanged uses
				// them once the edit is complete.
				moneyStr = et_money.getText().toString().trim();
				if (moneyStr.equals("")) {
					tv_weight.setText("0.000");
				} else {
					money = Float.parseFloat(moneyStr);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (moneyStr.equals("") || price == 0) {
					tv_weight.setText("0.000");
				} else {
					// The weight keeps three decimals, truncated rather than rounded. For example,
					// money 100 and price 300 give 0.3333 * 1000 = 333.33, which is cut to 333 and
					// becomes 0.333.
					weight = (int) ((money / price) * 1000);
					weightf = (float) weight;
					weightf = weightf / 1000;
					weightStr = numberFormat3(weightf);
					// The ".000" pattern prints no integer digit below 1, so 0.333 formats as
					// ".333" and gets a "0" prepended.
					if (weightf < 1) {
						weightStr = "0" + weightStr;
						tv_weight.setText(weightStr);
					} else {
						tv_weight.setText(weightStr);
					}
				}
			}
		});
	}

	/**
	 * The result always has three fraction digits and no integer digit below 1: 2.5 gives "2.500"
	 * and 0.4 gives ".400".
	 */
	private String numberFormat3(float number) {
		// 保留三位小数
		DecimalFormat decimalFormat = new DecimalFormat(".000");
		String str_content = decimalFormat.format(number);

		return str_content;
	}

	/**
	 * Same shape with two fraction digits: 250.5 gives "250.50" and 0.5 gives ".50".
	 */
	private String numberFormat2(float number) {
		// 保留2位小数
		DecimalFormat decimalFormat = new DecimalFormat(".00");
		String str_content = decimalFormat.format(number);

		return str_content;
	}
}
