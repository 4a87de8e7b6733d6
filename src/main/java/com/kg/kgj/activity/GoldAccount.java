/*
 * A gold-account screen showing the user's holdings and leading on to trading screens. Total and
 * per-category weights come from the "userinfor" preferences, formatted by Maths.weight. Two POST
 * requests fill the rest: getPrice stores and shows the latest price, and getJson shows floating
 * profit and loss, current value and average price. The buy, sell and transfer buttons first check
 * the stored "payment" flag, and "0" sends the user to set a payment password. Leaving through the
 * logo or the back key sends the "com.kg.kgi.fragement" broadcast before finishing.
 */
package com.kg.kgj.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ab.activity.AbActivity;
import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbDialogUtil;
import com.ab.util.AbToastUtil;
import com.ab.view.titlebar.AbTitleBar;
import com.kg.kgj.R;
import com.kg.kgj.application.MyApplication;
import com.kg.kgj.tool.Contest;
import com.kg.kgj.tool.GetMdfive;
import com.kg.kgj.tool.GetTime;
import com.kg.kgj.tool.Maths;
import com.kg.kgj.tool.UIHelper;
import com.kg.kgj.view.Circle;

import org.json.JSONException;
import org.json.JSONObject;

/*黄金账户*/
public class GoldAccount extends AbActivity {
	private ImageView img;
	private RelativeLayout layout_sbm;// 实保金
	private RelativeLayout layout_jgj;// 仓储金
	private RelativeLayout layout_wyj;
	private RelativeLayout layout_jsj;
	private TextView layout_sbm_tv;
	private TextView layout_jgj_tv;
	private TextView layout_wyj_tv;
	private TextView layout_jsj_tv;

	private Button buy; // 买入
	private Button sale; // 卖出
	private Button zr;// 转让
	private TextView textView;// 弹出菜单列表
	private SharedPreferences sp;
	private TextView gold_account_tv;
	private TextView gold_tv1;// 浮动盈亏
	private TextView gold_tv2;// 现值
	private TextView gold_tv3;// 均价
	private TextView gold_tv4;// 现价

	private GetMdfive getMd;
	private GetTime getTime;
	private AbHttpUtil mAbHttpUtil = null;
	private String price; // 现价
	private Circle gold_circle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setAbContentView(R.layout.gold_account);
		// The activity is registered with the application object so it can be closed together with
		// the others.
		MyApplication.getinstance().addActivity(this); // 销毁当前和销毁所有

		// 获取TitleBar对象
		AbTitleBar mAbTitleBar = this.getTitleBar();
		// 设置字体和按钮
		mAbTitleBar.setTitleTextSize(22);
		mAbTitleBar
				.setTitleTextColor(getResources().getColor(R.color.deep_gray));
		mAbTitleBar.setTitleText(R.string.gold_account);
		mAbTitleBar.setTitleBarBackgroundColor(getResources().getColor(
				R.color.green));
		// This lookup is replaced two lines below; the listener in addListener goes on the
		// title-bar copy inflated from layout_button.
		textView = (TextView) this.findViewById(R.id.textView);
		mAbTitleBar.clearRightView();
		View rightViewMore = mInflater.inflate(R.layout.layout_button, null);
		textView = (TextView) rightViewMore.findViewById(R.id.textView);
		mAbTitleBar.addRightView(rightViewMore);
		mAbTitleBar.setLogo(R.drawable.left_arrow_green);
		mAbTitleBar.setTitleBarGravity(Gravity.CENTER, Gravity.CENTER);
		// The logo acts as a back arrow, with the same broadcast-and-finish as the back key in
		// onKeyDown.
		mAbTitleBar.getLogoView().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setAction("com.kg.kgi.fragement");
				sendBroadcast(intent);
				finish();
			}
		});
		initView();

	}

	private void initView() {
		gold_circle = (Circle) this.findViewById(R.id.circle_gold);
		gold_account_tv = (TextView) this.findViewById(R.id.gold_weight);
		gold_tv1 = (TextView) this.findViewById(R.id.gold_account_tv1);
		gold_tv2 = (TextView) this.findViewById(R.id.gold_account_tv2);
		gold_tv3 = (TextView) this.findViewById(R.id.gold_account_tv3);
		gold_tv4 = (TextView) this.findViewById(R.id.gold_account_tv4);
		layout_sbm = (RelativeLayout) this.findViewById(R.id.layout_gold_sbm);
		layout_jgj = (RelativeLayout) this.findViewById(R.id.layout_gold_jgj);
		layout_wyj = (RelativeLayout) this.findViewById(R.id.layout_gold_wyj);
		layout_jsj = (RelativeLayout) this.findViewById(R.id.layout_gold_jsj);
		layout_sbm_tv = (TextView) this.findViewById(R.id.layout_gold_sbm_tv);
		layout_jgj_tv = (TextView) this.findViewById(R.id.layout_gold_jgj_tv);
		layout_wyj_tv = (TextView) this.findViewById(R.id.layout_gold_wyj_tv);
		layout_jsj_tv = (TextView) this.findViewById(R.id.layout_gold_jsj_tv);

		buy = (Button) this.findViewById(R.id.gold_account_buy_btn);
		sale = (Button) this.findViewById(R.id.gold_account_sale_btn);
		zr = (Button) this.findViewById(R.id.gold_account_zr_btn);
		img = (ImageView) this.findViewById(R.id.gold_img);
		// ImageView.setAlpha takes 0–255, so 10 leaves the image almost fully transparent.
		img.setAlpha(10);
		sp = getSharedPreferences("userinfor", MODE_PRIVATE);
		getMd = new GetMdfive();
		getTime = new GetTime();
		mAbHttpUtil = AbHttpUtil.getInstance(this);
		mAbHttpUtil.setTimeout(10000);
		// addListener needs textView and the buttons set above, and the two requests need
		// mAbHttpUtil, so this call order must stay after the assignments.
		addListener();
		getPrice();
		SetView();
		getJson();
	}

	private void SetView() {
		// A missing key gives "", which is passed to Maths.weight unchanged.
		String gold = sp.getString("gold", "");
		gold_account_tv.setText(new Maths().weight(gold));
		String gold_sbm = sp.getString("gold_sbm", "");
		layout_sbm_tv.setText(new Maths().weight(gold_sbm));
		String gold_jgj = sp.getString("gold_jgj", "");
		layout_jgj_tv.setText(new Maths().weight(gold_jgj));
		String gold_wyj = sp.getString("gold_wyj", "");
		layout_wyj_tv.setText(new Maths().weight(gold_wyj));
		String gold_jsj = sp.getString("gold_jsj", "");
		layout_jsj_tv.setText(new Maths().weight(gold_jsj));
		layout_jsj.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(GoldAccount.this,
						OrderManagerActivity.class);
				// The order flag set in the application object before starting
				// OrderManagerActivity is "2" here and "1" for 无忧金, while 仓储金 starts it without
				// setting a flag.
				MyApplication.getinstance().setOrderFlag("2");
				startActivity(intent);
			}
		});
		layout_sbm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(GoldAccount.this, GoldSbm.class);
				// price is filled only when getPrice's response arrives, so a tap before then
				// passes null as the "price" extra.
				intent.putExtra("price", price);
				startActivity(intent);
				GoldAccount.this.finish();
			}
		});
		layout_wyj.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(GoldAccount.this,
						OrderManagerActivity.class);
				MyApplication.getinstance().setOrderFlag("1");
				startActivity(intent);

			}
		});
		layout_jgj.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// This starts the same OrderManagerActivity as the other two rows, but does not
				// touch the order flag.
				Intent intent = new Intent(GoldAccount.this,
						OrderManagerActivity.class);
				startActivity(intent);

			}
		});
	}

	private void addListener() {
		textView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showPopupWindow(v);

			}
		});
		gold_circle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(GoldAccount.this, GoldRecords.class);
				startActivity(intent);
			}
		});
		buy.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String payment = sp.getString("payment", "");// 支付密码
				System.out.println("支付密码" + payment);
				// Only the exact value "0" opens the dialog; any other value, including "" when
				// the key is missing, goes straight to the order screen.
				if (payment.equals("0")) {
					View payment_dialog = mInflater.inflate(
							R.layout.payment_dialog, null);
					Button cacle = (Button) payment_dialog
							.findViewById(R.id.payment_dissmiss);
					Button compire = (Button) payment_dialog
							.findViewById(R.id.payment_compire);
					// The dialog's cancel button only closes it; confirm opens SetPaymentFirst and
					// then closes it.
					AbDialogUtil.showAlertDialog(payment_dialog);
					cacle.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							AbDialogUtil.removeDialog(GoldAccount.this);

						}
					});
					compire.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							/* 跳转 */
							Intent intent = new Intent(GoldAccount.this,
									SetPaymentFirst.class);
							startActivity(intent);
							AbDialogUtil.removeDialog(GoldAccount.this);

						}
					});

				} else {
					// The "toBack" value "2" tells FragementGold to open its order-placing page;
					// this screen finishes and is not kept in the back stack.
					Intent intent = new Intent(GoldAccount.this, FragementGold.class);
					intent.putExtra("toBack", "2");//跳转到下单
					startActivity(intent);
					GoldAccount.this.finish();
				}
			}
		});
		sale.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String payment = sp.getString("payment", "");// 支付密码
				if (payment.equals("0")) {
					View payment_dialog = mInflater.inflate(
							R.layout.payment_dialog, null);
					Button cacle = (Button) payment_dialog
							.findViewById(R.id.payment_dissmiss);
					Button compire = (Button) payment_dialog
							.findViewById(R.id.payment_compire);
					AbDialogUtil.showAlertDialog(payment_dialog);
					cacle.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							AbDialogUtil.removeDialog(GoldAccount.this);

						}
					});
					compire.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							/* 跳转 */
							Intent intent = new Intent(GoldAccount.this,
									SetPaymentFirst.class);
							startActivity(intent);
							AbDialogUtil.removeDialog(GoldAccount.this);

						}
					});
				} else {
					// Selling follows the same payment-password check as buying, then opens
					// SaleGoldOrder and finishes this screen.
					Intent intent = new Intent(GoldAccount.this,
							SaleGoldOrder.class);
					startActivity(intent);
					GoldAccount.this.finish();
				}

			}
		});
		zr.setOnClickListener(new View.OnClickListener() {// 转让

					@Override
					public void onClick(View arg0) {
						String payment = sp.getString("payment", "");// 支付密码
						if (payment.equals("0")) {
							View payment_dialog = mInflater.inflate(
									R.layout.payment_dialog, null);
							Button cacle = (Button) payment_dialog
									.findViewById(R.id.payment_dissmiss);
							Button compire = (Button) payment_dialog
									.findViewById(R.id.payment_compire);
							AbDialogUtil.showAlertDialog(payment_dialog);
							cacle.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View arg0) {
									AbDialogUtil.removeDialog(GoldAccount.this);

								}
							});
							compire.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View arg0) {
									/* 跳转 */
									Intent intent = new Intent(
											GoldAccount.this,
											SetPaymentFirst.class);
									startActivity(intent);
									AbDialogUtil.removeDialog(GoldAccount.this);

								}
							});
						} else {
							// The transfer opens JinshengjinActivity with tag "gold_sbm"; the
							// payment check before it is the same as for buy and sell.
							Intent intent = new Intent(GoldAccount.this,
									JinshengjinActivity.class);
							intent.putExtra("tag", "gold_sbm");
							startActivity(intent);
							GoldAccount.this.finish();
						}
					}
				});

	}

	/**
	 * 获取浮动盈亏、现值、均价json
	 * 
	 */
	private void getJson() {
		String uid = sp.getString("uid", "");
		String md5 = getMd.MD5("API_SECRET_PLACEHOLDER");
		String time = getTime.gettime();
		// The token is the MD5 of "member_get_member_gold_" + time + "_" + MD5 of a fixed string,
		// the same scheme as the other requests with this endpoint's name as prefix.
		String bindstring = "member_get_member_gold_" + time + "_" + md5;
		String token = getMd.MD5(bindstring);
		String url = Contest.URL + "member/get_member_gold?";
		AbRequestParams params = new AbRequestParams();
		params.put("token", token);
		params.put("uid", uid);
		mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {

			@Override
			public void onStart() {
				UIHelper.showDialogForLoading(GoldAccount.this, "加载中...", true);
			}

			@Override
			public void onFinish() {
				UIHelper.hideDialogForLoading();
			}

			@Override
			public void onFailure(int statusCode, String content,
					Throwable error) {
				AbToastUtil.showToast(GoldAccount.this, error.getMessage());

			}

			@Override
			public void onSuccess(int statusCode, String content) {
				try {
					if (content.equals("")) {
						AbToastUtil.showToast(GoldAccount.this, "网络连接有故障，请检查");
					} else {
						// The body must hold a string "status"; when it is not "true", the "msg"
						// text is shown as a toast instead.
						JSONObject resjson = new JSONObject(content);
						String s = resjson.getString("status");
						if (s.equals("true")) {
							String jj = resjson.getString("avgprice");
							String now = resjson.getString("nowvalue");
							String yk = resjson.getString("yingkui");
							// Each amount goes through Maths.fen before display: yingkui to
							// floating profit, nowvalue to current value, avgprice to average
							// price.
							gold_tv1.setText(new Maths().fen(yk));
							gold_tv2.setText(new Maths().fen(now));
							gold_tv3.setText(new Maths().fen(jj));
						} else {
							String msg = resjson.getString("msg");
							AbToastUtil.showToast(GoldAccount.this, msg);
						}
					}
				} catch (JSONException e) {

					e.printStackTrace();
				}
			}

		});
	}

	/**
	 * 获取现价
	 */
	private void getPrice() {

		String md5 = getMd.MD5("API_SECRET_PLACEHOLDER");
		String time = getTime.gettime();
		String bindstring = "index_get_price_" + time + "_" + md5;
		String token = getMd.MD5(bindstring);
		String url = Contest.URL + "index/get_price?";
		AbRequestParams params = new AbRequestParams();
		params.put("token", token);
		mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {

			// onStart and onFinish do nothing, so this request shows no loading dialog, unlike
			// getJson.
			@Override
			public void onStart() {
			}

			@Override
			public void onFinish() {
			}

			@Override
			public void onFailure(int statusCode, String content,
					Throwable error) {
				AbToastUtil.showToast(GoldAccount.this, error.getMessage());

			}

			@Override
			public void onSuccess(int statusCode, String content) {
				try {
					if (content.equals("")) {
						AbToastUtil.showToast(GoldAccount.this, "网络连接有故障，请检查");
					} else {
						JSONObject resjson = new JSONObject(content);
						// No "status" field is checked here; a body without "latestpri" throws
						// JSONException, which is only printed, and price keeps its old value.
						price = resjson.getString("latestpri");
						gold_tv4.setText(price);
					}
				} catch (JSONException e) {

					e.printStackTrace();
				}
			}

		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key sends the same broadcast as the logo before the activity finishes.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			Intent intent = new Intent();
			intent.setAction("com.kg.kgi.fragement");
			sendBroadcast(intent);
			finish();

		}
		// super still runs after finish(), so the default back handling also applies.
		return super.onKeyDown(keyCode, event);

	}

	private void showPopupWindow(View view) {
		View contentView = LayoutInflater.from(this).inflate(
				R.layout.pop_window, null);
		LinearLayout linearlayout1 = (LinearLayout) contentView
				.findViewById(R.id.xianshangcunjin);
		linearlayout1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(GoldAccount.this, OnlineGold.class);
				startActivity(intent);
				finish();

			}
		});
		LinearLayout linearlayout2 = (LinearLayout) contentView
				.findViewById(R.id.xianxiatijin);
		linearlayout2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(GoldAccount.this,
						XianXaiActivity.class);
				startActivity(intent);
				finish();

			}
		});
		// The last argument makes the popup focusable, so it takes key and touch input while it is
		// shown.
		PopupWindow popupWindow = new PopupWindow(contentView,
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
		popupWindow.setTouchable(true);
		// Returning false only logs each touch and passes it on, so it does not change how the
		// popup reacts.
		popupWindow.setTouchInterceptor(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Log.i("popup_debug", "onTouch : ");
				return false;
			}
		});

		// A background drawable is set because PopupWindow uses it to dismiss on touches outside
		// the window.
		popupWindow.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.button));
		popupWindow.showAsDropDown(view);

	}

}
