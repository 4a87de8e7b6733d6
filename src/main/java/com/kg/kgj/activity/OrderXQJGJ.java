/*
 * Shows one gold plan order: its basic details come from the launching Intent, its payment records
 * are fetched from the server into a list, and two buttons lead to raising the amount or
 * completing the order. initView runs the steps in a fixed order, and each step fills fields that
 * a later step reads. The click handlers built last capture day, increase, title, money and
 * orderId. The records request fills the shared orderjgj list, and the adapter is then built over
 * that list.
 */
package com.kg.kgj.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.ab.activity.AbActivity;
import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbToastUtil;
import com.ab.view.titlebar.AbTitleBar;
import com.kg.kgj.R;
import com.kg.kgj.adapter.OrderJGJAdapter;
import com.kg.kgj.application.MyApplication;
import com.kg.kgj.entity.OrderJGJ;
import com.kg.kgj.tool.Contest;
import com.kg.kgj.tool.GetMdfive;
import com.kg.kgj.tool.GetTime;
import com.kg.kgj.tool.Maths;
import com.kg.kgj.tool.UIHelper;
import com.kg.kgj.tool.Utility;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单的具体状态及加投信息
 */
public class OrderXQJGJ extends AbActivity{
	
	private TextView		title_tv,addTime_tv,expireTime_tv,money_tv,time_tv,order_dk_time;
	private TextView		order_hy_status;//订单状态显示
	/**
	 * orderId is set in sendPost, and title, money and increase are set in setTextview; the up
	 * button handlers read all four after both have run.
	 */
	private String			orderId,title,money,increase;//黄金计划标题
	private String			type;
	private Button			up_btn,com_btn;
	private SharedPreferences	sp;
	private OrderJGJAdapter		adapter;
	private OrderJGJ		orderJGJ;
	private ListView		listView;
	/**
	 * Collects the records parsed in onSuccess; the adapter is created over this list only after
	 * every record has been added.
	 */
	private List<OrderJGJ>		orderjgj;
	private Intent			intent;
	private GetMdfive		getMd;
	private GetTime			getTime;
	private Calendar		c;//设置一个日历类
	/**
	 * Day of month, 1 to 31, read once when the screen opens; 25 or later grays the up button and
	 * limits its click to a rules dialog.
	 */
	private int			day;//获取日期
	private AbHttpUtil 		mAbHttpUtil = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAbContentView(R.layout.order_xq_jgj);
		MyApplication.getinstance().addActivity(this);
		
		// 标题栏
		AbTitleBar mAbTitleBar = this.getTitleBar();
		mAbTitleBar.setTitleText(R.string.order_xq_item);
		mAbTitleBar.setTitleTextSize(22);
		mAbTitleBar.setTitleTextColor(this.getResources().getColor(R.color.deep_gray));
		mAbTitleBar.setTitleBarBackgroundColor(this.getResources().getColor(R.color.green));
		mAbTitleBar.setLogo(R.drawable.left_arrow_green);
		mAbTitleBar.setTitleBarGravity(Gravity.CENTER, Gravity.CENTER);
		
		initView();
	}
	
	private void initView(){
		title_tv=(TextView)findViewById(R.id.order_title);
		addTime_tv=(TextView)findViewById(R.id.order_add_time);
		expireTime_tv=(TextView)findViewById(R.id.order_expier_time);
		money_tv=(TextView)findViewById(R.id.order_wyj_money);
		time_tv=(TextView)findViewById(R.id.order_time);
		order_hy_status=(TextView)findViewById(R.id.order_wyj_status);
		order_dk_time=(TextView)findViewById(R.id.order_wyj_dktime);
		up_btn=(Button)findViewById(R.id.order_up_btn);
		com_btn=(Button)findViewById(R.id.order_complete_btn);
		listView=(ListView)findViewById(R.id.order_xq_jgj_list);
		
		sp=getSharedPreferences("userinfor", MODE_PRIVATE);
		orderjgj=new ArrayList<OrderJGJ>();
		intent=getIntent();
		getMd=new GetMdfive();
		getTime=new GetTime();
		mAbHttpUtil=AbHttpUtil.getInstance(this);
		// Requests give up after 10000 ms, that is 10 seconds.
		mAbHttpUtil.setTimeout(10000);
		
		// getDay must come first because setTextview and addListener both branch on day, and
		// setTextview must precede addListener because addListener reads increase.
		getDay();
		setTextview();
		sendPost();//列表的订单显示
		addListener();
	}
	
	/*
	 * 交易记录列表显示
	 */
	private void sendPost(){
		final String uid=sp.getString("uid", "");
		orderId=intent.getStringExtra("oid");
		// The token is the MD5 of "gold_jgj_get_records_", the GetTime value, an underscore and
		// the MD5 of a fixed string, so it changes with the time value.
		String md5=getMd.MD5("YOUR_TOKEN_SALT");	
		String bindstring="gold_jgj_get_records_"+getTime.gettime()+"_"+md5;
		String token=getMd.MD5(bindstring);
		String url=Contest.URL+"gold_jgj/get_records?";
		
		AbRequestParams params=new AbRequestParams();
		params.put("token", token);
		params.put("uid", uid);
		params.put("orderid", orderId);
		
		mAbHttpUtil.post(url, params,new AbStringHttpResponseListener() {
			@Override
			public void onStart() {
				UIHelper.showDialogForLoading(OrderXQJGJ.this, "加载中请稍候...", false);
			}
			@Override
			public void onFinish() {
				UIHelper.hideDialogForLoading();
			}
			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				AbToastUtil.showToast(OrderXQJGJ.this, error.getMessage());
			}
			@SuppressLint("NewApi")
			@Override
			public void onSuccess(int statusCode, String content) {
				try {
					// An empty body is treated as a network fault rather than as an order with no
					// records.
					if (content.equals("")) {
						AbToastUtil.showToast(OrderXQJGJ.this, "网络连接有故障，请检查");
					}else {
						JSONObject resjson=new JSONObject(content);
						String status=resjson.getString("status");
						// status arrives as the string "true"; any other value shows the server's
						// msg instead.
						if (status.equals("true")) {
							JSONArray array=resjson.getJSONArray("records");
							for (int i = 0; i < array.length(); i++) {
								Log.i("array", array.length()+"");
								JSONObject json=array.getJSONObject(i);
								orderJGJ=new OrderJGJ();
								orderJGJ.setMoney(json.getString("money"));//得到投资金额
								orderJGJ.setStatus(json.getString("statusname"));//得到投资状态
								orderJGJ.setWeight(json.getString("weight"));//得到投资克重
								String isPay=json.getString("ispay");
								// ispay "0" shows the planned date paydate and "1" the actual date
								// realdate; any other value leaves the record's time unset.
								if (isPay.equals("0")) {
									orderJGJ.setTime(json.getString("paydate"));//得到预计时间
								}else if (isPay.equals("1")) {
									orderJGJ.setTime(json.getString("realdate"));//得到实际时间
								}
								orderjgj.add(orderJGJ);
							}
							adapter=new OrderJGJAdapter(OrderXQJGJ.this, orderjgj);
							listView.setAdapter(adapter);
							Utility.setListViewHeightBasedOnChildren(listView);
						}else {
							String msg=resjson.getString("msg");
							AbToastUtil.showToast(OrderXQJGJ.this, msg);
						}
					}
				} catch (JSONException e) {
					// A malformed body or missing key is only printed; no toast appears and the
					// list keeps whatever records were added before the error.
					e.printStackTrace();
				}
			}
		});
	}
	
	
	/*
	 * 设置订单的基本信息
	 */
	private void setTextview(){
		// status, increase and doneorder are compared without null checks, so the launching Intent
		// must carry these extras.
		title=intent.getStringExtra("title");
		money=intent.getStringExtra("money");
		String adddate=intent.getStringExtra("adddate");
		String enddate=intent.getStringExtra("enddate");
		String status=intent.getStringExtra("status");
		String month=intent.getStringExtra("month");
		increase=intent.getStringExtra("increase");
		String doneorder=intent.getStringExtra("doneorder");
		
		title_tv.setText("金管家"+" ("+title+")");
		addTime_tv.setText(adddate);
		expireTime_tv.setText(enddate);
		money_tv.setText(new Maths().fen(money)+"元");
		time_tv.setText(month+"个月");
		order_dk_time.setText("每月15号");
		// status "2" is shown as in progress and "3" as completed; other values leave the status
		// text and up button as laid out.
		if (status.equals("2")) {
			order_hy_status.setText("执行中");
			// With no increase message the button is enabled; with one it keeps the disabled look,
			// yet stays clickable so addListener can show that message.
			if (increase.equals("")) {
				up_btn.setEnabled(true);
			}else {
				up_btn.setBackground(getResources().getDrawable(R.drawable.button_false));
			}
		}else if (status.equals("3")) {
			order_hy_status.setText("已完成");
			up_btn.setEnabled(false);
			up_btn.setBackground(getResources().getDrawable(R.drawable.button_false));
		}
		
		// Only doneorder "1" lets the complete button receive clicks; "0" disables and grays it.
		if (doneorder.equals("1")) {
			com_btn.setEnabled(true);
			com_btn.setBackground(getResources().getDrawable(R.drawable.button));
		}else if (doneorder.equals("0")) {
			com_btn.setEnabled(false);
			com_btn.setBackground(getResources().getDrawable(R.drawable.button_false));
		}
		// From the 25th on, the up button only looks disabled; it still takes clicks, which
		// addListener routes to the rules dialog. For example, on the 26th it is gray even with an
		// empty increase.
		if (day>=25) {
			up_btn.setBackground(getResources().getDrawable(R.drawable.button_false));
		}
	}
	
	/*
	 * 获取日期，用来判断是否已到每月25号
	 */
	private void getDay(){
		// Calendar.getInstance uses the device's default time zone, so the 25th cut-off follows
		// the device clock.
		c=Calendar.getInstance();
		day=c.get(Calendar.DAY_OF_MONTH);//月中的某一天
	}
	
	/*
	 * 添加监听
	 */
	private void addListener(){
		// Picks one of three handlers. On day 25 or later the rules dialog can only be dismissed.
		// Before the 25th with an empty increase, the rules dialog can continue to OrderJGJup.
		// Otherwise the increase text is shown. Example: on day 24 with increase "" the user can
		// continue.
		if (day>=25) {
			up_btn.setOnClickListener(new View.OnClickListener() {		
				@Override
				public void onClick(View arg0) {
					new AlertDialog.Builder(OrderXQJGJ.this).setMessage("1.提高额度必须在每月25号之前申请，且于次月生效\n2.额度提高的范围不大于协议签订额度的五倍\n3.每个月只能调整一次")
					.setNegativeButton("知道了", new DialogInterface.OnClickListener() {		
						@Override
						public void onClick(DialogInterface dialog, int id) {
							dialog.dismiss();
						}
					}).show();
				}
			});
		}else {
			if (increase.equals("")) {
				up_btn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						new AlertDialog.Builder(OrderXQJGJ.this).setMessage("1.提高额度必须在每月25号之前申请，且于次月生效\n2.额度提高的范围不大于协议签订额度的五倍\n3.每个月只能调整一次")
						.setNegativeButton("取消", new DialogInterface.OnClickListener() {		
							@Override
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
							}
						}).setPositiveButton("同意并继续", new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// orderId here is the value stored by sendPost, and title is
								// passed under the key "name".
								Intent intent=new Intent(OrderXQJGJ.this, OrderJGJup.class);
								intent.putExtra("name", title);
								intent.putExtra("money", money);
								intent.putExtra("oid", orderId);
								intent.putExtra("type", type);
								startActivity(intent);
								// Closing this screen means going back from OrderJGJup does not
								// return to it.
								finish();
							}
						}).show();
					}
				});
			}else {
				up_btn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						new AlertDialog.Builder(OrderXQJGJ.this).setTitle("温馨提示").setMessage(increase)
						.setNegativeButton("确定", new DialogInterface.OnClickListener() {		
							@Override
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
							}
						}).show();
					}
				});
			}
		}
		
		// A disabled button fires no click, so this handler runs only when setTextview enabled the
		// button for doneorder "1".
		com_btn.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View arg0) {
				Intent intent=new Intent(OrderXQJGJ.this, FragementComplete.class);
				intent.putExtra("oid", orderId);
				startActivity(intent);
			}
		});
		
	}
}
