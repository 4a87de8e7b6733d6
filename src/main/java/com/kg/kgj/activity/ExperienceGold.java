/*
 * Shows a user's trial-gold position. onCreate sets up the title bar, views and a Handler, then
 * posts one signed request whose reply fills the string and double fields below. The reply handler
 * converts the integer amounts the server returns into grams and money strings and sends message
 * 291 to the Handler, which copies them into the views. Click listeners open related screens and
 * pass some of those same fields on, so they stay null until a successful reply has arrived. The
 * buy button checks the stored "payment" value before it lets the user go on to buy.
 */
package com.kg.kgj.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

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

import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 体验金
 */
public class ExperienceGold extends AbActivity {
	/**
	 * Shared HTTP helper, fetched in onCreate and given a 10000 ms timeout before getJsonPost uses
	 * it.
	 */
	private AbHttpUtil mAbHttpUtil = null;
	private ImageView img;
	private Circle circle_experience;
	private TextView tv_yingkui;
	private TextView tv_nowValue;
	private TextView tv_avgPrice;
	private TextView tv_price;
	private TextView gold_account_tv;
	private TextView tv_money;
	private TextView bqyy_tv;
	private RelativeLayout layout_tyb;
	private RelativeLayout layout_yy;
	private Button buy;
	private Button sale;
	/**
	 * The "userinfor" preferences: uid is read once in onCreate, but "payment" is read again on
	 * every buy tap, so a change made on another screen takes effect without restarting this one.
	 */
	private SharedPreferences settings;
	private String uidStr;
	private GetTime getTime;
	private GetMdfive getMd;
	/**
	 * Each String/double pair below first holds the raw server value and is then overwritten with
	 * the scaled, formatted text that the views show.
	 */
	private String priceStr;
	private double gold;
	private String goldStr;
	private String moneyStr;
	private double money;
	private String profitStr;
	private double profit;
	private String avgPriceStr;
	private double avgPrice;
	private String nowValueStr;
	private double nowValue;
	private String yingkuiStr;
	private ScrollView tyj_sc;
	/**
	 * Created in onCreate on the main thread, so handleMessage runs there and may touch views; it
	 * must exist before getJsonPost, whose reply posts to it.
	 */
	private Handler mHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAbContentView(R.layout.experience_gold);
		MyApplication.getinstance().addActivity(ExperienceGold.this);
		AbTitleBar mAbTitleBar = this.getTitleBar();
		mAbTitleBar.setTitleTextSize(22);
		mAbTitleBar.setTitleTextColor(getResources().getColor(R.color.deep_gray));
		mAbTitleBar.setTitleText("体验金");
		mAbTitleBar.setTitleBarBackgroundColor(getResources().getColor(
				R.color.green));
		mAbTitleBar.setLogo(R.drawable.left_arrow_green);
		mAbTitleBar.setTitleBarGravity(Gravity.CENTER, Gravity.CENTER);
		mAbTitleBar.clearRightView();
		// Inflated with no parent and added as the title bar's only right-hand view, because
		// clearRightView has just emptied that slot.
		View rightViewMore = mInflater.inflate(R.layout.exp_image_problem, null);
		// Cast to ImageButton to match the inflated layout, but kept as an ImageView because only
		// a click listener is needed.
		img = (ImageButton) rightViewMore.findViewById(R.id.exp_img);
		mAbTitleBar.addRightView(rightViewMore);

		mAbHttpUtil = AbHttpUtil.getInstance(ExperienceGold.this);
		getMd = new GetMdfive();
		getTime = new GetTime();
		mAbHttpUtil.setTimeout(10000);

		settings = getSharedPreferences("userinfor", MODE_PRIVATE);
		// If no uid is stored it defaults to "", and the request is still sent with that empty
		// value.
		uidStr = settings.getString("uid", "");

		tyj_sc = (ScrollView) findViewById(R.id.tyj_sc);
		// 体验金额
		tv_money = (TextView) findViewById(R.id.experience_gold_money_tv);
		// 画圆
		circle_experience = (Circle) findViewById(R.id.circle_tyj);
		// 黄金克重
		gold_account_tv = (TextView) findViewById(R.id.gold_tyj);
		// 预估总收益
		tv_yingkui = (TextView) findViewById(R.id.gold_account_tv1);
		// 当前估值
		tv_nowValue = (TextView) findViewById(R.id.gold_account_tv2);
		// 持仓均价
		tv_avgPrice = (TextView) findViewById(R.id.gold_account_tv3);
		// 体验期盈余
		bqyy_tv = (TextView) findViewById(R.id.experience_yingyu_tv);
		// 体验金历程
		layout_tyb = (RelativeLayout) findViewById(R.id.layout_tyb);
		// 收益记录
		layout_yy = (RelativeLayout) findViewById(R.id.layout_yy);
		// 今日高盈
		tv_price = (TextView) findViewById(R.id.gold_account_tv4);

		buy = (Button) findViewById(R.id.gold_account_buy_btn);
		sale = (Button) findViewById(R.id.gold_account_sale_btn);

		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				// 291 is the only code sent, from onSuccess, after every string field used here
				// has been filled and formatted.
				case 291:
					// 克重
					gold_account_tv.setText(goldStr);
					// 现在金额
					tv_money.setText(moneyStr);
					// 当前估值
					tv_nowValue.setText(nowValueStr);
					// 持仓均价
					tv_avgPrice.setText(avgPriceStr);
					// 今日高盈
					tv_price.setText(priceStr);
					break;
				default:
					break;
				}
			}
		};
		// The request starts before the listeners are attached, and it finishes later, so a tap
		// that lands before the reply passes null strings such as moneyStr or profitStr.
		getJsonPost();

		addListener();
	}

	/**
	 * 监听
	 */
	private void addListener() {
		img.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(ExperienceGold.this,
						WebFwService.class);
				intent.putExtra("url", "https://m.app.example/agreement/exp?platform=android");   
				startActivity(intent);
			}
		});
		layout_tyb.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(ExperienceGold.this,
						ExpTotalLX.class);
				startActivity(intent);
			}
		});
		layout_yy.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(ExperienceGold.this,
						ExpProfit.class);
				// profitStr is the formatted two-decimal text, or null if no successful reply has
				// arrived yet.
				intent.putExtra("profitStr", profitStr);
				startActivity(intent);
			}
		});
		buy.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Only the exact stored value "0" shows the dialog that sends the user to
				// SetPaymentFirst; a missing key reads as "" and goes straight to the buy screen.
				if (settings.getString("payment", "").equals("0")) {
					View payment_dialog = mInflater.inflate(
							R.layout.payment_dialog, null);
					Button cacle = (Button) payment_dialog
							.findViewById(R.id.payment_dissmiss);
					Button compire = (Button) payment_dialog
							.findViewById(R.id.payment_compire);
					// The dialog is shown through AbDialogUtil and closed from either button with
					// removeDialog on this activity.
					AbDialogUtil.showAlertDialog(payment_dialog);
					cacle.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View arg0) {
							AbDialogUtil.removeDialog(ExperienceGold.this);
						}
					});
					compire.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View arg0) {
							Intent intent = new Intent(ExperienceGold.this,
									SetPaymentFirst.class);
							startActivity(intent);
							// The dialog is removed after the next activity starts, so it is not
							// left on screen when the user comes back.
							AbDialogUtil.removeDialog(ExperienceGold.this);
						}
					});
				} else {
					Intent intent = new Intent(ExperienceGold.this,
							FragementExpGold.class);
					// The extra key is spelled "experice_money" and the receiving screen must read
					// it with that spelling; the value is the two-decimal text, e.g. "50.00".
					intent.putExtra("experice_money", moneyStr);
					startActivity(intent);
				}
			}
		});
		sale.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(ExperienceGold.this,
						ExpSaleGold.class);
				startActivity(intent);
			}
		});
		circle_experience.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(ExperienceGold.this,
						ExeRecords.class);
				startActivity(intent);
			}
		});
	}

	/**
	 * The token is MD5("gold_exp_index_" + time + "_" + MD5 of a fixed string), so it changes with
	 * each call's timestamp and is sent with uid as a POST.
	 */
	private void getJsonPost() {
		String md5 = getMd.MD5("TOKEN_SALT_PLACEHOLDER");
		String time = getTime.gettime();
		String bindStr = "gold_exp_index_" + time + "_" + md5;
		String token = getMd.MD5(bindStr);
		String url = Contest.URL + "gold_exp/index?";
		AbRequestParams params = new AbRequestParams();
		params.put("token", token);
		params.put("uid", uidStr);
		mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {
			@Override
			public void onStart() {
				UIHelper.showDialogForLoading(ExperienceGold.this, "努力加载中...",
						false);
			}

			@Override
			public void onFinish() {
				UIHelper.hideDialogForLoading();
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				try {
					// An empty body is treated as a network fault and only shows a toast; the
					// fields keep their earlier values.
					if (content.equals("")) {
						AbToastUtil.showToast(ExperienceGold.this,
								"网络连接有故障，请检查");
					} else {

						JSONObject jsonObject = new JSONObject(content);
						// status is compared as the string "true"; any other value shows the
						// server's "msg" text.
						if (jsonObject.getString("status").equals("true")) {
							priceStr = jsonObject.getString("price");
							goldStr = jsonObject.getString("expgold");
							// expgold is divided by 1000, e.g. "12345" gives 12.345, which
							// numberFormat3 turns into "12.345".
							gold = Double.parseDouble(goldStr);
							gold = gold / 1000D;
							goldStr = numberFormat3(gold);
							moneyStr = jsonObject.getString("expmoney");
							money = Double.parseDouble(moneyStr);
							// The money amounts are divided by 100, e.g. expmoney "5000" gives
							// 50.0, shown as "50.00"; profit, average price and current value are
							// scaled the same way.
							money = money / 100D;
							moneyStr = numberFormat2(money);
							profitStr = jsonObject.getString("expprofit");
							profit = Double.parseDouble(profitStr);
							profit = profit / 100D;
							profitStr = numberFormat2(profit);
							avgPriceStr = jsonObject.getString("avgprice");
							avgPrice = Double.parseDouble(avgPriceStr);
							avgPrice = avgPrice / 100D;
							avgPriceStr = numberFormat2(avgPrice);
							nowValueStr = jsonObject.getString("nowvalue");
							nowValue = Double.parseDouble(nowValueStr);
							nowValue = nowValue / 100D;
							nowValueStr = numberFormat2(nowValue);
							yingkuiStr = jsonObject.getString("yingkui");
							// yingkui and expsurplus are formatted by Maths.fen and set right
							// here, not through the Handler message like the other fields.
							tv_yingkui.setText(new Maths().fen(yingkuiStr));
							String bqyu = jsonObject.getString("expsurplus");
							bqyy_tv.setText(new Maths().fen(bqyu));
							// Sent only after every field the Handler reads has been assigned, so
							// the views never show a half-filled set.
							mHandler.sendEmptyMessage(291);
						} else {

							Toast.makeText(ExperienceGold.this,
									jsonObject.getString("msg"),
									Toast.LENGTH_SHORT).show();
						}

					}
				} catch (JSONException e) {
					// A missing key or a body that is not JSON ends here; the views keep their old
					// text and no toast is shown.
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, String content,
					Throwable error) {
				// The failure toast shows the Throwable's own message.
				AbToastUtil.showToast(ExperienceGold.this, error.getMessage());
			}
		});

	}

	/**
	 * The ".00" pattern has no integer digit, so DecimalFormat writes values below 1 without a
	 * leading zero, and the branch adds one: 0.5 gives ".50", shown as "0.50", and 0 gives "0.00",
	 * while 12.3 gives "12.30".
	 */
	private String numberFormat2(double money2) {
		DecimalFormat df = new DecimalFormat(".00");
		String str;
		if (money2 < 1) {
			str = 0 + df.format(money2);
		}
		else {
			str = df.format(money2);
		}

		return str;

	}

	/**
	 * Same as numberFormat2 but with three decimals, using DecimalFormat's default half-even
	 * rounding: 0.25 gives ".250", shown as "0.250".
	 */
	private String numberFormat3(double gold2) {
		DecimalFormat df = new DecimalFormat(".000");
		String str;
		if (gold2 < 1) {
			str = 0 + df.format(gold2);
		}
		else {
			str = df.format(gold2);
		}
		return str;
	}
}
