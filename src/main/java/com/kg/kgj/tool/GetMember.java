/*
 * Refreshes the cached account data of the stored user. It reads the saved phone and password,
 * signs a login request with a timestamped MD5 token, and posts all three. When the status is
 * "true", the member object's fields replace everything in the userinfor preferences. Otherwise
 * loginStatus is set to "false" and the server's msg is shown as a toast. All work after the post
 * happens in the listener, so the method returns nothing and callers see results only through
 * those preferences.
 */
package com.kg.kgj.tool;

import android.content.Context;
import android.content.SharedPreferences;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class GetMember {


	private AbHttpUtil mAbHttpUtil = null;
	private GetMdfive getMd;
	private GetTime getTime;

	// 提交token，获取数据
		public void GetMember(final Context context) {
			getMd = new GetMdfive();
			getTime = new GetTime();
			mAbHttpUtil = AbHttpUtil.getInstance(context);
			mAbHttpUtil.setTimeout(10000);
			
			// Credentials come from phoneXml; missing entries are sent as empty strings instead of
			// stopping the request.
			SharedPreferences sp=context.getSharedPreferences("phoneXml",Context.MODE_PRIVATE);
			String phone= sp.getString("phone", "");
			String pwd= sp.getString("pwd", "");
			

			// 设置1个固定规则的原始字符串
			String bindString1 = getMd.MD5("YOUR_SIGN_SECRET");
			// 获取当前时间戳
			String timeStempStr = getTime.gettime();
			// 设置承载所有参数信息的字符串，需要使用md5进行加密
			String bindstring = "member_login_"+ timeStempStr + "_" + bindString1;
			// The token is the MD5 of "member_login_", the timestamp, "_" and the MD5 of the fixed
			// string, concatenated in that order.
			String bindString2 = getMd.MD5(bindstring);
			String url = Contest.URL + "member/login?";

			// 创建请求参数
			AbRequestParams params = new AbRequestParams();

			// 添加参数
			params.put("token", bindString2);
			params.put("mobile", phone);
			params.put("password", pwd);
			mAbHttpUtil
					.post(url, params,
							new AbStringHttpResponseListener() {

								@Override
								public void onSuccess(int statusCode,
										String content) {
									
									try {
										if (content.equals("")) {
											AbToastUtil.showToast(context, "网络连接有故障，请检查");

										} else {
												JSONObject resjson=new JSONObject(content);
												String status=resjson.getString("status");
												if(status.equals("true")){

										              JSONObject  object=resjson.getJSONObject("member");
										              
										              SharedPreferences sharedPreferences = 
								                     		 context.getSharedPreferences("userinfor", Context.MODE_PRIVATE);
										              SharedPreferences.Editor er=sharedPreferences.edit();
										              
										              // The clear is committed before any field is read,
										              // so if a later getString throws, userinfor is left
										              // empty rather than holding the previous member's
										              // data.
										              er.clear().commit();
												     String  uid=object.getString("uid");
												     String payment=object.getString("payment");
												     // This local shadows the outer phone, so the stored
												     // phone is the server's mobile value, not the one
												     // read from phoneXml.
												     String  phone=object.getString("mobile");
												     String  realname=object.getString("realname");
												     String  idcard=object.getString("idcard");
												     String  amount=object.getString("money");
												     String  moneyLock=object.getString("moneylock");
												     String  interest=object.getString("profit");
												     String  t_interest=object.getString("totalprofit");
												     String  gold=object.getString("gold");
												     String  goldLock=object.getString("moneylock");
												     String expmoney=object.getString("expmoney");
												     String expgold=object.getString("expgold");
												     String gold_sbm=object.getString("sbm");
												     String gold_jsj=object.getString("jsj");
												     String gold_wyj=object.getString("wyj");
												     String gold_jgj=object.getString("jgj");
												     
												       	
												     // Several keys are renamed on the way in. For
												     // example, money is stored as amount, profit as
												     // interest and totalprofit as t_interest, and sbm,
												     // jsj, wyj and jgj gain a gold_ prefix.
												     er.putString("uid", uid);
												     er.putString("phone", phone);
												     er.putString("payment", payment);
												     er.putString("realname", realname);
												     er.putString("idcard", idcard);
												     er.putString("moneylock", moneyLock);
												     er.putString("goldlock", goldLock);
												     er.putString("amount", amount);
												     er.putString("interest", interest);
												     er.putString("t_interest", t_interest);
												     er.putString("gold", gold);
												     er.putString("expmoney", expmoney);
												     er.putString("expgold", expgold);
												     er.putString("gold_jsj", gold_jsj);
												     er.putString("gold_sbm", gold_sbm);
												     er.putString("gold_wyj", gold_wyj);
												     er.putString("gold_jgj", gold_jgj);
												     er.commit();
												     
												}else{
													// A status other than "true" records the failed
													// login under loginStatus, and userinfor is not
													// touched in this branch.
													SharedPreferences sp=context.getSharedPreferences("loginStatus",Context.MODE_PRIVATE);
													SharedPreferences.Editor editor=sp.edit();
													editor.putString("status", "false");
													editor.commit();
													String msg=resjson.getString("msg");
													AbToastUtil.showToast(context, msg);
												}
											
										}
									} catch (JSONException e) {
										// Malformed JSON or a missing key ends here and is only
										// printed; no toast is shown and no status is written.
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
		}
	
}
