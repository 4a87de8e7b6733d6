/*
 * Shows the settlement figures for one order and submits its completion. Once the host activity
 * exists, initView binds the views and getJson posts to gold_jgj/done_money, fills the text views
 * and keeps the payprice value in returns. The button's sendPost later posts that same value to
 * gold_jgj/done_money_submit and, on success, opens CompleteOrderResult and closes the host. Both
 * requests send a uid from the "userinfor" preferences, the order id from
 * FragementComplete.getIntents, and a token built from the endpoint name and the current time.
 */
package com.kg.kgj.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbToastUtil;
import com.kg.kgj.R;
import com.kg.kgj.tool.Contest;
import com.kg.kgj.tool.GetMdfive;
import com.kg.kgj.tool.GetTime;
import com.kg.kgj.tool.UIHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class FragementCompleteRight extends Fragment{
	private TextView right_title_tv;//右侧标题
	private TextView weight_tv;  //克重
	private TextView money_pj_tv;  //收盘均价
	private TextView money_now;  //实现价格
	private TextView money_return_tv;  //返现金额
	private TextView money_will;  //造成盈亏
	private Button btn;
	private GetTime getTime;
	private GetMdfive getMd;
	private AbHttpUtil mAbHttpUtil = null;
	private SharedPreferences sp;
	/**
	 * Set only by a successful getJson response and sent as payprice by sendPost; until that
	 * response arrives it is null.
	 */
	private String returns;
	
	
	public View onCreateView(LayoutInflater inflater, android.view.ViewGroup container, Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.fragement_complete_right, container,false);
		return view;
	};
	
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initView();
	};
	
	/**
	 * Looks views up through getActivity().findViewById rather than through the inflated view, so
	 * it depends on the host activity and is called from onActivityCreated. The data fetch starts
	 * right away, before the button is ever pressed.
	 */
	private void initView(){
		right_title_tv=(TextView) getActivity().findViewById(R.id.fragement_complete_right_title);
		weight_tv=(TextView) getActivity().findViewById(R.id.fragement_complete_right_weight);
		money_pj_tv=(TextView) getActivity().findViewById(R.id.fragement_complete_right_pj);
		money_now=(TextView) getActivity().findViewById(R.id.fragement_complete_right_now);
		money_return_tv=(TextView) getActivity().findViewById(R.id.fragement_complete_right_return);
		money_will=(TextView) getActivity().findViewById(R.id.fragement_complete_right_think);
		btn=(Button) getActivity().findViewById(R.id.fragement_complete_right_btn);
		
		sp=getActivity().getSharedPreferences("userinfor", Context.MODE_PRIVATE);
		
		getMd=new GetMdfive();
		getTime=new GetTime();
		
		mAbHttpUtil=AbHttpUtil.getInstance(getActivity());
		// The timeout is in milliseconds, so 10000 means 10 seconds.
		mAbHttpUtil.setTimeout(10000);
		
		//请求接口获取相关数据
		getJson();
		
		//立即完成按钮
		btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//请求接口
				sendPost();
			}
		});
		
	}
	
	private void getJson(){
		
		String uid=sp.getString("uid", "");
		// The cast ties this fragment to FragementComplete; under any other host activity it
		// throws ClassCastException.
		String orderId=((FragementComplete) getActivity()).getIntents();
		
		String md5=getMd.MD5("TOKEN_SALT_PLACEHOLDER");
		String time=getTime.gettime();
		String bindstring="gold_jgj_done_money_"+time+"_"+md5;
		// The token hashes the endpoint name, the time and a fixed hashed value joined by
		// underscores: with time T and fixed hash H it is getMd.MD5 of "gold_jgj_done_money_T_H".
		// The prefix names the same endpoint as the URL below.
		String token=getMd.MD5(bindstring);
		
		String url=Contest.URL+"gold_jgj/done_money?";
		AbRequestParams params=new AbRequestParams();
		params.put("token", token);
		params.put("uid", uid);
		params.put("orderid", orderId);
		
		mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {

			
			@Override
			public void onStart() {
			}
			
			@Override
			public void onFinish() {
			}
			
			
			
			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				AbToastUtil.showToast(getActivity(), error.getMessage());
			}
			
			@Override
			public void onSuccess(int statusCode, String content) {
				// An empty body only shows a network toast. A body that is not JSON, or that lacks
				// a field, ends in the catch, which only prints the stack trace and leaves the
				// views unchanged.
				try {
					// 一般的json字符串直接用JSONObject就可以了
					if (content.equals("")) {
						AbToastUtil.showToast(getActivity(), "网络连接有故障，请检查");
					}else {
						JSONObject resjson = new JSONObject(content);
						String status = resjson.getString("status");
						// Status is compared as the string "true"; any other value shows the
						// server's msg instead.
						if (status.equals("true")) {
							String weight=resjson.getString("weight");
							String now=resjson.getString("current");
							String pj=resjson.getString("avgprice");
							returns=resjson.getString("payprice");
							String yj=resjson.getString("total");
							
							// Units are appended here: a weight of 2.5 shows as "2.5克", and each
							// price is followed by "元".
							right_title_tv.setText("金管家("+orderId+")");
							weight_tv.setText(weight+"克");
							money_pj_tv.setText(pj+"元");
							money_now.setText(now+"元");
							money_return_tv.setText(returns+"元");
							money_will.setText(yj+"元");
							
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
	
	
	//完成
	private void sendPost() {
		String uid=sp.getString("uid", "");
		String orderId=((FragementComplete) getActivity()).getIntents();
		String md5=getMd.MD5("TOKEN_SALT_PLACEHOLDER");
		String time=getTime.gettime();
		String bindstring="gold_jgj_done_money_submit_"+time+"_"+md5;
		// Uses the same token scheme as getJson, with the submit endpoint name as prefix.
		String token=getMd.MD5(bindstring);
		
		String url=Contest.URL+"gold_jgj/done_money_submit?";
		AbRequestParams params=new AbRequestParams();
		params.put("token", token);
		params.put("uid", uid);
		params.put("orderid", orderId);
		// Sends back the amount received from getJson unchanged; if the button is tapped before
		// that response it is null.
		params.put("payprice", returns);
		
		mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {
			@Override
			public void onStart() {
				// The loading dialog cannot be cancelled; onFinish hides it.
				UIHelper.showDialogForLoading(FragementCompleteRight.this.getActivity(), "加载中请稍候...", false);
			}
			
			@Override
			public void onFinish() {
				UIHelper.hideDialogForLoading();
			}
			
			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				AbToastUtil.showToast(getActivity(), error.getMessage());
			}
			@Override
			public void onSuccess(int statusCode, String content) {
				try {
					// 一般的json字符串直接用JSONObject就可以了
					if (content.equals("")) {
						AbToastUtil.showToast(getActivity(), "网络连接有故障，请检查");
					}else {
						JSONObject resjson = new JSONObject(content);
						String status = resjson.getString("status");
						if (status.equals("true")) {
							Intent intent=new Intent(getActivity(), CompleteOrderResult.class);
							startActivity(intent);
							// Finishing the host closes both pager pages along with it, so going
							// back does not return to this order.
							getActivity().finish();
							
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
}
