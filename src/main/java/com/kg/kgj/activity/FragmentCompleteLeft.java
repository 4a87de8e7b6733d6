/*
 * Shows the weight of an order being completed and lets the user confirm it. Once the activity is
 * created, views are found through the hosting activity and the helpers are set up. It then
 * requests the order weight, using the uid from preferences and the order id from the host
 * FragementComplete. The button sends the confirmation; on success it opens CompleteOrderResult
 * and finishes the host. Both requests share the token scheme and the same response handling: an
 * empty body gets a network toast, status "true" means success, and anything else shows the
 * server's msg.
 */
package com.kg.kgj.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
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

public class FragmentCompleteLeft extends Fragment {
	private TextView order_title_tv;
	private TextView order_weight_tv;
	private Button btn;
	private AbHttpUtil mAbHttpUtil = null;
	private GetTime getTime;
	private GetMdfive getMd;
	private SharedPreferences sp;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Views are looked up later through the activity, which works only once this layout is
		// attached, i.e. from onActivityCreated on.
		return inflater.inflate(R.layout.fragement_complete_left, container,
				false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// initView must run first, because getJson uses sp, getMd, getTime and mAbHttpUtil, which
		// it sets up.
		initView();
		getJson();
	}

	private void initView() {
		// 找到控件
		order_title_tv = (TextView) getActivity().findViewById(
				R.id.fragement_complete_left_title);
		order_weight_tv = (TextView) getActivity().findViewById(
				R.id.fragement_complete_left_weight);
		btn = (Button) getActivity().findViewById(R.id.fragement_complete_left_btn);
		// 加载手机本地信息
		sp = getActivity().getSharedPreferences("userinfor",
				Context.MODE_PRIVATE);
		// 所需到的操作类准备
		getMd = new GetMdfive();
		getTime = new GetTime();
		mAbHttpUtil = AbHttpUtil.getInstance(getActivity());
		// 设置超时时间
		mAbHttpUtil.setTimeout(10000);
		// button点击事件监听
		btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// 完成实提订单提交
				sendPost();
			}
		});
	}

	private void getJson() {
		String uid = sp.getString("uid", "");
		// The cast requires the host to be FragementComplete; its getIntents supplies the order id
		// sent to the server.
		String orderId = ((FragementComplete) getActivity()).getIntents();
		String md5 = getMd.MD5("YOUR_TOKEN_SALT");
		String time = getTime.gettime();
		// Token is the MD5 of "gold_jgj_done_weight_<time>_<MD5 of salt>", matching the URL path.
		String bindstring = "gold_jgj_done_weight" + "_" + time + "_" + md5;
		String token = getMd.MD5(bindstring);
		String url = Contest.URL + "gold_jgj/done_weight?";
		AbRequestParams params = new AbRequestParams();
		params.put("token", token);
		params.put("uid", uid);
		params.put("orderid", orderId);
		mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {

			@SuppressLint("NewApi")
			@Override
			// 开始执行前
			public void onStart() {
				UIHelper.showDialogForLoading(getActivity(), "加载中请稍候...",
						false);
			}

			@Override
			public void onFinish() {
				UIHelper.hideDialogForLoading();
			}

			@SuppressLint("NewApi")
			public void onFailure(int statusCode, String content,
					Throwable error) {
				AbToastUtil.showToast(getActivity(), error.getMessage());
			}

			// 下载数据成功后会调用这个方法
			@Override
			public void onSuccess(int statusCode, String content) {
				try {
					if (content.equals("")) {
						AbToastUtil.showToast(getActivity(),
								"网络连接有故障，请检查");

					} else {
						JSONObject resjson = new JSONObject(content);
						// On success the title shows the order id in parentheses and the weight
						// gets a 克 suffix, e.g. "10" displays as "10克".
						if (resjson.getString("status").equals("true")) {
							// 订单重量
							String weight = resjson.getString("weight");
							// 显示
							order_title_tv.setText("金管家("+orderId + ")");
							order_weight_tv.setText(weight + "克");
						} else {
							// 重量传输出错提示信息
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
	/*
	 * 功能：订单重量确认提交
	 */
	private void sendPost() {
		String uid = sp.getString("uid", "");
		String orderId = ((FragementComplete) getActivity()).getIntents();
		String md5 = getMd.MD5("YOUR_TOKEN_SALT");
		String time = getTime.gettime();
		// Same token scheme as getJson, with the "_submit" action name matching this URL path.
		String bindstring = "gold_jgj_done_weight_submit" + "_" + time + "_"
				+ md5;
		String token = getMd.MD5(bindstring);
		String url = Contest.URL + "gold_jgj/done_weight_submit?";
		AbRequestParams params = new AbRequestParams();
		params.put("token", token);
		params.put("uid", uid);
		params.put("orderid", orderId);
		mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {

			@SuppressLint("NewApi")
			@Override
			// 开始执行前
			public void onStart() {
				UIHelper.showDialogForLoading(getActivity(), "加载中请稍候...",
						false);
			}

			@Override
			public void onFinish() {
				UIHelper.hideDialogForLoading();
			}

			@SuppressLint("NewApi")
			public void onFailure(int statusCode, String content,
					Throwable error) {
				AbToastUtil.showToast(getActivity(), error.getMessage());
			}

			// 下载数据成功后会调用这个方法
			@Override
			public void onSuccess(int statusCode, String content) {
				try {
					if (content.equals("")) {
						AbToastUtil.showToast(getActivity(),
								"网络连接有故障，请检查");

					} else {
						JSONObject resjson = new JSONObject(content);
						if (resjson.getString("status").equals("true")) {
							// 跳转到重量提交成功页面
							Intent intent = new Intent(getActivity(),
									CompleteOrderResult.class);
							startActivity(intent);
							// Finishing the host removes the confirmation screen from the back
							// stack.
							getActivity().finish();
						} else {
							// 重量传输出错提示信息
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
