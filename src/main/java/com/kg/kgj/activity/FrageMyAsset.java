/*
 * Shows the user's asset page: yesterday's income, cash balance, held gold weight, a live gold
 * price and entry points to the account screens. setView fills the amounts from the "userinfor"
 * preferences. It runs at setup, after a pull-down re-login rewrites those preferences, and
 * whenever the "com.kg.kgi.fragement" broadcast arrives. The price is fetched once in initview and
 * then every minute by a Handler loop that onDestroy clears. The "loginStatus" flag, read once at
 * setup, decides whether each entry goes to the login screen or to its real page, and both server
 * calls sign their request with an MD5 token built from a call name and the current time.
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
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbToastUtil;
import com.ab.view.pullview.AbPullToRefreshView;
import com.kg.kgi.utils.ToastUtils;
import com.kg.kgj.R;
import com.kg.kgj.application.MyApplication;
import com.kg.kgj.tool.Contest;
import com.kg.kgj.tool.GetMdfive;
import com.kg.kgj.tool.GetTime;
import com.kg.kgj.tool.MathMethod;
import com.kg.kgj.tool.Maths;
import com.kg.kgj.tool.UIHelper;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as the header listener in initview, so pulling the page down calls onHeaderRefresh.
 */
public class FrageMyAsset extends Fragment implements AbPullToRefreshView.OnHeaderRefreshListener {

	/**
	 * setView fills the first three views from preferences; shijia_tv is filled only by the price
	 * request.
	 */
	private TextView income_yestarday, cash_account, kg_account, shijia_tv;
	private LinearLayout layout_order,linearLayout4;
	private LinearLayout layout_account, layout_withfraw, layout_recharge,
			layout_bankcard, layout_goldRecords, layout_experience_gold,
			layout_address, layout_myMessage, layout_webgoldtrend;
	/**
	 * Shown, with the income and account areas hidden, when the stored login flag is not "true".
	 */
	private FrameLayout layout_no_login;
	private RelativeLayout layout_income,layout_cash_account,layout_kg_account;

	private GetMdfive getMd;
	private GetTime getTime;
	/**
	 * Inflated once and reused on later onCreateView calls, so the price loop and layout survive a
	 * view rebuild.
	 */
	private View view;
	private AbPullToRefreshView mAbPullToRefreshView = null;
	private AbHttpUtil mAbHttpUtil = null;
	/**
	 * sp holds the "loginStatus" flag; setting holds the "userinfor" values that setView displays.
	 */
	private SharedPreferences sp;
	private SharedPreferences setting;
	/**
	 * Read once in initview; a later change to the stored flag only affects the listeners when
	 * initview runs again.
	 */
	private String status;
	private String priceStr;
	/**
	 * Created on the thread that runs onCreateView, so the price runnable and its view updates run
	 * there too.
	 */
	private Handler mHandler;// 定时器

	protected Context mContext;
	private RelativeLayout rightButton;
	private ImageButton rightButton2;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Kept across view rebuilds, so onDestroy can clear the same Handler that runs the price
		// loop.
		if (mHandler == null) {
			mHandler = new Handler();
		}
		// 定时器去执行获取实时价格的方法
		final Runnable runnable = new Runnable() {
			@Override
			public void run() {
				getPriceJsonPost();
				mHandler.postDelayed(this, 60000);
			}
		};

		// The loop starts only on first inflation; a reused view already has it running, so
		// posting again would add a second loop.
		if (view == null) {
			view = inflater.inflate(R.layout.frage_my_asset2, container, false);
			// 启动定时任务
			mHandler.postDelayed(runnable, 60000);
		}
		// A reused view can still be attached to its old container, and adding a view that already
		// has a parent throws IllegalStateException, so it is detached first.
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}

		// Registered on every onCreateView and paired with the unregister in onDestroyView, so the
		// receiver is live only while the view exists.
		IntentFilter filter_dynamic = new IntentFilter();
		filter_dynamic.addAction("com.kg.kgi.fragement");
		getActivity().registerReceiver(systemReceiver, filter_dynamic);

		// Runs on every call, so views are looked up and listeners attached again even for a
		// reused view.
		initview();

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}

	@Override
	public void onDestroy() {
		// Removing every pending callback stops the one-minute price loop; without this the
		// Handler would keep calling getPriceJsonPost after the fragment is gone.
		if (mHandler != null) {
			mHandler.removeCallbacksAndMessages(null);
		}
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {

		// Must match the register in onCreateView; unregistering a receiver that is not registered
		// throws IllegalArgumentException.
		super.onDestroyView();
		// 注销广播receiver
		getActivity().unregisterReceiver(systemReceiver);
	}

	private void initview() {
		// The helpers and HTTP client are set up before setView and getPriceJsonPost, which use
		// them. The refresh view is found before setView because setView calls
		// onHeaderRefreshFinish on it.
		getMd = new GetMdfive();
		getTime = new GetTime();

		mAbHttpUtil = AbHttpUtil.getInstance(getActivity());
		mAbHttpUtil.setTimeout(10000); // 超时时间 10 秒
		mAbPullToRefreshView = (AbPullToRefreshView) view
				.findViewById(R.id.message_abpulllistview);
		mAbPullToRefreshView.setOnHeaderRefreshListener(this);
		// Only the pull-down header is used; loading more from the footer is switched off.
		mAbPullToRefreshView.setmEnableLoadMore(false);
		mAbPullToRefreshView.getHeaderView().setHeaderProgressBarDrawable(
				this.getResources().getDrawable(R.drawable.progress_circular));

		sp = getActivity().getSharedPreferences("loginStatus", Context.MODE_PRIVATE);
		// A missing flag reads as "", which addListener treats as logged out.
		status = sp.getString("status", "");
		setting = getActivity().getSharedPreferences("userinfor", Context.MODE_PRIVATE);
		shijia_tv = (TextView) view.findViewById(R.id.shijia_tv);// 实时价格


		layout_account = (LinearLayout) view.findViewById(R.id.layout_assount);// 整个账户区域
		layout_no_login = (FrameLayout) view.findViewById(R.id.layout_no_login);
		layout_income = (RelativeLayout) view.findViewById(R.id.layout_income_yestaday);// 昨日收益区域
		layout_cash_account = (RelativeLayout) view.findViewById(R.id.layout_cash_account);// 现金余额
		layout_kg_account = (RelativeLayout) view.findViewById(R.id.layout_kg_cash_account);// 现货额度
		layout_recharge = (LinearLayout) view.findViewById(R.id.layout_recharge);// 充值
		layout_withfraw = (LinearLayout) view.findViewById(R.id.layout_withdraw);// 提现
		layout_bankcard = (LinearLayout) view.findViewById(R.id.layout_bankcard);// 绑定银行卡
		layout_order = (LinearLayout) view.findViewById(R.id.layout_orders);// 我的订单
		layout_goldRecords = (LinearLayout) view.findViewById(R.id.layout_real_gold_order);// 实物贵金属提取记录
		layout_experience_gold = (LinearLayout) view.findViewById(R.id.layout_experience_gold);// 体验金记录
		layout_myMessage = (LinearLayout) view.findViewById(R.id.layout_my_message);// 我的消息
		layout_address = (LinearLayout) view.findViewById(R.id.layout_address);// 地址管理
		layout_webgoldtrend = (LinearLayout)view.findViewById(R.id.layout_webgoldtrend);//金价趋势
		income_yestarday = (TextView) view.findViewById(R.id.income_yestaday_tv);// 昨日收益金额
		cash_account = (TextView) view.findViewById(R.id.cash_account_tv);// 现金账户额度
		kg_account = (TextView) view.findViewById(R.id.kg_account_tv);// 账户克重
		rightButton2 = (ImageButton) view.findViewById(R.id.asset_manager_btn2);
		linearLayout4 = (LinearLayout) view.findViewById(R.id.linearLayout4);
		// 初始化数据
		setView();

		/** 动态获取黄金实时价格 */
		getPriceJsonPost();
		// 添加监听
		addListener();
	}

	/**
	 * 给控件赋值
	 */
	private void setView() {
		// All three values must be present. If any one is empty (never logged in, or cleared), the
		// texts keep whatever they showed before.
		String gold = setting.getString("gold", "");// 克重
		String amount = setting.getString("amount", "");// 客户账户的现金余额
		String interest = setting.getString("interest", "");
		if (!gold.equals("") && !amount.equals("") && !interest.equals("")) {
			income_yestarday.setText(new Maths().fen(interest));// 昨日收益

			// The cash amount goes through Maths.fen and then MathMethod.addComma; income and gold
			// use only Maths.
			String money = new Maths().fen(amount);

			cash_account.setText(new MathMethod().addComma(money));

			kg_account.setText(new Maths().weight(gold));// 账户克重
		}
		// Called on every setView, so a running pull-down spinner stops whether or not values were
		// filled in.
		mAbPullToRefreshView.onHeaderRefreshFinish();
	}

	/**
	 * 添加监听方法
	 */
	private void addListener() {
		
		// Attached in both login states, unlike layout_webgoldtrend, which asks for login first
		// when logged out.
		linearLayout4.setOnClickListener(new View.OnClickListener() {//加载web金价趋势图
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),WebGoldtrend.class);
				intent.putExtra("url", "https://m.metal-trend.example/app/goldtrend?platform=app");
				startActivity(intent);
			}
		});
		// Any value other than exactly "true", including the empty default, takes the logged-out
		// branch.
		if (!status.equals("true")) {
			layout_no_login.setVisibility(View.VISIBLE);
			layout_income.setVisibility(View.GONE);
			layout_account.setVisibility(View.GONE);

			// 未登录按钮弹出点击事件
			layout_no_login.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					AbToastUtil.showToast(getActivity(), "请先登录");
					Intent intent = new Intent(getActivity(),
							LoginActivity.class);
					// Every logged-out entry passes tag "3" to LoginActivity.
					intent.putExtra("tag", "3");
					startActivity(intent);
				}
			});
			layout_experience_gold.setOnClickListener(new View.OnClickListener() {//未登录点击跳转  体验金专区

				@Override
				public void onClick(View arg0) {
					AbToastUtil.showToast(getActivity(), "请先登录");
					Intent intent = new Intent(getActivity(),
							LoginActivity.class);
					intent.putExtra("tag", "3");
					startActivity(intent);
                }
            });
			layout_recharge.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					AbToastUtil.showToast(getActivity(), "请先登录");
					Intent intent = new Intent(getActivity(),
							LoginActivity.class);
					// Of the logged-out entries, only recharge also passes type "0".
					intent.putExtra("type", "0");
					intent.putExtra("tag", "3");
					startActivity(intent);
				}
			});
			layout_withfraw.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					AbToastUtil.showToast(getActivity(), "请先登录");
					Intent intent = new Intent(getActivity(),
							LoginActivity.class);
					intent.putExtra("tag", "3");
					startActivity(intent);
				}
			});
			layout_webgoldtrend.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AbToastUtil.showToast(getActivity(), "请先登录");
					Intent intent = new Intent(getActivity(),
							LoginActivity.class);
					intent.putExtra("tag", "3");
					startActivity(intent);
                }
            });
			// Unlike the other logged-out entries, the order entry opens the login screen without
			// showing the toast first.
			layout_order.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(getActivity(),
							LoginActivity.class);
					intent.putExtra("tag", "3");
					startActivity(intent);
				}
			});
			layout_bankcard.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					AbToastUtil.showToast(getActivity(), "请先登录");
					Intent intent = new Intent(getActivity(),
							LoginActivity.class);
					intent.putExtra("tag", "3");
					startActivity(intent);
				}
			});
			layout_goldRecords.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					AbToastUtil.showToast(getActivity(), "请先登录");
					Intent intent = new Intent(getActivity(),
							LoginActivity.class);
					intent.putExtra("tag", "3");
					startActivity(intent);
				}
			});
			layout_myMessage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					AbToastUtil.showToast(getActivity(), "请先登录");
					Intent intent = new Intent(getActivity(),
							LoginActivity.class);
					intent.putExtra("tag", "3");
					startActivity(intent);
				}
			});
			rightButton2.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					AbToastUtil.showToast(getActivity(), "请先登录");
					Intent intent = new Intent(getActivity(),
							LoginActivity.class);
					intent.putExtra("tag", "3");
					startActivity(intent);
				}
			});
			layout_address.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					AbToastUtil.showToast(getActivity(), "请先登录");
					Intent intent = new Intent(getActivity(),
							LoginActivity.class);
					intent.putExtra("tag", "3");
					startActivity(intent);
				}
			});
		} else {
			// Logged in: each entry opens its own screen instead of the login screen.
			layout_webgoldtrend.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(),WebGoldtrend.class);
					intent.putExtra("url", "https://m.metal-trend.example/app/goldtrend?platform=app");
					startActivity(intent);
                }
            });
			rightButton2.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(getActivity(), AssetManager.class);// 跳转到资金管理页面
					startActivity(intent);
				}
			});
			layout_income.setOnClickListener(new View.OnClickListener() {//从昨日收益跳转到收益明细页面

				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(getActivity(),
							IncomeTotal.class);
					startActivity(intent);
				}
			});
			//现金余额跳转到现金详情
			layout_cash_account.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(getActivity(),CashAccount.class);
					startActivity(intent);
				}
			});
			//现货额度跳转到现货交易明细表
			layout_kg_account.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(),GoldAccount.class);
					startActivity(intent);
				}
			});
			layout_experience_gold.setOnClickListener(new View.OnClickListener() {//体验金专区

				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(getActivity(),
							ExperienceGold.class);
					startActivity(intent);
				}
			});
			layout_recharge.setOnClickListener(new View.OnClickListener() {//充值 发送友盟统计事件
				@Override
				public void onClick(View arg0) {
					// Recharge sends analytics event "30001" and withdraw sends "30002" before
					// opening their screens.
					MobclickAgent.onEvent(mContext, "30001");
					Intent intent = new Intent(getActivity(),	RechargeAccount.class);
					startActivity(intent);
				}
			});
			layout_withfraw.setOnClickListener(new View.OnClickListener() {//提现  发送友盟统计事件
				@Override
				public void onClick(View arg0) {
					MobclickAgent.onEvent(mContext, "30002");
					Intent intent = new Intent(getActivity(),	CashAccountTx.class);
					startActivity(intent);
				}
			});
			layout_order.setOnClickListener(new View.OnClickListener() {//我的订单

				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(getActivity(),OrderManagerActivity.class);					
					startActivity(intent);
				}
			});
			layout_bankcard.setOnClickListener(new View.OnClickListener() {//绑定银行卡

				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(getActivity(),
						BankList.class);
					startActivity(intent);
				}
			});
			layout_goldRecords.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(getActivity(), GoldOrder.class);
					startActivity(intent);
				}
			});
			layout_myMessage.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(getActivity(),
							FrageMessage.class);
					startActivity(intent);
				}
			});
			layout_address.setOnClickListener(new View.OnClickListener() {// 地址管理

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(),
							AdressManager.class);
					// The only logged-in entry that passes an extra, tag "Asset".
					intent.putExtra("tag", "Asset");
					startActivity(intent);
				}
			});

		}

	}

	/***
	 * 刷新当前页面
	 */
	@Override
	public void onHeaderRefresh(AbPullToRefreshView view) {

		// 重新加载之前，先重新去登陆一下
		// 准备账号密码登陆
		SharedPreferences sp = getActivity().getSharedPreferences("phoneXml", Context.MODE_PRIVATE);
		// Credentials saved under "phoneXml"; if nothing was saved, empty strings are sent.
		String phone = sp.getString("phone", "");
		String pwd = sp.getString("pwd", "");

		String md5 = getMd.MD5("YOUR_TOKEN_SALT");
		String time = getTime.gettime();
		// The signed string is "member_login_" + time + "_" + MD5(salt). For a time string T and
		// salt hash H it is "member_login_T_H", and its MD5 is sent as token.
		String bindstring = "member_login_" + time + "_" + md5;
		String token = getMd.MD5(bindstring);
		String url = Contest.URL + "member/login?";
		AbRequestParams params = new AbRequestParams();
		params.put("token", token);
		params.put("mobile", phone);
		params.put("password", pwd);

		// The request is asynchronous; values are refreshed only when onSuccess receives a "true"
		// status.
		mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {

			@Override
			public void onStart() {

			}

			@Override
			public void onFinish() {

			}

			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				// On a network failure the spinner is stopped here, because neither setView nor
				// the finish call below is reached.
				mAbPullToRefreshView.onHeaderRefreshFinish();
				AbToastUtil.showToast(getActivity(), "网络连接有故障，请检查");
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				try {
					// An empty body gets the same message as a network failure; the spinner is
					// then stopped by the finish call below.
					if (content.equals("")) {
						AbToastUtil.showToast(getActivity(), "网络连接有故障，请检查");
					} else {
						JSONObject resjson = new JSONObject(content);
						String status = resjson.getString("status");
						if (status.equals("true")) {
							JSONObject object = resjson.getJSONObject("member");
							SharedPreferences.Editor er = getActivity().getSharedPreferences(
									"userinfor", Context.MODE_PRIVATE).edit();
							// The old user data is wiped and committed before the new values are
							// written, so after a refresh only the keys put below remain.
							er.clear().commit();

							String uid = object.getString("uid");
							String payment = object.getString("payment");
							String phone = object.getString("mobile");
							// 获取账户中的各信息
							String realname = object.getString("realname");
							String idcard = object.getString("idcard");
							String amount = object.getString("money");// 客户账户的现金余额
							String moneyLock = object.getString("moneylock");
							String interest = object.getString("profit");// 利息收益
							String t_interest = object
									.getString("totalprofit");
							String gold = object.getString("gold");
							String goldLock = object.getString("moneylock");
							String expmoney = object.getString("expmoney");// 体验金余额
							String expgold = object.getString("expgold");// 体验金克数

							String gold_sbm = object.getString("sbm");
							String gold_jsj = object.getString("jsj");
							String gold_wyj = object.getString("wyj");
							String gold_jgj = object.getString("jgj");

							// 将服务器返回的信息保存在本地
							er.putString("uid", uid);
							er.putString("phone", phone);
							er.putString("payment", payment);
							er.putString("realname", realname);
							er.putString("idcard", idcard);
							er.putString("moneylock", moneyLock);
							er.putString("goldlock", goldLock);
							er.putString("amount", amount);
							er.putString("interest", interest);
							er.putString("t_interest", t_interest);
							er.putString("gold", gold);

							er.putString("expmoney", expmoney);
							er.putString("expgold", expgold);
							er.putString("gold_jsj", gold_jsj);
							er.putString("gold_sbm", gold_sbm);
							er.putString("gold_wyj", gold_wyj);
							er.putString("gold_jgj", gold_jgj);

							// Committed before setView, which reads amount, interest and gold back
							// from these preferences.
							er.commit();
							setView();// 给控件重新赋值

						} else {// 登陆失败
							// A rejected re-login stores "false" as the flag. The listeners
							// already attached keep the status read in initview until it runs
							// again.
							SharedPreferences.Editor editor = getActivity()
									.getSharedPreferences("loginStatus",
											Context.MODE_PRIVATE).edit();
							editor.putString("status", "false");
							editor.commit();
							String msg = resjson.getString("msg");
							AbToastUtil.showToast(getActivity(), msg);
						}
					}
					// Reached after both a successful and a rejected login, and stops the
					// pull-down spinner.
					mAbPullToRefreshView.onHeaderRefreshFinish();// 登陆完毕重新赋值完毕
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Any broadcast with action "com.kg.kgi.fragement" makes the page redraw its values from
	 * preferences; no network request is made.
	 */
	private BroadcastReceiver systemReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.kg.kgi.fragement")) {
				System.out.println("-----reciver---?我收到了");
				setView();// 给控件赋值
			}
		}
	};

	/** 获取实时的金价 */
	private void getPriceJsonPost() {
		String md5 = getMd.MD5("YOUR_TOKEN_SALT");
		String time = getTime.gettime();
		// Same token scheme as the login call, with the prefix "index_get_price_".
		String bindStr = "index_get_price_" + time + "_" + md5;
		String token = getMd.MD5(bindStr);
		String url = Contest.URL + "index/get_price?";
		AbRequestParams params = new AbRequestParams();
		params.put("token", token);

		mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {

			@Override
			public void onStart() {
			}

			@Override
			public void onFinish() {
				// Runs after both success and failure, hiding any loading dialog shown through
				// UIHelper.
				UIHelper.hideDialogForLoading();
			}

			@Override
			public void onFailure(int statusCode, String content,
					Throwable error) {
				ToastUtils.show(getActivity() , error.getMessage(), Toast.LENGTH_SHORT);
                // BaseFragment.dial is a static flag that other screens share. While it is false
                // no further dialog opens, so repeated failures from the one-minute loop show at
                // most one.
                if (BaseFragment.dial) {
                	// 防止重复弹出对话框
					BaseFragment.dial = false;
					AlertDialog dialog = new AlertDialog.Builder(getActivity())
							.setMessage(error.getMessage())
							.setPositiveButton("重试",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface arg0,
												int arg1) {
											// The flag is set back right after the new request is
											// sent. The request is asynchronous, so if it fails
											// again the flag is already true and a new dialog can
											// appear.
											getPriceJsonPost();
											BaseFragment.dial = true;
										}
									})
							.setNegativeButton("取消", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// Declining the retry exits the application through
									// MyApplication.exit.
									MyApplication.exit();
								}
							}).show();
					// Made non-cancelable, so back or an outside tap cannot close it while the
					// flag is still false.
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
						// latestpri is shown exactly as received. A missing key throws
						// JSONException, which is caught below and leaves the previous price on
						// screen.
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

}
