/*
 * Lists the user's orders from gold_wyj/get_order with type "1", in pages of 8, inside a
 * pull-to-refresh view. Pulling down runs postHeader, which resets to page 1 and replaces the
 * list, while pulling up runs postFooter, which requests the next page and appends it. Both share
 * currentPage, the executeOrder list behind the adapter, and the uid read from the "userinfor"
 * preferences. An empty first page makes mHandler swap in the "no orders" layout, and tapping a
 * row opens OrderWYJXQ with that order's fields as extras.
 */
package com.kg.kgj.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbToastUtil;
import com.ab.view.pullview.AbPullToRefreshView;
import com.kg.kgj.R;
import com.kg.kgj.adapter.OrderAdapter;
import com.kg.kgj.entity.Order;
import com.kg.kgj.tool.Contest;
import com.kg.kgj.tool.GetMdfive;
import com.kg.kgj.tool.GetTime;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragOrderExecute extends Fragment implements
		AbPullToRefreshView.OnHeaderRefreshListener,
		AbPullToRefreshView.OnFooterLoadListener {

	private AbPullToRefreshView mAbPullToRefreshView = null;
	/**
	 * Page last requested. postFooter raises it before sending and lowers it again on a false
	 * status or failure, so after a refresh and two successful pull-ups it stands at 3.
	 */
	private int currentPage = 1; // 当前页为1
	private int pageSize = 8;// 每页显示的条目数
	/**
	 * This is the list that every OrderAdapter is built on, and row clicks index into it by
	 * position, so its order must match the rows on screen.
	 */
	private List<Order> executeOrder = null;
	/**
	 * A scratch reference reused by both parsers and by the click handler, holding only the order
	 * most recently touched.
	 */
	private Order order = null;
	private OrderAdapter orderAdapter = null;

	private AbHttpUtil mAbHttpUtil = null;
	private GetTime getTime = null;
	private GetMdfive getMd = null;
	private SharedPreferences sp;
	private ListView mListView;
	private RelativeLayout layout;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.order_list, container, false);
		layout = (RelativeLayout) view.findViewById(R.id.order_no);
		mAbPullToRefreshView = (AbPullToRefreshView) view .findViewById(R.id.message_abpulllistview);
		mListView = (ListView)view.findViewById(R.id.pull_mListView);
		initView();
		addListener();
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Sets the item listener again on the same ListView, and the later call replaces the one
		// set in onCreateView, so one listener stays active.
		addListener();
	}

	private void initView() {
		// Must be read before postHeader, which initView calls last, because the request needs the
		// uid, and a missing uid goes out as an empty string.
		sp = getActivity().getSharedPreferences("userinfor", Context.MODE_PRIVATE);
		getMd = new GetMdfive();
		getTime = new GetTime();
		mAbHttpUtil = AbHttpUtil.getInstance(getActivity());
		mAbHttpUtil.setTimeout(10000);

		// 设置监听器
		mAbPullToRefreshView.setOnHeaderRefreshListener(this);
		mAbPullToRefreshView.setOnFooterLoadListener(this);

		// 设置进度条的样式
		mAbPullToRefreshView.getHeaderView()
				.setHeaderProgressBarDrawable(this.getResources().getDrawable( R.drawable.progress_circular));
		mAbPullToRefreshView.getFooterView()
				.setFooterProgressBarDrawable(this.getResources().getDrawable( R.drawable.progress_circular));

		// Created before the first request so that both success handlers can clear it and append
		// to it.
		executeOrder = new ArrayList<Order>();
		postHeader();
	}

	@Override
	public void onFooterLoad(AbPullToRefreshView view) {
		postFooter();
	}

	@Override
	public void onHeaderRefresh(AbPullToRefreshView view) {
		postHeader();
	}

	private void postHeader() {

		// Rows are parsed into this buffer first, so executeOrder is cleared and refilled only
		// after the whole array parsed without a JSONException.
		final List<Order> allOrders = new ArrayList<Order>();
		// A refresh always restarts from page 1, discarding how far pull-ups had loaded.
		currentPage = 1;
		String uid = sp.getString("uid", "");
		String type = "1";
		// token = MD5("<endpoint>_<time>_" + MD5(secret))
		String md5 = getMd.MD5("API_SECRET_PLACEHOLDER");
		String time = getTime.gettime();
		String bindstring = "gold_wyj_get_order_" + time + "_" + md5;
		String token = getMd.MD5(bindstring);
		String url = Contest.URL + "gold_wyj/get_order?";
		AbRequestParams params = new AbRequestParams();
		params.put("token", token);
		params.put("uid", uid);
		params.put("page", String.valueOf(currentPage));
		params.put("type", type);
		params.put("pagesize", String.valueOf(pageSize));
		mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {

			@Override
			public void onSuccess(int statusCode, String content) {
				try {
					if (content.equals("")) {
						AbToastUtil.showToast(getActivity(), "网络连接有故障，请检查");
					} else {
						JSONObject resjson = new JSONObject(content);
						String crentype = resjson.getString("status");
						if (crentype.equals("true")) {
							JSONArray array = resjson.getJSONArray("infos");
							// A non-empty array replaces the list. An empty one sends 273, which
							// equals 0x111, the NONE code that mHandler handles.
							if (array != null && array.length() != 0) {
								for (int i = 0; i < array.length(); i++) {
									JSONObject orjson = array.getJSONObject(i);
									Log.i("tag", orjson.toString());
									order = new Order();
									order.setOrderId(orjson.getString("orderid"));
									order.setName(orjson.getString("name"));
									order.setAdddate(orjson.getString("adddate"));
									order.setExpiredate(orjson.getString("enddate"));
									order.setDoneorder(orjson.getString("doneorder"));
									order.setStatus(orjson.getString("status"));
									order.setNumber(orjson.getString("number"));
									order.setMonth(orjson.getString("month"));
									order.setMoney(orjson.getString("money"));
									order.setWeight(orjson.getString("weight"));
									// Every row from this screen is tagged "2" for OrderAdapter,
									// whatever type the request used.
									order.setType("2");
									allOrders.add(order);
								}

								executeOrder.clear();
								if (allOrders != null && allOrders.size() > 0) {
									executeOrder.addAll(allOrders);
									// A new adapter is built and attached on every refresh, so the
									// ListView rebinds to the cleared and refilled executeOrder.
									orderAdapter = new OrderAdapter(getActivity(), executeOrder);
									orderAdapter.notifyDataSetChanged();
									mListView.setAdapter(orderAdapter);
									allOrders.clear();
								}
							} else {
								mHandler.sendEmptyMessage(273);
							}
						} else {
							String msg = resjson.getString("msg");
							AbToastUtil.showToast(getActivity(), msg);
						}
						
					}
					// Reached for an empty body, a false status or a parsed page alike. Only a
					// JSONException skips it, and onFailure finishes the header on its own.
					mAbPullToRefreshView.onHeaderRefreshFinish();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onStart() {

			}

			@Override
			public void onFinish() {

			}

			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				AbToastUtil.showToast(getActivity(), error.getMessage());
				mAbPullToRefreshView.onHeaderRefreshFinish();
			}
		});
	}

	private void postFooter() {

		final List<Order> allOrders = new ArrayList<Order>();
		String uid = sp.getString("uid", "");
		String type = "1";
		// Raised before the request so that the page sent is the next one. For example, the first
		// pull-up after a refresh asks for page 2.
		currentPage = currentPage + 1;
		String md5 = getMd.MD5("API_SECRET_PLACEHOLDER");
		String time = getTime.gettime();
		String bindstring = "gold_wyj_get_order_" + time + "_" + md5;
		String token = getMd.MD5(bindstring);
		String url = Contest.URL + "gold_wyj/get_order?";
		AbRequestParams params = new AbRequestParams();
		params.put("token", token);
		params.put("uid", uid);
		params.put("page", String.valueOf(currentPage));
		Log.i("currentPage", String.valueOf(currentPage));
		params.put("type", type);
		params.put("pagesize", String.valueOf(pageSize));
		mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {

			@Override
			public void onSuccess(int statusCode, String content) {
				try {
					if (content.equals("")) {
						AbToastUtil.showToast(getActivity(), "网络连接有故障，请检查");
					} else {
						JSONObject resjson = new JSONObject(content);
						String crentype = resjson.getString("status");
						if (crentype.equals("true")) {
							JSONArray array = resjson.getJSONArray("infos");
							if (array != null && array.length() != 0) {
								for (int i = 0; i < array.length(); i++) {
									JSONObject orjson = array.getJSONObject(i);
									order = new Order();
									order.setOrderId(orjson.getString("orderid"));
									order.setName(orjson.getString("name"));
									order.setAdddate(orjson.getString("adddate"));
									order.setStatus(orjson.getString("status"));
									order.setExpiredate(orjson.getString("enddate"));
									order.setDoneorder(orjson.getString("doneorder"));
									order.setWeight(orjson.getString("weight"));
									order.setNumber(orjson.getString("number"));
									order.setMonth(orjson.getString("month"));
									order.setMoney(orjson.getString("money"));
									order.setType("2");
									allOrders.add(order);
								}

								if (allOrders != null && allOrders.size() > 0) {
									executeOrder.addAll(allOrders);
									// If no refresh ever built an adapter because the first page
									// was empty or failed, one is created here. Otherwise the
									// existing adapter already shares executeOrder and only needs
									// notifying.
									if (orderAdapter == null) {
										orderAdapter = new OrderAdapter(getActivity(), executeOrder);
										mListView.setAdapter(orderAdapter);
									} else {
										orderAdapter.notifyDataSetChanged();
									}
									allOrders.clear();
								}
							} else {
								// An empty page leaves currentPage raised, so the next pull-up
								// asks for the page after it.
								AbToastUtil.showToast(getActivity(), "没有更多数据了");
							}
						} else {
							// Undoes the increment so that the same page is requested again on the
							// next pull-up.
							currentPage = currentPage - 1;
							String msg = resjson.getString("msg");
							AbToastUtil.showToast(getActivity(), msg);
						}
					}
					mAbPullToRefreshView.onFooterLoadFinish();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onStart() {

			}

			@Override
			public void onFinish() {

			}

			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				// Undoes the increment in the same way as a false status, so a network failure
				// does not skip a page.
				currentPage = currentPage - 1;
				AbToastUtil.showToast(getActivity(), error.getMessage());
				mAbPullToRefreshView.onFooterLoadFinish();
			}
		});
	}

	/**
	 * Message code 0x111, which is 273 in decimal, the value postHeader sends for an empty first
	 * page.
	 */
	private static final int NONE = 0x111;
	// Shows the "no orders" layout when the first page comes back empty
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case NONE:
				// Hides the pull container along with the list, so neither refresh nor load-more
				// can be started from this view afterwards.
				mListView.setVisibility(View.GONE);
				mAbPullToRefreshView.setVisibility(View.GONE);
				layout.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
		}
	};

	private void addListener() {
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Log.i("asdsad", "我运行了");
				// arg2 is the clicked row's position, used directly as an index into executeOrder,
				// the list the adapter shows.
				order = (Order) executeOrder.get(arg2);
				String oid = order.getOrderId();
				String title = order.getName();
				String money = order.getMoney();
				String adddate = order.getAdddate();
				String enddate = order.getExpiredate();
				String status = order.getStatus();
				String month = order.getMonth();
				String weight = order.getWeight();
				String number = order.getNumber();
				String doneorder = order.getDoneorder();
				// Every field travels as a string extra, so OrderWYJXQ gets the row's values
				// without making a request of its own.
				Intent intent = new Intent(getActivity(), OrderWYJXQ.class);
				intent.putExtra("oid", oid);
				intent.putExtra("doneorder", doneorder);
				intent.putExtra("title", title);
				intent.putExtra("money", money);
				intent.putExtra("adddate", adddate);
				intent.putExtra("enddate", enddate);
				intent.putExtra("status", status);
				intent.putExtra("month", month);
				intent.putExtra("weight", weight);
				intent.putExtra("number", number);
				startActivity(intent);

			}
		});
	}
}
