/*
 * Loads the user's trade records from gold_exp/get_trade_record and lists them. onCreate styles
 * the title bar and calls initView, which sets up preferences, the hash and time helpers, the HTTP
 * client and an empty record list bound to an ExpAdapter, then sends the request. getHeadJson
 * posts uid and a time-based token and shows a loading dialog while the request runs. On success
 * it turns each entry of the infos array into a GoldRecord, appends it to goldRcords and then
 * attaches the adapter. An empty array is signalled through mHandler, which hides the list and
 * shows the gold_order_no layout instead.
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
import com.kg.kgj.adapter.ExpAdapter;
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

/**
 *金管家 
 * Description : 体验金账单
 * 
 */
public class ExeRecords extends AbActivity {
	/**
	 * Scratch field: the loop assigns a new GoldRecord on every pass, so each list entry is a
	 * separate object.
	 */
	private GoldRecord record;
	private ListView mListView = null;
	private List<GoldRecord> goldRcords = null;
	private ExpAdapter recordAdapter;
	private RelativeLayout layout;
	private SharedPreferences sp;
	private GetMdfive getMd;
	private GetTime getTime;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAbContentView(R.layout.exe_records);
		MyApplication.getinstance().addActivity(this);

		AbTitleBar mAbTitleBar = this.getTitleBar();
		mAbTitleBar.setTitleTextSize(22);
		mAbTitleBar.setTitleText(R.string.exp_account_records);
		mAbTitleBar.setTitleTextColor(getResources().getColor(R.color.deep_gray));
		mAbTitleBar.setTitleBarBackgroundColor(getResources().getColor(R.color.green));
		mAbTitleBar.setLogo(R.drawable.left_arrow_green);
		mAbTitleBar.setTitleBarGravity(Gravity.CENTER, Gravity.CENTER);
		initView();
	}

	private void initView() {
		layout=(RelativeLayout) findViewById(R.id.gold_order_no);
		sp=getSharedPreferences("userinfor", MODE_PRIVATE);
		getMd=new GetMdfive();
		getTime=new GetTime();
		mAbHttpUtil = AbHttpUtil.getInstance(this);
		mAbHttpUtil.setTimeout(10000);
		mListView = (ListView) findViewById(R.id.gold_mListView);
		// The adapter keeps this list, so records appended later appear once the adapter is set on
		// the ListView.
		goldRcords = new ArrayList<GoldRecord>();
		recordAdapter = new ExpAdapter(ExeRecords.this, goldRcords);
		getHeadJson();
	}

	private AbHttpUtil mAbHttpUtil = null;
	private void getHeadJson() {
		String uid = sp.getString("uid", "");
		String md5 = getMd.MD5("API_SECRET_PLACEHOLDER");
		String time = getTime.gettime();
		// Token is the MD5 of "gold_exp_get_trade_record_<time>_<md5>"; it changes with the time
		// GetTime returns.
		String bindstring = "gold_exp_get_trade_record_" + time + "_" + md5;
		String token = getMd.MD5(bindstring);
		String url = Contest.URL + "gold_exp/get_trade_record?";
		
		AbRequestParams params = new AbRequestParams();
		params.put("token", token);
		params.put("uid", uid);
		mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {

			@Override
			public void onStart() {
				UIHelper.showDialogForLoading(ExeRecords.this, "加载中请稍候...", false);
			}

			@Override
			public void onFinish() {
				UIHelper.hideDialogForLoading();
			}

			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				AbToastUtil.showToast(ExeRecords.this, error.getMessage());
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				
				try {
					if (content.equals("")) {
						AbToastUtil.showToast(ExeRecords.this, "网络连接有故障，请检查");
					} else {
						JSONObject resjson = new JSONObject(content);
						if (resjson.getString("status").equals("true")) {
							JSONArray array = resjson.getJSONArray("infos");
							// getJSONArray throws JSONException when infos is absent, so that case
							// goes to the catch; in practice this branch handles an empty array.
							if (array == null || array.length() == 0) {
								ExeRecords.this.mHandler.sendEmptyMessage(NONE);
							}else{
								for (int i = 0; i < array.length(); i++) {
								JSONObject json = array.getJSONObject(i);

								record = new GoldRecord();

								// Each of the four keys must be present; a missing one throws,
								// stops the loop, and leaves earlier records in the list while the
								// adapter is never set.
								record.setBehavier(json.getString("typename"));
								record.setPrice(json.getString("money"));
								record.setTime(json.getString("adddate"));
								record.setType(json.getString("type"));

								goldRcords.add(record);
							}
							// The adapter is attached only once, after the whole array has been
							// read.
							mListView.setAdapter(recordAdapter);
							}
							

						} else {
							String msg = resjson.getString("msg");
							AbToastUtil.showToast(ExeRecords.this, msg);
						}
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		});
	}

	/**
	 * 0X111 is 273 in decimal, which is the case label the handler matches.
	 */
	private static final int NONE = 0X111;
	// Shows the empty-state layout when there are no records
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Same value as NONE, so the empty-records message ends up here.
			case 273:
				mListView.setVisibility(View.GONE);
				layout.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
		}
	};
}
