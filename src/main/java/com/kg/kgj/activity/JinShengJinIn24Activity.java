/*
 * Screen for placing an order by gold weight, showing the weight the user holds and refreshing it
 * with a pull-down gesture. Setup reads the stored uid, payment flag, held weight and minimum
 * weight from shared preferences, then wires the listeners. Typing text into the weight field
 * installs the next-button handler; a click checks the input, then sendPost24 sends a signed order
 * request and, on success, broadcasts an update and opens the order detail screen. A pull-down
 * calls getJsonPostHeader, which stores the new held weight and hands the formatted text to
 * mHandler to put on the label. The fields weight, gold_sbmStr, inputWeightStr and workPhones
 * carry values between these steps.
 */
package com.kg.kgj.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.activity.AbActivity;
import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbToastUtil;
import com.ab.view.pullview.AbPullToRefreshView;
import com.ab.view.titlebar.AbTitleBar;
import com.kg.kgi.utils.ToastUtils;
import com.kg.kgj.R;
import com.kg.kgj.application.MyApplication;
import com.kg.kgj.tool.Contest;
import com.kg.kgj.tool.GetMdfive;
import com.kg.kgj.tool.GetTime;
import com.kg.kgj.tool.Maths;
import com.kg.kgj.tool.UIHelper;

import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the header-refresh listener so the pull view calls onHeaderRefresh when the user
 * drags down.
 */
public class JinShengJinIn24Activity extends AbActivity implements AbPullToRefreshView.OnHeaderRefreshListener{
	/**
	 * inputWeightStr is set on the button click and read by sendPost24; gold_sbmStr is written by
	 * the refresh callback and read by mHandler.
	 */
	private String inputWeightStr, gold_sbmStr;
	private Intent getintent;
	private String uidStr,payment;
	/**
	 * Reused by both initView and the refresh callback to hold the stored amount divided by 1000.
	 */
	private double weight;
	private SharedPreferences sp,setting;
	private SharedPreferences.Editor editor;
	private GetTime getTime;
	private GetMdfive getMd;
	private LinearLayout jsj_activity;
	private Button btn;
	private EditText et,et_work_phone;
	private TextView hadGold_tv,jin_service;
	private CheckBox cb;
	/**
	 * limit is what Maths.subHint returns for the raw ice_jsj_limit setting; it is shown in the
	 * hint and parsed as a double for the minimum check, so it must be numeric.
	 */
	private String ice_jsj_limit,limit;
	private String workPhones;
	private AbPullToRefreshView mAbPullToRefreshView = null;
	private Handler mHandler;
	private AbHttpUtil mAbHttpUtil = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setAbContentView(R.layout.jinshengjin_in);
		MyApplication.getinstance().addActivity(this);
		AbTitleBar mAbTitleBar = this.getTitleBar();  
	    mAbTitleBar.setTitleText(R.string.jinshengjinin24_str);  
	    mAbTitleBar.setTitleTextSize(22);
	    mAbTitleBar.setTitleTextColor(getResources().getColor(R.color.deep_gray));
	    mAbTitleBar.setTitleBarBackgroundColor(getResources().getColor(R.color.white));
	    mAbTitleBar.setLogo(R.drawable.left_arrow_green);
	    mAbTitleBar.setTitleBarGravity(Gravity.CENTER, Gravity.CENTER); 
	  //适用于子线程更新UI 
        mHandler = new Handler(){

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what){
                    
                    // 0x110 is sent only by the refresh success path, after gold_sbmStr has
                    // already been formatted, so the label shows the three-decimal text.
                    case 0x110://更新持有克重
                    	hadGold_tv.setText(gold_sbmStr);
                        break;
                }
            }
        };
		// Runs after setAbContentView, because findViewById in initView needs the inflated layout.
		initView();	
	}
	private void initView()
	{
		jsj_activity = (LinearLayout)findViewById(R.id.jsj_activity);//布局id
		mAbPullToRefreshView = (AbPullToRefreshView)findViewById(R.id.jsj_abpulllistview);
		mAbPullToRefreshView.setOnHeaderRefreshListener(this);
		mAbPullToRefreshView.getHeaderView().setHeaderProgressBarDrawable(this.getResources().getDrawable(R.drawable.progress_circular));
		hadGold_tv = (TextView)findViewById(R.id.jsj_gold_account);
		et = (EditText)findViewById(R.id.input_weight_et);//输入的重量限额
		btn = (Button)findViewById(R.id.next_btn);//下一步
		jin_service = (TextView)findViewById(R.id.jsj_service);
		cb = (CheckBox)findViewById(R.id.jsj_chekBox_wuyoujin);		
		et_work_phone = (EditText)findViewById(R.id.work_number);//手机号码
		
		// "userinfor" holds uid, payment and the held amounts; "setting" holds the minimum weight
		// and the order type used later.
		sp = getSharedPreferences("userinfor", Context.MODE_PRIVATE);
		setting = getSharedPreferences("setting", Context.MODE_PRIVATE);
		uidStr = sp.getString("uid", "");
		payment = sp.getString("payment", "");
		
		ice_jsj_limit = setting.getString("ice_jsj_limit", "");
		limit= new Maths().subHint(ice_jsj_limit);
		et.setHint("输入的克重不能小于"+limit+"克");
		// The editor writes to "userinfor"; the refresh callback uses it to save gold_sbm.
		editor = sp.edit();
		getintent = getIntent();
		getMd = new GetMdfive();
		getTime = new GetTime();
		//网络请求工具
		mAbHttpUtil = AbHttpUtil.getInstance(this);
		mAbHttpUtil.setTimeout(10000);
		
		//从SharedPreferences中获取持有重量
		String gold = sp.getString("gold", "0");
		// The stored amount is divided by 1000 for display, e.g. "12345" becomes 12.345 and shows
		// as "12.345"; the default "0" shows "0.000".
		weight = Double.parseDouble(gold);
		weight = weight/1000;
		gold = numberFormat3(weight);
		hadGold_tv.setText(gold);
		
		addListener();
	}
	
	private void addListener()
	{		
		jsj_activity.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				InputMethodManager inputMethodManager=(InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				// Tapping the background hides the soft keyboard when it is active.
				if(inputMethodManager.isActive()){
					inputMethodManager.hideSoftInputFromWindow(JinShengJinIn24Activity.this.getCurrentFocus().getWindowToken(), 0);
				}
				
			}
		});
		jin_service.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(JinShengJinIn24Activity.this,WebFwService.class);
        		intent.putExtra("url", "https://m.company.example/agreement/jsj/agreement/sbm?platform=android");
        		startActivity(intent);				
			}
		});
		// The box starts checked, so the button starts enabled; unchecking disables it and swaps
		// to the disabled drawable.
		cb.setChecked(true);
		cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked)
				{
					btn.setEnabled(true);
					btn.setBackground(getResources().getDrawable(R.drawable.button));
				}else 
				{
					btn.setEnabled(false);
					btn.setBackground(getResources().getDrawable(R.drawable.button_false));
				}			
			}
		});
		//输入框
		et.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				String et_gold = et.getText().toString().trim();
				
				// Detects a second '.' after the first: for "1.2." the first dot is at 1 and the
				// next at 3, so the last character is dropped, giving "1.2", and the cursor moves
				// to the end; setText calls this watcher again.
				if(et.getText().toString().indexOf(".")>=0&&(et.getText().toString().indexOf(".", et.getText().toString().indexOf(".")+1)>0)){
					ToastUtils.show(JinShengJinIn24Activity.this, "请输入正确的克重", Toast.LENGTH_SHORT);
					et.setText(et.getText().toString().substring(0, et.getText().toString().length() - 1));
					et.setSelection(et.getText().toString().length());
					}
					// A field holding only "." is cleared, because it cannot be read as a weight.
					if(et_gold.equals(".")){
						et.setText("");
						ToastUtils.show(JinShengJinIn24Activity.this, "请输入正确的克重", Toast.LENGTH_SHORT);
					}	
					
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {				
				
			}
			
			@Override
			public void afterTextChanged(Editable arg0) {
				// Each non-empty change calls btnListener, which replaces the button's click
				// listener; until the field first holds text, this class sets no click listener on
				// the button.
				if(et.getText().toString().trim().equals(""))
				{
					ToastUtils.show(JinShengJinIn24Activity.this, "请输入正确的克重", Toast.LENGTH_SHORT);
				}
				else
				{
					btnListener();
				}
			}
		});
	}
	
	private void btnListener()
	{ 
		//下一步		
		btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				// Checks run in order: empty input, payment "0" (no payment password set), then
				// input below limit; e.g. with limit "10", "5" shows the too-low message, while
				// "10" goes on to the request.
				inputWeightStr = et.getText().toString().trim();
				if(inputWeightStr.equals(""))
				{
					ToastUtils.show(JinShengJinIn24Activity.this, "请输入正确的克重", Toast.LENGTH_SHORT);
				}
				else if(payment.equals("0"))
				{
					ToastUtils.show(JinShengJinIn24Activity.this, "还没有设置支付密码，请设置支付密码！", Toast.LENGTH_SHORT);
				}
				else if(Double.parseDouble(inputWeightStr)<Double.parseDouble(limit))//输入的克重低于定投的限额
				{
					ToastUtils.show(JinShengJinIn24Activity.this, "输入克重过低", Toast.LENGTH_SHORT);
				}
				else
				{	
					//发送请求
					workPhones = et_work_phone.getText().toString().trim();
					// A blank phone is stored as "0", and sendPost24 turns "0" back into an empty
					// mobile parameter.
					if(workPhones.equals(""))
						workPhones = "0";
					
	            	sendPost24();
				}				
			}
		});
	}
	 //保留三位有效X.XXX
	private String numberFormat3(double f) {
		// The ".000" pattern gives no leading zero for values under 1, so "0" is added in front:
		// 0.5 gives ".500", then "0.500"; 12.3456 gives "12.346".
		DecimalFormat decimalFormat=new DecimalFormat(".000");//构造方法的字符格式这里如果小数不足3位,会以0补足.
		String str = "";
		if(f<1)
		{
			str += "0" + decimalFormat.format(f);//format 返回的是字符串
		}else
		{
			str = decimalFormat.format(f);
		}			
		return str;
	}
	@Override
	public void onHeaderRefresh(AbPullToRefreshView view) {
		
		// Each pull-down sends a fresh account request; the header animation stops in that
		// request's onFinish.
		getJsonPostHeader();
		
	}
	//在header方法下发送请求
	private void getJsonPostHeader()
	{
		// The token is the MD5 of "member_get_member_account_<time>_<MD5 of the sign key>", so the
		// method name, the time and the key all go into the signature.
		String json = getMd.MD5("YOUR_API_SIGN_KEY");//获取接口签名的前半部分
		String time = getTime.gettime();//获取接口签名的后半部分
		String bindStr = "member_get_member_account"+"_"+time+"_"+json;//字符串拼接
		String token = getMd.MD5(bindStr);//最终的签名
		
		String url = Contest.URL+"member/get_member_account?";
		AbRequestParams params = new AbRequestParams();
		params.put("token", token);
		params.put("uid", uidStr);
		// The label is changed through mHandler, not inside this callback.
		mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {
			
			// 获取数据成功会调用这里
            public void onSuccess(int statusCode, String content) {
            	 //最新余额，持多少余额，是持有的余额
        		JSONObject jsonObject;
        		try {
        			// An empty response body is treated as a network fault and only shows a toast.
        			if(content.equals("")){
            			AbToastUtil.showToast(JinShengJinIn24Activity.this,
            					"网络连接有故障，请检查");
        			}else{
        				jsonObject = new JSONObject(content);
        				gold_sbmStr = jsonObject.getString("gold_sbm");
        				Log.i("SaleGold2--getJsonPostHeader--jsonObject", ""+jsonObject);
        				
        				// The raw gold_sbm value is saved before it is divided and formatted;
        				// initView reads "gold", not this key.
        				editor.putString("gold_sbm", gold_sbmStr);
        				editor.commit();
        				
        				weight = Double.parseDouble(gold_sbmStr);
        				weight = weight/1000;
        				gold_sbmStr = numberFormat3(weight);
        				mHandler.sendEmptyMessage(0x110);
        			}		          				          			        		
				} catch (JSONException e1) {
					// A missing gold_sbm key or a non-JSON body ends up here, and the label keeps
					// its old text.
					e1.printStackTrace();
				}
            }
           
            // 开始执行前
            public void onStart() {            	
            	
            }
           
            // 失败，调用      
            public void onFailure(int statusCode, String content,
                    Throwable error) {
                
            }

			@Override
			public void onFinish() {
				// Runs on success and on failure, so the refresh header always stops spinning.
				mAbPullToRefreshView.onHeaderRefreshFinish();
			}
        });
	}
	/*
	 * 发送请求定投购买方式
	 */
	private void sendPost24()
	{
		// The order type comes from the "setting" preferences; if it is absent, an empty type is
		// sent.
		String type = setting.getString("jsj24TypeStr", "");
		System.out.println("type===" + type);
		
		// uid is read again from preferences here instead of using uidStr.
		String uid = sp.getString("uid", "");
		
		String json = getMd.MD5("YOUR_API_SIGN_KEY");
		String time = getTime.gettime();
		// The same signing scheme as the refresh request, with "gold_jsj_add_order" as the method
		// name.
		String bindstring = "gold_jsj_add_order" + "_" + time + "_" + json;
		String token = getMd.MD5(bindstring);
		
		String url = Contest.URL+"gold_jsj/add_order?";
	   	AbRequestParams params = new AbRequestParams();	
	   	if(workPhones.equals("0"))
	   		params.put("mobile", "");
	   	else
	   		params.put("mobile", workPhones);
	   	params.put("token", token);
	   	params.put("uid", uid);
	   	params.put("weight", inputWeightStr);
	   	params.put("type", type);
	   	mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {
	   		
            // 获取数据成功会调用这里
            public void onSuccess(int statusCode, String content) {

                try {
                	if(content.equals("")){
            			AbToastUtil.showToast(JinShengJinIn24Activity.this,
            					"网络连接有故障，请检查");
        			}else{
	                	JSONObject resjson = new JSONObject(content);
	                	
	                	// Only status is required: getString throws JSONException if it is
	                	// missing, while the other fields fall back to "" through optString.
	                	String status = resjson.getString("status");
	                	String name = resjson.optString("name");
	                	String weight = resjson.optString("weight");
	                	String month = resjson.optString("month");
	                	String enddate = resjson.optString("enddate");
	                	String profit = resjson.optString("profit");
	                	String current = resjson.optString("current");
	                	String orderid = resjson.optString("orderid");
	                	String limitmoney = resjson.optString("limitmoney");
	                	String balancemoney = resjson.optString("balancemoney");	                	
	                	
	                	// On success, the "com.kg.kgj.update" broadcast is sent first; then the
	                	// order fields are passed to JSJOrderDetail, and this screen finishes so
	                	// that Back does not return to the filled form.
	                	if(status.equals("true"))
	                	{   
	            			Intent intents = new Intent();
	            			intents.setAction("com.kg.kgj.update");
	            			sendBroadcast(intents);
	            			
	            			Intent intent = new Intent(JinShengJinIn24Activity.this,JSJOrderDetail.class);
	            			intent.putExtra("month", month);
	            			System.out.println("锁定期限"+month);
	            			intent.putExtra("name", name);
	            			intent.putExtra("enddate", enddate);
	            			intent.putExtra("weight", weight);
	            			intent.putExtra("profit", profit);
	            			intent.putExtra("orderid", orderid);
	            			intent.putExtra("current", current);
	            			intent.putExtra("balancemoney", balancemoney);
	            			intent.putExtra("limitmoney", limitmoney);
	            			startActivity(intent);
	            			JinShengJinIn24Activity.this.finish();
	            	
	            			
	                	}else
	                	{
	                		// A failed order must carry msg; if it is missing, the JSONException
	                		// is caught and no message is shown.
	                		String msg = resjson.getString("msg");
	                		AbToastUtil.showToast(JinShengJinIn24Activity.this, msg);
	                	}
              
        			}
				} catch (JSONException e) {
					e.printStackTrace();
				}
                
            }
           
            // 开始执行前
            public void onStart() {
            	// The loading dialog is shown when the request starts and is hidden in onFinish.
            	UIHelper.showDialogForLoading(JinShengJinIn24Activity.this,
    					"正在确认支付密码...", false);
            }
           
            // 完成后调用，失败，成功
            public void onFinish() {
            	UIHelper.hideDialogForLoading();
            }
           
            // 失败，调用      
            public void onFailure(int statusCode, String content,
                    Throwable error) {
                
                // Shows the throwable's message as the toast text on network or HTTP failure.
                AbToastUtil.showToast(JinShengJinIn24Activity.this, error
                        .getMessage());
            }
 
        });
	}

}
