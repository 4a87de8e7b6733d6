/*
 * Home-screen fragment that inflates its layout once, then on its first qualifying visible load
 * reads saved user data, fetches the latest price and a list of slides from the server, and builds
 * an auto-rotating ViewPager banner with indicator dots. A background thread picks the next banner
 * page every three seconds and posts the index to viewHandler, which moves the pager on the UI
 * thread; the page-change listener writes the user's own selection back into the same counter. A
 * runnable on mHandler repeats the price request every 60 seconds until onDestroy clears the
 * handlers and stops the rotation thread. Each tappable area checks the saved login status and
 * opens either its target screen or the login screen.
 */
package com.kg.kgj.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.image.AbImageLoader;
import com.ab.util.AbToastUtil;
import com.kg.kgi.utils.ToastUtils;
import com.kg.kgj.R;
import com.kg.kgj.application.MyApplication;
import com.kg.kgj.entity.ImageUrl;
import com.kg.kgj.tool.Contest;
import com.kg.kgj.tool.GetMdfive;
import com.kg.kgj.tool.GetTime;
import com.kg.kgj.tool.Maths;
import com.kg.kgj.tool.UIHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FrageRecommend extends BaseFragment {

	private View view;
	private ImageView[] imageViews = null;
	private ImageView imageView = null;
	private ImageView img_online_gold=null;
	private ViewPager advPager = null;
	/**
	 * Index of the banner page to show next, shared by the rotation thread, which advances it, and
	 * the UI page listener, which overwrites it.
	 */
	private AtomicInteger what = new AtomicInteger(0);
	/**
	 * Written by the pager's touch listener on the UI thread and read by the rotation thread, so
	 * it is volatile; false pauses auto-rotation while a finger is down.
	 */
	private volatile boolean isContinue = true;
	private List<ImageUrl> imgList;
	private SharedPreferences sp;
	private Button btn, btn2;
	private LayoutInflater mInflater;
	private SharedPreferences loginStatus;
	protected Context mContext;
	/**
	 * Counts lazyLoad calls that pass its checks, so that only the first one runs initView.
	 */
	private int flag = 0;
	private String priceStr;
	private TextView shijia_tv;
	private ImageUrl imgurl;
	private GetMdfive getMd ;
	private GetTime getTime;
	private AbHttpUtil mAbHttpUtil = null;
	private LinearLayout linearLayout1, accgold, LinearLayout_sbm;
	private TextView kg_account;
	private SharedPreferences userinfo;
	private ImageView meg_imageview,helpview;
	private Handler mHandler;
	private boolean mHasLoadedOnce= false;
	private boolean isPrepared;
	/**
	 * Set in onDestroy so the rotation loop in initPager ends.
	 */
	private volatile boolean isDestroyed = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {	
		if (mHandler == null) {
			mHandler = new Handler();
		}
		// 每分钟刷新一次最新价格
		Runnable runnable=new Runnable(){  
			@Override  
			public void run() {  
				getPriceJsonPost();
				mHandler.postDelayed(this, 60000);  
			}  
		}; 

		// The inflated view is cached, so on a later onCreateView the lookups, the first post of
		// the refresh runnable, lazyLoad and listener setup are all skipped.
		if(view==null){
			view = inflater.inflate(R.layout.frage_recommend, container, false);
			helpview=(ImageView)view.findViewById(R.id.help_imageview);
			shijia_tv = (TextView) view.findViewById(R.id.shijia_tv);
			LinearLayout_sbm = (LinearLayout) view.findViewById(R.id.LinearLayout_sbm);	
			btn = (Button) view.findViewById(R.id.up_btn);
			btn2 = (Button) view.findViewById(R.id.down_btn);
			img_online_gold = (ImageView) view.findViewById(R.id.img_online_gold);
			// 消息中心图片
			meg_imageview = (ImageView) view.findViewById(R.id.meg_imageview);
			linearLayout1 = (LinearLayout) view
					.findViewById(R.id.linearLayout1);
			// Set only after every view field is bound, because lazyLoad and initView dereference
			// them.
			isPrepared=true;
			// 我的金库
			kg_account = (TextView) view.findViewById(R.id.wodejinku);
			mHandler.postDelayed(runnable, 60000);	
			lazyLoad();
			setListener();
		}
		// A cached view may still be attached to its previous container, and a View with a parent
		// cannot be added again, so it is detached before being returned.
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}		
		//动态注册广播接收器----shouye
		IntentFilter filter_dynamic = new IntentFilter();
		// Registered on every onCreateView and paired with the unregister in onDestroyView, so
		// each register has a matching unregister.
		filter_dynamic.addAction("com.kg.kgi.fragementmain");
		getActivity().registerReceiver(systemReceiver, filter_dynamic);

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {	
		// Marks the fragment as visible to the user before the superclass handles activity
		// creation.
		setUserVisibleHint(true);
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		getActivity().unregisterReceiver(systemReceiver);
	}

	@Override
	public void onDestroy() {
		// Flag first, then clear both handlers, so the rotation thread leaves its loop and no
		// queued page change or price refresh runs against a destroyed fragment.
		isDestroyed = true;
		if (mHandler != null) {
			mHandler.removeCallbacksAndMessages(null);
		}
		viewHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	/**
	 * 初始化界面数据
	 * */
	private void initView() {
		// Reads the stored balance; an empty or missing value leaves the account text as laid out,
		// otherwise it is shown through Maths.weight.
		userinfo=getActivity().getSharedPreferences("userinfor", Context.MODE_PRIVATE);
		String gold = userinfo.getString("gold", "");
		if (!gold.equals("")) {

			kg_account.setText(new Maths().weight(gold)
					);
		}
		// 登录状态
		loginStatus = getActivity().getSharedPreferences("loginStatus",
				Context.MODE_PRIVATE);
		// The hash, time and HTTP helpers are created before the two requests below, which both
		// build their tokens with them.
		getMd = new GetMdfive();
		getTime =new GetTime();
		mAbHttpUtil = AbHttpUtil.getInstance(getActivity());
		advPager = (ViewPager) view.findViewById(R.id.adv_pager);
		//轮播图
		imgList = new ArrayList<ImageUrl>();
		//实价
		getPriceJsonPost();
		//轮播图
		getJson();
	}

	/**
	 * 初始化广告栏
	 * */

	private void initPager() {
		// With no slides nothing is built and no rotation thread starts.
		if(imgList!=null&&imgList.size()>0){
			ViewGroup group = (ViewGroup) view.findViewById(R.id.viewGroup);
			List<View> advPics = new ArrayList<View>();

			// One full-width image page per slide, in imgList order, so page index i matches slide
			// i in the adapter's click handler.
			for(int i=0;i<imgList.size(); i++){
				ImageView imageview2=new ImageView(getActivity());
				imageview2.setScaleType(ImageView.ScaleType.FIT_XY); 
				AbImageLoader mAbImageLoader = AbImageLoader.newInstance(getActivity());    
				mAbImageLoader.display(imageview2, imgList.get(i).getImgUrl());
				imageview2.setLayoutParams(new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				advPics.add(imageview2);
			}		

			// One 20x20 dot per page, 10 px apart; the first starts as selected (dot_t), the rest
			// as unselected (dot_f).
			imageViews = new ImageView[advPics.size()];
			for (int i = 0; i < advPics.size(); i++) {
				imageView = new ImageView(getActivity());
				LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(20, 20);
				mParams.leftMargin = 10;
				imageView.setLayoutParams(mParams);

				imageView.setPadding(10, 5, 10, 5);
				imageViews[i] = imageView;
				if (i == 0) {
					imageViews[i].setBackgroundResource(R.drawable.dot_t);
				} else {
					imageViews[i].setBackgroundResource(R.drawable.dot_f);
				}
				group.addView(imageViews[i]);
			}

			advPager.setAdapter(new AdvAdapter(advPics));
			advPager.setOnPageChangeListener(new GuidePageChangeListener());
			// DOWN and MOVE pause rotation; UP or any other action resumes it.
			advPager.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
					case MotionEvent.ACTION_MOVE:
						isContinue = false;
						break;
					case MotionEvent.ACTION_UP:
						isContinue = true;
						break;
					default:
						isContinue = true;
						break;
					}
					// Returning false leaves the event unconsumed, so the pager still handles the
					// swipe.
					return false;
				}
			});
			// The pager must only be changed on the UI thread, so this thread only sends the page
			// index as a message to viewHandler. While paused it sends nothing and does not sleep.
			new Thread(new Runnable() {
				@Override
				public void run() {
					while (!isDestroyed) {
						if (isContinue) {
							viewHandler.sendEmptyMessage(what.get());
							whatOption();
						}
					}
				}
			}).start();
		}
	}

	/**
	 * Advances the shared index with wrap-around and then waits three seconds before the next
	 * send.
	 */
	private void whatOption() {
		what.incrementAndGet();
		// Example with 3 slides: index 2 becomes 3, which is past the last index 2, so subtracting
		// 3 brings it back to 0.
		if (what.get() > imageViews.length - 1) {
			what.getAndAdd(-imageViews.length);
		}
		// An interrupt only ends this wait early; the loop continues.
		try {
			Thread.sleep(3000);
		} catch (InterruptedException e) {
		}
	}

	private void setListener() {

		// Every click handler here follows the same rule: it proceeds only when the loginStatus
		// preferences hold "status" equal to "true", otherwise it shows a toast and opens
		// LoginActivity with tag "1".
		kg_account.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				// 用户登录状态 就从本地保存值获取
				if (loginStatus.contains("status")
						&& loginStatus.getString("status", "")
								.equals("true"))

				{
					Intent intent = new Intent(getActivity(),
							GoldAccount.class);
					startActivity(intent);
				} else {
					AbToastUtil.showToast(getActivity(), "请先登录");
					Intent intent = new Intent(getActivity(),
							LoginActivity.class);
					intent.putExtra("tag", "1");
					startActivity(intent);
				}

			}
		});
		helpview.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(getActivity(),WebHelp.class);
				intent.putExtra("url", "https://m.app.example/service/about");
				startActivity(intent);
			}
		});
		//行情走势
		linearLayout1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(getActivity(),WebGoldtrend.class);
				intent.putExtra("url", "https://m.app.example/app/goldtrend?platform=app");
				startActivity(intent);
			}
		});
		// 消息中心
		meg_imageview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 用户登录状态 就从本地保存值获取
				if (loginStatus.contains("status")
						&& loginStatus.getString("status", "")
								.equals("true"))

				{
					Intent intent = new Intent(getActivity(),
							FrageMessage.class);
					startActivity(intent);
				} else {
					AbToastUtil.showToast(getActivity(), "请先登录");
					Intent intent = new Intent(getActivity(),
							LoginActivity.class);
					intent.putExtra("tag", "1");
					startActivity(intent);
				}
			}
		});
		LinearLayout_sbm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 用户登录状态 就从本地保存值获取
				if (loginStatus.contains("status")
						&& loginStatus.getString("status", "").equals("true"))
				{

					// Records analytics event 20001 before opening the screen.
					MobclickAgent.onEvent(mContext, "20001");
					Intent intent = new Intent(getActivity(),
							SuibianmaiActivity.class);
					startActivity(intent);
				} else {
					AbToastUtil.showToast(getActivity(), "请先登录");
					Intent intent = new Intent(getActivity(),
							LoginActivity.class);
					intent.putExtra("tag", "1");
					startActivity(intent);
				}
			}

		});
		

		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 用户登录状态 就从本地保存值获取
				if (loginStatus.contains("status")
						&& loginStatus.getString("status", "")
								.equals("true"))

				{
					// A stored payment value of "0" sends the user to SetPaymentFirst; any other
					// value, including a missing one read as "", opens FragementGold with toBack
					// "1".
					String payment=userinfo.getString("payment", "");
					// 未设置支付密码时先去设置
					if(payment.equals("0")){
						Intent intent = new Intent(getActivity(),
								SetPaymentFirst.class);
						startActivity(intent);
						
					}else{
						Intent intent = new Intent(getActivity(),
								FragementGold.class);
						intent.putExtra("toBack", "1");
						startActivity(intent);	
					}
					
				} else {
					AbToastUtil.showToast(getActivity(), "请先登录");
					Intent intent = new Intent(getActivity(),
							LoginActivity.class);
					intent.putExtra("tag", "1");
					startActivity(intent);
				}

			}
		});
		btn2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 用户登录状态 就从本地保存值获取
				if (loginStatus.contains("status")
						&& loginStatus.getString("status", "")
								.equals("true"))

				{
					Intent intent = new Intent(getActivity(),
							XianXaiActivity.class);
					startActivity(intent);
				} else {
					AbToastUtil.showToast(getActivity(), "请先登录");
					Intent intent = new Intent(getActivity(),
							LoginActivity.class);
					intent.putExtra("tag", "1");
					startActivity(intent);
				}

			}
		});

		img_online_gold.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 用户登录状态 就从本地保存值获取
				if (loginStatus.contains("status")
						&& loginStatus.getString("status", "")
								.equals("true"))

				{
					Intent intent = new Intent(getActivity(),
							OnlineGold.class);
					startActivity(intent);
				} else {
					AbToastUtil.showToast(getActivity(), "请先登录");
					Intent intent = new Intent(getActivity(),
							LoginActivity.class);
					intent.putExtra("tag", "1");
					startActivity(intent);
				}
				
			}
		});

	}

	@Override
	protected void lazyLoad() {
		// Needs the views bound, the fragment visible and mHasLoadedOnce still false; flag then
		// limits initView to the first passing call.
		if (isPrepared && isVisible && !mHasLoadedOnce) {
			// 防止重复加载
			flag++;
			if(flag==1){	
				initView();
			}			
		}
	}

	/**
	 * Keeps the indicator dots and the rotation counter in step with the visible page.
	 */
	public final class GuidePageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}
		@Override
		public void onPageSelected(int arg0) {
			// Storing the selected page means auto-rotation continues from where the user swiped
			// rather than from its old position.
			what.getAndSet(arg0);
			for (int i = 0; i < imageViews.length; i++) {
				imageViews[arg0].setBackgroundResource(R.drawable.dot_t);
				if (arg0 != i) {
					imageViews[i].setBackgroundResource(R.drawable.dot_f);
				}
			}
		}
	}

	/**
	 * Created with the no-argument constructor, so it runs on the thread that builds the fragment;
	 * each message's what field is the page index to show.
	 */
	private final Handler viewHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			advPager.setCurrentItem(msg.what);
			super.handleMessage(msg);
		}
	};

	/**
	 * Serves the prebuilt banner views by position; each page object is the view itself.
	 */
	public final class AdvAdapter extends PagerAdapter {
		private List<View> views = null;

		public AdvAdapter(List<View> views) {
			this.views = views;

		}
		@Override
		public void destroyItem(View arg0, int arg1, Object arg2) {
			((ViewPager) arg0).removeView(views.get(arg1));
		}
		@Override
		public void finishUpdate(View arg0) {
		}
		@Override
		public int getCount() {
			return views.size();
		}
		@Override
		public Object instantiateItem(View arg0, int arg1) {
			((ViewPager) arg0).addView(views.get(arg1), 0);
			// Each page opens WebViewActivity with its slide's link; this relies on the views list
			// and imgList sharing the same order.
			final String url=imgList.get(arg1).getLinkUrl();
			views.get(arg1).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {	
					Intent intent=new Intent(getActivity(),WebViewActivity.class);
					intent.putExtra("url",url );
					startActivity(intent);
				}
			});
			return  views.get(arg1);
		}
		/**
		 * Identity check works because instantiateItem returns the view itself as the page key.
		 */
		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}
		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}
		/**
		 * No pager state is saved or restored.
		 */
		@Override
		public Parcelable saveState() {
			return null;
		}
		@Override
		public void startUpdate(View arg0) {
		}
	}

	/*----------------------  首页轮播图  -------------------*/

	private void getJson(){

		// The token is an MD5 of "index_index_" + current time + "_" + the MD5 of a fixed salt;
		// the prefix mirrors the endpoint path index/index with its slash replaced by an
		// underscore.
		String md5 = getMd.MD5("TOKEN_SALT_PLACEHOLDER");
		String time = getTime.gettime();
		String bindstring ="index_index_"+time+"_" +md5;
		String token = getMd.MD5(bindstring);
		String url = Contest.URL+"index/index?";
		AbRequestParams params = new AbRequestParams();
		params.put("token", token);
		mAbHttpUtil.post(url, params, new AbStringHttpResponseListener(){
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
			}

			@Override
			public void onSuccess(int statusCode, String content) {
			
				try {
					// An empty body shows a network-fault toast; status "true" appends every slide
					// to imgList and builds the banner; any other status shows the server's msg. A
					// JSON error is only printed.
					if (content.equals("")) {
						AbToastUtil.showToast(getActivity(), "网络连接有故障，请检查");
					} else {
						JSONObject resjson = new JSONObject(content);
						String str = resjson.getString("status");
						if (str.equals("true")) {
							JSONArray array = resjson.getJSONArray("slides");
							for (int i = 0; i < array.length(); i++) {
								JSONObject item = array.getJSONObject(i);
								imgurl = new ImageUrl();
								imgurl.setImgUrl(item.getString("imgurl"));
								imgurl.setLinkUrl(item.getString("linkurl"));
								// Slides are appended to the existing list rather than replacing
								// it.
								imgList.add(imgurl);
							}
							initPager();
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
	/**
	 * 最新价格
	 */
	private void getPriceJsonPost() {
		
		// Token built the same way as in getJson, with the prefix "index_get_price_" matching the
		// path index/get_price.
		String md5 = getMd.MD5("TOKEN_SALT_PLACEHOLDER");
		String time = getTime.gettime();
		String bindStr = "index_get_price_"+time+"_"+md5;
		String token = getMd.MD5(bindStr);
		String url = Contest.URL+"index/get_price?";
		AbRequestParams params = new AbRequestParams();
		params.put("token", token);
		mAbHttpUtil.post(url, params, new AbStringHttpResponseListener(){
			@Override
			public void onStart() {
			}

			@Override
			public void onFinish() {
				UIHelper.hideDialogForLoading();
			}

			@Override
			public void onFailure(int statusCode, String content,
					Throwable error) {
				ToastUtils.show(getActivity(),error.getMessage(), Toast.LENGTH_SHORT);
				//弹出对话框
				if(dial==true){
					dial=false;
					AlertDialog	dialog = new AlertDialog.Builder(getActivity())
							.setMessage(error.getMessage())
							.setPositiveButton("重试", new DialogInterface.OnClickListener() {
								// Retry sends the price request again and then re-arms the dialog
								// for a later failure.
								public void onClick(DialogInterface dialogInterface, int i) {
									getPriceJsonPost();
									dial=true;
								}
							}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
								// Cancel calls MyApplication.exit instead of dismissing, and the
								// dialog is made non-cancelable, so the user has to choose Retry
								// or Cancel.
								@Override
								public void onClick(DialogInterface arg0, int arg1) {
									MyApplication.exit();
								}
							}).show();
					dialog.setCancelable(false);
				}
				
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				
				try {
					// On a non-empty body the "latestpri" field is stored in priceStr and shown in
					// shijia_tv; a missing field raises JSONException, which is only printed.
					if (content.equals("")) {
						AbToastUtil.showToast(getActivity(), "网络连接有故障，请检查");
					} else {
						JSONObject jsonObject = new JSONObject(content);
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


	 // 首页广播
		private BroadcastReceiver systemReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// 收到广播----shou ye
				if (intent.getAction().equals("com.kg.kgi.fragementmain")) {
					System.out.println("-----reciver---?我收到了shouye");
					// For the home broadcast action, reads the sbmRateStr and ice_sbm_float
					// settings, defaulting to "null".
					sp= getActivity().getSharedPreferences("setting", Context.MODE_PRIVATE);
					sp.getString("sbmRateStr", "null");
					sp.getString("ice_sbm_float", "null");
				}
			}
		};

}
