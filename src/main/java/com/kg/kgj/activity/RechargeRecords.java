/*
 * Shows the user's recharge history. onCreate sets up the title bar and calls initView, which
 * makes an empty list and adapter, and then headerPost posts a signed request with type "4". A
 * successful reply's infos array is turned into Recharge items appended to that list, and the
 * adapter is attached to the ListView only after filling. An empty array instead makes mHandler
 * swap the list for the no-orders layout.
 */
package com.kg.kgj.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.ab.activity.AbActivity;
import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbToastUtil;
import com.ab.view.titlebar.AbTitleBar;
import com.kg.kgj.R;
import com.kg.kgj.adapter.RechargeAdapter;
import com.kg.kgj.application.MyApplication;
import com.kg.kgj.entity.Recharge;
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
 * @ClassName: RechargeRecords
 * @Description: 充值记录
 */
public class RechargeRecords extends AbActivity {
	/** mListView: 充值记录 **/
	private ListView mListView = null;
	/** sp: 用户存储数据 **/
	private SharedPreferences sp;
	/**
	 * AbHttpUtil: 网络请求获取数据
	 */
	private AbHttpUtil mAbHttpUtil = null;
	/** rechargeRecord:存放充值记录 **/
	private List<Recharge> rechargeRecord = null;
	/** recharge:充值数据实体类 **/
	private Recharge recharge;
	/** rechargeAdapter:充值记录适配器 **/
	private RechargeAdapter rechargeAdapter;
	/**
	 * Message code used only between headerPost and mHandler; its value has no other meaning here.
	 */
	private static final int NONE = 0x111;
	/**layout:无交易订单*/
	private RelativeLayout layout;
	private GetMdfive getMd;
	private GetTime getTime;
	/**
	 * Built as a field, so it is tied to the thread that creates the activity, and the swap to the
	 * empty layout runs on that thread.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case NONE:
				mListView.setVisibility(View.GONE);
				layout.setVisibility(View.VISIBLE);
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAbContentView(R.layout.recharge_records);
		MyApplication.getinstance().addActivity(this);
		AbTitleBar mAbTitleBar = this.getTitleBar();
		mAbTitleBar.setTitleTextSize(22);
		mAbTitleBar.setTitleTextColor(getResources().getColor(
				R.color.deep_gray));
		mAbTitleBar.setTitleText(R.string.recharge_account_records);
		mAbTitleBar.setTitleBarBackgroundColor(getResources().getColor(
				R.color.green));
		mAbTitleBar.setLogo(R.drawable.left_arrow_green);
		mAbTitleBar.setTitleBarGravity(Gravity.CENTER, Gravity.CENTER);
		// 实例化AbHttpUtil
		mAbHttpUtil = AbHttpUtil.getInstance(this);
		getMd = new GetMdfive();
		getTime = new GetTime();
		initView();
	}

	/**
	 * @Title: initView
	 * @Description: 初始化
	 * @return void
	 */
	private void initView() {
		layout = (RelativeLayout)this.findViewById(R.id.record_order_no);
		mListView = (ListView) findViewById(R.id.mListView);
		// 初始化数据源
		rechargeRecord = new ArrayList<Recharge>();
		// 初始adapter
		rechargeAdapter = new RechargeAdapter(this, rechargeRecord);
		headerPost();
	}

	/**
	 * @Title: headerPost
	 * @Description: 获取充值记录
	 * @return void
	 */
	private void headerPost() {
		sp = RechargeRecords.this.getSharedPreferences("userinfor",
				Context.MODE_PRIVATE);
		// A missing uid is sent as an empty string.
		String uid = sp.getString("uid", "");
		String md5 = getMd.MD5("API_SECRET_PLACEHOLDER");
		String time = getTime.gettime();
		// The token is MD5 of the path with underscores, the current time and the MD5 of a fixed
		// string, the same scheme as the other requests.
		String bindstring = "trade_get_trade_money_"+time+"_"+md5;
		String token = getMd.MD5(bindstring);
		String url = Contest.URL + "trade/get_trade_money?";
		/**参数设置**/
		AbRequestParams params = new AbRequestParams();
		params.put("token", token);
		// 设置请求参数
		params.put("uid", uid);
		params.put("type", "4");
		// 获取数据
		mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {

			// 开始执行前
			@Override
			public void onStart() {
				UIHelper.showDialogForLoading(RechargeRecords.this, "加载中...",
						true);
			}

			// 完成后调用，失败，成功
			@Override
			public void onFinish() {
				// 关闭进度框
				UIHelper.hideDialogForLoading();
			}

			// 失败，调用
			@Override
			public void onFailure(int statusCode, String content,
					Throwable error) {
				AbToastUtil.showToast(RechargeRecords.this,
						error.getMessage());
			}

			// 获取数据成功会调用这里
			@Override
			public void onSuccess(int statusCode, String content) {
				try {
					if (content.equals("")) {
						AbToastUtil.showToast(RechargeRecords.this, "网络连接有故障，请检查");
					}else{
					/**转化成json数据**/	
					JSONObject resjson = new JSONObject(content);
					/**获取返回消息**/
					if(resjson.getString("status").equals("true")){
						JSONArray array = resjson.getJSONArray("infos");
						// An empty infos array stops here and leaves the adapter unattached, so
						// only the no-orders layout is shown.
						if (array == null || array.length() == 0) {
							mHandler.sendEmptyMessage(NONE);
							return;
						}
						// Each entry maps typename to status, adddate to time and money to money.
						// A missing key throws JSONException, and the catch below then drops the
						// rest of the reply.
						for (int i = 0; i < array.length(); i++) {
							JSONObject jsonObject = array.getJSONObject(i);
							recharge = new Recharge();
							recharge.setStatus(jsonObject.getString("typename"));
							recharge.setTime(jsonObject.getString("adddate"));
							recharge.setMoney(jsonObject.getString("money"));
							rechargeRecord.add(recharge);
						}
						// 设置适配器
						mListView.setAdapter(rechargeAdapter);
					}else{
						String msg = resjson.getString("msg");
						AbToastUtil.showToast(RechargeRecords.this, msg);
					}
				}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		});
	}
}
