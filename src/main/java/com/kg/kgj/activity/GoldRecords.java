/*
 * Lists the user's gold trade records. initView wires the views, the HTTP client and an adapter
 * over goldRcords, then getHeadJson posts the uid and a signed token to trade/get_trade_gold. On a
 * "true" status each entry of "infos" becomes a GoldRecord added to that shared list, and the
 * adapter is attached only after the loop. An empty array instead posts NONE to mHandler, which
 * hides the list and shows the empty-state layout.
 */
package com.kg.kgj.activity;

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
import com.kg.kgj.adapter.GoldRecordAdapter;
import com.kg.kgj.application.MyApplication;
import com.kg.kgj.entity.GoldRecord;
import com.kg.kgj.tool.Contest;
import com.kg.kgj.tool.GetMdfive;
import com.kg.kgj.tool.GetTime;
import com.kg.kgj.tool.UIHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/* 
 * 类描述：黄金账户记录
 */
public class GoldRecords extends AbActivity {

	private ListView mListView = null;
	/**
	 * Shared by reference with recordAdapter, so records added here are what the adapter shows.
	 */
	private List<GoldRecord> goldRcords = null;
	private GoldRecordAdapter recordAdapter;
	/**
	 * Scratch holder that is replaced by a fresh GoldRecord for every entry.
	 */
	private GoldRecord record;
	private SharedPreferences sp;
	private RelativeLayout layout;
	private AbHttpUtil mAbHttpUtil = null;
	private GetMdfive getMd;
	private GetTime getTime;
	/**
	 * Message code that mHandler maps to the empty state; any other code is ignored.
	 */
	private static final int NONE = 0x111;
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case NONE:
				mListView.setVisibility(View.GONE);
				layout.setVisibility(View.VISIBLE);
				break;

			default:
				break;
			}
		}

	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAbContentView(R.layout.gold_records);
		MyApplication.getinstance().addActivity(this);
		AbTitleBar mAbTitleBar = this.getTitleBar();
		mAbTitleBar.setTitleTextSize(22);
        mAbTitleBar.setTitleText(R.string.gold_account_records);
        mAbTitleBar.setTitleTextColor(this.getResources().getColor(R.color.deep_gray));
        mAbTitleBar.setTitleBarBackgroundColor(this.getResources().getColor(R.color.green));
        mAbTitleBar.setLogo(R.drawable.left_arrow_green);
        mAbTitleBar.setTitleBarGravity(Gravity.CENTER, Gravity.CENTER);
		initView();

	}

	private void initView() {
		layout = (RelativeLayout) findViewById(R.id.gold_order_no);
		// Read later by getHeadJson for the uid.
		sp = getSharedPreferences("userinfor", MODE_PRIVATE);
		getMd = new GetMdfive();
		getTime = new GetTime();
		mAbHttpUtil = AbHttpUtil.getInstance(this);
		mAbHttpUtil.setTimeout(10000);
		mListView = (ListView) findViewById(R.id.gold_mListView);
		goldRcords = new ArrayList<GoldRecord>();
		// The adapter is built over the still empty list and only set on the ListView once records
		// arrive, so the list stays blank until then.
		recordAdapter = new GoldRecordAdapter(this, goldRcords);
		getHeadJson();

	}

	// 请求记录数据
	private void getHeadJson() {
		// The uid is an empty string when none is stored, and it is sent unchanged.
		String uid = sp.getString("uid", "");
		String md5 = getMd.MD5("YOUR_SIGN_SALT");
		String time = getTime.gettime();
		String bindstring = "trade_get_trade_gold_" + time + "_" + md5;
		String token = getMd.MD5(bindstring);
		String url = Contest.URL + "trade/get_trade_gold?";
		AbRequestParams params = new AbRequestParams();
		params.put("token", token);
		params.put("uid", uid);
		mAbHttpUtil.post(url, params, new AbStringHttpResponseListener(){

			@Override
			public void onStart() {
				UIHelper.showDialogForLoading(GoldRecords.this, "加载中请稍候...",
						false);
			}

			@Override
			public void onFinish() {
				UIHelper.hideDialogForLoading();
			}

			@Override
			public void onFailure(int statusCode, String content,
					Throwable error) {
				AbToastUtil.showToast(GoldRecords.this, error.getMessage());
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				try {
					if(content.equals("")){
						AbToastUtil.showToast(GoldRecords.this, "网络连接有故障，请检查");
					}else{
						JSONObject resjson = new JSONObject(content);
						if (resjson.getString("status").equals("true")) {
							JSONArray array = resjson.getJSONArray("infos");
							// The empty case goes through mHandler, which swaps list and empty
							// layout rather than showing an empty list.
							if (array == null || array.length() == 0) {
								mHandler.sendEmptyMessage(NONE);
							} else {
								// Each entry must have typename, price, adddate, weight, type and
								// ptname. A missing key throws JSONException before setAdapter, so
								// records already added are kept but never shown.
								for (int i = 0; i < array.length(); i++) {
									JSONObject item = array.getJSONObject(i);
									record = new GoldRecord();
									record.setBehavier(item
											.getString("typename"));
									record.setPrice(item.getString("price"));
									record.setTime(item.getString("adddate"));
									record.setWeight(item.getString("weight"));
									record.setType(item.getString("type"));
									record.setPtname(item.getString("ptname"));
									goldRcords.add(record);
								}
								mListView.setAdapter(recordAdapter);
							}

						} else {
							// A status other than "true" shows the server's "msg" and leaves the
							// list untouched.
							String msg = resjson.getString("msg");
							AbToastUtil.showToast(GoldRecords.this, msg);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});

	}
}
