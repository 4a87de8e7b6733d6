/*
 * Shows the user's income history: the total comes from the cached "t_interest" preference, and
 * the list comes from the trade/get_profit endpoint. initView prepares the preferences, the HTTP
 * client and the adapter, then calls getJson. getJson posts a time-based token with the uid. Its
 * success callback fills the shared income list and attaches the adapter. An empty result is sent
 * to mHandler, which swaps the list for the no-data layout.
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
import android.widget.TextView;

import com.ab.activity.AbActivity;
import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbToastUtil;
import com.ab.view.titlebar.AbTitleBar;
import com.kg.kgj.R;
import com.kg.kgj.adapter.IncomeAdapter;
import com.kg.kgj.application.MyApplication;
import com.kg.kgj.entity.Income;
import com.kg.kgj.tool.Contest;
import com.kg.kgj.tool.GetMdfive;
import com.kg.kgj.tool.GetTime;
import com.kg.kgj.tool.Maths;
import com.kg.kgj.tool.UIHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 收益列表页
 */
public class IncomeTotal extends AbActivity {

	private ListView listView;
	private TextView total_income_tv;
	/**
	 * Reused holder: each loop pass assigns a new Income to it before adding it to the list.
	 */
	private Income incomes;
	private IncomeAdapter incomeAdapter;
	/**
	 * Shared with incomeAdapter by reference, so rows added in onSuccess are what the adapter
	 * shows once it is attached.
	 */
	private List<Income> income = null;
	private SharedPreferences sp;
	private GetMdfive getMd;
	private GetTime getTime;
	private AbHttpUtil mAbHttpUtil = null;
	private RelativeLayout layout;// 无数据显示
	/**
	 * Message code that tells mHandler to show the no-data layout.
	 */
	private static final int NONE = 0x111;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setAbContentView(R.layout.income_total);
		MyApplication.getinstance().addActivity(this);
		// 标题
		AbTitleBar mAbTitleBar = this.getTitleBar();
		mAbTitleBar.setTitleTextSize(22);
		mAbTitleBar.setTitleTextColor(getResources().getColor(
				R.color.deep_gray));
		mAbTitleBar.setTitleText(R.string.income_total);
		mAbTitleBar
				.setTitleBarBackgroundColor(getResources().getColor(R.color.white));
		mAbTitleBar.setLogo(R.drawable.left_arrow_green);
		mAbTitleBar.setTitleBarGravity(Gravity.CENTER, Gravity.CENTER);
		initView();
	}

	private void initView() {
		// Same preference file the other pages read; supplies "uid" and "t_interest".
		sp = this.getSharedPreferences("userinfor", Context.MODE_PRIVATE);
		getMd = new GetMdfive();
		getTime = new GetTime();
		mAbHttpUtil = AbHttpUtil.getInstance(this);
		mAbHttpUtil.setTimeout(10000);
		layout = (RelativeLayout) findViewById(R.id.order_no);
		total_income_tv = (TextView) findViewById(R.id.income_total_tv);
		listView = (ListView) findViewById(R.id.listview);
		income = new ArrayList<Income>();
		incomeAdapter = new IncomeAdapter(IncomeTotal.this, income);
		// If "t_interest" is absent, the empty-string default is what gets passed to Maths.fen.
		total_income_tv.setText(new Maths().fen(sp.getString("t_interest", "")));
		getJson();
	}

	private void getJson() {
		String uid = sp.getString("uid", "");
		// Two-stage token: hash the salt, then hash "trade_get_profit_" + time + "_" + thatHash;
		// for time T the input is "trade_get_profit_T_<saltHash>".
		String md5 = getMd.MD5("YOUR_TOKEN_SALT");
		String time = getTime.gettime();
		String bindstring = "trade_get_profit_" + time + "_" + md5;
		String token = getMd.MD5(bindstring);
		String url = Contest.URL + "trade/get_profit?";
		AbRequestParams params = new AbRequestParams();
		params.put("token", token);
		params.put("uid", uid);
		mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {

			// 开始执行前
			@Override
			public void onStart() {
				UIHelper.showDialogForLoading(IncomeTotal.this, "加载中...", true);
			}

			// 失败，调用  
			@Override
			public void onFailure(int statusCode, String content,
					Throwable error) {
				// Any transport failure only shows the throwable's message; the list stays empty.
				AbToastUtil.showToast(IncomeTotal.this, error.getMessage());

			}

			// 完成后调用，失败，成功   
			@Override
			public void onFinish() {
				UIHelper.hideDialogForLoading();
			}

			// 获取数据成功会调用这里    
			@Override
			public void onSuccess(int statusCode, String contents) {
				try {
					// An empty body is reported as a network fault and nothing is parsed.
					if (contents.equals("")) {
						AbToastUtil.showToast(IncomeTotal.this, "网络连接有故障，请检查");
					} else {
						JSONObject resjson = new JSONObject(contents);
						String status = resjson.getString("status");
						// Status is compared as the string "true", so a missing or different value
						// falls through to the server "msg" toast.
						if (status.equals("true")) {
							JSONArray array = resjson.getJSONArray("infos");

							// An empty "infos" array goes through mHandler to show the no-data
							// layout instead of an empty list.
							if (array == null || array.length() == 0) {
								mHandler.sendEmptyMessage(NONE);
							} else {
								for (int i = 0; i < array.length(); i++) {
									JSONObject obj = array.getJSONObject(i);
									incomes = new Income();
									// The id is just the row's position in this response, starting
									// at 0.
									incomes.setId(i);
									incomes.setMoney(obj.getString("money"));
									incomes.setTime(obj.getString("adddate"));
									incomes.setIncome(obj.getString("progress"));
									income.add(incomes);
								}
								// The adapter is attached only after every row is added, so no
								// change notification is needed on this first and only load.
								listView.setAdapter(incomeAdapter);
							}
						} else {
							String msg = resjson.getString("msg");
							AbToastUtil.showToast(IncomeTotal.this, msg);
						}
					}
				} catch (JSONException e) {
					// Malformed JSON is only logged; the user sees the list as it was before.
					e.printStackTrace();
				}
			}
		});
	}

	// 用于更新UI界面
	private Handler mHandler = new Handler() {
		// Runs on the thread that created the handler (the activity's), so the visibility changes
		// are safe to make here.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case NONE:
				listView.setVisibility(View.GONE);// 隐藏区域
				layout.setVisibility(View.VISIBLE);// 显示布局
				break;
			}
		}
	};

}
