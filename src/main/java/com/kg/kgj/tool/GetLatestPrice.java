/*
 * Requests the latest K-gold price. It signs a per-call token from a timestamp and a fixed string,
 * then posts the token to the price endpoint. From a non-empty response it copies the latestpri
 * field into a member field, and the method returns that field.
 */
package com.kg.kgj.tool;

import android.content.Context;
import android.util.Log;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

/** 
 * @Description:K金价格，请求最新价格
 */

public class GetLatestPrice {


	private AbHttpUtil mAbHttpUtil = null;
	private GetMdfive getMd=new GetMdfive();
	private GetTime getTime=new GetTime();
	/**
	 * Assigned only inside onSuccess, so it stays null until a non-empty response has been parsed.
	 */
	private String latestPriStr;

	// 提交token，获取数据
		public String getPriceJsonPost(final Context context) {

			// 设置1个固定规则的原始字符串
			String bindString1 = getMd.MD5("YOUR_SIGN_SECRET");
			// 获取当前时间戳
			String timeStempStr = getTime.gettime();
			// 设置承载所有参数信息的字符串，需要使用md5进行加密
			String bindString2 = "index/get_price_"+ timeStempStr + "_" + bindString1;
			// The token is an MD5 over the endpoint path, the timestamp and the hashed fixed
			// string, joined by underscores, so it changes with the timestamp.
			String token = getMd.MD5(bindString2);
			String url = Contest.URL + "index/get_price?";

			// 获取AbHttpUtil的实例
			mAbHttpUtil = AbHttpUtil.getInstance(context);
			// 创建请求参数
			AbRequestParams params = new AbRequestParams();

			// 添加参数
			params.put("token", token);

			// 通过post方式请求数据，传入请求URL、请求参数和响应处理对象
			mAbHttpUtil
					.post(url, params,
							new AbStringHttpResponseListener() {

								@Override
								public void onSuccess(int statusCode,
										String content) {
									try {
										// An empty body is reported only as a connection problem
										// through a toast, and latestPriStr keeps its previous
										// value.
										if (content.equals("")) {
											AbToastUtil.showToast(context, "网络连接有故障，请检查");

										} else {
											JSONObject jsonObject = new JSONObject(
													content);
											
											Log.i("GetLatestPrice--getPriceJsonPost--jsonObject", ""+jsonObject);
											// getString throws when latestpri is absent; the catch
											// below only prints the error, so the old value is
											// kept.
											latestPriStr = jsonObject
													.getString("latestpri");
											System.out
													.println("latestPriStr="+latestPriStr);
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}

								@Override
								public void onStart() {

								}

								// 完成后调用，失败，成功
								@Override
								public void onFinish() {

								}

								// 失败，调用
								@Override
								public void onFailure(int statusCode,
										String content,
										Throwable error) {
								}
							});
			System.out.println("latestPriStr2="+latestPriStr);
			return latestPriStr;
		}
	
}
