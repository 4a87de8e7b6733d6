/*
 * Shows the user's money records in a list. initView prepares the preferences, the HTTP helper and
 * an adapter over an empty list, then getHeadJson posts a signed request. Each entry of the
 * returned "infos" array becomes a CashRecords added to that list, and the adapter is attached
 * only after all entries are in. An empty array instead sends NONE to mHandler, which hides the
 * list and shows the empty page.
 */
package com.kg.kgj.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.ab.activity.AbActivity;
import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbToastUtil;
import com.ab.view.titlebar.AbTitleBar;
import com.kg.kgj.R;
import com.kg.kgj.adapter.RecordAdapter;
import com.kg.kgj.application.MyApplication;
import com.kg.kgj.entity.CashRecords;
import com.kg.kgj.tool.Contest;
import com.kg.kgj.tool.GetMdfive;
import com.kg.kgj.tool.GetTime;
import com.kg.kgj.tool.UIHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CashRecord extends AbActivity {
	/**
	 * 创建一个AbHttpUtil对象
	 */
	private AbHttpUtil mAbHttpUtil = null;

	/**
	 * Message code used only to report an empty result to mHandler.
	 */
	private static final int NONE = 0x111;
	private GetTime getTime;
	private SharedPreferences sp;
	private GetMdfive getMd;
	private RelativeLayout layout;
	private ListView mListView = null;
	/**
	 * Shared with recordAdapter, so the records added here are what the list displays.
	 */
	private List<CashRecords> cashRcords = null;
	private RecordAdapter recordAdapter;
	/**
	 * Reassigned for each parsed entry; a new object is created per entry before it is added, so
	 * list items are distinct.
	 */
	private CashRecords cash;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAbContentView(R.layout.cash_records);
		MyApplication.getinstance().addActivity(this);

		// title里面的内容
		AbTitleBar mAbTitleBar = this.getTitleBar();
		mAbTitleBar.setTitleTextSize(22);
		mAbTitleBar.setTitleTextColor(this.getResources().getColor(
				R.color.deep_gray));
		mAbTitleBar.setTitleText(R.string.cash_account_records);
		mAbTitleBar.setTitleBarBackgroundColor(this.getResources().getColor(
				R.color.green));
		mAbTitleBar.setLogo(R.drawable.left_arrow_green);
		mAbTitleBar.setTitleBarGravity(Gravity.CENTER, Gravity.CENTER);

		initView();
	}

	// 无记录时隐藏列表, 显示空页面
	private Handler mHandler = new Handler() {
		// The Handler is created without a Looper argument, so it binds to the thread that builds
		// the activity and its messages change views on that thread.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case NONE: {
				mListView.setVisibility(View.GONE);
				layout.setVisibility(View.VISIBLE);
				break;
			}
			}
		}
	};

	private void initView() {
		layout = (RelativeLayout) findViewById(R.id.cash_order_no);
		sp = this.getSharedPreferences("userinfor", Context.MODE_PRIVATE);
		getMd = new GetMdfive();
		getTime = new GetTime();

		mAbHttpUtil = AbHttpUtil.getInstance(this);
		mAbHttpUtil.setTimeout(10000);

		mListView = (ListView) findViewById(R.id.mListView);
		cashRcords = new ArrayList<CashRecords>();
		// The adapter holds the still-empty list; it is attached to mListView only after the list
		// has been filled.
		recordAdapter = new RecordAdapter(CashRecord.this, cashRcords);
		getHeadJson();
	}

	/**
	 * Signs the request the same way as the withdrawal: MD5 of "trade_get_trade_money_" + time +
	 * "_" + the MD5 of the key, sent with the uid from "userinfor".
	 */
	private void getHeadJson() {
		String uid = sp.getString("uid", "");
		String md5 = getMd.MD5("YOUR_API_SECRET");
		String time = getTime.gettime();
		String bindstring = "trade_get_trade_money" + "_" + time + "_" + md5;
		String token = getMd.MD5(bindstring);
		String url = Contest.URL + "trade/get_trade_money?";
		AbRequestParams params = new AbRequestParams();
		params.put("token", token);
		params.put("uid", uid);
		mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {
			@Override
			public void onStart() {
				UIHelper.showDialogForLoading(CashRecord.this, "加载中...", true);
			}

			@SuppressWarnings("deprecation")
			@Override
			public void onFinish() {
				UIHelper.hideDialogForLoading();
			}

			@SuppressWarnings("deprecation")
			@Override
			public void onFailure(int statusCode, String content,
					Throwable error) {
				AbToastUtil.showToast(CashRecord.this, error.getMessage());
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				// 输出JSON字符串
				try {
					// An empty body is reported as a network fault.
					if (content.equals("")) {
						AbToastUtil.showToast(CashRecord.this, "网络连接有故障，请检查");
					} else {
						JSONObject resjson = new JSONObject(content);
						if (resjson.getString("status").equals("true")) {
							JSONArray array = resjson.getJSONArray("infos");
							// An empty array shows the empty page. Otherwise each entry must have
							// typename, money, adddate, type and ptname; a missing field raises
							// JSONException, which is only logged, and the adapter then stays
							// unset.
							if (array == null || array.length() == 0) {
								mHandler.sendEmptyMessage(NONE);
							} else {
								for (int i = 0; i < array.length(); i++) {
									JSONObject item = array.getJSONObject(i);
									cash = new CashRecords();
									cash.setBehavier(item.getString("typename"));
									cash.setMoney(item.getString("money"));
									cash.setTime(item.getString("adddate"));
									cash.setType(item.getString("type"));
									cash.setPtname(item.getString("ptname"));
									cashRcords.add(cash);
								}
								// Attaching the adapter after the loop makes the list show all
								// entries at once.
								mListView.setAdapter(recordAdapter);
							}
						} else {
							String msg = resjson.getString("msg");
							AbToastUtil.showToast(CashRecord.this, msg);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

}
