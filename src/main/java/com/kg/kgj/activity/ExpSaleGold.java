/*
 * Sells gold from the experience (trial) gold account and shows the expected proceeds as the user
 * types a weight. onCreate reads the balance and fee from SharedPreferences, registers a receiver
 * for the "com.kg.kgj.expSell" broadcast, and fetches the latest price. As the user types, the
 * text watcher parses the weight, and afterTextChanged recomputes the money label from that
 * weight, the price and the fee. The button checks the weight against the balance and opens
 * JSJDialog. The sell request is sent only when the expSell broadcast arrives with a "payment"
 * extra. On success it broadcasts "com.kg.kgj.update", opens the success screen and finishes.
 */
package com.kg.kgj.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.activity.AbActivity;
import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbToastUtil;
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
 * 体验金卖出页面
 */  

public class ExpSaleGold extends AbActivity {
	/** 上下文对象 */
	private Context ctx;
	/**
	 * settings ("setting") supplies sbmFeeStr; settings2 ("userinfor") supplies expgold and the
	 * uid sent with the sell request.
	 */
	private SharedPreferences settings,settings2;
	/**
	 * Raw price text from the server, shown in gold_account_price and sent back unchanged as
	 * "current" when selling.
	 */
	private String latestPriStr;
	/**
	 * Trimmed text of the weight field, refreshed by the watcher and by the button, and sent as
	 * "weight" in the sell request.
	 */
	private String et_weight_Str;
	private TextView gold_account_all_tv,gold_account_money_tv;
	/**
	 * gold_sbm is the balance compared against the typed weight, sbm_fee is the per-gram
	 * deduction, and et_weight is the parsed input (0 when the field is empty).
	 */
	private double latest_price,sbm_fee,et_weight,gold_sbm,money_temp;
	private TextView gold_account_charge_tv,gold_account_price;
	private EditText gold_account_weight_et;
	private TextView sbm_exp_title;
	private Button next_sell_out_gold;
	private GetMdfive getMd;
	private GetTime getTime;
	private String gold_sbmStr,sbmFeeStr;
	private Handler mHandler;
	private AbHttpUtil mAbHttpUtil = null;
	// 创建接收服务器广播的接收器
	private Receiver refreshReceiver;
	/**
	 * 创建视图
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAbContentView(R.layout.expsalegold);
		MyApplication.getinstance().addActivity(this);
		ctx = this;
		
		//通过AbTitleBar 设置标题栏
		AbTitleBar mAbTitleBar = this.getTitleBar();
		mAbTitleBar.setTitleTextSize(22);
		gold_sbmStr=numberFormat3(gold_sbm);
		mAbTitleBar.setTitleText("体验金卖出");
		mAbTitleBar.setTitleTextColor(getResources().getColor(R.color.deep_gray));
		mAbTitleBar.setTitleBarBackgroundColor(getResources().getColor(R.color.white));
		mAbTitleBar.setLogo(R.drawable.left_arrow_green);
		mAbTitleBar.setTitleBarGravity(Gravity.CENTER, Gravity.CENTER);
		mAbHttpUtil = AbHttpUtil.getInstance(this);
		getMd=new GetMdfive();
		getTime=new GetTime();
		sbm_exp_title=(TextView)findViewById(R.id.sbm_title); 
		gold_account_all_tv = (TextView)findViewById(R.id.gold_account_all_tv);
		gold_account_price = (TextView)findViewById(R.id.gold_account_price);
		gold_account_money_tv = (TextView)findViewById(R.id.gold_money);
		gold_account_charge_tv = (TextView)findViewById(R.id.gold_charge);
		gold_account_weight_et = (EditText) findViewById(R.id.gold_account_sale_et);
		next_sell_out_gold = (Button) findViewById(R.id.next_sell_out_gold);

		 // Both preference files must already hold numeric strings, because the values are parsed
		 // with Double.parseDouble below.
		 settings = getSharedPreferences("setting", MODE_PRIVATE);
		 settings2= getSharedPreferences("userinfor", MODE_PRIVATE);
		sbmFeeStr = settings.getString("sbmFeeStr", "");
		String expgold =settings2.getString("expgold", "");
		sbm_exp_title.setText("体验金账户(克)");
		gold_account_all_tv.setText(new Maths().weight(expgold));
		// The stored expgold value is divided by 1000 before it is compared with the typed weight,
		// e.g. "2500" becomes 2.5.
		gold_sbm=Double.parseDouble(expgold);
		gold_sbm=gold_sbm/1000;
		// The stored fee is divided by 100 to give the amount deducted per gram, e.g. "50" becomes
		// 0.5.
		sbm_fee = Double.parseDouble(sbmFeeStr);
		sbm_fee=sbm_fee/100;
		
		// Appends "0" to the double's text, so a fee of 2.5 is shown as "2.50".
		gold_account_charge_tv.setText(sbm_fee + "0");
		
        
        // Label updates from the network callbacks are posted here; 0x123 shows latestPriStr after
        // the price request parses it.
        mHandler=new Handler(){
        	@Override
        	public void handleMessage(Message msg) {
        		super.handleMessage(msg);
        		switch (msg.what) {	
        		case 0x110:
        			gold_account_all_tv.setText(gold_sbmStr);
        			break;
        		case 0x123:
        			// 显示最新金价
    					gold_account_price.setText(latestPriStr);
        			break;
        		}
        	}
        	};
        	
        	// 为接收器指定action，之后就可以发广播，我们也能收到广播
        	IntentFilter filter = new IntentFilter("com.kg.kgj.expSell"); 

        	// 实例化接收器
        	refreshReceiver = new Receiver();    

        	// 注册接收器
        	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        		// On API 33 and above the receiver must declare its export state;
        		// RECEIVER_NOT_EXPORTED limits it to broadcasts sent from within this app.
        		registerReceiver(refreshReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        	} else {
        		registerReceiver(refreshReceiver, filter);
        	}
        	// Until this request succeeds, latest_price keeps its default of 0 in the proceeds
        	// formula.
        	getPriceJsonPost();
		
		//设置响应监听事件
		setListener();
	}

    /**
     * 设置监听事件
     */
    private void setListener() {
        next_sell_out_gold.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// et_weight comes from the text watcher, so an empty, zero or "." entry is
				// rejected here before any comparison.
				if(et_weight>0){
					et_weight_Str=gold_account_weight_et.getText().toString().trim();
					Log.i("wei", et_weight+"");
					System.out.println("是什么呢？"+gold_sbm+"_________"+et_weight_Str);
					// The entered grams are compared with the balance derived in onCreate, e.g. a
					// balance of 2.5 rejects an input of 3.
					if(gold_sbm<Double.valueOf(et_weight_Str)){
						ToastUtils.show(ctx, "输入克重不能大于账户克重", Toast.LENGTH_SHORT);
					}else{
					// Only opens the confirmation dialog; the sell request itself waits for the
					// "com.kg.kgj.expSell" broadcast handled by Receiver.
					Intent intent = new Intent(ExpSaleGold.this,JSJDialog.class);
					intent.putExtra("jsj", "exp_sell");
					startActivity(intent);
					}
				}else{
					ToastUtils.show(ctx, "请输入正确的克重", Toast.LENGTH_SHORT);
					}
			}
        });
        
        gold_account_weight_et.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
				et_weight_Str=gold_account_weight_et.getText().toString().trim();
				// 输入了第二个小数点时删掉最后一个字符
				if ((gold_account_weight_et.getText().toString().indexOf(".") >= 0)){
					// Searches for another "." after the first one, e.g. "1.2." has a first dot at
					// 1 and a second at 3, so the last character is dropped.
					if((gold_account_weight_et.getText().toString().indexOf(".", gold_account_weight_et.getText().toString().indexOf(".") + 1) > 0)){
						ToastUtils.show(ctx, "请输入正确的克重", Toast.LENGTH_SHORT);
						
						// Calling setText re-fires this watcher, so the fields are recomputed from
						// the shortened text, and the cursor is then moved to the end.
						gold_account_weight_et.setText(gold_account_weight_et.getText().toString().substring(0, gold_account_weight_et.getText().toString().length()-1));
						gold_account_weight_et.setSelection(gold_account_weight_et.getText().toString().length());
					}
				}
				

				// An empty field resets et_weight to 0, which makes the money label show "0.00"
				// and makes the button refuse.
				if (et_weight_Str.equals("")) {
					ToastUtils.show(ctx, "请输入正确的克重", Toast.LENGTH_SHORT);
					et_weight = 0.0;
				}else if(et_weight_Str.equals(".")){
					// A lone "." is cleared; the resulting empty text re-fires the watcher, which
					// sets et_weight to 0.
					gold_account_weight_et.setText("");
					ToastUtils.show(ctx, "请输入正确的克重", Toast.LENGTH_SHORT);
				}	else {
					et_weight=Double.parseDouble(et_weight_Str);
				}
			}
			
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				// Android calls afterTextChanged after onTextChanged, so this reads the
				// et_weight_Str and et_weight values just set there.
				if (et_weight_Str.equals("")) {
					gold_account_money_tv.setText("0.00");
				} else if(et_weight ==0.0){
					gold_account_money_tv.setText("0.00");
				}else{
					// Proceeds are the weight times the price, minus the weight times the fee,
					// e.g. 2 g at 250 with fee 0.5 gives 500 - 1 = 499, shown as "499.00".
					money_temp=et_weight*latest_price-et_weight*sbm_fee;
					gold_account_money_tv.setText(numberFormat2(money_temp));
				}
			}
		});
        
    }
    /**
     * 金价参数使用网络数据刷新
     */
    private void getPriceJsonPost(){

		// The token is the MD5 of "index_get_price_<time>_<MD5 of a fixed salt>"; every request in
		// these screens builds its token the same way.
		String md5 = getMd.MD5("API_SALT_PLACEHOLDER");
		String time = getTime.gettime();
		String bindStr = "index_get_price_" + time + "_"
				+ md5;
		String token = getMd.MD5(bindStr);
		String url = Contest.URL + "index/get_price?";
		AbRequestParams params = new AbRequestParams();
		params.put("token", token);
		params.put("type", "exp_sell");
		mAbHttpUtil.post(url, params,
				new AbStringHttpResponseListener() {
					@Override
					public void onStart() {
						UIHelper.showDialogForLoading(ExpSaleGold.this, "查询最新价格中...", false);    
					}
					@Override
					public void onFinish() {
						UIHelper.hideDialogForLoading();
					}
					@Override
					public void onFailure(int statusCode,String content, Throwable error) {
						ToastUtils.show(ExpSaleGold.this, error.getMessage(), Toast.LENGTH_SHORT);
						// The failure dialog offers a retry that calls this method again, and it
						// cannot be dismissed by tapping outside.
						AlertDialog dialog = new AlertDialog.Builder(ExpSaleGold.this)
						  .setMessage(error.getMessage())
						  .setPositiveButton("重试",new DialogInterface.OnClickListener() {
							  
						   public void onClick(DialogInterface arg0, int arg1) {
						    getPriceJsonPost();
						   }
						  })
						  .setNegativeButton("取消", null)
						  .show();
						//不可以点击对话框以外移除
						dialog.setCancelable(false);
					}
					@Override
					public void onSuccess(int statusCode, String content) {
						try {
							// An empty body is reported as a network fault and leaves the previous
							// price in place.
							if (content.equals("")) {
								AbToastUtil.showToast(ExpSaleGold.this,"网络连接有故障，请检查");
							} else  {
								JSONObject jsonObject = new JSONObject(content);
								latestPriStr = jsonObject.getString("latestpri");
								// The price is stored as a number for the proceeds formula and as
								// text for display and for the sell request.
								latest_price=Double.parseDouble(latestPriStr.toString().trim());
								mHandler.sendEmptyMessage(0x123);
							} 
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
    	
    }
    
    /**
     * 体验金卖出,返回数据
     */
    private void getJsonPostExpSell(String payment){
    	
		// Sends the uid, the typed weight text, the price text last shown and the payment value
		// delivered by the broadcast.
		String uid=settings2.getString("uid", "");
		String md5 = getMd.MD5("API_SALT_PLACEHOLDER");
		String time = getTime.gettime();
		String bindStr = "gold_exp_sell_gold_" + time + "_"
				+ md5;
		String token = getMd.MD5(bindStr);
		String url = Contest.URL + "gold_exp/sell_gold?";
		AbRequestParams params = new AbRequestParams();
		params.put("token", token);
		params.put("uid", uid);
		params.put("weight", et_weight_Str);
		params.put("current", latestPriStr);
		params.put("payment", payment);
		mAbHttpUtil.post(url, params,
				new AbStringHttpResponseListener() {
					@Override
					public void onStart() {
						UIHelper.showDialogForLoading(ExpSaleGold.this, "请稍候...", false); 	
					}
					@Override
					public void onFinish() {
						UIHelper.hideDialogForLoading();
					}
			
					@Override
					public void onFailure(int statusCode,String content, Throwable error) {
						AbToastUtil.showToast(ExpSaleGold.this,
								error.getMessage());
					}
					@Override
					public void onSuccess(int statusCode, String content) {
						try {
							if (content.equals("")) {
								AbToastUtil.showToast(ExpSaleGold.this,"网络连接有故障，请检查");
							} else  {
								JSONObject jsonObject = new JSONObject(content);
								// Only a "status" of "true" counts as success; any other value
								// shows the server's "msg" instead.
								if(jsonObject.getString("status").equals("true")){
									Intent intents = new Intent();
						            // Notifies other receivers of "com.kg.kgj.update" before the
						            // success screen is opened.
						            intents.setAction("com.kg.kgj.update");
						            sendBroadcast(intents);
						            Intent intent1 = new Intent(ExpSaleGold.this, JgjBuySuccessActivity.class);
									intent1.putExtra("tag", "exp");
									startActivity(intent1);
								}else{
									Toast.makeText(ExpSaleGold.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
								}
							}
							// Runs after an empty body, a success or a refusal alike; only a
							// JSONException skips it and leaves this screen open.
							finish();
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
					}
			
				});
	}
	
    /**
     * 克重保留三位小数
     */
    private String numberFormat3(double weight) {
        DecimalFormat df = new DecimalFormat(".000");  
        String s;

        // DecimalFormat(".000") omits the integer zero, so values below 1 get a "0" prefix, e.g.
        // 0.5 gives ".500", which becomes "0.500".
        if (weight < 1.0) {
        	s = "0" + df.format(weight);
		}else {
			s = df.format(weight);
		}

        return s;
    }
    
    /**
     * 金额保留两位小数
     */
    private String numberFormat2(double money) {
    	DecimalFormat df = new DecimalFormat(".00");  
        String s;

        // Works the same way with two decimals, e.g. 0.25 gives ".25", which becomes "0.25", while
        // 12.5 gives "12.50".
        if (money < 1.0) {
        	s = "0" + df.format(money);
		}else {
			s = df.format(money);
		}

        return s;
	}
    /**
     * 广播接收器
     */
    class Receiver extends BroadcastReceiver
    { 
		@Override
        public void onReceive(Context context, Intent intent)
        { 
			// The "payment" extra of the broadcast is passed through as the sell request's payment
			// parameter.
			if(intent.getAction().equals("com.kg.kgj.expSell")) 
            {              	
                String texts = intent.getStringExtra("payment");
                getJsonPostExpSell(texts);
            }         		
        } 
    }

    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	// Pairs with the registration in onCreate, so the receiver is released when the activity
    	// is destroyed.
    	unregisterReceiver(refreshReceiver);
    }

}
