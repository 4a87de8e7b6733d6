/*
 * Fetches the user's profit records from gold_exp/get_profit and lists them. initView reads the
 * stored uid, prepares the HTTP helper and an empty CashRecords list wrapped by RecordAdapter,
 * then getHeadJson posts the signed request. onSuccess turns each entry of the infos array into a
 * CashRecords item and attaches the adapter once the loop finishes. A progress dialog is shown
 * from onStart and removed in onFinish.
 */
package com.kg.kgj.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.ListView;

import com.ab.activity.AbActivity;
import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbDialogUtil;
import com.ab.util.AbToastUtil;
import com.ab.view.titlebar.AbTitleBar;
import com.kg.kgj.R;
import com.kg.kgj.adapter.RecordAdapter;
import com.kg.kgj.application.MyApplication;
import com.kg.kgj.entity.CashRecords;
import com.kg.kgj.tool.Contest;
import com.kg.kgj.tool.GetMdfive;
import com.kg.kgj.tool.GetTime;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TYJRecords extends AbActivity {
	private ListView mListView = null;
	private List<CashRecords> cashRcords =null;
	private AbHttpUtil mAbHttpUtil = null;
	private CashRecords cash;
	private GetMdfive getMd;
	private GetTime getTime;
	private RecordAdapter recordAdapter;
	private SharedPreferences sp;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAbContentView(R.layout.cash_records);   
	    MyApplication.getinstance().addActivity(this);
		 /** 使用 AbTitleBar*/
		AbTitleBar mAbTitleBar = this.getTitleBar();   
		mAbTitleBar.setTitleTextSize(22);
		mAbTitleBar.setTitleTextColor(getResources().getColor(R.color.deep_gray));
		mAbTitleBar.setTitleText(R.string.cash_account_records);
		mAbTitleBar.setTitleBarBackgroundColor(getResources().getColor(R.color.green));
		mAbTitleBar.setLogo(R.drawable.left_arrow_green);
		mAbTitleBar.setTitleBarGravity(Gravity.CENTER, Gravity.CENTER);
		initView();
	}
	
	private void initView() {
		// Reads the "userinfor" preferences. getHeadJson takes the uid from here, and a missing
		// uid is sent as an empty string.
		sp = getSharedPreferences("userinfor", MODE_PRIVATE);
		getMd =new GetMdfive();
		getTime=new GetTime();
		 // 创建 AbHttpUtil 对象
        mAbHttpUtil = AbHttpUtil.getInstance(this);
        mAbHttpUtil.setTimeout(10000);
		mListView =(ListView) findViewById(R.id.mListView);
		cashRcords =new ArrayList<CashRecords>();
		// The adapter and the list share one instance, so the items added in onSuccess are what
		// the ListView shows once the adapter is set.
		recordAdapter  = new RecordAdapter(this, cashRcords);
		getHeadJson();
	}
	
	private void getHeadJson() {
		String uid = sp.getString("uid", "");
		String md = getMd.MD5("API_SALT_PLACEHOLDER");
    	String time =getTime.gettime(); 
    	// Uses the same signing scheme as the other screens: MD5 over "gold_exp_get_profit_", the
    	// time string, an underscore and the MD5 of a fixed string. TyjToallX signs its request to
    	// the same endpoint this way.
    	String bindstring="gold_exp_get_profit_"+time+"_"+md;
		String mdstr = getMd.MD5(bindstring);
		String url = Contest.URL+ "gold_exp/get_profit?";
		AbRequestParams params = new AbRequestParams();
		params.put("token", mdstr);
		params.put("uid",uid);
		mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {
				@Override
				public void onStart() {
					AbDialogUtil.showProgressDialog(TYJRecords.this, 0,"请稍候...");
				}
				@Override
				public void onFinish() {
					AbDialogUtil.removeDialog(TYJRecords.this);
				}
				@Override
				public void onFailure(int statusCode, String content,Throwable error) {
					AbToastUtil.showToast(TYJRecords.this,error.getMessage());
				}
				
				@Override
				public void onSuccess(int statusCode, String content) {
					try {
						if(content.equals("")){
							AbToastUtil.showToast(TYJRecords.this, "网络连接有故障，请检查");
						}else{
							JSONObject resjson =new JSONObject(content);	
							String status=resjson.getString("status");
							if(status.equals("true")){
								JSONArray array = resjson.getJSONArray("infos");
								// An empty infos array only produces a toast. Unlike TxRecords and
								// TyjToallX, no empty-state view is swapped in here.
								if(array==null || array.length()==0){
									AbToastUtil.showToast(TYJRecords.this, "暂无记录");
								}else{
									for (int i = 0; i < array.length(); i++) {	
										JSONObject item = array.getJSONObject(i);
										cash =new CashRecords();
										// Each record keeps typename, money, adddate and type as
										// raw strings. Any missing key throws a JSONException,
										// caught below, which stops the loop before the adapter is
										// attached.
										cash.setBehavier(item.getString("typename"));
										cash.setMoney(item.getString("money"));
										cash.setTime(item.getString("adddate"));
										cash.setType(item.getString("type"));
										cashRcords.add(cash);
										
									}
									mListView.setAdapter(recordAdapter);
								}
							}else{
								String msg=resjson.getString("msg");
								AbToastUtil.showToast(TYJRecords.this, msg);
							}
						}
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
				}
				});

	}
}
