/*
 * Shows the user's gold_sbm holding: the stored weight appears at once, and the average price,
 * current value and yingkui figures are filled in later from member/get_member_sbm. onCreate
 * styles the title bar and calls initView, which binds views and the HTTP helper and then calls
 * addListener. addListener shows the weight, wires the buy and sell buttons and finally calls
 * getJson, whose success callback fills the remaining text views. The price shown comes from the
 * launching intent, not from the server. Both buttons hand over to another activity with flag
 * "gold_sbm" and close this one.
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
import com.kg.kgj.tool.Maths;

import org.json.JSONException;
import org.json.JSONObject;

public class GoldSbm extends AbActivity{
    private TextView gold_sbm_tv,sbm_avagvalue_tv,sbm_fdyk_tv,sbm_nowvalue_tv,sbm_nowprice_tv;
    private Button buy_btn,sell_btn;
    private SharedPreferences sp;
    private Intent intent;
    private String price;
    private AbHttpUtil mAbHttpUtil = null;
    private GetMdfive getMd;
    private GetTime getTime;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setAbContentView(R.layout.gold_sbm);
		MyApplication.getinstance().addActivity(this);
		AbTitleBar mAbTitleBar=this.getTitleBar();
		mAbTitleBar.setTitleTextSize(22);
		mAbTitleBar.setTitleTextColor(this.getResources().getColor(R.color.deep_gray));
		mAbTitleBar.setTitleText(R.string.suibianmai_str);
		mAbTitleBar.setTitleBarBackgroundColor(getResources().getColor(R.color.green));
		mAbTitleBar.setLogo(R.drawable.left_arrow_green);
		mAbTitleBar.setTitleBarGravity(Gravity.CENTER, Gravity.CENTER);
		initView();
	}
	private void initView() {
		sp=getSharedPreferences("userinfor", MODE_PRIVATE);
		intent=getIntent();
		// Kept in a field because the success callback in getJson displays it; the server response
		// carries no price.
		price=intent.getStringExtra("price");
		gold_sbm_tv=(TextView)findViewById(R.id.gold_sbm_account_all_tv);
		buy_btn=(Button)findViewById(R.id.gold_sbm_buy_btn);
		sell_btn=(Button)findViewById(R.id.gold_sbm_sell_btn);
		sbm_fdyk_tv=(TextView)findViewById(R.id.gold_sbm_account_tv1);
		sbm_nowvalue_tv=(TextView)findViewById(R.id.gold_sbm_account_tv2);
		sbm_avagvalue_tv=(TextView)findViewById(R.id.gold_sbm_account_tv3);
		sbm_nowprice_tv=(TextView)findViewById(R.id.gold_sbm_account_tv4);
		getMd = new GetMdfive();
		getTime = new GetTime();
		mAbHttpUtil = AbHttpUtil.getInstance(this);
		mAbHttpUtil.setTimeout(10000);
		// Must stay last: addListener reads sp and the bound views, and getJson needs getMd,
		// getTime and the configured mAbHttpUtil.
		addListener();
	}

	private void addListener() {
		// An empty string is the default when nothing is stored; it is passed to Maths.weight
		// unchanged.
		String gold_sbm_weight=sp.getString("gold_sbm", "");
		Maths maths=new Maths();
		gold_sbm_weight=maths.weight(gold_sbm_weight);
		gold_sbm_tv.setText(gold_sbm_weight);
		buy_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(GoldSbm.this,FragementBuyGold.class);
				intent.putExtra("flag", "gold_sbm");
				startActivity(intent);
				// finish() removes this screen from the back stack, so leaving the buy screen does
				// not return here.
				finish();
			}
		});
		sell_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(GoldSbm.this,SaleGold.class);
				intent.putExtra("flag", "gold_sbm");
				startActivity(intent);
				finish();
			}
		});
		getJson();
	}
	private void getJson() {
		String uid=sp.getString("uid", "");
		// The token takes two MD5 rounds: a fixed string is hashed, then joined with the endpoint
		// name and time and hashed again; only token and uid are posted.
		String mdToken = getMd.MD5("YOUR_TOKEN_SALT");
		String time = getTime.gettime();
		String params= "member_get_member_sbm_"+time+"_"+mdToken;
		String token=getMd.MD5(params);
		String url=Contest.URL+"member/get_member_sbm?";
		AbRequestParams abrequestparams = new AbRequestParams();
		abrequestparams.put("token", token);
		abrequestparams.put("uid", uid);
		mAbHttpUtil.post(url, abrequestparams,new AbStringHttpResponseListener() {
			
			@Override
			public void onStart() {
				
			}
			
			@Override
			public void onFinish() {
				
			}
			
			@Override
			public void onFailure(int statusCode, String content,
					Throwable error) {
					// On failure only a toast with the throwable's message appears; the four
					// figure views keep their layout text.
					AbToastUtil.showToast(GoldSbm.this, error.getMessage());
			}
			
			@Override
			public void onSuccess(int statusCode, String content) {
                try {
					// An empty body is reported as a connection fault, not parsed.
					if(content.equals("")){
						AbToastUtil.showToast(GoldSbm.this, "网络连接有故障，请检查");
					}else{
						JSONObject object=new JSONObject(content);
						String status=object.getString("status");
						if(status.equals("true")){
							// All three values are read before any view is set, so a missing key
							// throws before anything changes and no figure is partly updated.
							String jj=object.getString("avgprice");
							String now=object.getString("nowvalue");
							String yk=object.getString("yingkui");
							Maths maths=new Maths();
							sbm_fdyk_tv.setText(maths.fen(yk));
							sbm_nowvalue_tv.setText(maths.fen(now));
							sbm_avagvalue_tv.setText(maths.fen(jj));
							sbm_nowprice_tv.setText(price);
						}else{
							String msg=object.getString("msg");
							AbToastUtil.showToast(GoldSbm.this, msg);
						}
					}
				} catch (JSONException e) {
					// Parse errors are only logged; the user sees no message.
					e.printStackTrace();
				}
			}
		});
	}
}
