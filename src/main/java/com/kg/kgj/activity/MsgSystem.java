/*
 * Pages through the user's system messages in a pull-to-refresh list. A pull down calls postHead,
 * which reloads page 1. A pull up calls sendFoot, which asks for the next page. Both go through
 * post, which signs the request, parses the JSON reply into Messagesystem items and either
 * replaces or extends msgRcords, the list the adapter shows. An empty first page makes mHandler
 * switch to the no-message layout. Failed or empty next-page loads step currentPage back.
 */
package com.kg.kgj.activity;

import android.content.Context;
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
import com.kg.kgj.adapter.MsgSysAdapter;
import com.kg.kgj.entity.Messagesystem;
import com.kg.kgj.tool.Contest;
import com.kg.kgj.tool.GetMdfive;
import com.kg.kgj.tool.GetTime;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：系统消息
 */
public class MsgSystem extends Fragment implements
		AbPullToRefreshView.OnHeaderRefreshListener, AbPullToRefreshView.OnFooterLoadListener {
	private AbPullToRefreshView mAbPullToRefreshView = null;
	private ListView mListView = null;
	/**
	 * Page number sent to the server, counted from 1. It is reset by postHead and raised by
	 * sendFoot. It is lowered again when a next-page load fails or comes back empty, so the same
	 * page is asked for on the next pull.
	 */
	private int currentPage = 1;
	/**
	 * Items asked for per page. With 8, page 3 covers the 17th to 24th messages.
	 */
	private int pagesize = 8;
	/**
	 * The same list object is handed to MsgSysAdapter. It is only cleared and refilled, never
	 * replaced, so notifyDataSetChanged is enough to refresh the view.
	 */
	private List<Messagesystem> msgRcords = null;
	private GetMdfive getMd;
	private GetTime getTime;
	private AbHttpUtil mAbHttpUtil = null;
	private MsgSysAdapter msgAdapter;
	private Messagesystem msg;
	private RelativeLayout layout;
	private SharedPreferences sp;
	/**
	 * The message code that mHandler treats as "first page is empty".
	 */
	private static final int NONE = 0x111;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.message_system, container, false);
		layout = (RelativeLayout) view.findViewById(R.id.message_no);
		mAbPullToRefreshView = (AbPullToRefreshView) view
				.findViewById(R.id.message_abpulllistview);
		mListView = (ListView) view.findViewById(R.id.mListView);
		initView();
		return view;
	}

	private void initView() {
		getMd = new GetMdfive();
		getTime = new GetTime();
		// The uid sent with each request comes from the "userinfor" preferences.
		sp = getActivity().getSharedPreferences("userinfor", Context.MODE_PRIVATE);
		mAbHttpUtil = AbHttpUtil.getInstance(getActivity());
		mAbHttpUtil.setTimeout(10000);
		mAbPullToRefreshView.setOnHeaderRefreshListener(this);
		mAbPullToRefreshView.setOnFooterLoadListener(this);
		mAbPullToRefreshView
				.getHeaderView()
				.setHeaderProgressBarDrawable(
						this.getResources().getDrawable(
								R.drawable.progress_circular));
		mAbPullToRefreshView
				.getFooterView()
				.setFooterProgressBarDrawable(
						this.getResources().getDrawable(
								R.drawable.progress_circular));
		msgRcords = new ArrayList<Messagesystem>();
		// The row click passes the tapped view and position to the adapter, which expands or
		// collapses that message.
		msgAdapter = new MsgSysAdapter(getActivity(), msgRcords);
		mListView.setAdapter(msgAdapter);
		// 点击展开/收起消息内容
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				msgAdapter.changeImageVisable(arg1, arg2);
			}
		});
		// The first page loads as soon as the view is built, not on a pull.
		postHead();
	}

	@Override
	public void onFooterLoad(AbPullToRefreshView view) {
		sendFoot();
	}

	@Override
	public void onHeaderRefresh(AbPullToRefreshView view) {
		postHead();
	}

	/**
	 * post calls sendEmptyMessage(NONE) here so the empty-state views change through the Handler's
	 * message queue.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case NONE:
				// 没有消息：显示空白提示
				mListView.setVisibility(8);
				mAbPullToRefreshView.setVisibility(8);
				layout.setVisibility(0);
				break;
			}
		};
	};

	private void postHead() {
		currentPage = 1;
		post(true);
	}

	private void sendFoot() {
		currentPage += 1;
		post(false);
	}

	// head为true时刷新第一页，否则加载下一页
	private void post(final boolean head) {
		// Each call collects into a fresh local list, so a reply only touches msgRcords in one
		// step, after all rows have parsed.
		final List<Messagesystem> msgRcord = new ArrayList<Messagesystem>();
		// The token is MD5 of "article_get_message_" + time + "_" + MD5(salt). The action prefix
		// matches the endpoint path, and each request gets a new time value.
		String md5 = getMd.MD5("YOUR_TOKEN_SALT");
		String time = getTime.gettime();
		String bindstring = "article_get_message_" + time + "_" + md5;
		String token = getMd.MD5(bindstring);
		String url = Contest.URL + "article/get_message?";
		AbRequestParams params = new AbRequestParams();
		params.put("token", token);
		// If no uid is stored, an empty string is sent.
		params.put("uid", sp.getString("uid", ""));
		params.put("page", String.valueOf(currentPage));
		params.put("pagesize", String.valueOf(pagesize));
		mAbHttpUtil.post(url, params,
				new AbStringHttpResponseListener() {
					@Override
					public void onStart() {
					}

					@Override
					public void onFinish() {
					}

					@Override
					public void onFailure(int statusCode, String content,
							Throwable error) {
						AbToastUtil.showToast(getActivity(), error.getMessage());
						// The spinner that started the request must always be stopped. A failed
						// next page also undoes the page increase from sendFoot.
						if (head) {
							mAbPullToRefreshView.onHeaderRefreshFinish();
						} else {
							currentPage -= 1;
							mAbPullToRefreshView.onFooterLoadFinish();
						}
					}

					@Override
					public void onSuccess(int statusCode, String content) {
						try {
							// An empty body is treated as a network fault, even though the HTTP
							// call succeeded.
							if (content.equals("")) {
								AbToastUtil.showToast(getActivity(), "网络连接有故障，请检查");
							} else {
								JSONObject result = new JSONObject(content);
								String status = result.getString("status");
								if (status.equals("true")) {
									JSONArray messages = result
											.getJSONArray("messages");
									if (messages == null || messages.length() == 0) {
										// An empty first page switches to the empty-state layout.
										// An empty later page just means the end of the list, so
										// the page count goes back by one.
										if (head) {
											mHandler.sendEmptyMessage(NONE);
										} else {
											currentPage -= 1;
											AbToastUtil.showToast(getActivity(), "没有更多数据了");
										}
									} else {
										for (int i = 0; i < messages.length(); i++) {
											JSONObject object = messages
													.getJSONObject(i);
											msg = new Messagesystem();
											msg.setTitle(object.getString("title"));
											msg.setContent(object.getString("content"));
											msg.setTime(object.getString("adddate"));
											msg.setReadstatus(object.getString("readstatus"));
											msgRcord.add(msg);
										}
										// A refresh replaces the old rows, while a next-page load
										// appends to them. For example, loading page 2 after 8
										// rows gives 16 rows.
										if (head) {
											msgRcords.clear();
										}
										msgRcords.addAll(msgRcord);
										msgAdapter.notifyDataSetChanged();
										msgRcord.clear();
									}
								} else {
									String msg = result.getString("msg");
									AbToastUtil.showToast(getActivity(), msg);
								}
							}
							// The spinner is stopped here for every parsed reply, whether the
							// status was true, false or the body was empty.
							if (head) {
								mAbPullToRefreshView.onHeaderRefreshFinish();
							} else {
								mAbPullToRefreshView.onFooterLoadFinish();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}
}
