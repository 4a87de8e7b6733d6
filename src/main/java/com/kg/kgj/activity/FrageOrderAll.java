/*
 * Shows a user's orders in a pull-to-refresh list, loaded page by page from the remote get_order
 * endpoint, and opens a detail screen when a row is tapped. Pulling the header reloads page 1 and
 * replaces the list. Pulling the footer asks for the next page and appends it. Both requests build
 * a time-based MD5 token and parse the same JSON "infos" array into Order objects held in
 * allOrder, which the adapter and the click listener share. When the first page comes back empty,
 * a handler message swaps the list for the empty-state layout.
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
import com.kg.kgj.tool.UIHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FrageOrderAll extends Fragment implements AbPullToRefreshView.OnHeaderRefreshListener,
		AbPullToRefreshView.OnFooterLoadListener {
	private AbPullToRefreshView mAbPullToRefreshView = null;
	private ListView mListView;// 数据列表
	/**
	 * Last page requested: the header load resets it to 1, and the footer load raises it before
	 * sending and lowers it again on failure or a false status.
	 */
	private int currentPage = 1;// 当前页
	/**
	 * Sent as pagesize on every request, both header and footer.
	 */
	private int pageSize = 8;// 每页显示个数
	/**
	 * Backing list shared by the adapter and the item-click listener; clicks index it by row
	 * position, so it must stay in the same order as the shown rows.
	 */
	private List<Order> allOrder = null;
	/**
	 * Scratch field reused by both parse loops and the click handler; each loop pass assigns a
	 * fresh Order before filling it.
	 */
	private Order order;
	private AbHttpUtil mAbHttpUtil = null;
	private SharedPreferences sp;
	private GetMdfive getMd;
	private GetTime getTime;
	private OrderAdapter orderAdapter;
	/**
	 * Message code for an empty first page, handled only by mHandler.
	 */
	private static final int NONE = 273;
	/**
	 * Empty-state view, made visible only by the NONE message.
	 */
	private RelativeLayout layout;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// attachToRoot is false because the fragment manager attaches the returned view itself.
		View view = inflater.inflate(R.layout.order_list, container, false);

		layout = (RelativeLayout) view.findViewById(R.id.order_no);

		mAbPullToRefreshView = (AbPullToRefreshView) view
				.findViewById(R.id.message_abpulllistview);
		mListView = (ListView) view.findViewById(R.id.pull_mListView);
		// initView needs mAbPullToRefreshView and mListView already found, since it registers
		// callbacks on them and starts the first request.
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
		// A missing uid yields "", which is still sent as the uid parameter.
		sp = getActivity().getSharedPreferences("userinfor", Context.MODE_PRIVATE);
		getMd = new GetMdfive();
		getTime = new GetTime();
		mAbHttpUtil = AbHttpUtil.getInstance(getActivity());
		// Ten-second timeout, set on the shared AbHttpUtil instance.
		mAbHttpUtil.setTimeout(10000);
		allOrder = new ArrayList<Order>();

		mAbPullToRefreshView.setOnHeaderRefreshListener(this);
		mAbPullToRefreshView.setOnFooterLoadListener(this);
		mAbPullToRefreshView.getHeaderView().setHeaderProgressBarDrawable(
				this.getResources().getDrawable(R.drawable.progress_circular));
		mAbPullToRefreshView.getFooterView().setFooterProgressBarDrawable(
				this.getResources().getDrawable(R.drawable.progress_circular));

		// First load of page 1 as soon as the views are wired.
		postHeader();

		addListener();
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
		// Parsed orders go into this local buffer first, so a JSONException part-way through the
		// array leaves allOrder untouched.
		List<Order> allOrders = new ArrayList<Order>();
		// Reset so that the next footer load continues from page 2.
		currentPage = 1;
		String uid = sp.getString("uid", "");
		String type = "0";

		// The token is the MD5 of "gold_jgj_get_order", the current time and the MD5 of a fixed
		// string, joined with underscores, so it changes with each request time.
		String md5 = getMd.MD5("YOUR_API_SALT");
		String time = getTime.gettime();
		String bindstring = "gold_jgj_get_order" + "_" + time + "_" + md5;
		String token = getMd.MD5(bindstring);
		String url = Contest.URL + "gold_jgj/get_order?";
		AbRequestParams params = new AbRequestParams();
		params.put("token", token);
		params.put("uid", uid);
		params.put("page", String.valueOf(currentPage));
		params.put("type", type);
		params.put("pagesize", String.valueOf(pageSize));
		mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {

			@Override
			public void onStart() {
				// The blocking loading dialog is shown only for header loads; footer loads rely on
				// the footer spinner.
				UIHelper.showDialogForLoading(getActivity(), "加载中...", true);
			}

			@Override
			public void onFinish() {
				UIHelper.hideDialogForLoading();
			}

			@Override
			public void onFailure(int statusCode, String content,
					Throwable error) {
				AbToastUtil.showToast(getActivity(), error.getMessage());
				// Ends the header animation so the view can be pulled again after an error.
				mAbPullToRefreshView.onHeaderRefreshFinish();

			}

			@Override
			public void onSuccess(int statusCode, String content) {

				try {

					// An empty body is reported as a connection fault, not parsed.
					if (content.equals("")) {
						AbToastUtil.showToast(getActivity(), "网络连接有故障，请检查");
					} else {

						JSONObject resjson = new JSONObject(content);
						// status is compared as the string "true", not as a JSON boolean.
						if (resjson.getString("status").equals("true")) {

							JSONArray array = resjson.getJSONArray("infos");

							if (array == null || array.length() == 0) {
								// An empty first page posts NONE to mHandler to show the empty
								// layout instead of the list.
								mHandler.sendEmptyMessage(NONE);

							} else {
								for (int i = 0; i < array.length(); i++) {
									JSONObject item = array.getJSONObject(i);
									order = new Order();
									order.setOrderId(item.getString("orderid"));
									order.setName(item.getString("name"));
									order.setAdddate(item.getString("adddate"));
									order.setDoneorder(item
											.getString("doneorder"));
									order.setExpiredate(item
											.getString("enddate"));
									order.setNumber(item.getString("number"));
									order.setMonth(item.getString("month"));
									order.setStatus(item.getString("status"));
									order.setMoney(item.getString("money"));
									order.setIncreaese(item.getString("increase"));
									// Every parsed order is given type "1", whatever the server
									// returned.
									order.setType("1");
									allOrders.add(order);
								}
								// Cleared only after the whole page has parsed, so a refresh
								// replaces the old rows in one step.
								allOrder.clear();
								if (allOrders != null && allOrders.size() > 0) {

									allOrder.addAll(allOrders);
									// A new adapter is built on each header refresh and bound to
									// allOrder itself, so later footer appends show up through
									// notifyDataSetChanged.
									orderAdapter = new OrderAdapter(
											getActivity(), allOrder);
									orderAdapter.notifyDataSetChanged();
									mListView.setAdapter(orderAdapter);
									addListener();
									allOrders.clear();


								}
							}

						} else {

							String msg = resjson.getString("msg");
							AbToastUtil.showToast(getActivity(), msg);

						}

					}
					// Ends the header animation on every path except a JSONException, which skips
					// this line.
					mAbPullToRefreshView.onHeaderRefreshFinish();

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		});

	}

	private void postFooter() {
		System.out.println("FrageOrderAll--postFooter");
		List<Order> allOrders = new ArrayList<Order>();
		String uid = sp.getString("uid", "");
		String type = "0";
		// Raised before sending: just after a refresh the value is 1, so this call asks for page
		// 2.
		currentPage += 1;
		String md5 = getMd.MD5("YOUR_API_SALT");
		String time = getTime.gettime();
		String bindstring = "gold_jgj_get_order" + "_" + time + "_" + md5;
		String token = getMd.MD5(bindstring);
		String url = Contest.URL + "gold_jgj/get_order?";
		AbRequestParams params = new AbRequestParams();
		params.put("token", token);
		params.put("uid", uid);
		params.put("page", String.valueOf(currentPage));
		Log.i("currentPage", currentPage+"");
		params.put("type", type);
		params.put("pagesize", String.valueOf(pageSize));
		mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {

			@Override
			public void onStart() {
			}

			@Override
			public void onFinish() {
			}

			@Override
			public void onFailure(int statusCode, String content,
					Throwable error) {
				// Rolls the page back so the next pull retries the same page.
				currentPage -= 1;
				AbToastUtil.showToast(getActivity(), error.getMessage());
				mAbPullToRefreshView.onFooterLoadFinish();

			}

			@Override
			public void onSuccess(int statusCode, String content) {

				try {

					if (content.equals("")) {
						AbToastUtil.showToast(getActivity(), "网络连接有故障，请检查");
					} else {

						JSONObject resjson = new JSONObject(content);
						if (resjson.getString("status").equals("true")) {

							JSONArray array = resjson.getJSONArray("infos");

							if (array == null || array.length() == 0) {
								// An empty page only shows a toast; the list is left as it is.
								AbToastUtil.showToast(getActivity(), "没有更多数据了");

							} else {
								for (int i = 0; i < array.length(); i++) {
									JSONObject item = array.getJSONObject(i);
									order = new Order();
									order.setOrderId(item.getString("orderid"));
									order.setName(item.getString("name"));
									order.setAdddate(item.getString("adddate"));
									order.setDoneorder(item
											.getString("doneorder"));
									order.setExpiredate(item
											.getString("enddate"));
									order.setIncreaese(item.getString("increase"));
									order.setNumber(item.getString("number"));
									order.setMonth(item.getString("month"));
									order.setStatus(item.getString("status"));
									order.setMoney(item.getString("money"));
									order.setType("1");
									allOrders.add(order);
								}
								if (allOrders != null && allOrders.size() > 0) {

									// Appends to the shared list. The adapter is created here only
									// if no header load has built one yet; otherwise the existing
									// adapter is notified.
									allOrder.addAll(allOrders);
									if (orderAdapter == null) {
										orderAdapter = new OrderAdapter(
												getActivity(), allOrder);
										mListView.setAdapter(orderAdapter);
									} else {
										orderAdapter.notifyDataSetChanged();
									}
									allOrders.clear();

								}
							}

						} else {

							// A false status also rolls the page back, as a failure does.
							currentPage -= 1;
							String msg = resjson.getString("msg");
							AbToastUtil.showToast(getActivity(), msg);

						}

					}
					// Ends the footer animation so the view can be pulled again.
					mAbPullToRefreshView.onFooterLoadFinish();

				
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		});

	}

	/**
	 * The click handler reads allOrder at click time, so it always sees the current list contents,
	 * including appended pages.
	 */
	private void addListener() {
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				Log.i("asdsad", "我运行了");
				order = allOrder.get(position);
				String orderId = order.getOrderId();
				String title = order.getName();
				String money = order.getMoney();
				String adddate = order.getAdddate();
				String enddate = order.getExpiredate();
				String status = order.getStatus();
				String doneorder = order.getDoneorder();
				String month = order.getMonth();
				String increase = order.getIncreaese();
				// Passes the order's fields as string extras to OrderXQJGJ; the order id goes
				// under the key "oid".
				Intent intent = new Intent(getActivity(), OrderXQJGJ.class);
				intent.putExtra("oid", orderId);
				intent.putExtra("title", title);
				intent.putExtra("money", money);
				intent.putExtra("adddate", adddate);
				intent.putExtra("enddate", enddate);
				intent.putExtra("status", status);
				intent.putExtra("doneorder", doneorder);
				System.out.println(doneorder);
				intent.putExtra("month", month);
				intent.putExtra("increase", increase);
				startActivity(intent);
			}
		});

	}

	/**
	 * The handler is bound to the looper of the thread that creates the fragment, and it handles
	 * only the NONE message.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {

			case NONE:
				// Hides both the list and its refresh container, so pull-to-refresh can no longer
				// be reached once the empty layout is shown.
				mListView.setVisibility(View.GONE);
				mAbPullToRefreshView.setVisibility(View.GONE);
				layout.setVisibility(View.VISIBLE);

				break;

			}

		};
	};

}
