/*
 * Lists the booking records for one shop (sid from the intent) and the stored uid, page by page,
 * from the seller/get_reserve endpoint. postHeader loads the current page into a list shared with
 * CunJinRecordAdapter. postFooter increments currentPage and appends the next page, rolling back
 * the increment when the request fails or the server rejects it. Pull-down resets to page 1
 * through onHeaderRefresh, and pull-up calls onFooterLoad; both callbacks end the refresh view's
 * header or footer animation.
 */
package com.kg.kgj.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.widget.ListView;
import android.widget.Toast;

import com.ab.activity.AbActivity;
import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbToastUtil;
import com.ab.view.pullview.AbPullToRefreshView;
import com.ab.view.titlebar.AbTitleBar;
import com.kg.kgj.R;
import com.kg.kgj.adapter.CunJinRecordAdapter;
import com.kg.kgj.application.MyApplication;
import com.kg.kgj.entity.CunJinRecordList;
import com.kg.kgj.tool.Contest;
import com.kg.kgj.tool.GetMdfive;
import com.kg.kgj.tool.GetTime;
import com.kg.kgj.tool.UIHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CunJinRecordActivity extends AbActivity implements
AbPullToRefreshView.OnHeaderRefreshListener, AbPullToRefreshView.OnFooterLoadListener {
	private Intent intent;
	private AbPullToRefreshView mAbPullToRefreshView = null;
	private GetMdfive getMd;
	private GetTime getTime;
	private AbHttpUtil mAbHttpUtil = null;
	private CunJinRecordAdapter adapter;
	/**
	 * Page number last requested; starts at 1, and only postFooter and onHeaderRefresh change it.
	 */
	private int currentPage = 1;
	/**
	 * Sent as pagesize on every request; the same value is used for the first load and for every
	 * later page.
	 */
	private int pageSize = 8;
	private List<CunJinRecordList> list = null;
	/**
	 * Reused as a scratch reference: each parsed record gets a new object, so entries already in
	 * list are not overwritten.
	 */
	private CunJinRecordList record = null;
	private ListView mylist;
	private String sidStr,uidStr;
	private SharedPreferences settings;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//设置布局内容
		this.setAbContentView(R.layout.cunjin_record);
		MyApplication.getinstance().addActivity(this);
		//初始化原页面控件
		AbTitleBar mAbTitleBar = this.getTitleBar();
		mAbTitleBar.setTitleText(R.string.cunjin_record);
		mAbTitleBar.setTitleTextColor(getResources().getColor(R.color.deep_gray));
		mAbTitleBar.setTitleTextSize(22);
		mAbTitleBar.setTitleBarBackgroundColor(getResources().getColor(R.color.white));
		mAbTitleBar.setLogo(R.drawable.left_arrow_green);		
		mAbTitleBar.setTitleBarGravity(Gravity.CENTER, Gravity.CENTER);
	
		mAbHttpUtil = AbHttpUtil.getInstance(this);
		getMd = new GetMdfive();	
		getTime = new GetTime();
		mAbHttpUtil.setTimeout(10*1000);
		mAbPullToRefreshView = (AbPullToRefreshView) findViewById(R.id.cunjin_record_refresh);		
		mAbPullToRefreshView.setOnHeaderRefreshListener(this);
		mAbPullToRefreshView.setOnFooterLoadListener(this);
		mAbPullToRefreshView.getHeaderView().setHeaderProgressBarDrawable(this.getResources().getDrawable(R.drawable.progress_circular));
		mAbPullToRefreshView.getFooterView().setFooterProgressBarDrawable(this.getResources().getDrawable(R.drawable.progress_circular));
		
		list = new ArrayList<CunJinRecordList>();
		// The adapter holds this same list instance, so adding to or clearing list changes what it
		// shows once it is notified or reattached.
		adapter = new CunJinRecordAdapter(this,list);
		
		settings = this.getSharedPreferences("userinfor", Context.MODE_PRIVATE);
		uidStr = settings.getString("uid", "");
		
		intent = getIntent();	
		sidStr = intent.getStringExtra("sid");
		
		mylist = (ListView) findViewById(R.id.cunjin_list);
		// The first load shows a cancelable dialog; postHeader's onFinish hides it whether the
		// request succeeds or fails.
		UIHelper.showDialogForLoading(CunJinRecordActivity.this, "获取预约记录中...", true);

		postHeader();
	}
	/**
	 * 下拉刷新
	 */
	private void postHeader() {
		// Same token scheme as the booking request, but the hashed text starts with
		// "seller_get_reserve".
		String strMD5 = getMd.MD5("YOUR_API_SALT");	
		String gettime = getTime.gettime();
		String sign ="seller_get_reserve"+"_"+gettime+"_"+strMD5;
		String md5sign = getMd.MD5(sign);
		String url = Contest.URL+"seller/get_reserve?";
    	
		AbRequestParams params = new AbRequestParams();		
		params.put("token", md5sign);	
		params.put("uid",uidStr);
		params.put("sid", sidStr);
		// On the first load and after a pull-down refresh this is always 1.
		params.put("page",String.valueOf(currentPage));
		System.out.println("currentPage="+currentPage);
		params.put("pagesize", String.valueOf(pageSize));
		
		mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {

			@Override
			public void onStart() {
			}
			@Override
			public void onFinish() {
				// Runs for both success and failure, so the dialog and the header animation are
				// always closed.
				UIHelper.hideDialogForLoading();
				mAbPullToRefreshView.onHeaderRefreshFinish();
			}
			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				AbToastUtil.showToast(CunJinRecordActivity.this,error.getMessage());
			}
			
			@Override
			@SuppressLint("NewApi")
			public void onSuccess(int statusCode, String content) {
				try {
					if(content.equals("")){						
		    			AbToastUtil.showToast(CunJinRecordActivity.this,"网络连接有故障，请检查");
		    		}else{
		    			JSONObject jsonObject = new JSONObject(content);				
	    				if(jsonObject.getString("status").equals("true")){
	    					// Each element of "infos" becomes one record built from realname,
	    					// mobile and resdate; a missing key throws JSONException, which skips
	    					// the rest of the page.
	    					JSONArray jsonArray = jsonObject.getJSONArray("infos");
	    					for(int i=0;i<jsonArray.length();i++){
	    						JSONObject json = (JSONObject) jsonArray.get(i);
	    						record = new CunJinRecordList();
				    			record.setPersonName(json.getString("realname"));
								record.setMobile(json.getString("mobile"));
								record.setTime(json.getString("resdate"));
		    					list.add(record);
	    					}		    					
	    						    					
	    					// The adapter is attached again after each header load, which redraws
	    					// the list from the shared list contents.
	    					mylist.setAdapter(adapter);
							mAbPullToRefreshView.onHeaderRefreshFinish();//完成刷新
	    				}else{
	    					Toast.makeText(CunJinRecordActivity.this, jsonObject.getString("msg"),Toast.LENGTH_SHORT).show();
	    				}
		    		}
				} catch (JSONException e) {
					e.printStackTrace();
				}	
			}
		});
		
	}
	/**
	 * 上拉加载
	 */
	private void postFooter(){

		// Increments before sending: after the first load (page 1) the first pull-up sends page=2.
		currentPage++;
		String strMD5 = getMd.MD5("YOUR_API_SALT");	
		String gettime = getTime.gettime();
		String sign ="seller_get_reserve"+"_"+gettime+"_"+strMD5;
		String md5sign = getMd.MD5(sign);
		String url = Contest.URL+"seller/get_reserve?";
    	
		AbRequestParams params = new AbRequestParams();		
		params.put("token", md5sign);	
		params.put("uid",uidStr);
		params.put("sid", sidStr);
		params.put("page",String.valueOf(currentPage));		
		params.put("pagesize", String.valueOf(pageSize));
		
		mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {

			@Override
			public void onStart() {
			}
			@Override
			public void onFinish() {
				mAbPullToRefreshView.onFooterLoadFinish();
			}
			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				// Rolls back the increment, so a failed pull-up for page 2 leaves currentPage at 1
				// and the next pull-up asks for page 2 again.
				currentPage--;
				AbToastUtil.showToast(CunJinRecordActivity.this,error.getMessage());
			}
			
			@Override
			@SuppressLint("NewApi")
			public void onSuccess(int statusCode, String content) {
				try {
					if(content.equals("")){						
		    			AbToastUtil.showToast(CunJinRecordActivity.this,"网络连接有故障，请检查");
		    		}else{
		    			JSONObject jsonObject = new JSONObject(content);
		    			Log.i("CunJinRecordActivity--post--jsonObject", ""+jsonObject);
	    				if(jsonObject.getString("status").equals("true")){
	    					JSONArray jsonArray = jsonObject.getJSONArray("infos");
	    					// An empty "infos" array means no more records; currentPage stays
	    					// advanced, and the loop below then adds nothing.
	    					if(jsonArray.length()==0){//全部加载完了，判断是否有数据，没有就不显示更多了。
	    						mAbPullToRefreshView.onFooterLoadFinish();
								Toast.makeText(CunJinRecordActivity.this, "没有更多数据了~", Toast.LENGTH_SHORT).show();
	    					}
	    					for(int i=0;i<jsonArray.length();i++){
	    						JSONObject json = (JSONObject) jsonArray.get(i);
	    						record = new CunJinRecordList();
				    			record.setPersonName(json.getString("realname"));
								record.setMobile(json.getString("mobile"));
								record.setTime(json.getString("resdate"));
		    					list.add(record);
	    					}		    					
	    						    					
	    					// Attaches the adapter if no header load has done so yet, otherwise
	    					// refreshes the rows already shown.
	    					if (mylist.getAdapter() == null) {
	    						mylist.setAdapter(adapter);
	    					} else {
	    						adapter.notifyDataSetChanged();
	    					}
							mAbPullToRefreshView.onFooterLoadFinish();
	    				}else{
	    					// A rejected page also rolls back currentPage so the same page is
	    					// asked for next time.
	    					currentPage--;
	    					Toast.makeText(CunJinRecordActivity.this, jsonObject.getString("msg"),Toast.LENGTH_SHORT).show();
	    				}
		    		}
				} catch (JSONException e) {
					e.printStackTrace();
				}	
			}
		});
		
	}

	@Override
	public void onHeaderRefresh(AbPullToRefreshView view) {
		// Clearing the list and resetting the page before postHeader keeps a refresh from
		// appending page 1 after records that are already shown.
		list.clear();
		currentPage = 1;//刷新从第一页重新加载
		if(adapter!=null) adapter.notifyDataSetChanged();
		postHeader();		
	}
	@Override
	public void onFooterLoad(AbPullToRefreshView view) {
		// Appending is left to postFooter; this only refreshes the rows before the request is
		// sent.
		if(adapter!=null) adapter.notifyDataSetChanged();
		postFooter();		
	}
}
