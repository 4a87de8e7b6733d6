/*
 * Shows the user's trade money records for request type 5 and opens a detail screen for a tapped
 * record. initView wires the list, its TxAdapter over cashRcords and the item-click handler, then
 * headerPost sends the signed request to trade/get_trade_money. On success, each infos entry
 * becomes a Txentity appended to cashRcords before the adapter is attached. An empty result goes
 * through mHandler, which hides the list and shows the empty-state layout.
 */
package com.kg.kgj.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.ab.activity.AbActivity;
import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbToastUtil;
import com.ab.view.titlebar.AbTitleBar;
import com.kg.kgj.R;
import com.kg.kgj.adapter.TxAdapter;
import com.kg.kgj.application.MyApplication;
import com.kg.kgj.entity.Txentity;
import com.kg.kgj.tool.Contest;
import com.kg.kgj.tool.GetMdfive;
import com.kg.kgj.tool.GetTime;
import com.kg.kgj.tool.UIHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TxRecords extends AbActivity {
	private ListView mListView = null;
	private List<Txentity> cashRcords =null;
	private AbHttpUtil mAbHttpUtil = null;
	private Txentity tx;
	private GetMdfive getMd;
	private GetTime getTime;
	private TxAdapter txAdapter;
	private SharedPreferences sp;
	private RelativeLayout layout;

	/**
	 * Message code used only to ask mHandler to show the empty-state view.
	 */
	private static final int NONE = 0x111;
	/**
	 * Created in a field initializer, so it binds to the main thread's Looper, and its view
	 * changes run on the UI thread.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case NONE:
				mListView.setVisibility(View.GONE);
				layout.setVisibility(View.VISIBLE);
				break;
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAbContentView(R.layout.tx_record_layout);   
	    MyApplication.getinstance().addActivity(this);
		 /** 使用 AbTitleBar*/
		AbTitleBar mAbTitleBar = this.getTitleBar();
		mAbTitleBar.setTitleTextSize(22);
		mAbTitleBar.setTitleTextColor(getResources().getColor(R.color.deep_gray));
		mAbTitleBar.setTitleText(R.string.tx_recoreds);
		mAbTitleBar.setTitleBarBackgroundColor(getResources().getColor(R.color.green));
		mAbTitleBar.setLogo(R.drawable.left_arrow_green);
		mAbTitleBar.setTitleBarGravity(Gravity.CENTER, Gravity.CENTER);
		initView();
	}
	
	private void initView() {
		sp = getSharedPreferences("userinfor", MODE_PRIVATE);
		getMd =new GetMdfive();
		getTime=new GetTime();
		 // 创建 AbHttpUtil 对象
        mAbHttpUtil = AbHttpUtil.getInstance(this);
        mAbHttpUtil.setTimeout(10000);
        layout=(RelativeLayout) findViewById(R.id.tx_order_no);
		mListView =(ListView) findViewById(R.id.mListView);
		cashRcords =new ArrayList<Txentity>();
		txAdapter  = new TxAdapter(this, cashRcords);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position indexes cashRcords directly. This works because the adapter is built
				// over the same list and no header views are added. The payid travels to
				// WithDrawActivty as the "payid" extra.
				String payid=cashRcords.get(position).getPayid();
				Intent intent = new Intent(TxRecords.this,WithDrawActivty.class);
				intent.putExtra("payid", payid);
				startActivity(intent);
			}
		});
		headerPost();
	}
	private void headerPost() {
		String uid = sp.getString("uid", "");
		String md = getMd.MD5("API_SALT_PLACEHOLDER");
    	String time =getTime.gettime(); 
    	// The token is the MD5 of "trade_get_trade_money_" plus the time string, an underscore and
    	// the MD5 of a fixed string. It is sent together with the uid and the literal type "5".
    	String bindstring="trade_get_trade_money_"+time+"_"+md;
		String mdstr = getMd.MD5(bindstring);
		String url = Contest.URL+"trade/get_trade_money?";
		AbRequestParams params = new AbRequestParams();
		params.put("token", mdstr);
		params.put("uid", uid);
		params.put("type", "5");
		mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {	
				@Override
				public void onStart() {
					UIHelper.showDialogForLoading(TxRecords.this, "加载中请稍候...", false);
				}
				@Override
				public void onFinish() {
					UIHelper.hideDialogForLoading();
				}
				@Override
				public void onFailure(int statusCode, String content,Throwable error) {
					AbToastUtil.showToast(TxRecords.this,error.getMessage());
				}

				@Override
				public void onSuccess(int statusCode, String content) {
					try {
						if (content.equals("")) {
							AbToastUtil.showToast(TxRecords.this, "网络连接有故障，请检查");
						}else{
						JSONObject resjson = new JSONObject(content);
						String status = resjson.getString("status");
						if (status.equals("true")) {
							JSONArray array = resjson.getJSONArray("infos");
							
							// With no records, mHandler hides the ListView and makes the
							// tx_order_no layout visible. The adapter is never set in that case.
							if(array==null || array.length()==0){
								mHandler.sendEmptyMessage(NONE);
							}else{
								for (int i = 0; i < array.length(); i++) {	
									JSONObject item = array.getJSONObject(i);
									tx = new Txentity();
									// statusname, money, adddate and payid are copied as strings.
									// payid is what the click handler later passes on, so each row
									// needs it. A missing key aborts parsing in the catch below.
									tx.setBehaver(item.getString("statusname"));
									tx.setMoney(item.getString("money"));
									tx.setTime(item.getString("adddate"));
									tx.setPayid(item.getString("payid"));
									cashRcords.add(tx);
								}
								
								mListView.setAdapter(txAdapter);
							}
						} else {
							String msg = resjson.getString("msg");
							AbToastUtil.showToast(TxRecords.this, msg);
						}
					}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});

	}
}
