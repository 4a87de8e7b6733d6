/*
 * Shows the latest gold price and refreshes it every 60 seconds. It also routes taps on four
 * product panels and a trend panel to their activities, logging an analytics event for each
 * product tap. The inflated view is cached, so later onCreateView calls reuse it and start no new
 * refresh chain. The price request is a signed POST whose result is written into shijia_tv. A
 * failure can raise a blocking retry dialog whose cancel button exits the application. onDestroy
 * clears the Handler, which stops the periodic refresh.
 */
package com.kg.kgj.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import com.umeng.analytics.MobclickAgent;

import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class FrageGoldMoney extends BaseFragment {
	private boolean isPrepared;
	protected Context mContext;

	private boolean mHasLoadedOnce;
	private SharedPreferences settings;
	private String sbmrateStr;
	private float sbmrate;
	private GetMdfive getMd;
	/** 获取时间戳 */
	private GetTime getTime;

	private View view;

	/** 加载数据的类 */
	private AbHttpUtil mAbHttpUtil = null;
	/**
	 * 金价
	 */

	private String priceStr;

	private TextView shijia_tv;

	private LinearLayout linearLayout5;

	private RelativeLayout product;
	private RelativeLayout product2;
	private RelativeLayout product3;
	private RelativeLayout product5;

	/** 定时器 */
	private Handler mHandler;


	/**
	 * 获取控件的引用
	 */


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Created once and kept when the view is rebuilt, so the self-reposting runnable lives in
		// one queue until onDestroy clears it.
		if (mHandler == null) {
			mHandler = new Handler();
		}
		// Reposts itself after each run. Once the first 60000 ms delay has passed, the price is
		// fetched again every minute.
		Runnable runnable = new Runnable() {
			// 每分钟刷新一次金价
			@Override
			public void run() {
				getPriceJsonPost();
				mHandler.postDelayed(this, 60000);

			}
		};

		// Only the first call inflates and starts the timer chain; later calls reuse the cached
		// view without posting another runnable.
		if (view == null) {
			view = inflater.inflate(R.layout.frage_gold_money, container,false);
			shijia_tv = (TextView) view.findViewById(R.id.shijia_tv);
		

			product = (RelativeLayout) view.findViewById(R.id.product_layout);//随便买
			product2 = (RelativeLayout) view.findViewById(R.id.product_layout2);//金管家
			product3 = (RelativeLayout) view.findViewById(R.id.product_layout3);//五有金
			product5 = (RelativeLayout) view.findViewById(R.id.product_layout5);//金生金
			linearLayout5 = (LinearLayout) view.findViewById(R.id.linearLayout5);
			mHandler.postDelayed(runnable, 60000);
		}

		
		// The cached view may still be attached to the previous container; Android throws if a
		// view that already has a parent is added again.
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}
		settings = getActivity().getSharedPreferences(
				"setting", Context.MODE_PRIVATE);
		// The rate is stored as a percent string. For example, "150" → 1.5 → "1.50", and "50" →
		// 0.5 → ".50" → "0.50" after the prefix below.
		sbmrateStr = settings.getString("sbmRateStr", "");// 商户费率
		if (!sbmrateStr.equals("")) {
			sbmrate = Float.parseFloat(sbmrateStr);
			sbmrate = sbmrate / 100;
			sbmrateStr = numberFormat2(sbmrate);
			if (sbmrate < 1) {
				sbmrateStr = "0" + sbmrateStr;
			}
		}
		// 实例化加密工具类
		getMd = new GetMdfive();
		// 实例化获取时间戳的类
		getTime = new GetTime();
		// 实例化网络请求助手
		mAbHttpUtil = AbHttpUtil.getInstance(getActivity());
		
		// getMd, getTime and mAbHttpUtil must be set first, because the request uses all three.
		getPriceJsonPost();
		// 设置监听事件
		setListener();
		
		return view;
	}

	/**
	 * 设置监听器
	 */

	private void setListener() {

		linearLayout5.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 点击查看更多行情
				Intent intent = new Intent(getActivity(),WebGoldtrend.class);
				intent.putExtra("url", "https://m.goldshop.example/app/goldtrend?platform=app");
				startActivity(intent);
			}
		});
		product.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Event ids are reported through the Umeng analytics agent using mContext.
				MobclickAgent.onEvent(mContext, "20001");
				Intent intent = new Intent(getActivity(),
						SuibianmaiActivity.class);
				startActivity(intent);
			}
		});
		product2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(mContext, "20002");
				Intent intent = new Intent(getActivity(),GoldManagerActivity.class);
				startActivity(intent);

			}
		});
		product3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(mContext, "20003");
				Intent intent = new Intent(getActivity(),
						WuyoujinActivity.class);
				startActivity(intent);

			}
		});
		product5.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(mContext, "20004");
				Intent intent = new Intent(getActivity(),
						JinshengjinActivity.class);
				intent.putExtra("tag", "goods");
				startActivity(intent);

			}
		});

	}
/**
 * 保留两位小数点
 * @param f
 * @return
 */
	private String numberFormat2(float f) {
		DecimalFormat myformat;

		// The ".00" pattern always gives two decimals and no integer digit for values below 1:
		// 0.5f formats as ".50", hence the "0" prefix added by the caller.
		myformat = new DecimalFormat(".00");

		return myformat.format(f);

	}
	/**
	 * 请求金价的网络数据
	 */
	private void getPriceJsonPost() {

		// 外层key
		String md5 = getMd.MD5("YOUR_API_SECRET");
		// 时间戳
		String time = getTime.gettime();
		// The token is MD5 of "index_get_price_" + time + "_" + MD5(key), built the same way on
		// every call, including timer calls.
		String bindStr = "index_get_price_" + time + "_" + md5;
		String token = getMd.MD5(bindStr);
		String url = Contest.URL + "index/get_price?";
		// 参数
		AbRequestParams params = new AbRequestParams();
		// 添加token
		params.put("token", token);
		mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {
			@Override
			public void onStart() {
			}

			@Override
			public void onFinish() {
				// Runs after both success and failure, so any loading dialog is always dismissed.
				UIHelper.hideDialogForLoading();
			}

			@Override
			public void onFailure(int statusCode, String content,
					Throwable error) {
				// The timer can fire after the fragment has left its activity; without an activity
				// there is nothing to show a toast or dialog on.
				if (getActivity() == null) {
					return;
				}
				ToastUtils.show(getActivity(), error.getMessage(), Toast.LENGTH_SHORT);
				// 处于弹框状态
				if (dial) {
					dial = false;
					AlertDialog dla = new AlertDialog.Builder(getActivity())
							.setMessage(error.getMessage())
							.setPositiveButton("重试",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface arg0, int arg1) {
											getPriceJsonPost();
											dial = true;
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
					dla.setCancelable(false);
				}

			}

			@Override
			public void onSuccess(int statusCode, String content) {
				try {
					if (content.equals("")) {
						AbToastUtil.showToast(getActivity(),
								"网络连接有故障，请检查");
					} else {
						JSONObject jsonObject = new JSONObject(content);
						// A missing "latestpri" key throws JSONException, which is caught, so the
						// previous price text stays shown.
						priceStr = jsonObject.getString("latestpri");
						Log.i("最新价格", priceStr);
						shijia_tv.setText(priceStr);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

		});

	}

	@Override
	public void onDestroy() {
		if (mHandler != null) {
			// Passing null removes every pending callback and message, which ends the per-minute
			// price refresh.
			mHandler.removeCallbacksAndMessages(null);
		}
		super.onDestroy();
	}

	@Override
	protected void lazyLoad() {

	}
}
