/*
 * Shows the latest price and a list of nearby shops. The first onCreateView inflates the layout
 * and requests the price at once and then every 60 seconds through priceHandler. It also calls
 * lazyLoad, which starts the location client once. The first location fix from MyLocationListenner
 * posts message 272 to mHandler, which runs getJsonPost with the stored coordinates. The response
 * refills list for shopAdapter and the parallel sids…banners arrays, which item clicks read by
 * position. The refresh button and pull-down both clear the list and request again. onDestroy
 * stops the timer and the location client.
 */
package com.kg.kgj.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbToastUtil;
import com.ab.view.pullview.AbPullToRefreshView;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.kg.kgi.utils.ToastUtils;
import com.kg.kgj.R;
import com.kg.kgj.adapter.ShopListAdapter;
import com.kg.kgj.application.MyApplication;
import com.kg.kgj.entity.ShopList;
import com.kg.kgj.tool.Contest;
import com.kg.kgj.tool.GetMdfive;
import com.kg.kgj.tool.GetTime;
import com.kg.kgj.tool.UIHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：金服务
 */
public class FrageGoldService extends BaseFragment implements
		AbPullToRefreshView.OnHeaderRefreshListener {
	/**
	 * Inflated only once and then reused; onCreateView detaches it from any earlier parent before
	 * returning it, so a recreated fragment does not inflate again.
	 */
	private View view;
	/**
	 * Static reference to the location label, assigned when the view is inflated; the location
	 * listener writes the address text into it.
	 */
	public static TextView textView;
	private AbPullToRefreshView mAbPullToRefreshView = null;
	private ListView mylist;
	private ImageButton refresh_bn, search_bn;// 刷新
	private double lat;
	private double lng;
	// 地图定位
	private LocationClient mLocClient;
	/**
	 * Registered with mLocClient in locationStart; it is unregistered in onDestroy and also when a
	 * shop item is clicked.
	 */
	public MyLocationListenner myListener = new MyLocationListenner();
	/**
	 * Only the first fix moves the map camera; later fixes leave it where it is.
	 */
	private boolean isFirstLoc = true;
	private String locationStr = ""; // 定位的地址

	// 地图
	private MapView mMapView;
	private BaiduMap mBaiduMap;
	private LocationClientOption option;
	// 内容
	private GetTime getTime;
	private GetMdfive getMd;
	private boolean flag;
	/**
	 * Coordinates kept as text and sent as the lng and lat request parameters. Before the first
	 * fix, lngStr is empty and latStr is null, so an early refresh sends them that way.
	 */
	private String lngStr = "";
	private String latStr;
	private Handler priceHandler;
	private Handler mHandler;
	private AbHttpUtil mAbHttpUtil = null;
	/**
	 * Set to false after the first fix that posts message 272. Fixes then arrive every 5000 ms,
	 * but only that first one triggers a shop request automatically.
	 */
	private boolean flagTemp = true;
	// 界面上的组件
	private TextView shijia_tv;

	// List列表
	private List<ShopList> list = null;
	private ShopList shop = null;
	private ShopListAdapter shopAdapter;
	// 关于传值
	private String[] sids;
	private String[] names;
	private String[] addresses;
	private String[] telephones;
	private String[] lats;
	private String[] lngs;
	private String[] levels;
	private String[] workses;
	private String[] banners;
	private String priceStr;

	// 跳转到金趋势
	private LinearLayout linearLayout3;

	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container,
			Bundle savedInstanceState) {
		priceHandler = new Handler();
		// 1分钟刷新一下
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				getPriceJsonPost();
				priceHandler.postDelayed(this, 60000);
			}
		};
		// 百度地图初始化
		SDKInitializer.initialize(getActivity().getApplicationContext());
		// Only the first call posts the timer, inflates the view and starts loading. Later calls
		// reuse view, so each fragment instance has one timer and one lazyLoad from here.
		if (view == null) {

			priceHandler.postDelayed(runnable, 60000);
			view = inflater.inflate(R.layout.frage_gold_service, container,
					false);
			shijia_tv = (TextView) view.findViewById(R.id.shijia_tv);
			refresh_bn = (ImageButton) view.findViewById(R.id.bn_refresh);
			search_bn = (ImageButton) view.findViewById(R.id.bn_search);
			textView = (TextView) view.findViewById(R.id.tv_location_msg);
			mylist = (ListView) view.findViewById(R.id.mylist_shop);
			linearLayout3 = (LinearLayout) view.findViewById(R.id.linearLayout3);
			mAbPullToRefreshView = (AbPullToRefreshView) view
					.findViewById(R.id.gold_service_abpulllistview);
			mAbPullToRefreshView.setOnHeaderRefreshListener(this);
			mAbPullToRefreshView.getHeaderView().setHeaderProgressBarDrawable(
					this.getResources().getDrawable(R.drawable.progress_circular));

			mAbHttpUtil = AbHttpUtil.getInstance(getActivity());
			getMd = new GetMdfive();
			getTime = new GetTime();
			list = new ArrayList<ShopList>();
			// 禁用上拉刷新
			mAbPullToRefreshView.setmEnableLoadMore(false);
			shopAdapter = new ShopListAdapter(getActivity(), list);

			// Must be set before lazyLoad, whose guard returns early until the views exist.
			isPrepared = true;
			// 加载最新价格
			getPriceJsonPost();
			// 加载数据
			lazyLoad();

		}
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}
		// Rebuilt on every onCreateView. Message 272 starts the shop request; message 291
		// refreshes the adapter and attaches it to the list again.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 272:
					getJsonPost();
					break;
				case 291:
					shopAdapter.notifyDataSetChanged();
					mylist.setAdapter(shopAdapter);
					break;
				}
			}
		};

		setListener();
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * 地图定位
	 */
	private void locationStart() {

		// This MapView is created in code and is not inflated from the layout; it supplies
		// mBaiduMap, which receives the location data.
		mMapView = new MapView(getActivity());
		mBaiduMap = mMapView.getMap();
		// 开启定位图层
		mBaiduMap.setMyLocationEnabled(true);
		// 定位初始化
		mLocClient = new LocationClient(getActivity());
		mLocClient.registerLocationListener(myListener);
		option = new LocationClientOption();
		option.setOpenGps(true); // 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		// Asks for a new fix every 5000 ms, so onReceiveLocation runs repeatedly; flagTemp and
		// isFirstLoc limit which steps repeat. setIsNeedAddress lets getAddrStr return the address
		// shown in textView.
		option.setScanSpan(5000);
		option.setIsNeedAddress(true);
		mLocClient.setLocOption(option);
		mLocClient.start();
	}

	/**
	 * 监听事件
	 */
	private void setListener() {
		//跳转到金趋势
		linearLayout3.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), WebGoldtrend.class);
				intent.putExtra("url", "https://m.bullion-app.example/app/goldtrend");
				startActivity(intent);
			}
		});
		
		
		
		// 列表监听
		mylist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView,
					final int position, long id) {
				// shop is overwritten here; its current value and the array entries at the same
				// position are passed to the detail screen.
				shop = list.get(position);

				Intent intent = new Intent(getActivity(),
						ShopDetailActivity.class);
				// Detaches myListener from mLocClient before the detail screen opens.
				mLocClient.unRegisterLocationListener(myListener);
				intent.putExtra("sid", sids[position]);
				intent.putExtra("address", addresses[position]);
				intent.putExtra("telephone", telephones[position]);
				intent.putExtra("lat", lats[position]);
				intent.putExtra("lng", lngs[position]);
				intent.putExtra("name", names[position]);
				intent.putExtra("level", levels[position]);
				intent.putExtra("works", workses[position]);
				intent.putExtra("banner", banners[position]);
				intent.putExtra("current", shop.getCurrent());
				startActivity(intent);
			}
		});

		// 刷新
		refresh_bn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// When offline, a dialog offers either the wireless settings screen or exiting the
				// app through MyApplication.exit.
				flag = isNetworkConnected(getActivity());
				if (flag) {
					list.clear();
					shopAdapter.notifyDataSetChanged();
					getJsonPost();
				} else {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							getActivity())
							.setTitle("当前无网络")
							.setMessage("请重新设置网络！")
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											startActivity(new Intent(
													Settings.ACTION_WIRELESS_SETTINGS));
										}
									})
							.setNegativeButton("退出",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											MyApplication.getinstance();
											MyApplication.exit();
										}
									});
					builder.show();
				}
			}
		});

		// 搜索
		search_bn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),
						BusinessSearchActivity.class);
				startActivity(intent);
			}
		});

	}

	/**
	 * 网络是否可用
	 */
	public boolean isNetworkConnected(Context context) {
		// Returns false for a null context or when there is no active network; otherwise it
		// returns that network's isAvailable.
		if (context != null) {
			ConnectivityManager mConnectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mNetworkInfo = mConnectivityManager
					.getActiveNetworkInfo();
			if (mNetworkInfo != null) {
				return mNetworkInfo.isAvailable();
			}
		}
		return false;
	}

	/**
	 * POST请求网络
	 */
	private void getJsonPost() {
		// The token is MD5("seller_get_seller_" + time + "_" + MD5(str)), so it changes with the
		// time that getTime returns.
		List<ShopList> shoplist = new ArrayList<ShopList>();
		String str = "SECRET_SALT_PLACEHOLDER";
		String md5 = getMd.MD5(str);
		String time = getTime.gettime();
		String bindStr = "seller_get_seller_" + time + "_" + md5;
		String token = getMd.MD5(bindStr);

		String url = Contest.URL + "seller/get_seller?";
		// 1. 创建HttpUtils请求参数对象
		AbRequestParams params = new AbRequestParams();
		// 2. 添加请求参数
		params.put("token", token);
		params.put("type", "1");
		params.put("lng", lngStr);
		params.put("lat", latStr);
		// 3. 发送POST请求
		mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {
			@Override
			public void onStart() {
				// Shows a loading dialog that cannot be cancelled; onFinish hides it.
				UIHelper.showDialogForLoading(getActivity(), "加载中请稍候...",
						false);
			}

			@Override
			public void onFinish() {
				UIHelper.hideDialogForLoading();
			}

			@Override
			public void onFailure(int statusCode, String content,
					Throwable error) {
				// On failure, shows the error message and stops the pull-down spinner, which would
				// otherwise keep turning.
				AbToastUtil.showToast(getActivity(), error.getMessage());
				mAbPullToRefreshView.onHeaderRefreshFinish();
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				try {
					if (content.equals("")) {
						AbToastUtil.showToast(getActivity(), "网络连接有故障，请检查");
					} else {
						JSONObject jsonObject = new JSONObject(content);
						String str = jsonObject.getString("status");
						// status is compared as text, so only the exact string "true" counts as
						// success.
						if (str.equals("true")) {
							JSONArray jsonArray = jsonObject
									.getJSONArray("infos");
							// If any object lacks one of the keys read below, getString throws
							// JSONException. The catch then skips the rest, including
							// onHeaderRefreshFinish.
							int m = jsonArray.length();

							sids = new String[m];
							names = new String[m];
							addresses = new String[m];
							telephones = new String[m];
							lats = new String[m];
							lngs = new String[m];
							levels = new String[m];
							workses = new String[m];
							banners = new String[m];
							for (int i = 0; i < m; i++) {
								JSONObject json = (JSONObject) jsonArray.get(i);
								shop = new ShopList();
								shop.setShopName(json.getString("company"));
								shop.setDistance(json.getString("distance"));
								shop.setProgress(json.getString("level"));
								shop.setBusiness(json.getString("business"));
								shop.setThumb(json.getString("thumb"));
								shop.setCurrent(json.getString("current"));
								json.getString("works");

								sids[i] = json.getString("sid");
								names[i] = json.getString("company");
								addresses[i] = json.getString("address");
								telephones[i] = json.getString("telephone");
								lats[i] = json.getString("lat");
								lngs[i] = json.getString("lng");
								levels[i] = json.getString("level");
								workses[i] = json.getString("works");
								banners[i] = json.getString("banner");

								// 把数据添加到集合中
								shoplist.add(shop);
								System.out
										.println("电话" + telephones[i].toString());
							}

							// Clearing before adding keeps repeated requests from duplicating
							// entries. When infos is empty, the list stays empty.
							list.clear();
							shopAdapter.notifyDataSetChanged();
							System.out.println("第二！！！！");

							// 把集合添加到列表中
							if (shoplist != null && shoplist.size() > 0) {
								System.out.println("第三！！！！");
								list.addAll(shoplist);
								System.out
										.println(list + "列表是什么啊？");

								shopAdapter.notifyDataSetChanged();
								mylist.setAdapter(shopAdapter);
								// The list now holds these entries, so the temporary list can be
								// emptied.
								shoplist.clear();
							}
						} else {
							// When status is not "true", the server's msg is shown and the list
							// stays empty, since it was cleared before the request.
							System.out.println("第四！！！！");
							Toast.makeText(getActivity(),
									jsonObject.getString("msg"),
									Toast.LENGTH_SHORT).show();
							System.out.println("没有");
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
	 * removeCallbacksAndMessages(null) drops the pending price runnable, which ends the one-minute
	 * cycle.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (priceHandler != null) {
			priceHandler.removeCallbacksAndMessages(null);
		}
		if (mLocClient != null) {
			mLocClient.unRegisterLocationListener(myListener);
			mLocClient.stop();
		}
		// mBaiduMap and mMapView stay null if locationStart never ran; the empty catch absorbs the
		// resulting exception.
		try {
			mBaiduMap.setMyLocationEnabled(false);
			mMapView.onDestroy();
		} catch (Exception e) {
		}
	}

	/**
	 * 定位SDK监听函数
	 */
	public class MyLocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// map view 销毁后不在处理新接收的位置
			if (location == null || mMapView == null) {
				return;
			}
			MyLocationData locData = new MyLocationData.Builder()
					.accuracy(location.getRadius()).direction(100)
					.latitude(location.getLatitude())
					.longitude(location.getLongitude()).build();
			mBaiduMap.setMyLocationData(locData);

			locationStr = location.getAddrStr();
			lng = location.getLongitude();

			System.out.println(lng + "||||||||||||");
			lngStr = String.valueOf(lng);

			lat = location.getLatitude();
			System.out.println(lat + "-------------");
			latStr = String.valueOf(lat);
			if (lngStr.equals("") || latStr.equals("")) {
				Toast.makeText(getActivity(), "获取定位信息失败~", Toast.LENGTH_SHORT)
						.show();

			} else {
				// Only the first fix that passes this branch posts message 272, which makes
				// mHandler call getJsonPost with the coordinates stored just above.
				if (flagTemp) {
					mHandler.sendEmptyMessage(272);
					flagTemp = false;
				}
			}
			// Keeps the last non-empty address when a fix comes without one.
			if (locationStr != null && !locationStr.equals("")) {
				textView.setText(locationStr);
			}
			if (isFirstLoc) {
				isFirstLoc = false;
				LatLng ll = new LatLng(location.getLatitude(),
						location.getLongitude());
				MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
				mBaiduMap.animateMapStatus(u);
			}
		}
	}

	/**
	 * Counts the calls that pass lazyLoad's guard; the location client starts only on the first,
	 * so repeated visibility changes do not create more clients.
	 */
	private int flags = 0;
	private boolean isPrepared;
	private boolean mHasLoadedOnce = false;

	// Fragment
	@Override
	protected void lazyLoad() {
		// Returns unless the views exist, the fragment is visible and mHasLoadedOnce is false.
		if (!isPrepared || !isVisible || mHasLoadedOnce) {
			return;
		}
		flags++;
		if (flags == 1) {
			locationStart();
		}
	}

	/**
	 * POST请求网络获取最新价格
	 */
	private void getPriceJsonPost() {
		// Same token scheme as getJsonPost, with "index_get_price_" as the prefix.
		String str = "SECRET_SALT_PLACEHOLDER";
		String md5 = getMd.MD5(str);
		String time = getTime.gettime();
		String bindStr = "index_get_price_" + time + "_" + md5;
		String token = getMd.MD5(bindStr);

		String priceURL = Contest.URL + "index/get_price?";
		// 1. 创建HttpUtils请求参数对象
		AbRequestParams params = new AbRequestParams();
		// 2. 添加请求参数
		params.put("token", token);
		// 3. 发送POST请求
		mAbHttpUtil.post(priceURL, params, new AbStringHttpResponseListener() {
			@Override
			public void onStart() {
			}

			@Override
			public void onFinish() {
				// onStart shows no dialog, but onFinish still calls hideDialogForLoading.
				UIHelper.hideDialogForLoading();
			}

			@Override
			public void onFailure(int statusCode, String content,
					Throwable error) {
				ToastUtils.show(getActivity(), error.getMessage(), Toast.LENGTH_SHORT);

				// dial allows only one retry dialog at a time. It is cleared when the dialog opens
				// and set again only after the user taps Retry; Cancel exits the app.
				if (dial) {
					dial = false;
					AlertDialog dialog = new AlertDialog.Builder(getActivity())
							.setMessage(error.getMessage())
							.setPositiveButton("重试",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog, int which) {
											getPriceJsonPost();
											dial = true;
										}
									})
							.setNegativeButton("取消",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											MyApplication.exit();
										}
									}).show();
					// A dialog that cannot be cancelled forces a choice between retrying and
					// exiting.
					dialog.setCancelable(false);
				}
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				try {
					if (content.equals("")) {
						AbToastUtil.showToast(getActivity(), "网络连接有故障，请检查");
					} else {
						JSONObject jsonObject = new JSONObject(content);
						// latestpri is shown in shijia_tv exactly as received; a missing key is
						// caught below and the old text remains.
						priceStr = jsonObject.getString("latestpri");

						Log.i("最新价格", priceStr);
						shijia_tv.setText(priceStr);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public void onHeaderRefresh(AbPullToRefreshView view) {
		// Pull-down does the same as the refresh button but skips the network check.
		list.clear();
		shopAdapter.notifyDataSetChanged();
		getJsonPost();
	}

}
