/*
 * Shows the detail screen for a 无忧金 order, filled entirely from the launching intent's string
 * extras. initView binds the views, keeps the intent, then calls setTextView to fill them and
 * setListener to wire the completion button. setTextView also stores the order id and number in
 * fields, and the button forwards both to FragementCompletewyj. The "doneorder" extra decides
 * whether that button can be pressed at all.
 */
package com.kg.kgj.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.ab.activity.AbActivity;
import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbToastUtil;
import com.ab.view.titlebar.AbTitleBar;
import com.kg.kgj.R;
import com.kg.kgj.application.MyApplication;
import com.kg.kgj.entity.OrderJGJ;
import com.kg.kgj.tool.Contest;
import com.kg.kgj.tool.GetMdfive;
import com.kg.kgj.tool.GetTime;
import com.kg.kgj.tool.Maths;
import com.kg.kgj.tool.UIHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderWYJXQ extends AbActivity {

	private TextView title_tv;
	private TextView addTime_tv;
	private TextView expireTime_tv;
	private TextView weight_tv;
	private TextView time_tv;
	private TextView order_hy_status;
	private TextView money_tv;
	private Button com_btn;
	
	private AbHttpUtil mAbHttpUtil = null; 
	/**
	 * Filled by setTextView from the "oid" extra and read when the completion button is clicked.
	 */
	private String orderId;
	private OrderJGJ orderJGJ;
	
	private Intent intent;
	private SharedPreferences sp;
	private GetMdfive getMd;
	private GetTime getTime;
	
	/**
	 * Filled by setTextView from the "number" extra and forwarded with the order id when the
	 * completion button is clicked.
	 */
	private String number;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAbContentView(R.layout.order_xq_wyj);
		MyApplication.getinstance().addActivity(this);
		
		AbTitleBar mAbTitleBar = this.getTitleBar();
		mAbTitleBar.setTitleText(R.string.order_xq_item);
		mAbTitleBar.setTitleTextSize(22);
		mAbTitleBar.setTitleTextColor(getResources().getColor(R.color.deep_gray));
		mAbTitleBar.setTitleBarBackgroundColor(getResources().getColor(R.color.green));
		mAbTitleBar.setLogo(R.drawable.left_arrow_green);
		mAbTitleBar.setTitleBarGravity(Gravity.CENTER, Gravity.CENTER);
		initView();
	}
	
	private void initView() {
		title_tv=(TextView) findViewById(R.id.order_title);
		
		addTime_tv=(TextView) findViewById(R.id.order_add_time);
		expireTime_tv=(TextView) findViewById(R.id.order_expier_time);
		
		money_tv=(TextView) findViewById(R.id.order_wyj_money);
		weight_tv=(TextView) findViewById(R.id.order_wyj_weight);
		time_tv=(TextView) findViewById(R.id.order_time);
		order_hy_status=(TextView) findViewById(R.id.order_wyj_status);
		
		com_btn=(Button) findViewById(R.id.order_complete_btn_jsj);
		// setTextView reads the extras from this field, so it has to be assigned before that call.
		intent=getIntent();
		
		setTextView();
		setListener();
		
		
	}
	
	private void setTextView() {
		String title=intent.getStringExtra("title");
		String money=intent.getStringExtra("money");
		String adddate=intent.getStringExtra("adddate");
		String enddate=intent.getStringExtra("enddate");
		number=intent.getStringExtra("number");
		orderId=intent.getStringExtra("oid");
		Log.i("OrderWYJXQ", orderId);
		System.out.println(orderId);
		String status=intent.getStringExtra("status");
		String month=intent.getStringExtra("month");
		String weight=intent.getStringExtra("weight");
		String doneorder=intent.getStringExtra("doneorder");

		title_tv.setText("无忧金"+" ("+title+")");
		addTime_tv.setText(adddate);
		expireTime_tv.setText(enddate);
		// The money and weight extras go through Maths.fen and Maths.weight before their units are
		// added, while month is shown as passed.
		money_tv.setText(new Maths().fen(money)+"元");
		time_tv.setText(month+"个月");
		weight_tv.setText(new Maths().weight(weight)+"克");
		// The raw status code is written first, so any code other than "2" or "3" is shown to the
		// user as it is.
		order_hy_status.setText(status);
		
		// "2" is shown as 执行中 (in progress) and "3" as 已完成 (completed).
		if(status.equals("2")){
			order_hy_status.setText("执行中");
		}else if(status.equals("3")){
			order_hy_status.setText("已完成");
		}
		
		// "1" enables the completion button with the normal background, and "0" disables it with
		// the greyed one. Any other value leaves the button as the layout defines it.
		if(doneorder.equals("1")){
			com_btn.setEnabled(true);
			com_btn.setBackground(getResources().getDrawable(
					R.drawable.button));
			
		}else if(doneorder.equals("0")){
			com_btn.setEnabled(false);
			com_btn.setBackground(getResources().getDrawable(
					R.drawable.button_false));
		}
	}

	
	private void setListener() {
		com_btn.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// The fields are read at click time, so the values forwarded are the ones
						// setTextView stored.
						Intent intent = new Intent(OrderWYJXQ.this,FragementCompletewyj.class);
						intent.putExtra("oid", orderId);
						intent.putExtra("number", number);
						startActivity(intent);
					}
				});
	}
	
	private void sendPost(){
		String uid=sp.getString("uid", "");
		orderId=intent.getStringExtra("oid");
		String md5=getMd.MD5("YOUR_API_SALT");
		String time=getTime.gettime();
		String bindstring="gold_jgj_get_records"+"_"+time+"_"+md5;
		String token=getMd.MD5(bindstring);
		String url=Contest.URL+"gold_jgj/get_records?";
		AbRequestParams params = new AbRequestParams();
		params.put("token", token);
		params.put("uid", uid);
		params.put("orderid", orderId);

		mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {
					@Override
					public void onStart() {
						UIHelper.showDialogForLoading(OrderWYJXQ.this,"加载中请稍候...",false);
					}

					@Override
					public void onFinish() {
						UIHelper.hideDialogForLoading();
					}

					@Override
					public void onFailure(int statusCode, String content,
							Throwable error) {
						AbToastUtil.showToast(OrderWYJXQ.this,
								error.getMessage());
					}

					@SuppressLint("NewApi")
					@Override
					public void onSuccess(int statusCode, String content) {
						try {
							if(content.equals("")){
								AbToastUtil.showToast(OrderWYJXQ.this, "网络连接有故障，请检查");
							}else{
								new JSONObject(content).getString("status");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}
}
