/*
 * Loads seller_order orders page by page, eight at a time, into a pull-to-refresh list in a full
 * activity. onCreate styles the title bar, binds the views, reads the uid once into uidStr and
 * loads page 1 behind a loading dialog. Pulling down clears mlist and reloads page 1. Pulling up
 * advances currentPage and appends the next page to the same mlist, which the single adapter built
 * in onCreate displays. An empty first page is sent through mHandler to show the empty layout
 * instead of the list.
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
import android.widget.Toast;

import com.ab.activity.AbActivity;
import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbToastUtil;
import com.ab.view.pullview.AbPullToRefreshView;
import com.ab.view.titlebar.AbTitleBar;
import com.kg.kgj.R;
import com.kg.kgj.adapter.SwOrderAdapter;
import com.kg.kgj.application.MyApplication;
import com.kg.kgj.entity.ShiWuOrder;
import com.kg.kgj.tool.Contest;
import com.kg.kgj.tool.GetMdfive;
import com.kg.kgj.tool.GetTime;
import com.kg.kgj.tool.UIHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SWGoldOrder extends AbActivity implements AbPullToRefreshView.OnHeaderRefreshListener,AbPullToRefreshView.OnFooterLoadListener{
	private AbPullToRefreshView mAbPullToRefreshView = null;
	private AbHttpUtil mAbHttpUtil = null;
	private SharedPreferences settings;
	private ListView mListView;
	private SwOrderAdapter adapter;
	private List<ShiWuOrder> mlist = null;
	private GetMdfive getMd;
	private GetTime getTime;
	private ShiWuOrder order;
	private String uidStr;
	private RelativeLayout layout;
	/**
	 * Message code that mHandler reacts to; it ignores other codes.
	 */
	private static final int  NONE = 273;
	/**
	 * Page last requested. It is set to 1 on pull-down, raised before each pull-up, and lowered
	 * again if that pull-up fails.
	 */
	private int currentPage=1;//当前页
	
	//没有数据时隐藏列表，显示空提示
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case NONE:
				mListView.setVisibility(View.GONE);
				layout.setVisibility(View.VISIBLE);
				mAbPullToRefreshView.setVisibility(View.GONE);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAbContentView(R.layout.sw_order);
		//添加到Application
		MyApplication.getinstance().addActivity(this);
		//获取TitleBar
		AbTitleBar mAbTitleBar = this.getTitleBar();
		mAbTitleBar.setTitleText(R.string.sw_order);
		mAbTitleBar.setTitleTextSize(22);
		mAbTitleBar.setTitleTextColor(getResources().getColor(R.color.deep_gray));
		mAbTitleBar.setTitleBarBackgroundColor(getResources().getColor(R.color.green));
		mAbTitleBar.setLogo(R.drawable.left_arrow_green);
		mAbTitleBar.setTitleBarGravity(Gravity.CENTER, Gravity.CENTER);
		
		mListView = (ListView)findViewById(R.id.sw_order_mListView);
		layout = (RelativeLayout)findViewById(R.id.order_sw_no);
		mAbPullToRefreshView = (AbPullToRefreshView)findViewById(R.id.sw_message_abpulllistview);
		
		//设置监听器
		mAbPullToRefreshView.setOnHeaderRefreshListener(this);
		mAbPullToRefreshView.setOnFooterLoadListener(this);

		//设置进度条的样式
		mAbPullToRefreshView.getHeaderView().setHeaderProgressBarDrawable(this.getResources().getDrawable(R.drawable.progress_circular));
		mAbPullToRefreshView.getFooterView().setFooterProgressBarDrawable(this.getResources().getDrawable(R.drawable.progress_circular));
		
		getMd = new GetMdfive();
		getTime = new GetTime();
		// The helper obtained here carries a 10-second timeout for both loaders.
		mAbHttpUtil = AbHttpUtil.getInstance(this);
		//设置超时时间  
		mAbHttpUtil.setTimeout(10000);
		mlist = new ArrayList<ShiWuOrder>();
		adapter = new SwOrderAdapter(this, mlist);
		settings = getSharedPreferences("userinfor", Context.MODE_PRIVATE);
		// The uid is read only once here, so it stays fixed for the life of this activity.
		uidStr = settings.getString("uid", "");
		// The first page loads right away, before any pull.
		postHeader();
		
	}

	@Override
	public void onHeaderRefresh(AbPullToRefreshView view) {
		// Clearing mlist and notifying before the request empties the list at once, so postHeader
		// can simply append page 1 without duplicating rows.
		currentPage = 1;
		mlist.clear();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		postHeader();
	}
	
	@Override
	public void onFooterLoad(AbPullToRefreshView view) {
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		posFooter();
	}
	private void postHeader() {
		// The token is MD5("seller_order_get_order_<time>_<MD5 of salt>"). For example, time T and
		// salt hash H give MD5("seller_order_get_order_T_H"). posFooter repeats the same recipe.
		String md5 = getMd.MD5("YOUR_API_SALT");
		String time = getTime.gettime();
		String bindStr = "seller_order_get_order_"+time+"_"+md5;
		String token = getMd.MD5(bindStr);
		final String url = Contest.URL+"seller_order/get_order?";
		AbRequestParams params = new AbRequestParams();
		params.put("token", token);
		params.put("uid", uidStr);
		params.put("page", "1");
		// Both loaders send pagesize "8", so the two values must change together for pages to line
		// up.
		params.put("pagesize", "8");
		
		//获取数据
		mAbHttpUtil.post(url, params, new AbStringHttpResponseListener(){

			@Override
			public void onStart() {
				//显示进度框
				UIHelper.showDialogForLoading(SWGoldOrder.this, "加载中请稍候...",false);
			}
			@Override
			public void onFinish() {
				//移除进度框
				UIHelper.hideDialogForLoading();
			}
			@Override
			public void onFailure(int statusCode, String content, Throwable error) //失败
			{
				//提示
				AbToastUtil.showToast(SWGoldOrder.this,error.getMessage());
				// On failure the header indicator is closed here. On success it is closed only
				// after a non-empty page is shown.
				mAbPullToRefreshView.onHeaderRefreshFinish();
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				try {
					// An empty body counts as a connection fault.
					if(content.equals("")){
						AbToastUtil.showToast(SWGoldOrder.this, "网络连接有故障，请检查");
					}else{
						// No status field is checked here. The reply is read straight for infos,
						// and a missing infos key throws into the catch.
						JSONObject json=new JSONObject(content);
						JSONArray jsonarray=json.getJSONArray("infos");
						// With no rows, mHandler swaps the list for the empty layout.
						if(jsonarray==null||jsonarray.length()==0){
							mHandler.sendEmptyMessage(NONE);
						}else{
							// Each row is appended to mlist as soon as it is parsed. If a later
							// row lacks a field, the earlier rows of that page stay in the list
							// when the catch runs.
							for(int i=0;i<jsonarray.length();i++){
								order = new ShiWuOrder();
								JSONObject json2 = (JSONObject) jsonarray.get(i);
								order.setTitle(json2.getString("title"));
								order.setOstatusname(json2.getString("statustxt"));
								order.setAdddate(json2.getString("adddate"));
								order.setThumb(json2.getString("thumb"));
								order.setAmount(json2.getString("amount"));
								order.setWeight(json2.getString("weight"));
								order.setOrderid(json2.getString("orderid"));
								order.setStatus(json2.getString("status"));
								order.setTotalmoney(json2.getString("totalmoney"));
								mlist.add(order);
							}
							// Rebinds the list to the shared adapter, which wraps the refilled
							// mlist.
							mListView.setAdapter(adapter);
							//关闭下拉刷新组件
							mAbPullToRefreshView.onHeaderRefreshFinish();
						}
						
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
		});
	}	
	private void posFooter() {
		// Advance first so the request carries the new page; after page 1 this asks for page 2.
		currentPage++;
		String md5 = getMd.MD5("YOUR_API_SALT");
		String time = getTime.gettime();
		String bindStr = "seller_order_get_order_"+time+"_"+md5;
		String token = getMd.MD5(bindStr);
		final String url = Contest.URL+"seller_order/get_order?";
		AbRequestParams params = new AbRequestParams();
		params.put("token", token);
		params.put("uid", uidStr);
		params.put("page", String.valueOf(currentPage));
		params.put("pagesize", "8");
		
		//获取数据
		mAbHttpUtil.post(url, params, new AbStringHttpResponseListener(){

			@Override
			public void onStart() {
			}
			@Override
			public void onFinish() {
			}
			@Override
			public void onFailure(int statusCode, String content, Throwable error) //失败
			{
				// Roll back so the next pull-up asks for the same page again.
				currentPage--;
				//提示
				AbToastUtil.showToast(SWGoldOrder.this,error.getMessage());
				mAbPullToRefreshView.onFooterLoadFinish();
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				try {
					if(content.equals("")){
						AbToastUtil.showToast(SWGoldOrder.this, "网络连接有故障，请检查");
					}else{
						JSONObject json=new JSONObject(content);
						JSONArray jsonarray=json.getJSONArray("infos");
						// An empty page closes the footer indicator and shows a "no more data"
						// toast, and the loop below then runs zero times.
						if(jsonarray.length()==0||jsonarray ==null){
							//关闭上拉加载组件
							mAbPullToRefreshView.onFooterLoadFinish();
							Toast.makeText(SWGoldOrder.this,"没有更多数据了~", Toast.LENGTH_SHORT).show();
							
						}
						for(int i=0;i<jsonarray.length();i++){
							order = new ShiWuOrder();
							JSONObject json2 = (JSONObject) jsonarray.get(i);
							order.setTitle(json2.getString("title"));
							order.setOstatusname(json2.getString("statustxt"));
							order.setAdddate(json2.getString("adddate"));
							order.setThumb(json2.getString("thumb"));
							order.setAmount(json2.getString("amount"));
							order.setWeight(json2.getString("weight"));
							order.setStatus(json2.getString("status"));
							order.setOrderid(json2.getString("orderid"));
							order.setTotalmoney(json2.getString("totalmoney"));
							mlist.add(order);
						}
						// If page 1 never attached the adapter (for example, it failed), the first
						// page loaded here attaches it. Otherwise a notify is enough, because
						// mlist was appended in place.
						if (mListView.getAdapter() == null) {
							mListView.setAdapter(adapter);
						} else {
							adapter.notifyDataSetChanged();
						}
						//关闭上拉加载组件
						mAbPullToRefreshView.onFooterLoadFinish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
		});
		
	}

}
