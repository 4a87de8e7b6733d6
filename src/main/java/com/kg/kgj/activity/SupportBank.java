/*
 * Loads the list of bank cards the server accepts and shows it in a ListView. onCreate styles the
 * title bar and calls initView, which builds the HTTP helper, the empty list and its adapter
 * before supportBanks posts a signed request. The response listener parses each entry into a
 * SupportBankEntity and appends it to the shared sbank list. Only then is the adapter attached, so
 * the list stays blank until a successful reply arrives.
 */
package com.kg.kgj.activity;

import android.os.Bundle;
import android.view.Gravity;
import android.widget.ListView;

import com.ab.activity.AbActivity;
import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbToastUtil;
import com.ab.view.titlebar.AbTitleBar;
import com.kg.kgj.R;
import com.kg.kgj.adapter.SupportAdapter;
import com.kg.kgj.application.MyApplication;
import com.kg.kgj.entity.SupportBankEntity;
import com.kg.kgj.tool.Contest;
import com.kg.kgj.tool.GetMdfive;
import com.kg.kgj.tool.GetTime;
import com.kg.kgj.tool.UIHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SupportBank  extends  AbActivity{
	private ListView bankList;
	private GetMdfive getMd;
	private GetTime getTime;
	private SupportAdapter adapter;
	/**
	 * Backing list handed to SupportAdapter. It is filled only inside onSuccess, so the adapter
	 * shows whatever entries were appended before setAdapter runs.
	 */
	private List<SupportBankEntity>  sbank;
	private SupportBankEntity bank; 
	private AbHttpUtil mAbHttpUtil = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAbContentView(R.layout.support_banklist); 
		MyApplication.getinstance().addActivity(this);
		/** 使用 AbTitleBar*/ 
		AbTitleBar mAbTitleBar = this.getTitleBar(); 
		mAbTitleBar.setTitleText("支持的银行卡");
		mAbTitleBar.setTitleTextSize(22);
		mAbTitleBar.setTitleTextColor(getResources().getColor(R.color.deep_gray));
		mAbTitleBar.setTitleBarBackgroundColor(getResources().getColor(R.color.green));
	    mAbTitleBar.setLogo(R.drawable.left_arrow_green);
		mAbTitleBar.setTitleBarGravity(Gravity.CENTER, Gravity.CENTER);
		
		initView();
	}
	
	private void initView(){
		getMd =new GetMdfive();
		getTime=new GetTime();
		 // 创建 AbHttpUtil 对象
        mAbHttpUtil = AbHttpUtil.getInstance(this);
        mAbHttpUtil.setTimeout(10000);
        bankList=(ListView) findViewById(R.id.support_bank_list);
        sbank =new ArrayList<SupportBankEntity>();
		// The adapter wraps the same list object that onSuccess fills, so no copy is made. It is
		// attached to the ListView only after parsing.
		adapter =new SupportAdapter(this, sbank);
		supportBanks();
	}
	/**
	 * 
	 * 获取支持的银行卡信息
	 */
	private void supportBanks(){
		// The token is an MD5 digest of the endpoint name, the current time string and the MD5 of
		// a fixed string, joined by underscores. For example, a time value T gives
		// MD5("bankcard_get_banks_" + T + "_" + md).
		String md= getMd.MD5("API_SALT_PLACEHOLDER");
    	String time =getTime.gettime();
    	String bindstring="bankcard_get_banks_"+time+"_"+md;
		String mdstr = getMd.MD5(bindstring);
		String url = Contest.URL+"bankcard/get_banks?";
		AbRequestParams params = new AbRequestParams();
		params.put("token", mdstr);
		mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {
			
			@Override
			public void onStart() {
				UIHelper.showDialogForLoading(SupportBank.this, "请稍后", false);
			}
			@Override
			public void onFinish() {
				UIHelper.hideDialogForLoading();
			}
			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				AbToastUtil.showToast(SupportBank.this, error.getMessage());
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				try {
					// An empty body is treated as a network problem, and only a toast is shown.
					if(content.equals("")){
						AbToastUtil.showToast(SupportBank.this, "网络连接有故障，请检查");
					}else{
						JSONObject resjson= new JSONObject(content);	
						String status=resjson.getString("status");
						// The status field is compared as a string, so only the exact text "true"
						// counts as success. Otherwise the server's msg field is shown in a toast.
						if(status.equals("true")){
							JSONArray array = resjson.getJSONArray("banks");
							if(array!=null){
								for (int i = 0; i < array.length(); i++) {	
									JSONObject  item = array.getJSONObject(i);
									bank = new SupportBankEntity();
									bank.setBankcode(item.getString("bankcode"));
									bank.setBankName(item.getString("bankname"));
									sbank.add(bank);
								}
								
								// This runs after the loop, so the adapter is attached once with
								// the complete list. A JSONException from a missing bankcode or
								// bankname jumps past this line, leaving the ListView without an
								// adapter.
								bankList.setAdapter(adapter);
							}
						}else{
							String msg=resjson.getString("msg");
							AbToastUtil.showToast(SupportBank.this, msg);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
}
