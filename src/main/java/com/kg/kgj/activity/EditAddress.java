/*
 * Shows a delivery-address form pre-filled from the launching intent and, as soon as it is
 * created, posts the user's uid with a time-based token to the address edit endpoint. onCreate
 * styles the title bar and builds the HTTP client, hashing and time helpers and the preferences
 * before calling initview, addlistener and editaddress. That order matters because editaddress
 * reads sp, getMd, getTime and mAbHttpUtil. The intent extras are keyed by Chinese field labels
 * for name, phone, detailed address, postcode and province/city, plus an id. The server's reply is
 * only printed or shown as a toast; no field value is sent back.
 */
package com.kg.kgj.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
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
import com.kg.kgj.tool.Contest;
import com.kg.kgj.tool.GetMdfive;
import com.kg.kgj.tool.GetTime;

import org.json.JSONObject;

/**
 * 
 *Description :添加/修改收货地址
 *
 */
public class EditAddress extends AbActivity {

	private TextView adr_city;
	private TextView adr_name;
	private TextView adr_phone;
	private TextView adr_adress;
	private TextView adr_postal;
	private Button adr_delete;
	private Button adr_edit;
	private Intent intent;
	private String realname;
	private String mobile;
	private String id;
	private Button save;
	private SharedPreferences sp;
	private GetMdfive getMd;
	private GetTime getTime;
	private String address;
	private String zipcode;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAbContentView(R.layout.adress_add);
		MyApplication.getinstance().addActivity(this);

		AbTitleBar mAbTitleBar = this.getTitleBar();
		mAbTitleBar.setTitleTextSize(22);
		mAbTitleBar.setTitleTextColor(getResources().getColor(R.color.deep_gray));
		mAbTitleBar.setTitleText(R.string.address);
		mAbTitleBar.setTitleBarBackgroundColor(getResources().getColor(R.color.green));
		mAbTitleBar.setLogo(R.drawable.left_arrow_green);
		mAbTitleBar.setTitleBarGravity(Gravity.CENTER, Gravity.CENTER);
		
		mAbHttpUtil=AbHttpUtil.getInstance(EditAddress.this);
		getMd=new GetMdfive();
		getTime=new GetTime();
		sp=getSharedPreferences("userinfor", MODE_PRIVATE);
		initview();
		addlistener();
		editaddress();
	}
	
	private void initview(){
		intent=getIntent();
		// The intent values are copied into fields first, then pushed into the matching text views
		// as each one is found.
		realname=intent.getStringExtra("姓名");
		mobile=intent.getStringExtra("手机");
		address=intent.getStringExtra("详细地址");
		zipcode=intent.getStringExtra("邮编");
		id=intent.getStringExtra("id");
		adr_postal=(TextView) findViewById(R.id.adr_postal);
		adr_postal.setText(zipcode);
		adr_adress=(TextView) findViewById(R.id.adr_adress);
		adr_adress.setText(address);
		adr_city=(TextView) findViewById(R.id.adr_city);
		adr_city.setText(intent.getStringExtra("省市"));
		adr_phone=(TextView) findViewById(R.id.adr_phone);
		adr_phone.setText(mobile);
		adr_name=(TextView) findViewById(R.id.adr_name);
		adr_name.setText(intent.getStringExtra("姓名"));
		save=(Button) findViewById(R.id.save);
	}
	private void addlistener(){

		if (adr_delete != null) adr_delete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				

				
			}
		});
	}
	private AbHttpUtil mAbHttpUtil = null;
	/**
	 * The token is the MD5 of "address_edit_address_<time>_<md5>"; only token and uid are posted,
	 * not the id or any form value.
	 */
	private void editaddress() {
		String uid = sp.getString("uid", "");
		String md5 = getMd.MD5("API_SECRET_PLACEHOLDER");
		String time = getTime.gettime();
		String bindStr = "address_edit_address_" + time + "_" + md5;
		String token = getMd.MD5(bindStr);
		String url = Contest.URL + "address/edit_address?";
		AbRequestParams params = new AbRequestParams();
		params.put("token", token);
		params.put("uid", uid);
		mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {
			@Override
			public void onStart() {

			}

			@Override
			public void onFinish() {

			}

			@Override
			public void onFailure(int statusCode, String content, Throwable error) {

				AbToastUtil
						.showToast(EditAddress.this, error.getMessage());
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				try {
					// An empty body is treated as a network fault and shown as a toast.
					if (content.equals("")) {
						AbToastUtil.showToast(
								EditAddress.this, "网络连接有故障，请检查");
					} else {
						JSONObject resjson = new JSONObject(content);
						// On success the returned address is only written to standard output; the
						// form is not updated from it.
						if (resjson.getString("status").equals("true")) {
							System.out.println(resjson);

								String address=resjson.getString("address");
								System.out.println("我运行了");
								System.out.println(address+"是什么？");
						} else {
							String msg = resjson.getString("msg");
							AbToastUtil.showToast(
									EditAddress.this, msg);
						}
					}
				} catch (Exception e) {
				}

			}
		});
	}

}
