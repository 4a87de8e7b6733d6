/*
 * Lists the goods of one shop in a pull-to-refresh list, fetched page by page from the
 * seller/get_shops endpoint. initView binds the views, reads sid and current from the Intent,
 * creates the list and adapter, registers this activity for both pull gestures and starts the
 * first load. Pulling down runs postHeader, which resets to page 1 and replaces the rows; pulling
 * up runs postFooter, which requests the next page and appends it. Both build the same signed
 * request, turn each returned item into a ShopMail and tell the pull view when the gesture has
 * finished. An empty first page switches the screen to the order_shop_no layout through mHandler.
 */
package com.kg.kgj.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.ab.activity.AbActivity;
import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbToastUtil;
import com.ab.view.pullview.AbPullToRefreshView;
import com.ab.view.pullview.AbPullToRefreshView.OnFooterLoadListener;
import com.ab.view.pullview.AbPullToRefreshView.OnHeaderRefreshListener;
import com.ab.view.titlebar.AbTitleBar;
import com.kg.kgj.R;
import com.kg.kgj.adapter.ShopMailAdapter;
import com.kg.kgj.application.MyApplication;
import com.kg.kgj.entity.ShopMail;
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
 * 商城界面
 * 
 */

public class ShopMallActivity extends AbActivity implements
		OnHeaderRefreshListener, OnFooterLoadListener {
	private ListView mylist;
	private RelativeLayout layout;
	
	/**
	 * This is paging state shared by postHeader and postFooter. currentPage is the page last
	 * requested: a refresh resets it to 1 and each footer load adds one.
	 */
	private AbPullToRefreshView mAbPullToRefreshView = null;
	//请求地址后面的参数，分页页码
	private int currentPage = 1;
	//请求地址后面的参数，每页条数
	private int pageSize = 5;
		
	private AbHttpUtil mAbHttpUtil = null;
	private GetMdfive getMd;
	private GetTime getTime;
	/**
	 * shopMail only holds the item being built in the parse loop. list is the collection given to
	 * adapter, and both loaders change it and then call notifyDataSetChanged.
	 */
	private ShopMail shopMail;
	private List<ShopMail> list;
	private ShopMailAdapter adapter;
	private Intent intent;
	private String sid, current;
	/**
	 * Message code for a refresh that returned no items; it only needs to differ from any other
	 * code mHandler handles.
	 */
	private static final int NONE = 0x111;

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case NONE:
				mylist.setVisibility(View.GONE);
				layout.setVisibility(View.VISIBLE);
				mAbPullToRefreshView.setVisibility(View.GONE);
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setAbContentView(R.layout.shop_mall);
		MyApplication.getinstance().addActivity(this);

		AbTitleBar mAbTitleBar = this.getTitleBar();
		mAbTitleBar.setTitleText(R.string.shop_mall_str);
		mAbTitleBar.setTitleTextSize(22);
		mAbTitleBar.setTitleTextColor(this.getResources().getColor(
				R.color.deep_gray));
		mAbTitleBar.setTitleBarBackgroundColor(this.getResources().getColor(
				R.color.white));
		mAbTitleBar.setLogo(R.drawable.left_arrow_green);
		mAbTitleBar.setTitleBarGravity(Gravity.CENTER, Gravity.CENTER);
		initView();
	}

	private void initView() {
		mAbPullToRefreshView = (AbPullToRefreshView) findViewById(R.id.shop_abpulllistview);
		layout = (RelativeLayout) findViewById(R.id.order_shop_no);
		mylist = (ListView) findViewById(R.id.shop_mListView);
		getMd = new GetMdfive();
		getTime = new GetTime();
		mAbHttpUtil = AbHttpUtil.getInstance(this);
		// Sets a 10000 ms timeout on the AbHttpUtil instance used by both loaders.
		mAbHttpUtil.setTimeout(10000);
		intent = getIntent();
		sid = intent.getStringExtra("sid");
		current = intent.getStringExtra("current");
		list = new ArrayList<ShopMail>();
		adapter = new ShopMailAdapter(ShopMallActivity.this, list);
		mAbPullToRefreshView.setOnHeaderRefreshListener(ShopMallActivity.this);
		mAbPullToRefreshView.setOnFooterLoadListener(ShopMallActivity.this);
		// The first page is fetched as a header refresh, so it shows the loading dialog and starts
		// from page 1.
		postHeader();
	}

	@Override
	public void onFooterLoad(AbPullToRefreshView view) {
		postFooter();
	}

	@Override
	public void onHeaderRefresh(AbPullToRefreshView view) {
		Log.i("sdsss", "下拉刷新");
		postHeader();
	}
	
	/**
	 * Fetches page 1 and replaces the rows. shops only collects this response's items, and they
	 * reach list after the whole loop, so a parse error part way through leaves the shown rows
	 * unchanged.
	 */
	private void postHeader() {
		List<ShopMail> shops = new ArrayList<ShopMail>();
		currentPage = 1;
		String sKey = "TOKEN_SALT_PLACEHOLDER";
		String md5 = getMd.MD5(sKey);
		String time = getTime.gettime();
		// The token is the MD5 of "seller_get_shops_" + time + "_" + MD5(sKey). For time T and key
		// hash H, the hashed string is "seller_get_shops_T_H". postFooter builds it the same way,
		// so the two must be changed together.
		String bindstring = "seller_get_shops" + "_" + time + "_" + md5;
		String token = getMd.MD5(bindstring);
		String url = Contest.URL + "seller/get_shops?";
		AbRequestParams params = new AbRequestParams();
		params.put("token", token);
		params.put("sid", sid);
		params.put("page", String.valueOf(currentPage));
		params.put("pagesize", String.valueOf(pageSize));
		
		mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {

			@Override
			public void onStart() {
				UIHelper.showDialogForLoading(ShopMallActivity.this, "加载中请稍候...", false);
			}
			@Override
			public void onFinish() {
				UIHelper.hideDialogForLoading();
			}
			@Override
			public void onFailure(int statusCode, String content,
					Throwable error) {
				// Ends the pull-down animation even when the request fails.
				AbToastUtil.showToast(ShopMallActivity.this,error.getMessage());
				mAbPullToRefreshView.onHeaderRefreshFinish();
			}
			@Override
			public void onSuccess(int statusCode, String content) {
				try {
					// An empty body is reported as a network fault in a toast, and the rows are
					// left as they were.
					if (content.equals("")) {
						AbToastUtil.showToast(ShopMallActivity.this, "网络连接有故障，请检查");
					} else {

						JSONObject resjson;
						resjson = new JSONObject(content);
						String status = resjson.getString("status");
						// status is compared with the string "true". Any other value shows the
						// server's msg and keeps the current rows.
						if (status.equals("true")) {
							JSONArray array = resjson.getJSONArray("infos");
							// A non-empty infos array replaces the rows. An empty one sends NONE
							// to show the empty-state layout and does not clear list.
							if (array.length() != 0 && array != null) {
								for (int i = 0; i < array.length(); i++) {
									JSONObject item = array.getJSONObject(i);
									String shop_id = item.getString("id");
									String shop_name = item.getString("title");
									String shop_large = item.getString("size");
									// goldfee and the Intent's current both pass through
									// Maths.fen, and weight passes through Maths.weight. Because
									// current is the same for the whole screen, every row gets the
									// same newprice.
									String shop_money = new Maths().fen(item
											.getString("goldfee"));
									String jiaoyi = new Maths()
											.fen(current);
									String weight = new Maths().weight(item
											.getString("weight"));
									String thumb = item.getString("thumb");
									String wl_fee = item.getString("wlfee");
									String bx_fee = item.getString("bxfee");
									shopMail = new ShopMail();
									shopMail.setShopID(shop_id);
									shopMail.setName(shop_name);
									shopMail.setLarge(shop_large);
									shopMail.setMoney(shop_money);
									shopMail.setNewprice(jiaoyi);
									shopMail.setWeight(weight);
									shopMail.setImgURL(thumb);
									shopMail.setWlFee(wl_fee);
									shopMail.setBxFee(bx_fee);
									shops.add(shopMail);
								}
								// list is cleared only after the whole page has parsed and is then
								// refilled. setAdapter runs again on every refresh.
								list.clear();
								if (shops != null && shops.size() > 0) {
									list.addAll(shops);
									adapter.notifyDataSetChanged();
									mylist.setAdapter(adapter);
									shops.clear();
								}
							}else{
								mHandler.sendEmptyMessage(NONE);
							}
						} else {
							String msg = resjson.getString("msg");
							AbToastUtil.showToast(ShopMallActivity.this, msg);
						}
					}
					mAbPullToRefreshView.onHeaderRefreshFinish();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * Fetches the next page and appends it. currentPage is advanced before sending and stepped
	 * back when the request fails or status is not "true". For example, if page 2 fails,
	 * currentPage returns to 1 and the next pull-up asks for page 2 again.
	 */
	private void postFooter() {
		List<ShopMail> shops = new ArrayList<ShopMail>();
		currentPage += 1;
		String sKey = "TOKEN_SALT_PLACEHOLDER";
		String md5 = getMd.MD5(sKey);
		String time = getTime.gettime();
		String bindstring = "seller_get_shops" + "_" + time + "_" + md5;
		String token = getMd.MD5(bindstring);
		String url = Contest.URL + "seller/get_shops?";
		AbRequestParams params = new AbRequestParams();
		params.put("token", token);
		params.put("page", String.valueOf(currentPage));
		params.put("sid", sid);
		params.put("pagesize", String.valueOf(pageSize));
		mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {
			
			// Unlike postHeader, a pull-up shows no loading dialog.
			@Override
			public void onStart() {
			}
			@Override
			public void onFinish() {
			}
			@Override
			public void onFailure(int statusCode, String content,
					Throwable error) {
				currentPage -= 1;
				AbToastUtil.showToast(ShopMallActivity.this,
						error.getMessage());
				mAbPullToRefreshView.onFooterLoadFinish();
			}
			
			@Override
			public void onSuccess(int statusCode, String content) {

				try {
					if (content.equals("")) {
						AbToastUtil.showToast(ShopMallActivity.this,
								"网络连接有故障，请检查");
					} else {

						JSONObject resjson;
						resjson = new JSONObject(content);
						String status = resjson.getString("status");
						if (status.equals("true")) {
							JSONArray array = resjson.getJSONArray("infos");
							if (array != null && array.length() != 0) {
								for (int i = 0; i < array.length(); i++) {
									JSONObject item = array.getJSONObject(i);
									String shop_id = item.getString("id");
									String shop_name = item.getString("title");
									String shop_large = item.getString("size");
									String shop_money = new Maths().fen(item
											.getString("goldfee"));
									String jiaoyi = new Maths()
											.fen(current);
									String weight = new Maths().weight(item
											.getString("weight"));
									String thumb = item.getString("thumb");
									String wl_fee = item.getString("wlfee");
									String bx_fee = item.getString("bxfee");
									shopMail = new ShopMail();
									shopMail.setShopID(shop_id);
									shopMail.setName(shop_name);
									shopMail.setLarge(shop_large);
									shopMail.setMoney(shop_money);
									shopMail.setNewprice(jiaoyi);
									shopMail.setWeight(weight);
									shopMail.setImgURL(thumb);
									shopMail.setWlFee(wl_fee);
									shopMail.setBxFee(bx_fee);
									shops.add(shopMail);
								}
								if (shops != null && shops.size() > 0) {
									list.addAll(shops);
									adapter.notifyDataSetChanged();
									// The adapter is attached only if no refresh has attached it
									// yet, so appending does not call setAdapter again.
									if (mylist.getAdapter() == null) {
										mylist.setAdapter(adapter);
									}
									shops.clear();
								} 
							}else{
								// An empty page is reported with a toast, and currentPage keeps
								// its advanced value here.
								AbToastUtil.showToast(ShopMallActivity.this, "没有更多数据了");
							}
						} else {
							currentPage -= 1;
							String msg = resjson.getString("msg");

							AbToastUtil.showToast(ShopMallActivity.this, msg);
						}
					}
					mAbPullToRefreshView.onFooterLoadFinish();
				} catch (JSONException e) {

					e.printStackTrace();
				}
			}
		});
	}
}
