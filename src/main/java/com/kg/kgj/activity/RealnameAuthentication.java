/*
 * Shows the user's real name and ID number read from the "userinfor" preferences, and holds the
 * request that submits them for verification. onCreate styles the title bar and calls initView.
 * initView creates the helpers, then lets setView fill and lock the fields before addListener
 * attaches click handlers. realnameVerify posts the trimmed name, ID number and uid with a
 * time-based token. On success it sends the "com.kg.kgj.update" broadcast and opens AssetManager.
 */
package com.kg.kgj.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.ab.activity.AbActivity;
import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbDialogUtil;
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

/**
 * 实名认证
 */
public class RealnameAuthentication extends AbActivity{

	private EditText		et_name,et_idnum;
	private Button			btn;
	private GetMdfive		getMd;
	private GetTime			getTime;
	/**
	 * Source of uid, realname and idcard, all read with empty-string defaults.
	 */
	private SharedPreferences	sp;
	private AbHttpUtil 		mAbHttpUtil = null;
	private LinearLayout		RealnameAuthentication_activity;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAbContentView(R.layout.realname_authentication);
		MyApplication.getinstance().addActivity(this);
		
		// 标题栏
		AbTitleBar mAbTitleBar = this.getTitleBar();
		mAbTitleBar.setTitleTextSize(22);
		mAbTitleBar.setTitleTextColor(this.getResources().getColor(R.color.deep_gray));
		mAbTitleBar.setTitleText(R.string.realname_authentication);
		mAbTitleBar.setTitleBarBackgroundColor(this.getResources().getColor(R.color.green));
		mAbTitleBar.setLogo(R.drawable.left_arrow_green);
		mAbTitleBar.setTitleBarGravity(Gravity.CENTER, Gravity.CENTER);
		
		initView();
	}
	
	private void initView(){
		RealnameAuthentication_activity=(LinearLayout)findViewById(R.id.RealnameAuthentication_activity);
		et_name=(EditText)findViewById(R.id.realname_name_et);
		et_idnum=(EditText)findViewById(R.id.realname_idcard_et);
		btn=(Button)findViewById(R.id.realname_authen_btn);
		sp=getSharedPreferences("userinfor", MODE_PRIVATE);
		getMd=new GetMdfive();
		getTime=new GetTime();
		mAbHttpUtil=AbHttpUtil.getInstance(this);
		// Requests give up after 10000 ms, that is 10 seconds.
		mAbHttpUtil.setTimeout(10000);
		
		setView();
		addListener();
	}

	/*
	 * 判断并设置姓名、身份证号
	 */
	private void setView(){
		String realname=sp.getString("realname", "");
		String idcard=sp.getString("idcard", "");
		// The stored values are shown only when both are present, after passing through
		// Maths.subName and Maths.subIdcard.
		if (!realname.equals("") && !idcard.equals("")) {
			et_name.setText(new Maths().subName(realname));
			et_idnum.setText(new Maths().subIdcard(idcard));
			et_name.setFocusable(false);
			et_idnum.setFocusable(false);
			btn.setEnabled(false);
			btn.setBackground(getResources().getDrawable(R.drawable.button_false));
		}else {
			// With either value missing, the fields stay empty and are locked, and the button is
			// grayed and disabled just as in the branch above.
			et_name.setFocusable(false);
			et_idnum.setFocusable(false);
			btn.setEnabled(false);
			btn.setBackground(getResources().getDrawable(R.drawable.button_false));
		}
	}
	
	private void addListener(){
		RealnameAuthentication_activity.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View arg0) {
				InputMethodManager imm=(InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
			}
		});
		
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				String name=et_name.getText().toString().trim();
				String idnum=et_idnum.getText().toString().trim();
				// The name is checked before the ID number, so at most one toast appears per
				// click.
				if (name.equals("")) {
					AbToastUtil.showToast(RealnameAuthentication.this, "姓名不能为空");
				}else if (idnum.equals("")) {
					AbToastUtil.showToast(RealnameAuthentication.this, "身份证号不能为空");
				}
			}
		});
	}
	
	/*
	 * 实名认证
	 */
	private void realnameVerify(){
		// The same trimmed fields the button handler checks are sent to the server unchanged.
		final String name=et_name.getText().toString().trim();
		final String idnum=et_idnum.getText().toString().trim();
		final String uid=sp.getString("uid", "");
		Log.i("RealnameAuthentication", uid);
		String md5=getMd.MD5("YOUR_TOKEN_SALT");	
		// The token is the MD5 of "safe_idcard_verify_", the GetTime value, an underscore and the
		// MD5 of a fixed string, built the same way as other requests here.
		String bindstring="safe_idcard_verify_"+getTime.gettime()+"_"+md5;
		String token=getMd.MD5(bindstring);
		String url=Contest.URL+"safe/idcard_verify?";
		
		AbRequestParams params=new AbRequestParams();
		params.put("token", token);
		params.put("uid", uid);
		params.put("realname", name);
		params.put("idcard", idnum);
		
		mAbHttpUtil.post(url, params,new AbStringHttpResponseListener() {
			@Override
			public void onStart() {
				// The progress dialog opened here is removed in onFinish.
				AbDialogUtil.showProgressDialog(RealnameAuthentication.this, 0, "请稍候...");
			}
			@Override
			public void onFinish() {
				AbDialogUtil.removeDialog(RealnameAuthentication.this);
			}
			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				AbToastUtil.showToast(RealnameAuthentication.this, error.getMessage());
			}
			@Override
			public void onSuccess(int statusCode, String content) {	
				try {
					// An empty body is reported as a network fault, not as a failed verification.
					if (content.equals("")) {
						AbToastUtil.showToast(RealnameAuthentication.this, "网络连接有故障，请检查");
					}else {
						JSONObject resjson=new JSONObject(content);
						String status=resjson.getString("status");
						if (status.equals("true")) {						
							AbToastUtil.showToast(RealnameAuthentication.this, "认证成功");
							Intent intents=new Intent();
							// The "com.kg.kgj.update" broadcast announces the verification to any
							// registered receivers before AssetManager opens.
							intents.setAction("com.kg.kgj.update");
					        sendBroadcast(intents);
					        Intent intent=new Intent(RealnameAuthentication.this, AssetManager.class);
							startActivity(intent);
						}else {
							String msg=resjson.getString("msg");
							AbToastUtil.showToast(RealnameAuthentication.this, msg);
						}
					}
				} catch (JSONException e) {
					// A malformed body or missing key is only printed, and the user gets no
					// message.
					e.printStackTrace();
				}
			}
		});
	}
}
