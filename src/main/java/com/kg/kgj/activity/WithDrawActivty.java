/*
 * Tracks one withdrawal, identified by the launching Intent's "payid" extra, on a timeline of four
 * steps. initView binds the views, creates the hashing helper, the time helper and the HTTP
 * client, then calls SendPost. SendPost posts the uid, the trade id and a time-based token to the
 * trade/withdraw_detail endpoint. A reply whose status is "true" fills in the dates for the steps
 * reached and sends a code to handler, which makes the step rows visible. Any other status shows
 * the reply's msg in a toast.
 */
package com.kg.kgj.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ab.activity.AbActivity;
import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbToastUtil;
import com.ab.view.titlebar.AbTitleBar;
import com.kg.kgj.R;
import com.kg.kgj.application.MyApplication;
import com.kg.kgj.tool.Contest;
import com.kg.kgj.tool.GetMdfive;
import com.kg.kgj.tool.GetTime;
import com.kg.kgj.tool.UIHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提现状态跟踪
 */


public class WithDrawActivty extends AbActivity {
	/**
	 * Codes sent to handler, one for each server status: "-1" becomes STATUS_fail, and "0" to "3"
	 * become STATUS_0 to STATUS_3.
	 */
	private static final int STATUS_fail =1;
	private static final int STATUS_0 =2;
	private static final int STATUS_1 =3;
	private static final int STATUS_2 =4;
	private static final int STATUS_3 =5;
	private LinearLayout layout1,layout2,layout3,layout4; //四个时间段
	/**
	 * time1 to time4 hold one date per step; title and content change only in the failure case.
	 */
	private TextView time1, time2,time3,time4,title,content;
	private Intent intent;
	private String tradeid;
	private GetMdfive getMd;
	private GetTime getTime;
	private AbHttpUtil mAbHttpUtil = null;
	private SharedPreferences sp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAbContentView(R.layout.tx_status);
		MyApplication.getinstance().addActivity(this);
		
		AbTitleBar mAbTitleBar = this.getTitleBar();
		mAbTitleBar.setTitleText("提现状态");
		mAbTitleBar.setTitleTextSize(22);
		mAbTitleBar.setTitleTextColor(getResources().getColor(R.color.deep_gray));
		mAbTitleBar.setTitleBarBackgroundColor(getResources().getColor(R.color.green));	
		mAbTitleBar.setLogo(R.drawable.left_arrow_green);
		mAbTitleBar.setTitleBarGravity(Gravity.CENTER, Gravity.CENTER);
		initView();
	}
	private void initView() {
		intent = getIntent();
		// The id arrives as the "payid" extra but is sent to the server as "tradeid".
		tradeid=intent.getStringExtra("payid");
		
		layout1=(LinearLayout) findViewById(R.id.layout_status_1);
		layout2=(LinearLayout) findViewById(R.id.layout_status_2);
		layout3=(LinearLayout) findViewById(R.id.layout_status_3);
		layout4=(LinearLayout) findViewById(R.id.layout_status_4);
		
		time1=(TextView) findViewById(R.id.message_time_status);
		time2=(TextView) findViewById(R.id.message_time_status2);
		time3=(TextView) findViewById(R.id.message_time_status3);
		time4=(TextView) findViewById(R.id.message_time_status4);
		
		title=(TextView) findViewById(R.id.message_title); 
		content=(TextView) findViewById(R.id.message_content); 
		
		getMd=new GetMdfive();
		getTime=new GetTime();
		mAbHttpUtil = AbHttpUtil.getInstance(this);
        mAbHttpUtil.setTimeout(10000);
        // The uid comes from the "userinfor" preferences, and a missing one is sent as "".
        sp=getSharedPreferences("userinfor", Context.MODE_PRIVATE);
		SendPost();
	}
	/**
	 * Shows the step rows cumulatively: STATUS_0 shows one row, STATUS_1 two, STATUS_2 three and
	 * STATUS_3 all four. A failure shows the first two rows, replaces the title and hides content.
	 * Codes outside 1 to 5 change nothing.
	 */
	Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case STATUS_fail:
				title.setText("审核失败");
				content.setVisibility(View.GONE);
				layout1.setVisibility(View.VISIBLE);
				layout2.setVisibility(View.VISIBLE);
				break;
			case STATUS_0:
				layout1.setVisibility(View.VISIBLE);
				break;
			case STATUS_1:
				layout1.setVisibility(View.VISIBLE);
				layout2.setVisibility(View.VISIBLE);
				break;
			case STATUS_2:
				layout1.setVisibility(View.VISIBLE);
				layout2.setVisibility(View.VISIBLE);
				layout3.setVisibility(View.VISIBLE);
				break;
			case STATUS_3:
				layout1.setVisibility(View.VISIBLE);
				layout2.setVisibility(View.VISIBLE);
				layout3.setVisibility(View.VISIBLE);
				layout4.setVisibility(View.VISIBLE);
				break;

			default:
				break;
			}
		}
	};
	private void SendPost() {
		String uid=sp.getString("uid", "");
		// Token: the MD5 of this fixed string is joined with the time as
		// "trade_withdraw_detail_<time>_<md5>", and the MD5 of that whole string becomes the
		// token, so the token changes with each value gettime returns.
		String md5=getMd.MD5("YOUR_TOKEN_SALT");
		String time=getTime.gettime();
		String bindstring="trade_withdraw_detail_"+time+"_"+md5;
		String token=getMd.MD5(bindstring);
		String url=Contest.URL+"trade/withdraw_detail?";
		AbRequestParams params = new AbRequestParams();
		params.put("token", token);
		params.put("uid", uid);
		params.put("tradeid", tradeid);
		mAbHttpUtil.post(url,params, new AbStringHttpResponseListener() {

							@Override
							public void onStart() {
								UIHelper.showDialogForLoading(
										WithDrawActivty.this, "加载中请稍候...", false);
							}

							@Override
							public void onFinish() {
								UIHelper.hideDialogForLoading();
							}

							@Override
							public void onFailure(int statusCode,
									String content, Throwable error) {
								AbToastUtil.showToast(WithDrawActivty.this,
										error.getMessage());
							}

							@Override
							public void onSuccess(int statusCode, String content) {
							
								try {
									// An empty body is reported as a network fault instead of
									// being parsed, because new JSONObject("") would throw.
									if (content.equals("")) {
										AbToastUtil
												.showToast(
														WithDrawActivty.this,
														"网络连接有故障，请检查");
									} else {
									
										JSONObject resjson = new JSONObject(
												content);
										String status = resjson
												.getString("status");

										// The status is compared as a string; getString in
										// org.json turns a JSON boolean true into "true", so
										// either form matches.
										if (status.equals("true")) {
												
					
												JSONObject object=resjson.getJSONObject("info");
												// The step reached, as a string. Later steps read
												// more dates: "1" adds verifydate, "2" adds paydate
												// and "3" adds arrivaldate. A missing key throws
												// JSONException before that branch updates any view.
												String img_status=object.getString("status");
												String adddate=object.getString("adddate");
												if(img_status.equals("1")){
													//verif审核时间，pay付款时间
													String verifdate=object.getString("verifydate");
													time1.setText(adddate);
													time2.setText(verifdate);
													// Texts are set directly, while the change in
													// visibility goes through handler as a queued
													// message.
													handler.sendEmptyMessage(STATUS_1);
												}else if(img_status.equals("0")){
													time1.setText(adddate);
													handler.sendEmptyMessage(STATUS_0);
												}else if(img_status.equals("2")){
													String verifdate=object.getString("verifydate");
													String paydate=object.getString("paydate");
													time1.setText(adddate);
													time2.setText(verifdate);
													time3.setText(paydate);
													handler.sendEmptyMessage(STATUS_2);
												}else if(img_status.equals("3")){
													String verifdate=object.getString("verifydate");
													String paydate=object.getString("paydate");
													String arruvaldate=object.getString("arrivaldate");
													time1.setText(adddate);
													time2.setText(verifdate);
													time3.setText(paydate);
													time4.setText(arruvaldate);
													handler.sendEmptyMessage(STATUS_3);
												}else if(img_status.equals("-1")){
													time1.setText(adddate);
													// A failed review still shows adddate in the first
													// row before the failure layout is applied.
													handler.sendEmptyMessage(STATUS_fail);
												}
												
											
										} else {
											// When status is not "true", the reply's "msg" is
											// shown exactly as sent.
											String msg = resjson
													.getString("msg");
											AbToastUtil.showToast(
													WithDrawActivty.this,
													msg);
										}

									}
								} catch (JSONException e) {
									// Malformed JSON, or a missing key in any branch, ends here
									// with only a printed stack trace and no toast.
									e.printStackTrace();
								}

							}
						});
	}
}
