/*
 * A screen part that shows a finished 无忧金 order's weight and lets the user submit it. It takes the
 * order id and number from its host activity, which must be a FragementCompletewyj, and the uid
 * from the "userinfor" preferences. After the activity is created, getJson posts to
 * gold_wyj/done_weight and fills the title and weight views. The button posts to
 * gold_wyj/done_weight_submit through sendPost, which opens CompleteOrderResult and finishes the
 * host on success.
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

public class FragmentCompleteLeftwyj extends Fragment {
	private TextView order_title_tv ;
	private TextView order_weight_tv ;
	private Button btn ;
	private SharedPreferences sp ;
	private GetMdfive getMd ;
	private GetTime getTime ;
	private AbHttpUtil mAbHttpUtil = null;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Only the layout is inflated here, because the views are looked up through the activity,
		// and that works only once this layout is attached.
		View view = inflater.inflate(R.layout.fragement_complete_left_wyj,container, false);
		return view;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// initView must run first, since getJson reads sp, getMd, getTime and mAbHttpUtil, which
		// initView creates.
		initView();
		getJson();
	}
	private void initView(){
		// The ids are found with getActivity().findViewById, so they must be unique in the whole
		// activity hierarchy and not only in this layout.
		order_title_tv = (TextView)getActivity().findViewById(R.id.fragement_complete_left_title_wyj);
		order_weight_tv = (TextView)getActivity().findViewById(R.id.fragement_complete_left_weight_wyj);
		btn = (Button)getActivity().findViewById(R.id.fragement_complete_left_btn_wyj);
		sp = getActivity().getSharedPreferences("userinfor", Context.MODE_PRIVATE);
		getMd = new GetMdfive();
		getTime = new GetTime();
		mAbHttpUtil = AbHttpUtil.getInstance(getActivity());
		mAbHttpUtil.setTimeout(10000);
		// A click starts the submit request and a fresh weight request at once; neither waits for
		// the other to finish.
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				sendPost();
				getJson();
			}
		});
	}
	/**
	 * The token is the MD5 of "gold_wyj_done_weight_" + time + "_" + MD5 of a fixed string; the
	 * prefix is the endpoint path with "/" turned into "_".
	 */
	private void getJson() {
		String uid = sp.getString("uid", "");
		Log.i("uid", uid);	
		// This cast throws ClassCastException if the fragment is hosted by any other activity.
		String orderId = ((FragementCompletewyj)getActivity()).getIntents();
		Log.i("到底是多少？？？", orderId);
		String md5 = getMd.MD5("API_SECRET_PLACEHOLDER");
		String time = getTime.gettime();
		String bindstring = "gold_wyj_done_weight_" + time + "_" + md5;
		String token = getMd.MD5(bindstring);
		String url = Contest.URL+"gold_wyj/done_weight?";
		AbRequestParams params = new AbRequestParams();
		params.put("token", token);
		params.put("uid", uid);
		params.put("orderid", orderId);
		mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {
	
							@Override
							public void onStart() {
								UIHelper.showDialogForLoading(getActivity(), "加载中请稍候...", false);
							}
						
							@Override
							public void onFinish() {
								UIHelper.hideDialogForLoading();
							}						
							@Override
							public void onFailure(int statusCode, String content,Throwable error) {
								AbToastUtil.showToast(getActivity(), error.getMessage());

							}

							@Override
							public void onSuccess(int statusCode, String content) {
								try {
									// An empty body is treated as a network fault; any other body
									// must be JSON with a string "status", or the JSONException is
									// only printed.
									if(content.equals("")){
										AbToastUtil.showToast(getActivity(), "网络连接有故障，请检查");
									}else{
										JSONObject resjson = new JSONObject(content);
										String s = resjson.getString("status");
										// Only the exact text "true" counts as success; for
										// example, with number "A1" and weight "5.2" the views
										// show "无忧金(A1)" and "5.2克".
										if(s.equals("true")){
										String weight = resjson.getString("weight");
										Log.i("克重", weight);
										String number = ((FragementCompletewyj)getActivity()).getNumber();
										Log.i("编号", number);
										order_title_tv.setText("无忧金("+number+")");
										order_weight_tv.setText(weight+"克");
										}else{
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
		String uid = sp.getString("uid", "");	
		String orderId = ((FragementCompletewyj)getActivity()).getIntents();
		String md5 = getMd.MD5("API_SECRET_PLACEHOLDER");
		String time = getTime.gettime();
		// The same two-step MD5 token as getJson, but with the prefix
		// "gold_wyj_done_weight_submit_" to match the submit endpoint.
		String bindstring = "gold_wyj_done_weight_submit_" + time + "_" + md5;
		String token = getMd.MD5(bindstring);
		String url = Contest.URL+"gold_wyj/done_weight_submit?";
		AbRequestParams params = new AbRequestParams();
		params.put("token", token);
		params.put("uid", uid);
		params.put("orderid", orderId);
		mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {
	
							@Override
							public void onStart() {
								UIHelper.showDialogForLoading(getActivity(), "加载中请稍候...", false);
							}
						
							@Override
							public void onFinish() {
								UIHelper.hideDialogForLoading();
							}						
							@Override
							public void onFailure(int statusCode, String content,Throwable error) {
								AbToastUtil.showToast(getActivity(), error.getMessage());

							}

							@Override
							public void onSuccess(int statusCode, String content) {
								try {
									if(content.equals("")){
										AbToastUtil.showToast(getActivity(), "网络连接有故障，请检查");
									}else{
										JSONObject resjson = new JSONObject(content);
										String s = resjson.getString("status");
										if(s.equals("true")){
										// On success the host activity is finished, so the refresh
										// started by the same click may return after it is gone.
										Intent intent = new Intent(getActivity(), CompleteOrderResult.class);
										startActivity(intent);
										getActivity().finish();
										}else{
											String msg = resjson.getString("msg");
											AbToastUtil.showToast(getActivity(), msg);
                                            Log.i("MSG左", msg);
										}
									}
								} catch (JSONException e) {
						
									e.printStackTrace();
								}
							}

	
		});
	}
}
