/*
 * Runs a merchant search screen: a keyword typed into the search box, or picked from the history
 * list under it, is posted to the seller endpoint, and the JSON reply fills a result list whose
 * rows open ShopDetailActivity. Search runs through the handler: onClick sends a message, the
 * handler calls getJsonPost, and onSuccess fills the shared list and the parallel per-shop arrays
 * before sending a second message so the handler attaches the adapter on the main thread. Past
 * keywords are kept in SharedPreferences as one comma-separated string that SearchAutoAdapter
 * reads back for the history list.
 */
package com.kg.kgj.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ab.activity.AbActivity;
import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbToastUtil;
import com.ab.view.titlebar.AbTitleBar;
import com.kg.kgi.utils.Onclick;
import com.kg.kgi.utils.ToastUtils;
import com.kg.kgj.R;
import com.kg.kgj.adapter.SearchAutoAdapter;
import com.kg.kgj.adapter.ShopListAdapter;
import com.kg.kgj.application.MyApplication;
import com.kg.kgj.entity.SearchAutoData;
import com.kg.kgj.entity.ShopList;
import com.kg.kgj.tool.Contest;
import com.kg.kgj.tool.GetMdfive;
import com.kg.kgj.tool.GetTime;
import com.kg.kgj.tool.UIHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BusinessSearchActivity extends AbActivity implements
		View.OnClickListener {
	private EditText et_search;
	private RelativeLayout layout_remove;
	private ImageView image;
	private ListView mylist, mylist_search;
	/**
	 * Used both as the SharedPreferences file name and as the key of the single history string
	 * inside it.
	 */
	public static final String SEARCH_HISTORY = "search_history";
	private SearchAutoData data;
	private ShopList shop;
	// 商家列表适配器
	private ShopListAdapter shopAdapter;
	private SearchAutoAdapter mSearchAutoAdapter;
	/**
	 * Number of history rows the adapter reported when the screen was built; at 3 or more the
	 * clear-history row is shown.
	 */
	private int count;
	private Handler myHandler;
	private AbHttpUtil mAbHttpUtil = null;
	private String nameStr;
	private GetMdfive getMd;
	private GetTime getTime;
	private List<ShopList> list = null;
	/**
	 * Parallel arrays filled in the same loop as list, so index i in each one and list.get(i)
	 * describe the same shop; a result click reads them by row position.
	 */
	private String[] sids, names, addresses, telephones, lats, lngs, levels,
			workses;
	// 快速连续点击搜索按钮的次数，达到2次时清空历史记录
	private int click_times = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAbContentView(R.layout.business_search);
		MyApplication.getinstance().addActivity(this);
		AbTitleBar mAbTitleBar = this.getTitleBar();
		mAbTitleBar.setTitleTextSize(22);
		mAbTitleBar.setTitleTextColor(this.getResources().getColor(
				R.color.deep_gray));
		mAbTitleBar.setTitleText(R.string.business_search_str);
		mAbTitleBar.setTitleBarBackgroundColor(this.getResources().getColor(
				R.color.white));
		mAbTitleBar.setLogo(R.drawable.left_arrow_green);
		mAbTitleBar.setTitleBarGravity(Gravity.CENTER, Gravity.CENTER);

		// 获取网络请求工具
		mAbHttpUtil = AbHttpUtil.getInstance(this);
		getMd = new GetMdfive();
		getTime = new GetTime();
		// 设置超时
		mAbHttpUtil.setTimeout(10000);
		list = new ArrayList<ShopList>();
		shopAdapter = new ShopListAdapter(BusinessSearchActivity.this, list);
		// init must run before the handler and the check below, because it creates
		// mSearchAutoAdapter and the two ListViews they use.
		init();

		// The two message codes are sent only by this class: one from the search button to start
		// the request, the other from onSuccess once list and the arrays are filled.
		myHandler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 272:
					getJsonPost();
					break;
				case 291:
					shopAdapter.notifyDataSetChanged();
					// Setting the adapter again after notifying re-binds the result ListView to
					// the refilled list.
					mylist_search.setAdapter(shopAdapter);
					UIHelper.hideDialogForLoading();
					break;
				}
			}
		};

		if (mSearchAutoAdapter.mOriginalValues.size() > 1) {
			layout_remove.setVisibility(View.VISIBLE);
		}
		setListener();

	}

	private void init() {
		et_search = (EditText) findViewById(R.id.et_search);
		layout_remove = (RelativeLayout) findViewById(R.id.layout_remove);
		layout_remove.setOnClickListener(this);
		image = (ImageView) findViewById(R.id.image_button);
		image.setOnClickListener(this);
		// 搜索历史联想列表
		mSearchAutoAdapter = new SearchAutoAdapter(this, -1, this);
		mylist = (ListView) findViewById(R.id.mylist);
		mylist.setAdapter(mSearchAutoAdapter);

		count = mSearchAutoAdapter.getCount();
		System.out.println("count=" + count);
		if (count >= 3) {
			layout_remove.setVisibility(View.VISIBLE);

		}
		mylist_search = (ListView) findViewById(R.id.mylist_search);
	}

	private void setListener() {
		// 商家列表条目点击事件
		mylist_search.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Position indexes list and the parallel arrays alike, which holds only while both
				// were filled by the same onSuccess pass.
				shop = list.get(position);
				String current = shop.getCurrent();

				Intent intent = new Intent(BusinessSearchActivity.this,
						ShopDetailActivity.class);
				intent.putExtra("sid", sids[position]);
				intent.putExtra("address", addresses[position]);
				intent.putExtra("telephone", telephones[position]);
				intent.putExtra("lat", lats[position]);
				intent.putExtra("lng", lngs[position]);
				intent.putExtra("name", names[position]);
				intent.putExtra("level", levels[position]);
				intent.putExtra("works", workses[position]);
				intent.putExtra("current", current);
				startActivity(intent);
			}
		});

		mylist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Picking a history row copies its text into the box and then runs the same search
				// path as pressing the search button.
				data = (SearchAutoData) mSearchAutoAdapter.getItem(position);
				et_search.setText(data.getContent());
				image.performClick();
				mSearchAutoAdapter.notifyDataSetChanged();

			}
		});

		
		et_search.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Filters the history suggestions on every keystroke and reopens the suggestion
				// list, which a search hides.
				mSearchAutoAdapter.performFiltering(s);
				if (mSearchAutoAdapter.mOriginalValues.size() > 1) {
					layout_remove.setVisibility(View.VISIBLE);
				}
				mylist.setVisibility(View.VISIBLE);

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

	}

	/**
	 * Empties both the rows on screen and the stored history, then resets click_times so the
	 * fast-click clearing starts from zero.
	 */
	public void remove() {
		// 清空显示记录
		mSearchAutoAdapter.mOriginalValues.clear();
		// 清空搜索记录
		mSearchAutoAdapter.removeSearchHistory();
		mSearchAutoAdapter.notifyDataSetChanged();
		et_search.setText("");
		click_times = 0;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_remove:
			remove();
			layout_remove.setVisibility(View.GONE);

			break;
		case R.id.image_button:
			// Old results are cleared before anything else, so even a rejected or fast-repeated
			// click leaves the result list empty.
			list.clear();
			shopAdapter.notifyDataSetChanged();
			// A click flagged as too fast skips the search and only bumps click_times.
			if (Onclick.isFastDoubleClick()) {
				click_times++;
			} else {
				nameStr = et_search.getText().toString().trim();
				if (nameStr.equals("")) {
					ToastUtils.show(this, "请输入商家、服务、或商圈", Toast.LENGTH_SHORT);
				} else {
					myHandler.sendEmptyMessage(272);
					// 隐藏联想列表
					mylist.setVisibility(View.GONE);
					layout_remove.setVisibility(View.GONE);
				}
				
				System.out.println("click_times=" + click_times);
				// Only a normal click reaches this check, so after two flagged fast clicks
				// (click_times = 2) the next normal click runs its search and then wipes the
				// history and shows the notice.
				if (click_times >= 2) {
					remove();
					layout_remove.setVisibility(View.GONE);
					AlertDialog.Builder alterDialog = new AlertDialog.Builder(
							this);
					alterDialog.setMessage("历史记录已删除").setCancelable(false)
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							}).show();
					layout_remove.setVisibility(View.GONE);
				}
				// Saving and reloading happen after every normal click; saveSearchHistory itself
				// skips an empty keyword.
				saveSearchHistory();
				mSearchAutoAdapter.initSearchHistory();
			}

			break;
		default:
			// Any other clicked view refills the box from the last picked history row held in
			// data.
			et_search.setText(data.getContent());
			break;
		}

	}

	/**
	 * Moves the keyword to the front of the stored list, dropping an earlier copy so it appears
	 * once. Example: stored "tea,gold," and a search for "gold" splits to [tea, gold], removes
	 * gold, inserts it at 0 and writes "gold,tea,".
	 */
	private void saveSearchHistory() {
		String text = et_search.getText().toString().trim();
		if (text.length() >= 1) {// 搜索内容非空时才存储
			SharedPreferences sp = getSharedPreferences(SEARCH_HISTORY,
					Activity.MODE_PRIVATE);
			// 先取出历史搜索记录
			String history = sp.getString(SEARCH_HISTORY, "");
			// Each saved entry ends with a comma, and split drops the trailing empty piece, so
			// "a,b," yields [a, b].
			String[] tmpHistory = history.split(",");
			ArrayList<String> historyList = new ArrayList<String>(
					Arrays.asList(tmpHistory));
			if (historyList.size() > 0) {
				// Only the first matching entry is removed before the keyword is put back at the
				// front.
				for (int i = 0; i < historyList.size(); i++) {

					if (text.equals(historyList.get(i))) {
						historyList.remove(i);
						break;
					}
				}

				historyList.add(0, text);

			}

			if (historyList.size() > 0) {
				StringBuilder sb = new StringBuilder();
				for (int i = 0; i < historyList.size(); i++) {
					sb.append(historyList.get(i) + ",");
				}
				// 保存最新的搜索内容
				sp.edit().putString(SEARCH_HISTORY, sb.toString()).commit();
			} else {
				// 保存最新的搜索内容
				sp.edit().putString(SEARCH_HISTORY, text + ",").commit();
			}
		}

	}

	// 设置listView的高度
	public void fixListViewHeight(ListView listView) {
		// 获取ListView对应的Adapter
		ListAdapter listAdapter = listView.getAdapter();
		int totalHeight = 0;
		// Sums each row's measured height plus one divider between each pair of rows. Example:
		// three rows of 40 px and a 2 px divider give 120 + 2 * 2 = 124.
		if (listAdapter != null) {
			// listAdapter.getCount()返回数据项的数目
			int len = listAdapter.getCount();
			for (int i = 0; i < len; i++) {
				View listViewItem = listAdapter.getView(i, null, listView);
				// measure(0, 0) passes UNSPECIFIED specs, so each row reports its natural size.
				listViewItem.measure(0, 0); // 计算子项View 的宽高
				totalHeight += listViewItem.getMeasuredHeight(); // 统计所有子项
																	// 的总高度
			}

			ViewGroup.LayoutParams params = listView.getLayoutParams();
			params.height = totalHeight
					+ (listView.getDividerHeight() * (listAdapter.getCount() - 1));
			// listView.getDividerHeight()获取子项间分隔符占用的高度
			// params.height最后得到整个ListView完整显示需要的高度
			listView.setLayoutParams(params);
		}
	};

	/**
	 * Builds the request token as MD5 of "seller_get_seller_" + timestamp + "_" + MD5 of the fixed
	 * key string, then posts it with type "2" and the keyword in nameStr.
	 */
	private void getJsonPost() {
		String keyString = "YOUR_TOKEN_SALT";
		String md5 = getMd.MD5(keyString);
		// 获取时间戳
		String time = getTime.gettime();
		String bindStr = "seller_get_seller" + "_" + time + "_" + md5;
		String token = getMd.MD5(bindStr);
		String url = Contest.URL + "seller/get_seller?";

		AbRequestParams params = new AbRequestParams();
		params.put("token", token);
		params.put("type", "2");
		params.put("name", nameStr);// 关键词
		mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {

			@Override
			public void onStart() {
				// 显示进度框
				UIHelper.showDialogForLoading(BusinessSearchActivity.this,
						"搜索商家列表中...", true);
			}

			@Override
			public void onFinish() {
				// The loading dialog shown in onStart is closed here, and again by the handler
				// once results are shown.
				UIHelper.hideDialogForLoading();
			}

			// 获取数据成功会调用这里
			@Override
			public void onSuccess(int statusCode, String content) {
				try {

					// An empty body is treated as a connection problem and leaves the previous
					// list as it is.
					if (content.equals("")) {
						AbToastUtil.showToast(BusinessSearchActivity.this,
								"网络连接有故障，请检查");
					} else {
						JSONObject jsonObject = new JSONObject(content);
						Log.i("BusinessSearchActivity--getJsonPost--jsonObject",
								jsonObject + "");

						// The status field is compared as the string "true"; any other value shows
						// the server's msg field as a toast.
						if (jsonObject.getString("status").equals("true")) {
							JSONArray jsonArray = jsonObject
									.getJSONArray("infos");
							int length = jsonArray.length();
							// list and all eight arrays are rebuilt together at the reply's
							// length, keeping them the same size for click lookups.
							list.clear();
							sids = new String[length];
							names = new String[length];
							addresses = new String[length];
							telephones = new String[length];
							lats = new String[length];
							lngs = new String[length];
							levels = new String[length];
							workses = new String[length];

							for (int i = 0; i < jsonArray.length(); i++) {
								System.out.println("jsonArray.length()"
										+ jsonArray.length());
								JSONObject json = (JSONObject) jsonArray.get(i);
								shop = new ShopList();
								shop.setShopName(json.getString("company"));// 商家名称
								shop.setProgress(json.getString("level"));// 信用等级
								shop.setBusiness(json.getString("business"));// 交易情况
								shop.setThumb(json.getString("thumb"));// 商家头像
								shop.setCurrent(json.getString("current"));// 金价
								json.getString("works");

								sids[i] = json.getString("sid");
								names[i] = json.getString("company");
								addresses[i] = json.getString("address");
								telephones[i] = json.getString("telephone");
								lats[i] = json.getString("lat");
								lngs[i] = json.getString("lng");
								levels[i] = json.getString("level");
								workses[i] = json.getString("works");

								System.out.println("thumb"
										+ json.getString("thumb"));

								list.add(shop);
							}
							// Sent only after the whole loop succeeds; a missing field throws
							// JSONException part way and this message is never sent.
							myHandler.sendEmptyMessage(291);

						} else {
							Toast.makeText(BusinessSearchActivity.this,
									jsonObject.getString("msg"),
									Toast.LENGTH_SHORT).show();
						}

					}

				} catch (JSONException e) {
					// A parse failure is only printed, so the user sees no message and the list
					// may hold the shops added before the failing entry.
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(int statusCode, String content,
					Throwable error) {

			}
		});
	}
}
