/*
 * Shows the signed-in user's gold_ext orders in a pull-to-refresh list inside a fragment, and
 * opens OrderGold with one order's details when a row is tapped. onCreateView binds the views,
 * then initView wires the refresh callbacks, builds the HTTP helper and the shared mlist/adapter
 * pair, and loads page 1 at once. Pulling down calls postHeader, which replaces mlist with page 1.
 * Pulling up calls postFooter, which appends the next page and moves currentPage. Both sign the
 * request the same way and parse the same infos array into ShiWuOrder objects, and an empty first
 * page goes through mHandler to swap the list for the empty view.
 */
package com.kg.kgj.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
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
import com.kg.kgj.adapter.SwOrderAdapter;
import com.kg.kgj.entity.BeanOrder;
import com.kg.kgj.entity.ShiWuOrder;
import com.kg.kgj.tool.Contest;
import com.kg.kgj.tool.GetMdfive;
import com.kg.kgj.tool.GetTime;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SWGoldOderFragment extends Fragment implements AbPullToRefreshView.OnHeaderRefreshListener,
		AbPullToRefreshView.OnFooterLoadListener {

	private AbPullToRefreshView mAbPullToRefreshView = null;
	private ListView mListView;
	private RelativeLayout layout;
	private SwOrderAdapter adapter;
	private GetMdfive getMd;
	private GetTime getTime;
	private AbHttpUtil mAbHttpUtil = null;
	private ShiWuOrder order;
	private SharedPreferences sp;
	private BeanOrder bean;
	private List<ShiWuOrder> mlist = null;
	protected JSONObject json;
	protected JSONObject gold;
	/**
	 * Message code that mHandler treats as an empty first page; it ignores any other code.
	 */
	private static final int NONE = 273;
	/**
	 * Page last requested. postHeader sets it to 1, and postFooter raises it before sending and
	 * lowers it again when the request fails or the server's status is not "true", so the next
	 * pull-up retries the same page. Example: pulling up moves 1 to 2, and a failure moves it back
	 * to 1.
	 */
	private int currentPage = 1;// 当前页
	/**
	 * Used only by postFooter; postHeader sends the literal "10" instead of this field, so
	 * changing one without the other gives the first page a different size from later pages.
	 */
	private int pageSize = 10;// 每页显示多少条
	protected String gold1;
	protected String gold2;
	protected String gold3;
	protected String gold4;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.sw_order, container, false);
		mListView = (ListView) view.findViewById(R.id.sw_order_mListView);
		layout = (RelativeLayout) view.findViewById(R.id.order_sw_no);
		mAbPullToRefreshView = (AbPullToRefreshView) view
				.findViewById(R.id.sw_message_abpulllistview);
		// initView already fires the first load, so mlist and the adapter exist before addListener
		// attaches the row click handler.
		initView();
		addListener();
		return view;
	}

	private void initView() {
		// 设置监听器
		mAbPullToRefreshView.setOnHeaderRefreshListener(this);
		mAbPullToRefreshView.setOnFooterLoadListener(this);

		// 设置进度条的样式
		mAbPullToRefreshView.getHeaderView().setHeaderProgressBarDrawable(
				this.getResources().getDrawable(R.drawable.progress_circular));
		mAbPullToRefreshView.getFooterView().setFooterProgressBarDrawable(
				this.getResources().getDrawable(R.drawable.progress_circular));
		// md5加密类
		getMd = new GetMdfive();
		// 获取时间戳
		getTime = new GetTime();
		// The helper obtained here carries the 10-second timeout used by both load methods.
		mAbHttpUtil = AbHttpUtil.getInstance(getActivity());
		// 设置超时时间
		mAbHttpUtil.setTimeout(10000);
		// mlist is filled and cleared in place, never replaced, so the adapter and the click
		// handler always read the same list the user sees.
		mlist = new ArrayList<ShiWuOrder>();
		adapter = new SwOrderAdapter(getActivity(), mlist);
		// Preference file holding the uid; if the key is missing, an empty uid is sent.
		sp = getActivity().getSharedPreferences("userinfor",
				Context.MODE_PRIVATE);
		// 刷新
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
		List<ShiWuOrder> list = new ArrayList<ShiWuOrder>();
		String uid = sp.getString("uid", "");
		// A header refresh always restarts paging, so the next pull-up asks for page 2.
		currentPage = 1;
		System.out.println(uid);
		// The token is built by embedding the MD5 of the salt in "gold_ext_get_order_<time>_<md5>"
		// and hashing that string again. For example, time T and salt hash H give
		// MD5("gold_ext_get_order_T_H"). postFooter builds the identical string in pieces, so both
		// must change together.
		String md5 = getMd.MD5("YOUR_API_SALT");
		String time = getTime.gettime();
		String bindStr = "gold_ext_get_order_" + time + "_" + md5;
		String token = getMd.MD5(bindStr);
		System.out.println(token);
		final String url = Contest.URL + "gold_ext/get_order?";
		System.out.println(url);
		AbRequestParams params = new AbRequestParams();
		params.put("token", token);
		params.put("uid", uid);
		params.put("page", "1");
		params.put("pagesize", "10");

		// 获取数据
		mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {

			@Override
			public void onStart() {
			}

			@Override
			public void onFinish() {
				// 关闭下拉刷新组件
				mAbPullToRefreshView.onHeaderRefreshFinish();
			}

			@Override
			public void onFailure(int statusCode, String content, Throwable error) // 失败
			{
				// 提示
				AbToastUtil.showToast(getActivity(), error.getMessage());
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				try {
					// An empty body is treated as a connection problem, not as an empty order
					// list.
					if (content.equals("")) {
						AbToastUtil.showToast(getActivity(), "网络连接有故障，请检查");
					} else {
						JSONObject resjson = new JSONObject(content);
						// status is compared as the string "true"; any other value shows the
						// server's msg instead.
						if (resjson.getString("status").equals("true")) {
							JSONArray josnarray = resjson
									.getJSONArray("infos");
							// If page 1 has no orders at all, mHandler hides the list and shows
							// the empty layout.
							if (josnarray == null || josnarray.length() == 0) {
								mHandler.sendEmptyMessage(NONE);
							} else {
								// Orders are collected into the local list first. If a field read
								// with getString is missing, the catch drops the whole page and
								// mlist keeps its previous rows. orderid is read with optString,
								// so a missing id only gives an empty title.
								for (int i = 0; i < josnarray.length(); i++) {
									json = josnarray.getJSONObject(i);
									order = new ShiWuOrder();
									order.setTitle(json.optString("orderid"));
									order.setAdddate(json.getString("adddate"));
									order.setWeight(json.getString("weight"));
									order.setTotalmoney(json
											.getString("money"));
									order.setGold(json.getJSONObject("gold"));
									list.add(order);
								}
								// Page 1 replaces what is shown rather than adding to it.
								mlist.clear();
								if (list == null || list.size() <= 0) {

								} else {
									mlist.addAll(list);
									// A new adapter is attached on every refresh, and the field is
									// updated so that postFooter notifies the adapter that is
									// actually on screen.
									adapter = new SwOrderAdapter(
											getActivity(), mlist);
									adapter.notifyDataSetChanged();
									mListView.setAdapter(adapter);
									list.clear();
								}
							}
						} else {
							String msg = resjson.getString("msg");
							AbToastUtil.showToast(getActivity(), msg);
						}

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		});
	}

	private void postFooter() {
		List<ShiWuOrder> list = new ArrayList<ShiWuOrder>();
		String uid = sp.getString("uid", "");
		// The page is advanced before the params are built, so after page 1 this requests page 2.
		currentPage++;
		String md5 = getMd.MD5("YOUR_API_SALT");
		String time = getTime.gettime();
		String bindstring = "gold_ext_" + "get_order" + "_" + time + "_" + md5;
		String token = getMd.MD5(bindstring);
		String url = Contest.URL + "gold_ext/get_order?";
		AbRequestParams params = new AbRequestParams();
		params.put("token", token);
		params.put("uid", uid);
		params.put("page", String.valueOf(currentPage));
		params.put("pagesize", String.valueOf(pageSize));
		// 获取数据
		mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {

			@Override
			public void onStart() {
			}

			@Override
			public void onFinish() {
				// 关闭上拉加载组件
				mAbPullToRefreshView.onFooterLoadFinish();
			}

			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				// Undo the advance so the failed page is requested again next time.
				currentPage--;
				// 提示
				AbToastUtil.showToast(getActivity(), error.getMessage());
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
							// An empty page only shows a notice, and currentPage keeps its new
							// value.
							if (array == null || array.length() == 0) {
								AbToastUtil.showToast(getActivity(),
										"没有更多数据了");
							} else {
								// 刷新列表
								for (int i = 0; i < array.length(); i++) {
									JSONObject json = array.getJSONObject(i);
									order = new ShiWuOrder();
									// Unlike postHeader, orderid is read here with getString, so a
									// missing id throws and the catch discards the whole page.
									order.setTitle(json.getString("orderid"));
									order.setAdddate(json.getString("adddate"));
									order.setWeight(json.getString("weight"));
									order.setTotalmoney(json
											.getString("money"));

									order.setGold(json.getJSONObject("gold"));
									list.add(order);
								}
								if (list == null || list.size() <= 0) {

								} else {
									mlist.addAll(list);
									// If page 1 never attached an adapter (it was empty or
									// failed), the first appended page attaches the one built in
									// initView, which already wraps mlist.
									if (mListView.getAdapter() == null) {
										mListView.setAdapter(adapter);
									} else {
										adapter.notifyDataSetChanged();
									}
									list.clear();
								}
							}
						} else {
							// Same rollback as onFailure, used when the server rejects the
							// request.
							currentPage--;
							String msg = resjson.getString("msg");
							AbToastUtil.showToast(getActivity(), msg);
						}

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		});
	}

	private void addListener() {
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position indexes mlist directly; this holds because the attached adapter wraps
				// that same list.
				order = mlist.get(position);
				// The order's gold object is re-parsed from its string form to read the values
				// under the string keys "10", "20", "50" and "100". A missing key throws, and the
				// exception is only logged.
				String gold = order.getGold().toString();// 得到json数据
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(gold);
					bean = new BeanOrder();
					bean.setGold1(jsonObject.getString("10"));
					bean.setGold2(jsonObject.getString("20"));
					bean.setGold3(jsonObject.getString("50"));
					bean.setGold4(jsonObject.getString("100"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				gold1 = bean.getGold1();
				gold2 = bean.getGold2();
				gold3 = bean.getGold3();
				gold4 = bean.getGold4();
				String weight = order.getWeight();
				String adddate = order.getAdddate();
				String money = order.getTotalmoney();
				// OrderGold receives everything as string extras: adddate, money, weight and gold1
				// to gold4.
				Intent intent = new Intent(getActivity(), OrderGold.class);
				intent.putExtra("adddate", adddate);
				intent.putExtra("money", money);
				intent.putExtra("weight", weight);
				intent.putExtra("gold1", gold1);
				intent.putExtra("gold2", gold2);
				intent.putExtra("gold3", gold3);
				intent.putExtra("gold4", gold4);
				startActivity(intent);
			}
		});
	}

	/**
	 * Created with the fragment, this Handler is bound to that thread's looper. NONE hides the
	 * list and the pull view and shows the order_sw_no layout.
	 */
	private Handler mHandler = new Handler() {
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
		};
	};

}
