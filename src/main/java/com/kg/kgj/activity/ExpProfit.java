/*
 * Shows the user's experience-gold surplus records under a total passed in the "profitStr" extra.
 * onCreate sets up the title bar, then initView fills the total and calls getHeadJson. That method
 * posts the uid and a time-based token to gold_exp/get_surplus. Each entry of the returned "infos"
 * array becomes an ExpTotal added to goldRcords, the list that backs ExpProfitAdapter. An empty
 * array sends NONE to mHandler, which hides the list and shows the "no orders" layout.
 */
package com.kg.kgj.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ab.activity.AbActivity;
import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbToastUtil;
import com.ab.view.titlebar.AbTitleBar;
import com.kg.kgj.R;
import com.kg.kgj.adapter.ExpProfitAdapter;
import com.kg.kgj.application.MyApplication;
import com.kg.kgj.entity.ExpTotal;
import com.kg.kgj.tool.Contest;
import com.kg.kgj.tool.GetMdfive;
import com.kg.kgj.tool.GetTime;
import com.kg.kgj.tool.UIHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExpProfit extends AbActivity {

	private ListView mListView = null;
	private SharedPreferences sp;
	private GetMdfive getMd;
	private GetTime getTime;
	private TextView yy_tv;
	private Intent intent;
	private RelativeLayout layout;

	private ExpTotal record;
	private List<ExpTotal> goldRcords = null;
	private ExpProfitAdapter recordAdapter;

	private AbHttpUtil mAbHttpUtil = null;

	/**
	 * Message code for an empty result; mHandler swaps the list view for the placeholder layout.
	 */
	private static final int NONE = 0x111;
	private Handler mHandler = new Handler() {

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

		setAbContentView(R.layout.exp_yingyu);
		MyApplication.getinstance().addActivity(this);

		AbTitleBar mAbTitleBar = this.getTitleBar();
		mAbTitleBar.setTitleTextSize(22);
		mAbTitleBar.setTitleText(R.string.exp_yy_string);
		mAbTitleBar.setTitleTextColor(getResources().getColor(
				R.color.deep_gray));
		mAbTitleBar.setTitleBarBackgroundColor(getResources().getColor(
				R.color.green));
		mAbTitleBar.setLogo(R.drawable.left_arrow_green);
		mAbTitleBar.setTitleBarGravity(Gravity.CENTER, Gravity.CENTER);

		initView();
	}

	private void initView() {

		intent = getIntent();
		yy_tv = (TextView) findViewById(R.id.exp_yy_money);
		layout = (RelativeLayout) findViewById(R.id.gold_order_no);
		sp = getSharedPreferences("userinfor", MODE_PRIVATE);

		String yy_string = intent.getStringExtra("profitStr");
		yy_tv.setText(yy_string);

		getMd = new GetMdfive();
		getTime = new GetTime();

		mAbHttpUtil = AbHttpUtil.getInstance(this);
		mAbHttpUtil.setTimeout(10000);

		mListView = (ListView) findViewById(R.id.exp_yy_list);

		goldRcords = new ArrayList<ExpTotal>();
		// The adapter is built over the same goldRcords list that the response loop fills, so it
		// shows those records once it is attached.
		recordAdapter = new ExpProfitAdapter(ExpProfit.this, goldRcords);

		getHeadJson();

	}

	// 获取赢余详情
	private void getHeadJson() {
		// The uid comes from the "userinfor" preferences and is an empty string when none is
		// stored.
		String uid = sp.getString("uid", "");
		String md5 = getMd.MD5("API_SECRET_PLACEHOLDER");
		String time = getTime.gettime();
		// The token is the MD5 of "gold_exp_get_surplus_<time>_<hash of a fixed string>", so it
		// changes with every request.
		String bindstring = "gold_exp_get_surplus" + "_" + time + "_" + md5;
		String face = getMd.MD5(bindstring);
		String url = Contest.URL + "gold_exp/get_surplus?";
		AbRequestParams params = new AbRequestParams();
		params.put("token", face);
		params.put("uid", uid);

		mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {
			public void onStart() {
				UIHelper.showDialogForLoading(ExpProfit.this, "加载中请稍候...", false);
			};

			public void onFinish() {
				UIHelper.hideDialogForLoading();
			};

			public void onFailure(int statusCode, String content,
					Throwable error) {
				AbToastUtil.showToast(ExpProfit.this, error.getMessage());
			};

			public void onSuccess(int statusCode, String content) {

				try {
					if (content.equals("")) {
						AbToastUtil.showToast(ExpProfit.this, "网络连接有故障，请检查");
					} else {
						JSONObject resjson = new JSONObject(content);
						if (resjson.getString("status").equals("true")) {
							JSONArray array = resjson.getJSONArray("infos");
							// getJSONArray throws on a missing "infos" key instead of returning
							// null, so only an empty array reaches the NONE branch here.
							if (array == null || array.length() == 0) {
								mHandler.sendEmptyMessage(NONE);
							} else {
								for (int i = 0; i < array.length(); i++) {
									JSONObject item = array.getJSONObject(i);
									record = new ExpTotal();

									// Maps adddate to time, surplus to money, enddate to the end
									// time and statustxt to the status; a missing key throws and
									// stops the loop before the adapter is set.
									record.setTime(item.getString("adddate"));
									record.setMoney(item.getString("surplus"));
									record.setQuitTime(item.getString("enddate")); // 结束时间
									record.setStatus(item
											.getString("statustxt"));

									goldRcords.add(record);
								}
								// The adapter is attached only after the loop, so the list appears
								// with every record at once.
								mListView.setAdapter(recordAdapter);
							}
						} else {
							String msg = resjson.getString("msg");
							AbToastUtil.showToast(ExpProfit.this, msg);
						}
					}
				} catch (JSONException e) {
					// A parse failure is only logged, so the screen keeps the total but shows
					// neither records nor the empty placeholder.
					e.printStackTrace();
				}
			};
		});
	}

}
