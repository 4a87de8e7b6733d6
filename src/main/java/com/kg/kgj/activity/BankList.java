/*
 * Lists the bank cards bound to the logged-in user, or shows an add-card layout when there are
 * none. initView sets up the empty list, its adapter and the HTTP helper, then getBank posts a
 * signed request; the response either fills bankList and attaches the adapter, or signals mHandler
 * to swap in the add-card layout. The title-bar add button allows a new card only while the list
 * does not hold exactly one. The logo and the back key both return to MainActivity with phone flag
 * "3" and finish. onDestroy clears the application's cash value.
 */
package com.kg.kgj.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.ab.activity.AbActivity;
import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbToastUtil;
import com.ab.view.titlebar.AbTitleBar;
import com.kg.kgj.R;
import com.kg.kgj.adapter.ListViewAdapter;
import com.kg.kgj.application.MyApplication;
import com.kg.kgj.entity.BankCards;
import com.kg.kgj.tool.Contest;
import com.kg.kgj.tool.GetMdfive;
import com.kg.kgj.tool.GetTime;
import com.kg.kgj.tool.UIHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BankList extends AbActivity {
	private SharedPreferences sp;
	private BankCards bankCard;
	/**
	 * Filled only by getBank's success callback. Until a response arrives it is empty, so the
	 * add-card button allows adding.
	 */
	private List<BankCards> bankList = null;
	private ListViewAdapter bankCardAdapter;
	private GetMdfive getMd;
	private GetTime getTime;
	private AbHttpUtil mAbHttpUtil = null;
	private ListView bank_list;
	private RelativeLayout layout_addCard;
	private ImageButton recharge_records;// 右上角添加银行卡
	/**
	 * Only message code mHandler reacts to, meaning no cards were returned.
	 */
	private static final int NONE = 0x111;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAbContentView(R.layout.bank_list);
		MyApplication.getinstance().addActivity(this);
		// TitleBar
		AbTitleBar mAbTitleBar = this.getTitleBar();
		mAbTitleBar.setTitleText(R.string.bank_list);
		mAbTitleBar.setTitleTextSize(22);
		mAbTitleBar.setTitleTextColor(this.getResources().getColor(
				R.color.deep_gray));
		mAbTitleBar
				.setTitleBarBackgroundColor(this.getResources().getColor(
						R.color.green));
		mAbTitleBar.setLogo(R.drawable.left_arrow_green);
		mAbTitleBar.setTitleBarGravity(Gravity.CENTER, Gravity.CENTER);
		mAbTitleBar.clearRightView();
		View rightViewMore = mInflater.inflate(R.layout.bank_card_right, null);
		recharge_records = (ImageButton) rightViewMore
				.findViewById(R.id.bank_list_add_img);
		mAbTitleBar.addRightView(rightViewMore);
		// Same navigation as the back key in onKeyDown, so both exits land on MainActivity with
		// phone flag "3".
		mAbTitleBar.getLogoView().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(BankList.this, MainActivity.class);
				MyApplication.getinstance().setPhoneFlag("3");
				startActivity(intent);
				finish();
			}
		});
		initView();
	}

	private void initView() {
		layout_addCard = (RelativeLayout) findViewById(R.id.no_bankcardcentetn);
		bank_list = (ListView) findViewById(R.id.bank_lists);
		bankList = new ArrayList<BankCards>();
		// The adapter wraps this same list object, so cards added later show once the adapter is
		// set on the ListView.
		bankCardAdapter = new ListViewAdapter(this, bankList);
		sp = getSharedPreferences("userinfor", MODE_PRIVATE);
		getMd = new GetMdfive();
		getTime = new GetTime();
		mAbHttpUtil = AbHttpUtil.getInstance(this);
		mAbHttpUtil.setTimeout(10000);// 超时的时间10秒钟
		// Starts the request before the listeners are attached; the response arrives
		// asynchronously.
		getBank();// 网络请求用户绑定的银行卡信息
		addListener();
	}

	private void addListener() {

		/**
		 * 添加银行卡监听
		 * **/
		layout_addCard.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(BankList.this, AddbankFirst.class);
				intent.putExtra("flag", "0");
				startActivity(intent);
				finish();
			}
		});

		/**
		 * 右上角添加银行卡监听
		 * **/
		recharge_records.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Blocks adding when exactly one card is bound. Every other size, including 0
				// before the response arrives, opens AddbankFirst.
				if (bankList.size() == 1) {
					AbToastUtil.showToast(BankList.this, "只能添加一张银行卡");
				} else {

					Intent intent = new Intent(BankList.this,
							AddbankFirst.class);
					intent.putExtra("flag", "0");
					startActivity(intent);
					finish();
				}
			}
		});

	}

	/**
	 * 用户已绑定的银行卡
	 * **/
	private void getBank() {
		String uid = sp.getString("uid", "");
		Log.i("RealnameAuthentication", uid);
		// Token = MD5 of "bankcard_get_bankcard_" + current time + "_" + MD5 of a fixed salt
		// constant. The server receives it together with uid.
		String md5 = getMd.MD5("YOUR_TOKEN_SALT");
		String time = getTime.gettime();
		String bindstring = "bankcard_get_bankcard_" + time + "_" + md5;
		String token = getMd.MD5(bindstring);
		// The trailing "?" is part of the URL; the parameters are sent in the POST body.
		String url = Contest.URL + "bankcard/get_bankcard?";
		AbRequestParams params = new AbRequestParams();
		params.put("token", token);
		params.put("uid", uid);

		mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {

			@Override
			public void onStart() {
				// 打开进度框
				UIHelper.showDialogForLoading(BankList.this, "请稍候...", false);
			}

			@Override
			public void onFinish() {
				// 关闭进度框
				UIHelper.hideDialogForLoading();
			}

			@Override
			public void onFailure(int statusCode, String content,
					Throwable error) {
				AbToastUtil.showToast(BankList.this, error.getMessage());
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				try {

					// An empty body is treated as a network problem; nothing is parsed.
					if (content.equals("")) {
						AbToastUtil.showToast(BankList.this, "网络连接有故障，请检查");
						return;
					}

					JSONObject resjson = new JSONObject(content);
					String status = resjson.getString("status");
					// 状态为true，进行下一步
					if (status.equals("true")) {
						JSONArray array = resjson.getJSONArray("bankcards");
						// 当用户没有绑定银行卡时，显示添加银行卡的布局
						if (array == null || array.length() == 0) {
							mHandler.sendEmptyMessage(NONE);
							return;
						}

						for (int i = 0; i < array.length(); i++) {
							JSONObject item = array.getJSONObject(i);
							bankCard = new BankCards();
							bankCard.setBankId(item.getString("bankcode"));
							bankCard.setCardname(item.getString("bankname"));
							bankCard.setCardnum(item.getString("cardnum"));
							bankCard.setCardId(item.getString("id"));
							bankList.add(bankCard);
						}
						// The adapter is attached only after the list is filled, so an error
						// response leaves the ListView without an adapter.
						bank_list.setAdapter(bankCardAdapter);// 绑定数据
					} else {
						// For a non-"true" status the server's "msg" text is shown as is. A
						// missing key throws JSONException, which is only logged.
						String reson = resjson.getString("msg");// 返回失败的时候，提示返回的信息
						AbToastUtil.showToast(BankList.this, reson);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});

	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Only NONE is handled: the list is hidden and the add-card layout shown.
			switch (msg.what) {
			case NONE:
				bank_list.setVisibility(View.GONE);
				layout_addCard.setVisibility(View.VISIBLE);
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent(BankList.this, MainActivity.class);
			MyApplication.getinstance().setPhoneFlag("3");
			startActivity(intent);
			finish();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Runs whenever this page is destroyed, including after the back key or an add-card click
		// finishes it.
		MyApplication.getinstance().setCash(""); // 提现选卡结束
	}
}
