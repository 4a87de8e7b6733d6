/*
 * Shows the settlement for an order taken from FragementCompletewyj and submits its completion, in
 * the same two steps as FragementCompleteRight but against the gold_wyj endpoints. initView runs
 * once the host activity exists, and getJson posts to gold_wyj/done_money and stores payprice. The
 * button's sendPost posts that value to gold_wyj/done_money_submit, then opens CompleteOrderResult
 * and finishes the host on success. The title shows the host's getNumber value rather than the
 * order id sent to the server.
 */
package com.kg.kgj.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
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

/**
 * 我要卖
 */
public class FragementCompleteRightwyj extends Fragment {
	private TextView right_title_tv;   //标题
	private TextView weight_tv;   //克重
	private TextView money_pj_tv;   //收盘成本
	private TextView total_tv;    //盈亏金额
	private TextView money_return_tv;   //返现金额
	private AbHttpUtil mAbHttpUtil = null;
	private Button btn;  //立即完成
	private GetMdfive getMd;
	private GetTime getTime;
	private SharedPreferences sp;
	/**
	 * Filled by a successful getJson response, shown on the cost line and sent back by sendPost;
	 * it is null until that response arrives.
	 */
	private String payprice;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.fragement_complete_right_wyj, container,false);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initView();
	}
	
	/**
	 * All views are found through the host activity's findViewById, so this runs from
	 * onActivityCreated; the ids here all end in _wyj.
	 */
	private void initView(){
		right_title_tv=(TextView) getActivity().findViewById(R.id.fragement_complete_right_title_wyj);
		weight_tv=(TextView) getActivity().findViewById(R.id.fragement_complete_right_weight_wyj);
		money_pj_tv=(TextView) getActivity().findViewById(R.id.fragement_complete_right_pj_wyj);
		total_tv=(TextView) getActivity().findViewById(R.id.fragement_complete_right_jine_wyj);
		btn=(Button) getActivity().findViewById(R.id.fragement_complete_right_btn_wyj);
		
		sp=getActivity().getSharedPreferences("userinfor", Context.MODE_PRIVATE);
		getMd=new GetMdfive();
		getTime=new GetTime();
		
		mAbHttpUtil=AbHttpUtil.getInstance(getActivity());
		mAbHttpUtil.setTimeout(10000);
		
		//请求接口获取相关数据
		getJson();
		
		//立即完成
		btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				sendPost();
			}
		});

	}
	
	private void getJson() {
		String uid=sp.getString("uid", "");
		Log.i("uid", uid);
		// Both the order id here and the display number later come from casting the host to
		// FragementCompletewyj; any other host throws ClassCastException.
		String orderId=((FragementCompletewyj) getActivity()).getIntents();
		Log.i("orderId",orderId);
		
		
		String md5=getMd.MD5("TOKEN_SALT_PLACEHOLDER");
		String time=getTime.gettime();
		String bindstring="gold_wyj_done_money_"+time+"_"+md5;
		// The token is getMd.MD5 of the endpoint prefix, the time and the fixed hash: with time T
		// and hash H the hashed text is "gold_wyj_done_money_T_H".
		String token=getMd.MD5(bindstring);
		
		String url=Contest.URL+"gold_wyj/done_money?";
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
				// An empty body only shows a toast; malformed JSON or a missing field goes to the
				// catch, which only prints the stack trace and leaves the views unfilled.
				try {
					// 一般的json字符串直接用JSONObject就可以了
					if (content.equals("")) {
						AbToastUtil.showToast(getActivity(), "网络连接有故障，请检查");
					}else {
						JSONObject resjson = new JSONObject(content);
						String status = resjson.getString("status");
						if (status.equals("true")) {
							String weight=resjson.getString("weight");
							Log.i("克重", weight);
							String total=resjson.getString("total");
							// The title number is read from the host only on success, and
							// separately from the order id used in the request.
							String number=((FragementCompletewyj) getActivity()).getNumber();
							Log.i("编号", number);
							payprice=resjson.getString("payprice");
							Log.i("收盘价", payprice);
							
							
							right_title_tv.setText("无忧金("+number+")");
							weight_tv.setText(weight+"克");
							// The same payprice value fills this field and the later submit
							// parameter, so the submit sends the amount that is shown.
							money_pj_tv.setText(payprice+"元");
							total_tv.setText(total+"元");
							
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


	private void sendPost() {
		String uid=sp.getString("uid", "");
		String orderId=((FragementCompletewyj) getActivity()).getIntents();

		String md5=getMd.MD5("TOKEN_SALT_PLACEHOLDER");
		String time=getTime.gettime();
		String bindstring="gold_wyj_done_money_submit_"+time+"_"+md5;
		String token=getMd.MD5(bindstring);
		
		String url=Contest.URL+"gold_wyj/done_money_submit?";
		AbRequestParams params=new AbRequestParams();
		params.put("token", token);
		params.put("uid", uid);
		params.put("orderid", orderId);
		// Payprice goes back exactly as it was received; if the button is tapped before getJson
		// succeeds it is sent as null.
		params.put("payprice", payprice);
		
		mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {
			
			@Override
			public void onStart() {
				// The dialog cannot be cancelled; onFinish hides it.
				UIHelper.showDialogForLoading(FragementCompleteRightwyj.this.getActivity(), "加载中请稍候...", false);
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
							// Finishing the host after starting the result screen means going back
							// does not return to this order.
							getActivity().finish();
	
						} else {
							// A status other than "true" shows the server's msg and leaves the
							// page open, so the button can be pressed again.
							String msg = resjson.getString("msg");
							AbToastUtil.showToast(getActivity(), msg);
							Log.i("MSG右", msg);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
		});
		
	}
}
