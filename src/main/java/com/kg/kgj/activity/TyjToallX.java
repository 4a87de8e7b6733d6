/*
 * Shows a total passed in by the caller and, below it, the user's profit entries from
 * gold_exp/get_profit. initView shows the "total" intent extra right away, sets up the HTTP
 * helper, the views and an IncomeAdapter over the income list, then getJson posts the signed
 * request. onSuccess converts each infos entry into an Income, appends it to that list and
 * attaches the adapter afterwards. An empty array is routed through mHandler to replace the list
 * with the order_no layout.
 */
package com.kg.kgj.activity;

import android.content.Context;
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
import com.kg.kgj.adapter.IncomeAdapter;
import com.kg.kgj.application.MyApplication;
import com.kg.kgj.entity.Income;
import com.kg.kgj.tool.Contest;
import com.kg.kgj.tool.GetMdfive;
import com.kg.kgj.tool.GetTime;
import com.kg.kgj.tool.UIHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TyjToallX  extends AbActivity {
	private TextView total_income_tv ;
	private ListView listView;
	//数据适配器
	private IncomeAdapter incomeAdapter;
	/**
	 * Scratch reference reused for each parsed entry. The list holds the objects, not this field.
	 */
	private Income incomes;
	private List<Income> income=null;
	private AbHttpUtil mAbHttpUtil = null;
	private  SharedPreferences sp;
	private  GetMdfive getMd;
	private GetTime getTime;
	/**
	 * Kept from getIntent() only to read the "total" extra.
	 */
	private Intent intent;
	
	private RelativeLayout layout;

	/**
	 * The only message mHandler reacts to. It hides listView and shows the empty-state layout.
	 */
	private static final int NONE = 0x111;
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case NONE:
				listView.setVisibility(View.GONE);
				layout.setVisibility(View.VISIBLE);
				break;
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAbContentView(R.layout.tyj_total_lx);
		MyApplication.getinstance().addActivity(this);
		AbTitleBar mAbTitleBar = this.getTitleBar();
		mAbTitleBar.setTitleTextSize(22);
		mAbTitleBar.setTitleTextColor(getResources().getColor(R.color.deep_gray));
		mAbTitleBar.setTitleText(R.string.exp_income_total);
		mAbTitleBar.setTitleBarBackgroundColor(getResources().getColor(R.color.white));
		mAbTitleBar.setLogo(R.drawable.left_arrow_green);
		mAbTitleBar.setTitleBarGravity(Gravity.CENTER, Gravity.CENTER);
		
		initView();
	}

	private void initView() {
		intent=getIntent();
		String total=intent.getStringExtra("total");
		 sp=this.getSharedPreferences("userinfor", Context.MODE_PRIVATE);
		 getMd =new GetMdfive();
		 getTime=new GetTime();
		 // 创建 AbHttpUtil 对象
        mAbHttpUtil = AbHttpUtil.getInstance(this);
        mAbHttpUtil.setTimeout(10000);
        layout=(RelativeLayout) findViewById(R.id.order_no);
        total_income_tv=(TextView) findViewById(R.id.income_total_tv);
        listView=(ListView) findViewById(R.id.listview);
        income =new ArrayList<Income>();
        incomeAdapter =new IncomeAdapter(TyjToallX.this, income);
        // The total is shown as the caller passed it and is not recomputed from the entries
        // fetched below.
        total_income_tv.setText(total);
        getJson();
	}
	/**
	 * 
	 * 获取收益信息
	 */
	private void getJson() {
		String uid = sp.getString("uid", "");
		String md = getMd.MD5("API_SALT_PLACEHOLDER");
    	String time =getTime.gettime(); 
    	// Signed exactly like TYJRecords' request to the same endpoint: MD5 of
    	// "gold_exp_get_profit_", the time string, an underscore and the MD5 of a fixed string.
    	String bindstring="gold_exp_get_profit_"+time+"_"+md;
		String mdstr = getMd.MD5(bindstring);
		String url = Contest.URL+"gold_exp/get_profit?";
		AbRequestParams params = new AbRequestParams();
		params.put("token", mdstr);
		params.put("uid", uid);
		mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {
		
			@Override
			public void onStart() {
				UIHelper.showDialogForLoading(TyjToallX.this, "加载中...", true);
			}
			@Override
			public void onFinish() {
				UIHelper.hideDialogForLoading();
			}
			
			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				AbToastUtil.showToast(TyjToallX.this,error.getMessage());
			}
	
			@Override
			public void onSuccess(int statusCode, String content) {
				try {
					if (content.equals("")) {
						AbToastUtil.showToast(TyjToallX.this, "网络连接有故障，请检查");
					}else{
					JSONObject resjson = new JSONObject(content);
					String status = resjson.getString("status");
					if (status.equals("true")) {
						JSONArray array = resjson.getJSONArray("infos");
						if(array==null || array.length()==0){
							mHandler.sendEmptyMessage(NONE);
						}else{
							for(int i=0;i<array.length();i++){
								JSONObject item= array.getJSONObject(i);
								incomes =new Income();
								// The id is the entry's index in the infos array, so the first
								// record gets 0, the second 1, and so on.
								incomes.setId(i);
								incomes.setMoney(item.getString("money"));
								incomes.setTime(item.getString("adddate"));
								// The progress field is stored as the entry's income value,
								// alongside money and adddate. A missing key throws a
								// JSONException, which is only printed, leaving the adapter unset.
								incomes.setIncome(item.getString("progress"));
								income.add(incomes);
							}
							listView.setAdapter(incomeAdapter);
						}
						
					} else {
						String msg = resjson.getString("msg");
						AbToastUtil.showToast(TyjToallX.this, msg);
					}
				}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});

	}
	
}
