/*
 * Lets the user enter a gold weight in grams and submit an order, while showing the account's gold
 * balance. At start the balance is read from the "userinfor" preferences, divided by 1000 and
 * shown with three decimals. A pull-down refresh fetches the balance by POST, saves the raw value,
 * and has the main-thread handler copy the formatted text into the label. The Next button gets its
 * click listener only after the weight field first holds non-empty text. A click checks the weight
 * against a stored minimum and then posts the order; on success it broadcasts an update, opens the
 * order detail screen and closes this one.
 */
package com.kg.kgj.activity;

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
 * Implements the header-refresh callback so that pulling down the refresh view calls
 * getJsonPostHeader.
 */
public class JinShengJinIn36Activity extends AbActivity implements AbPullToRefreshView.OnHeaderRefreshListener {
	
	private LinearLayout jsj_activity;
	private AbPullToRefreshView mAbPullToRefreshView = null;
	private TextView hadGold_tv,jin_service;
	/**
	 * gold_sbmStr carries the formatted balance from the network callback to the handler; limit is
	 * the minimum weight in grams; workPhones uses "0" to mean no work number was entered.
	 */
	private String gold_sbmStr,ice_jsj_limit,limit,uidStr,inputWeightStr,payment,workPhones;
	/**
	 * Scratch value shared by initView and the refresh callback for converting stored amounts to
	 * grams.
	 */
	private double weight;
	private GetTime getTime;
	private GetMdfive getMd;
	private SharedPreferences.Editor editor;
	private EditText et,et_work_phone;
	private Handler mHandler;
	private AbHttpUtil mAbHttpUtil = null;
	private CheckBox cb;
	private Button btn;
	private  Intent getintent;
	private SharedPreferences sp,setting;

	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setAbContentView(R.layout.jinshengjin_in);
        MyApplication.getinstance().addActivity(this);
        AbTitleBar mAbTitleBar = getTitleBar();
        mAbTitleBar.setTitleText(R.string.jinshengjinin36_str);
        mAbTitleBar.setTitleTextSize(22);
        mAbTitleBar.setTitleTextColor(this.getResources().getColor(R.color.deep_gray));
        mAbTitleBar.setTitleBarBackgroundColor(this.getResources().getColor(R.color.white));
        mAbTitleBar.setLogo(R.drawable.left_arrow_green);
        mAbTitleBar.setTitleBarGravity(Gravity.CENTER, Gravity.CENTER);
        
        
        // Message 272 copies gold_sbmStr, already formatted by the refresh callback, into the
        // balance label on the thread that created this handler.
        mHandler = new Handler() {
			// 例如在子线程取到数据之后，通过该方法通知主线程刷新UI
    		public void handleMessage(android.os.Message msg) {
    			super.handleMessage(msg);
				switch (msg.what) {
				case 272:
					hadGold_tv.setText(gold_sbmStr);
					break;

				default:
					break;
				}
    		}
    	};
    	
    	//初始化布局视图
    	initView();
    	
    }

	private void initView() {
		
		jsj_activity = (LinearLayout) findViewById(R.id.jsj_activity);
		mAbPullToRefreshView = (AbPullToRefreshView)findViewById(R.id.jsj_abpulllistview);
    	mAbPullToRefreshView.setOnHeaderRefreshListener(this);
        mAbPullToRefreshView.getHeaderView().setHeaderProgressBarDrawable(this.getResources().getDrawable(R.drawable.progress_circular));
    	
    	//当前账户会员金
    	hadGold_tv = (TextView) findViewById(R.id.jsj_gold_account);
    	
    	//输入克重
    	et = (EditText) findViewById(R.id.input_weight_et);
        
    	//下一步按钮
    	btn = (Button) findViewById(R.id.next_btn);
    	
    	//服务协议
    	jin_service = (TextView) findViewById(R.id.jsj_service);
    	
    	//CheckBox 单选框
    	cb = (CheckBox) findViewById(R.id.jsj_chekBox_wuyoujin);
    	
    	//工作号码
    	et_work_phone = (EditText) findViewById(R.id.work_number);
		
    	
    	//取出本地用户信息
    	sp = getSharedPreferences("userinfor", MODE_PRIVATE);
    	setting = getSharedPreferences("setting", MODE_PRIVATE);
    	ice_jsj_limit = setting.getString("ice_jsj_limit", "");
    	Maths maths = new Maths();
    	// The hint shows limit, and btnListener later reads it with Double.parseDouble, so subHint
    	// must return a numeric string.
    	limit = maths.subHint(ice_jsj_limit);
    	et.setHint("输入的克重不能小于" + limit + "克");
    	uidStr = sp.getString("uid", "");
    	payment = sp.getString("payment", "");
    	editor = sp.edit();
    	getintent = this.getIntent();
    	getMd = new GetMdfive();
    	getTime = new GetTime();
    	
    	mAbHttpUtil = AbHttpUtil.getInstance(this);
    	mAbHttpUtil.setTimeout(10 * 1000);
    	
    	
    	// Requires a numeric value saved under "gold". For example, "1234" becomes 1.234 and is
    	// shown as "1.234".
    	String gold = sp.getString("gold", "");
    	weight = Double.parseDouble(gold);
    	weight = weight / 1000;
    	gold = numberFormat3(weight);
		hadGold_tv.setText(gold);  //会员金账户
		
		addListener();
	}

	private void addListener() {
		// Tapping the page background hides the soft keyboard if the input method is active.
		jsj_activity.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				InputMethodManager inputMethodManager = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
		     if(inputMethodManager.isActive())
		     {
		    	  inputMethodManager.hideSoftInputFromWindow(JinShengJinIn36Activity.this.getCurrentFocus().getWindowToken(), 0);
		     }
			}
		});
		//查看金生金协议
		jin_service.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				 Intent intent1 = new Intent(JinShengJinIn36Activity.this, WebFwService.class);    
				 
				 intent1.putExtra("url", "https://m.company.example/agreement/jsj/agreement/sbm?platform=android");
				 startActivity(intent1);
			}
		});
		
		// Checking the box before the listener is attached means the listener does not run for
		// this initial state.
		cb.setChecked(true);
		//同意协议才能点击下一步
		cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					btn.setEnabled(true);
					btn.setBackground(getResources().getDrawable(R.drawable.button));
				} else {
					btn.setEnabled(false);
					btn.setBackground(getResources().getDrawable(R.drawable.button_false));
				}
			}
		});
		
		
        et.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				// Blocks a second decimal point by dropping the last character. For example,
				// "1.2." finds a second dot at index 3, so the text becomes "1.2". The setText
				// call runs this watcher again, but with one dot left nothing more is removed. A
				// lone "." is cleared.
				String et_gold = et.getText().toString().trim();
				//输入的金重不能有多个点
				if (et.getText().toString().indexOf(".") >= 0) {
					if ((et.getText().toString().indexOf(".", et.getText().toString().indexOf(".") + 1)) > 0) {
						ToastUtils.show(JinShengJinIn36Activity.this, "请输入正确的克重", Toast.LENGTH_SHORT);
						et.setText((et.getText().toString().substring(0, (et.getText().toString().length() - 1))));
						et.setSelection(et.getText().toString().length());
					}
				} 
				//当点为第一个数字是时提示输入正确的克重
				if (et_gold.equals(".")) {
					et.setText("");
					ToastUtils.show(JinShengJinIn36Activity.this, "请输入正确的克重", Toast.LENGTH_SHORT);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				
			}
			
			@Override
			public void afterTextChanged(Editable arg0) {
				// Empty text shows a toast. Otherwise btnListener is called, which replaces any
				// click listener attached on an earlier edit.
				if (et.getText().toString().trim().equals("")) {
					ToastUtils.show(JinShengJinIn36Activity.this, "请输入正确的克重", Toast.LENGTH_SHORT);
				} else {
					//调用btnListener()方法，激活下一步按钮
			    	btnListener();
				}
			}
		});
		
	}
	
	//监听下一步按钮	
	private void btnListener() {
		btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// 获取输入的克重
		    	inputWeightStr = et.getText().toString().trim();
		    	// Checks run in order: empty input, then a value below limit (input "5" with limit
		    	// "10" is too low), then the order is sent. An empty work number is stored as "0",
		    	// which sendPost36 turns back into an empty mobile parameter.
		    	if (inputWeightStr.equals("")) {
		    		ToastUtils.show(JinShengJinIn36Activity.this, "请输入正确的克重", Toast.LENGTH_SHORT);
		    	} else if (Double.parseDouble(inputWeightStr) < Double.parseDouble(limit)){
		    		ToastUtils.show(JinShengJinIn36Activity.this, "输入克重过低", Toast.LENGTH_SHORT);
				} else {
					workPhones = et_work_phone.getText().toString().trim();
					if (workPhones.equals("")) {
						workPhones = "0";
					}
					sendPost36();
					
					
				}
		    	
			}
		});
	}
	
	/**
	 * DecimalFormat ".000" prints no leading zero, so values under 1 get a "0" prefix. For
	 * example, 0.5 formats to ".500" and is shown as "0.500", and 12.3456 is rounded to "12.346".
	 */
	private String numberFormat3(double f) {
		DecimalFormat decimalFormat = new DecimalFormat(".000");
		String str;
		if (f < 1) {
			 str = "0" + decimalFormat.format(f);
		} else {
		     str = decimalFormat.format(f);
		}
		return str;
	}
	
	/**
	 * 刷新监听器
	 */
	@Override
	public void onHeaderRefresh(AbPullToRefreshView view) {
		getJsonPostHeader();
	}
	
	/**
     * 获取json数据
     */
	private void getJsonPostHeader() {
		
		// The token is getMd.MD5 applied to "member_get_member_account_" + current time + "_" +
		// getMd.MD5 of the fixed string; the time helper supplies the middle part.
		String md = "YOUR_API_SALT";
    	String Md_5 = getMd.MD5(md);
    	String time_ = getTime.gettime();
    	String money_ = "member_get_member_account_" + time_ + "_" + Md_5;
    	Md_5 = getMd.MD5(money_);
    	String URL_ = Contest.URL + "member/get_member_account?";
		
		// The request sends only the token and the uid read from preferences in initView.
		AbRequestParams params = new AbRequestParams();
		params.put("token", Md_5);
    	params.put("uid", uidStr);
		
		mAbHttpUtil.post(URL_, params, new AbStringHttpResponseListener() {
			
			@Override
			public void onStart() {
			}

			@Override
			public void onFinish() {
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				
				try {
					
					// An empty body shows a network-fault toast and leaves the stored balance
					// unchanged.
					if (content.equals("")) {
						AbToastUtil.showToast(JinShengJinIn36Activity.this, "网络连接有故障，请检查");
					} else {
						JSONObject jsonObject = new JSONObject(content);
						 // The raw gold_sbm value is saved to preferences before it is converted,
						 // and the converted value is then formatted for display.
						 gold_sbmStr = jsonObject.getString("gold_sbm");
						 Log.i("SaleGold2--getJsonPostHeader--jsonObject", ""+jsonObject);
						 editor.putString("gold_sbm", gold_sbmStr);
						 editor.commit();
						 weight = Double.parseDouble(gold_sbmStr);
						 weight = weight / 1000;
						 gold_sbmStr = numberFormat3(weight);
						 // The label is updated through handler message 272, not directly from
						 // this callback.
						 mHandler.sendEmptyMessage(272);
						 mAbPullToRefreshView.onHeaderRefreshFinish();
					}
					
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				// On failure the refresh header is closed and the error message is shown as a
				// toast.
				mAbPullToRefreshView.onHeaderRefreshFinish();
				AbToastUtil.showToast(JinShengJinIn36Activity.this, error.getMessage());
			}
	});
	
	}
	
	//提交金生金订单
	private void sendPost36() {
				
				// The order type comes from the "setting" preferences and defaults to an empty
				// string if it is missing.
				String type = setting.getString("jsj36TypeStr", "");
				System.out.println("type===" + type);

				//从本地获取用户uid
				String uid = sp.getString("uid", "");
				
				//首先对MD5加密
				String md = "YOUR_API_SALT";
				String Md_5 = getMd.MD5(md);
				String time = getTime.gettime();
				String bindstring = "gold_jsj_add_order" + "_" + time + "_" + Md_5;
				Md_5 = getMd.MD5(bindstring);

				//下单接口地址
				String URL = Contest.URL + "gold_jsj/add_order?";
				
				AbRequestParams params = new AbRequestParams();
				
				// The "0" value set by the click handler means no work number, so mobile is sent
				// empty.
				if (workPhones.equals("0")) {
					params.put("mobile", "");
				} else {
					params.put("mobile", workPhones);
				}
		    	params.put("token", Md_5);
		    	params.put("uid", uid);
		    	params.put("weight", inputWeightStr);
		    	params.put("type", type);
		    	

				// 发送post请求
				mAbHttpUtil.post(URL, params, new AbStringHttpResponseListener() {

					@Override
					public void onStart() {
						// The loading dialog opened here stays up until onFinish hides it.
						UIHelper.showDialogForLoading(JinShengJinIn36Activity.this, "正在确认支付密码...", false);
					}

					@Override
					public void onFinish() {
						// 结束加载
						UIHelper.hideDialogForLoading();
					}

					@Override
					public void onSuccess(int statusCode, String content) {
						try {
							if (content.equals("")) {
								AbToastUtil.showToast(JinShengJinIn36Activity.this, "网络连接有故障，请检查");
							}else {
								JSONObject resjson = new JSONObject(content);
								String status = resjson.getString("status");
								
								// status is compared as the string "true". Any other value shows
								// the server's msg field as a toast and keeps the screen open.
								if (status.equals("true")) {
									String name = resjson.getString("name");
									String weight = resjson.getString("weight");
									String month = resjson.getString("month");
									String enddate = resjson.getString("enddate");
									String profit = resjson.getString("profit");
									String current = resjson.getString("current");
									String orderid = resjson.getString("orderid");
									String limitmoney = resjson.getString("limitmoney");
									String balancemoney = resjson.getString("balancemoney");
									
									// The broadcast with action "com.kg.kgj.update" tells any
									// registered receivers that the order changed the account.
									Intent intents = new Intent();
									intents.setAction("com.kg.kgj.update");
									sendBroadcast(intents);
									
									// All response fields are passed on as string extras to
									// JSJOrderDetail. finish() then removes this screen, so Back
									// does not return to the order form.
									Intent intent = new Intent(JinShengJinIn36Activity.this, JSJOrderDetail.class);
									intent.putExtra("month", month); //锁定期限
									System.out.println("锁定期限" + month);
									intent.putExtra("name", name); //产品名称
									intent.putExtra("enddate", enddate); //到期时间
									intent.putExtra("weight", weight); //产品克重
									intent.putExtra("profit", profit); //收益
									intent.putExtra("orderid", orderid);
									intent.putExtra("current", current);
									intent.putExtra("balancemoney", balancemoney);
									intent.putExtra("limitmoney", limitmoney);
									startActivity(intent);
									
									finish();
									
								} else {
									String msg = resjson.getString("msg");
									AbToastUtil.showToast(JinShengJinIn36Activity.this, msg);
									
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, String content, Throwable error) {
						// Network failure shows the error message in a toast; the form stays open.
						AbToastUtil.showToast(JinShengJinIn36Activity.this, error.getMessage());
					}
				});
				
			}
}
