/*
 * Shows the signed-in user's saved delivery addresses and offers a way to add one. onCreate builds
 * the title bar with an add button, then initView wires the views and sends one POST whose
 * callback fills adressList and attaches adressAdapter to the ListView. An empty result goes
 * through mHandler, which hides the list and shows the "add address" prompt layout instead. Both
 * add controls start AddAdress with tag "0" and then finish this activity.
 */
package com.kg.kgj.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.ab.activity.AbActivity;
import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbToastUtil;
import com.ab.view.titlebar.AbTitleBar;
import com.kg.kgj.R;
import com.kg.kgj.adapter.AdressAdapter;
import com.kg.kgj.application.MyApplication;
import com.kg.kgj.entity.Adress;
import com.kg.kgj.tool.Contest;
import com.kg.kgj.tool.GetMdfive;
import com.kg.kgj.tool.GetTime;
import com.kg.kgj.tool.UIHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdressManager extends AbActivity{
	/**
	 * Message code that the success callback sends to mHandler when the server returns no
	 * addresses; handleMessage compares against it.
	 */
	private static final int NONE = 273;
	private RelativeLayout layout_add_adress;
	private ListView listView;
	private SharedPreferences sp;
	private GetMdfive getMd;
	private GetTime getTime;
	private Intent intent;
	private Adress adress;
	private ImageButton recharge_records;
	/**
	 * Filled only by the success callback and shared by reference with adressAdapter; entries are
	 * appended and never removed.
	 */
	private List<Adress> adressList = null;
	private AdressAdapter adressAdapter;
	private AbHttpUtil mAbHttpUtil = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setAbContentView(R.layout.adress_manager);
		MyApplication.getinstance().addActivity(this);
        AbTitleBar mAbTitleBar = this.getTitleBar();
        mAbTitleBar.setTitleTextSize(22);
        mAbTitleBar.setTitleText(R.string.adress_manager);
        mAbTitleBar.setTitleBarBackgroundColor(getResources().getColor(R.color.green));
        mAbTitleBar.setTitleTextColor(getResources().getColor(R.color.black));
        mAbTitleBar.setLogo(R.drawable.left_arrow_green);
        mAbTitleBar.setTitleBarGravity(Gravity.CENTER, Gravity.CENTER);
        mAbTitleBar.clearRightView();
        // The inflated view supplies the title bar's right-hand button, and recharge_records must
        // be found here before initView runs, because addListener attaches its click handler.
        View rightViewMore =  mInflater.inflate(R.layout.bank_card_right, null);
        this.recharge_records = (ImageButton) rightViewMore.findViewById(R.id.bank_list_add_img);
        mAbTitleBar.addRightView(rightViewMore);
        initView();
	}
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case NONE:
					// no saved addresses: show the "add address" prompt instead of the list
					listView.setVisibility(View.GONE);
					layout_add_adress.setVisibility(View.VISIBLE);
					break;
			}
		}
	};
	/**
	 * Order matters: sp must be set before getAdress reads uid, and layout_add_adress must be
	 * found before addListener attaches its handler.
	 */
	private void initView(){
		this.sp = getSharedPreferences("userinfor", Context.MODE_PRIVATE);
		this.intent = getIntent();
		getMd = new GetMdfive();
		getTime = new GetTime();
		mAbHttpUtil = AbHttpUtil.getInstance(AdressManager.this);
		// 10000 ms, so a request that does not complete within 10 seconds times out.
		mAbHttpUtil.setTimeout(10000);
		layout_add_adress = (RelativeLayout) this.findViewById(R.id.no_adress);
		adressList = new ArrayList<Adress>();
		listView = (ListView) this.findViewById(R.id.adress_list);
		listView.setEnabled(true);
		// The adapter is built over adressList now, but it is set on listView only after a
		// non-empty response, so the list stays empty until then.
		adressAdapter = new AdressAdapter(AdressManager.this,adressList);
		getAdress();
		addListener();
	}
	private void addListener(){
		recharge_records.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Tag "0" goes to AddAdress, and this activity then finishes, so it is no longer
				// on the back stack.
				Intent intent = new Intent(AdressManager.this,AddAdress.class);
				intent.putExtra("tag", "0");
				startActivity(intent);
				finish();
			}
		});
		layout_add_adress.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(AdressManager.this,AddAdress.class);
				intent.putExtra("tag", "0");
				startActivity(intent);
				finish();
			}
		});
	}
	public void getAdress() {
		// Returns an empty string when no uid is stored; the request is still sent.
		String uid = sp.getString("uid", "");
		// request token: MD5 of the endpoint name, timestamp and the hashed salt
		String md5 = getMd.MD5("YOUR_API_SALT");
		String time = getTime.gettime();
		// For time T and salt hash H the signed string is "address_get_address_T_H", and its MD5
		// becomes the token parameter.
		String bindstring = "address_get_address_" + time + "_" + md5;
		String token = getMd.MD5(bindstring);
		String url = Contest.URL + "address/get_address?";
		AbRequestParams params = new AbRequestParams();
		params.put("token", token);
		params.put("uid", uid);
		// onStart shows a loading dialog and onFinish hides it. onSuccess handles the body, and
		// onFailure shows the error message as a toast.
		mAbHttpUtil.post(url, params,
				new AbStringHttpResponseListener() {

					@Override
					public void onStart() {
						UIHelper.showDialogForLoading(
								AdressManager.this, "努力加载中...", false);
					}

					@Override
					public void onFinish() {
						UIHelper.hideDialogForLoading();
					}

					@Override
					public void onFailure(int statusCode,
							String content, Throwable error) {
						AbToastUtil.showToast(
								AdressManager.this,
								error.getMessage());
					}

					@Override
					public void onSuccess(int statusCode, String content) {
						try {
							// An empty body is treated as a connection problem, not as an empty
							// address list.
							if (content.equals("")) {
								AbToastUtil.showToast(
										AdressManager.this,
										"网络连接有故障，请检查");
							} else {
								JSONObject resjson = new JSONObject(
										content);
								// status is compared as the string "true"; any other value shows
								// the server's msg field instead.
								if (resjson.getString("status")
										.equals("true")) {
									JSONArray array = resjson
											.getJSONArray("addresss");
									// An empty array goes through the handler path, which hides
									// the list and shows the add prompt.
									if(array == null || array.length() == 0){
										mHandler.sendEmptyMessage(NONE);
									}else{
										for (int i = 0; i < array.length(); i++) {
											JSONObject item = array
													.getJSONObject(i);
											adress = new Adress();
											adress.setName(item
													.getString("realname"));
											adress.setPhone(item
													.getString("mobile"));
											adress.setAdressID(item
													.getString("id"));
											adress.setZonecode(item.getString("zipcode"));
											adress.setAdressxq(item.getString("address"));
											// The region names are joined with hyphens, so pname
											// "P", cname "C" and zname "Z" give "P-C-Z". The
											// street detail is kept separately in adressxq.
											adress.setAdress(item
													.getString("pname")
													+ "-"
													+ item.getString("cname")
													+ "-"
													+ item.getString("zname"));
											adressList.add(adress);
										}
										listView.setAdapter(adressAdapter);
									}
								} else {
									String msg = resjson.getString("msg");
									AbToastUtil.showToast(
											AdressManager.this,
											msg);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

}
