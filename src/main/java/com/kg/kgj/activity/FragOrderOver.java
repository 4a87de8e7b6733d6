/*
 * Shows a paged list of orders for the user whose uid is stored in the "userinfor" preferences.
 * Each page is fetched with a signed POST that asks for type "2". A pull-down calls postHeader,
 * which reloads page 1 and replaces the list. A pull-up calls postFooter, which requests the next
 * page and appends it. Both share currentPage, overOrder and orderAdapter. If the first page comes
 * back empty, a Handler message hides the list and shows the empty-state layout. Tapping a row
 * opens OrderJSJXQ with that order's fields as string extras.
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
import com.kg.kgj.tool.Maths;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragOrderOver  extends Fragment  implements AbPullToRefreshView.OnHeaderRefreshListener, 
AbPullToRefreshView.OnFooterLoadListener{

		private AbPullToRefreshView mAbPullToRefreshView = null;
		private ListView mListView;
		/**
		 * Page number of the last request. postHeader resets it to 1. postFooter raises it before
		 * sending and lowers it again on failure, an empty body or a status other than "true", so
		 * the next pull-up asks for the same page.
		 */
		private int currentPage = 1;
		/**
		 * Sent as "pagesize" with every request, for both the first page and later pages.
		 */
		private int pageSize = 8;


		// 加载的商品信息
		private List<Order> overOrder = null;
		/**
		 * Scratch reference reused by both parse loops and by the click handler, so it only holds
		 * the most recently touched order.
		 */
		private Order order;
		// 用于读网络数据的类
		private AbHttpUtil mAbHttpUtil = null;

		private OrderAdapter orderAdapter;

		private GetMdfive getMd;
		// 获取时间戳
		private GetTime getTime;
		private RelativeLayout layout;

		private SharedPreferences sp;

		/**
		 * Message code handled by mHandler to switch to the empty-state view.
		 */
		private final static int NONE = 0x111;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View view = inflater.inflate(R.layout.order_list, container, false);
			// Empty-state view, made visible only through the NONE message when the first page has
			// no items.
			layout = (RelativeLayout) view.findViewById(R.id.order_no);

			mAbPullToRefreshView = (AbPullToRefreshView) view
					.findViewById(R.id.message_abpulllistview);
			mListView = (ListView) view.findViewById(R.id.pull_mListView);
			// Must run after the views are found, because it attaches the refresh listeners to
			// mAbPullToRefreshView and sends the first request.
			initView();
			addListener();
			return view;
		}
		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			addListener();
		}

		private void initView() {
			// A missing uid is read as "" and still sent with the request.
			sp = getActivity().getSharedPreferences("userinfor",
					Context.MODE_PRIVATE);
			getMd = new GetMdfive();
			getTime = new GetTime();
			// 实例化网络请求助手
			mAbHttpUtil = AbHttpUtil.getInstance(getActivity());
			// Requests time out after 10 × 1000 = 10000 ms.
			mAbHttpUtil.setTimeout(10 * 1000);

			// 设置监听器
			mAbPullToRefreshView.setOnHeaderRefreshListener(this);
			mAbPullToRefreshView.setOnFooterLoadListener(this);


			// 设置进度条的样式
			mAbPullToRefreshView.getHeaderView().setHeaderProgressBarDrawable(
					this.getResources().getDrawable(
							R.drawable.progress_circular));
			mAbPullToRefreshView.getFooterView().setFooterProgressBarDrawable(
					this.getResources().getDrawable(
							R.drawable.progress_circular));

			// Created before postHeader so the response callback always has a list to fill.
			overOrder = new ArrayList<Order>();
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


		/**
		 * Fetches page 1. Its token is MD5 of "gold_jsj_get_order_" + time + "_" + MD5(key). For a
		 * timestamp T, the string hashed is "gold_jsj_get_order_T_" followed by the inner hash.
		 */
		private void postHeader() {
			List<Order> allOrders = new ArrayList<Order>();
			currentPage = 1;
			String uid = sp.getString("uid", "");
			String type = "2";
			// 外层key
			String md5 = getMd.MD5("YOUR_API_SECRET");
			// 时间戳
			String time = getTime.gettime();
			String bindstring = "gold_jsj_get_order_" + time + "_" + md5;
			String token = getMd.MD5(bindstring);
			String url = Contest.URL + "gold_jsj/get_order?";
			// 添加参数
			AbRequestParams params = new AbRequestParams();
			params.put("token", token);
			params.put("uid", uid);
			params.put("page", String.valueOf(currentPage));
			params.put("type", type);
			params.put("pagesize", String.valueOf(pageSize));
			mAbHttpUtil.post(url, params,
					new AbStringHttpResponseListener() {
						@Override
						public void onStart() {
						}

						@Override
						public void onFinish() {
						}

						@Override
						public void onFailure(int statusCode,
								String content,
								Throwable error) {
							AbToastUtil.showToast(getActivity(),
									error.getMessage());
							// On a transport failure the current list stays as it is; only the
							// refresh spinner is stopped.
							mAbPullToRefreshView.onHeaderRefreshFinish();
						}

						@Override
						public void onSuccess(int statusCode,
								String content) {
							try {
								// An empty body is reported as a network fault, and the refresh
								// still finishes below.
								if (content.equals("")) {
									AbToastUtil.showToast(
											getActivity(),
											"网络连接有故障，请检查");
								} else {
									JSONObject resjson = new JSONObject(content);
									if (resjson.getString("status").equals(
											"true")) {
										JSONArray array = resjson.getJSONArray("infos");
										// An empty first page switches the screen to the
										// empty-state layout instead of showing an empty list.
										if (array == null || array.length() == 0) {
											mHandler.sendEmptyMessage(NONE);
										} else {
											for (int i = 0; i < array.length(); i++) {
												JSONObject item = array
														.getJSONObject(i);
												// 构造出实体对象
												order = new Order();
												order.setOrderId(item
														.getString("orderid"));
												order.setName(item
														.getString("name"));
												order.setAdddate(item
														.getString("adddate"));
												order.setExpiredate(item
														.getString("enddate"));
												order.setNumber(item
														.getString("number"));
												order.setMonth(item
														.getString("month"));
												order.setStatus(item
														.getString("status"));
												order.setProfit(item
														.getString("profit"));
												// The raw weight string goes through Maths.weight
												// before it is stored, and the click handler passes
												// on this converted value.
												order.setWeight(new Maths()
														.weight(item.getString("weight")));
												// Every parsed order gets type "3", whatever the
												// request's type parameter was.
												order.setType("3");
												allOrders.add(order);
											}
											// The old list is cleared only after every item has
											// parsed. If a JSONException is thrown mid-loop, the
											// previous rows stay on screen.
											overOrder.clear();
											if (allOrders != null && allOrders.size() > 0) {
												overOrder.addAll(allOrders);
												// A new adapter is built on every refresh and
												// rebound to the ListView.
												orderAdapter = new OrderAdapter(
														getActivity(), overOrder);
												orderAdapter
														.notifyDataSetChanged();
												mListView.setAdapter(orderAdapter);
												allOrders.clear();
											}
										}
									} else {
										String msg = resjson.getString("msg");
										AbToastUtil.showToast(
												getActivity(), msg);
									}
								}
								// 设置刷新完毕，隐藏刷新重绘视图
								mAbPullToRefreshView.onHeaderRefreshFinish();
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
		}
		
		/**
		 * Loads the next page. For example, after a refresh currentPage is 1, so this requests
		 * page 2; if that fails, currentPage goes back to 1.
		 */
		private void postFooter() {
			List<Order> allOrders = new ArrayList<Order>();
			String uid = sp.getString("uid", "");
			String type = "2";
			currentPage = currentPage + 1;
			// 外层key
			String md5 = getMd.MD5("YOUR_API_SECRET");
			// 时间戳
			String time = getTime.gettime();
			String bindstring = "gold_jsj_get_order_" + time + "_" + md5;
			String token = getMd.MD5(bindstring);
			String url = Contest.URL + "gold_jsj/get_order?";
			AbRequestParams params = new AbRequestParams();
			params.put("token", token);
			params.put("uid", uid);
			params.put("page", String.valueOf(currentPage));
			Log.i("currentPage", currentPage + "");
			params.put("type", type);
			params.put("pagesize", String.valueOf(pageSize));
			mAbHttpUtil.post(url, params,
					new AbStringHttpResponseListener() {
						@Override
						public void onStart() {
						}

						@Override
						public void onFinish() {
						}

						@Override
						public void onFailure(int statusCode,
								String content,
								Throwable error) {
							// Rolls back the increment so the next pull-up retries the same page.
							currentPage = currentPage - 1;
							AbToastUtil.showToast(getActivity(),
									error.getMessage());
							mAbPullToRefreshView.onFooterLoadFinish();
						}

						@Override
						public void onSuccess(int statusCode,
								String content) {
							try {
								if (content.equals("")) {
									currentPage = currentPage - 1;
									AbToastUtil.showToast(
											getActivity(),
											"网络连接有故障，请检查");
								} else {
									JSONObject resjson = new JSONObject(content);
									if (resjson.getString("status").equals(
											"true")) {
										JSONArray array = resjson.getJSONArray("infos");
										if (array == null || array.length() == 0) {
											// An empty later page only shows a toast; the list and
											// adapter are left untouched.
											AbToastUtil.showToast(getActivity(), "没有更多数据了");
										} else {
											for (int i = 0; i < array.length(); i++) {
												JSONObject item = array
														.getJSONObject(i);
												// 构造出实体对象
												order = new Order();
												order.setOrderId(item
														.getString("orderid"));
												order.setName(item
														.getString("name"));
												order.setAdddate(item
														.getString("adddate"));
												order.setExpiredate(item
														.getString("enddate"));
												order.setNumber(item
														.getString("number"));
												order.setProfit(item
														.getString("profit"));
												order.setMonth(item
														.getString("month"));
												order.setStatus(item
														.getString("status"));
												order.setWeight(new Maths()
														.weight(item.getString("weight")));
												order.setType("3");
												allOrders.add(order);
											}
											if (allOrders != null && allOrders.size() > 0) {
												// 添加下一页加载的数据
												overOrder.addAll(allOrders);
												// The adapter is still null if postHeader never
												// produced rows. Because it wraps the same overOrder
												// list, notifying it is enough once it exists.
												if (orderAdapter == null) {
													orderAdapter = new OrderAdapter(
															getActivity(),
															overOrder);
													mListView.setAdapter(orderAdapter);
												} else {
													orderAdapter
															.notifyDataSetChanged();
												}
												allOrders.clear();
											}
										}
									} else {
										currentPage = currentPage - 1;
										String msg = resjson.getString("msg");
										AbToastUtil.showToast(
												getActivity(), msg);
									}
								}
								// 设置加载完毕，隐藏加载视图
								mAbPullToRefreshView.onFooterLoadFinish();

							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
		}

		/**
		 * Built at field initialisation, so it uses the Looper of the thread that constructs the
		 * fragment. Only the NONE code has an effect.
		 */
		private Handler mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case NONE:
					mListView.setVisibility(View.GONE);
					mAbPullToRefreshView.setVisibility(View.GONE);
					layout.setVisibility(View.VISIBLE);
					break;

				default:
					break;
				}
			}
		};

		/**
		 * 监听器
		 */
		private void addListener() {
			// The click position indexes overOrder directly, so the adapter must show overOrder in
			// the same order, with no header rows.
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
						long arg3) {
					Log.i("asdsad", "我运行了");
					order = overOrder.get(arg2);
					// 获取数据
					String orderId = order.getOrderId();
					String title = order.getName();
					String weight = order.getWeight();
					String adddate = order.getAdddate();
					String enddate = order.getExpiredate();
					String status = order.getStatus();
					String month = order.getMonth();
					String profit = order.getProfit();
					// 跳转页面
					Intent intent = new Intent(getActivity(), OrderJSJXQ.class);
					intent.putExtra("oid", orderId);
					intent.putExtra("title", title);
					intent.putExtra("weight", weight);
					intent.putExtra("adddate", adddate);
					intent.putExtra("enddate", enddate);
					intent.putExtra("status", status);
					intent.putExtra("month", month);
					intent.putExtra("profit", profit);
					startActivity(intent);
				}
			});

		}



}
