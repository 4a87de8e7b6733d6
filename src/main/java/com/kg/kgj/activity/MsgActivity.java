/*
 * Fragment that lists activity and event articles from the article/get_huodong endpoint in a
 * pull-to-refresh list. Pulling down calls postHead, which reloads page 1 and replaces the list
 * contents. Pulling up calls sendFoot, which asks for the next page and appends to it. Both share
 * currentPage, the msgRcords list backing the adapter, and a token built from a timestamp and the
 * hashed secret. An empty first page hides the list through a Handler message and shows a
 * placeholder layout. Tapping a row opens WebService with that row's link.
 */
package com.kg.kgj.activity;

import android.content.Intent;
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
import com.kg.kgj.adapter.MsgActivityAdapter;
import com.kg.kgj.entity.MessageActivity;
import com.kg.kgj.tool.Contest;
import com.kg.kgj.tool.GetMdfive;
import com.kg.kgj.tool.GetTime;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MsgActivity extends Fragment implements
		AbPullToRefreshView.OnHeaderRefreshListener, AbPullToRefreshView.OnFooterLoadListener {
	private AbPullToRefreshView mAbPullToRefreshView = null;
	private ListView mListView = null;
	/**
	 * Page number counted from 1: postHead resets it to 1, and sendFoot raises it before each
	 * request and lowers it again when that request fails or returns no rows.
	 */
	private int currentPage = 1;
	/**
	 * Rows requested per page, sent as the "pagesize" parameter on every request.
	 */
	private int pagesize = 8;
	/**
	 * The single list that the adapter displays; it is only cleared or appended to, never
	 * replaced, so the adapter and the click handler always read the same rows.
	 */
	private List<MessageActivity> msgRcords = null;
	private GetMdfive getMd;
	private GetTime getTime;
	private AbHttpUtil mAbHttpUtil = null;
	private MsgActivityAdapter msgAdapter;
	/**
	 * Shared scratch field that each parsed row is built in before it is added to a page list.
	 */
	private MessageActivity msg;
	private RelativeLayout layout;
	/**
	 * The only message code the handler acts on; it means the first page came back with no rows.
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

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	private void initView() {
		getMd = new GetMdfive();
		getTime = new GetTime();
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
		msgRcords = new ArrayList<MessageActivity>();
		// Builds the adapter over msgRcords once, so the list's rows always come from that backing
		// list.
		msgAdapter = new MsgActivityAdapter(getActivity(), msgRcords);
		mListView.setAdapter(msgAdapter);
		// The first load runs as soon as the view is built, the same as a pull-down refresh.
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
	 * Runs on the main thread, so the visibility switch below is done through a message instead of
	 * directly inside the response callback.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case NONE:
				// no entries at all: show the empty placeholder instead of the list
				mListView.setVisibility(8);
				mAbPullToRefreshView.setVisibility(8);
				// 0 is View.VISIBLE; both the list and the pull container are set to GONE and the
				// "message_no" placeholder takes their place.
				layout.setVisibility(0);
				break;
			}
		};
	};

	private void postHead() {
		// Rows from this response are collected here first and only copied into msgRcords once
		// parsing has succeeded.
		final List<MessageActivity> msgRcord = new ArrayList<MessageActivity>();
		currentPage = 1;
		// request token: MD5 of method name, timestamp and the hashed shared secret
		String md5 = getMd
				.MD5("YOUR_API_SECRET");
		String time = getTime.gettime();
		// Token input is "article_get_huodong_" + timestamp + "_" + hashed secret; it is hashed
		// again on the next line, and sendFoot builds it the same way.
		String bindstring = "article_get_huodong_" + time + "_" + md5;
		String token = getMd.MD5(bindstring);
		String url = Contest.URL + "article/get_huodong?";
		AbRequestParams params = new AbRequestParams();
		params.put("token", token);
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
						// Ends the pull-down spinner on failure; currentPage stays 1.
						mAbPullToRefreshView.onHeaderRefreshFinish();
					}

					@Override
					public void onSuccess(int statusCode, String content) {
						try {
							if (content.equals("")) {
								AbToastUtil.showToast(getActivity(), "网络连接有故障，请检查");
							} else {
								JSONObject result = new JSONObject(content);
								String status = result.getString("status");
								if (status.equals("true")) {
									JSONArray infos = result
											.getJSONArray("infos");
									// An empty first page switches to the placeholder and leaves
									// the earlier rows in msgRcords.
									if(infos == null || infos.length() == 0){
										mHandler.sendEmptyMessage(NONE);
									}else{
										for (int i = 0; i < infos.length(); i++) {
											JSONObject object = infos
													.getJSONObject(i);
											msg = new MessageActivity();
											msg.setBeginTime(object.getString("begindate"));
											msg.setEndTime(object.getString("enddate"));
											msg.setTitle(object.getString("title"));
											msg.setTime(object.getString("adddate"));
											msg.setImgUrl(object.getString("imgurl"));
											msg.setLinkUrl(object.getString("linkurl"));
											msgRcord.add(msg);
										}
										// A refresh replaces, not appends: the old rows are
										// cleared before the new page is added, so repeated pulls
										// never duplicate entries.
										msgRcords.clear();
										if (msgRcord != null
												&& msgRcord.size() > 0) {
											msgRcords.addAll(msgRcord);
											msgAdapter.notifyDataSetChanged();
											mListView.setAdapter(msgAdapter);
											msgRcord.clear();
											// The row-click listener is installed again after each
											// successful load; it reads msgRcords at click time,
											// so it always matches the current rows.
											SetOnclick();
										}
									}
								} else {
									String msg = result.getString("msg");
									AbToastUtil.showToast(getActivity(), msg);
								}
							}
							// Reached after a non-empty, empty or false-status response alike, so
							// the refresh spinner stops in each of those cases.
							mAbPullToRefreshView.onHeaderRefreshFinish();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	private void sendFoot() {
		final List<MessageActivity> msgRcord = new ArrayList<MessageActivity>();
		// Raised before the request so the next page is asked for; after a first load, one pull-up
		// requests page 2.
		currentPage += 1;
		String md5 = getMd
				.MD5("YOUR_API_SECRET");
		String time = getTime.gettime();
		String bindstring = "article_get_huodong_" + time + "_" + md5;
		String token = getMd.MD5(bindstring);
		String url = Contest.URL + "article/get_huodong?";
		AbRequestParams params = new AbRequestParams();
		params.put("token", token);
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
						// Rolls the page back so the next pull-up retries the same page; for
						// example, a failed page 2 leaves currentPage at 1 and the retry asks for
						// page 2 again.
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
								JSONObject result = new JSONObject(content);
								String status = result.getString("status");
								if (status.equals("true")) {
									JSONArray infos = result
											.getJSONArray("infos");
									if(infos == null || infos.length() == 0){
										// No rows means the end has been reached: the page is
										// rolled back, so further pull-ups keep asking for the
										// same next page and repeat the toast.
										currentPage -= 1;
										AbToastUtil.showToast(getActivity(), "没有更多数据了");
									}else{
										for (int i = 0; i < infos.length(); i++) {
											JSONObject object = infos
													.getJSONObject(i);
											msg = new MessageActivity();
											msg.setBeginTime(object.getString("begindate"));
											msg.setEndTime(object.getString("enddate"));
											msg.setTitle(object.getString("title"));
											msg.setTime(object.getString("adddate"));
											msg.setImgUrl(object.getString("imgurl"));
											msg.setLinkUrl(object.getString("linkurl"));
											msgRcord.add(msg);
										}
										if (msgRcord != null
												&& msgRcord.size() > 0) {
											// Appends without clearing, so earlier pages stay on
											// screen and row positions keep matching msgRcords
											// indices.
											msgRcords.addAll(msgRcord);
											msgAdapter.notifyDataSetChanged();
											// Sets the adapter only if it is not already attached,
											// which avoids resetting the list and its scroll
											// position on every appended page.
											if (mListView.getAdapter() != msgAdapter)
												mListView.setAdapter(msgAdapter);
											msgRcord.clear();
											SetOnclick();
										}
									}
								} else {
									String msg = result.getString("msg");
									AbToastUtil.showToast(getActivity(), msg);
								}
							}
							mAbPullToRefreshView.onFooterLoadFinish();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}
	
	private void SetOnclick(){
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The clicked position is used directly as an index into msgRcords, which relies
				// on the list having no header rows.
				MessageActivity ms = msgRcords.get(arg2);
				String linkurl = ms.getLinkUrl();
				Intent intent = new Intent(getActivity(), WebService.class);
				intent.putExtra("url", linkurl);
				// The "msg" flag is passed to WebService together with the row's link URL.
				intent.putExtra("flag", "msg");
				startActivity(intent);
			}
		});
	}
}
