/*
 * Lets the user sell gold by weight. It shows the gold balance stored in the "userinfor"
 * preferences, fetches the latest sell price from the server, and recalculates an estimated amount
 * each time the weight field changes. The next button checks the weight against the balance and
 * opens JSJDialog with "gold_sell". The payment password comes back through a
 * "com.kg.kgj.goldSell" broadcast, whose receiver posts the sell order. The text watcher, the
 * price request and the order request all share the weight and price fields, so the order sends
 * whatever weight text and price string were set last.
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
import com.kg.kgj.tool.UIHelper;

import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class SaleGoldOrder extends AbActivity {
	
	/**
	 * Trimmed text of the weight field, sent unchanged as the order's "weight" parameter.
	 */
	private String et_weight_Str;
	private TextView gold_account_all_tv;
	private TextView gold_account_price;
	private EditText gold_account_weight_et;
	private Button next_sell_out_gold;
	private AbHttpUtil mAbHttpUtil = null;
	private TextView gold_account_money_tv;
	private float money_temp;
	/**
	 * Parsed weight, kept up to date by the text watcher; it is 0 whenever the field is empty, and
	 * the next button and the estimate both read it.
	 */
	private float et_weight;
	/**
	 * Stays 0 until the price request succeeds, so an estimate typed before then shows "0.00".
	 */
	private float latest_price;
	/**
	 * Price string exactly as the server returned it; shown in the price label and sent as
	 * "current" in the order.
	 */
	private String latestPriStr;

	private Handler mHandler;
	private String gold_sbmStr;
	/**
	 * Balance after dividing the stored "gold" value by 1000; compared directly with the typed
	 * weight.
	 */
	private float gold_sbm;
	private SharedPreferences settings2;
	private GetMdfive getMd;
	private GetTime getTime;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setAbContentView(R.layout.gold_sale_order);
		MyApplication.getinstance().addActivity(this);
		AbTitleBar mAbTitleBar = this.getTitleBar();
		mAbTitleBar.setTitleTextSize(22);
		mAbTitleBar.setTitleText(R.string.sale_gold);
		mAbTitleBar.setTitleTextColor(getResources().getColor(R.color.deep_gray));
		mAbTitleBar.setTitleBarBackgroundColor(getResources().getColor(R.color.white));
		mAbTitleBar.setLogo(R.drawable.left_arrow_green);
		mAbTitleBar.setTitleBarGravity(Gravity.CENTER, Gravity.CENTER);
		this.mAbHttpUtil = AbHttpUtil.getInstance(this);
		getMd = new GetMdfive();
		getTime = new GetTime();
		gold_account_all_tv = (TextView)findViewById(R.id.gold_account_all_tv);
		gold_account_price = (TextView)findViewById(R.id.gold_account_price);
		
		gold_account_money_tv  = (TextView)findViewById(R.id.gold_money);
		gold_account_weight_et = (EditText)findViewById(R.id.gold_account_sale_et);
		next_sell_out_gold = (Button)findViewById(R.id.next_sell_out_gold);
		
		// Reads the field's initial layout text so et_weight_Str is not null before the first
		// edit.
		et_weight_Str = gold_account_weight_et.getText().toString().trim();
		//获取账户黄金余额
		settings2 = getSharedPreferences("userinfor", MODE_PRIVATE);
		gold_sbmStr = settings2.getString("gold", "");
		// Divides the stored value by 1000, so "12345" becomes 12.345 and is shown as "12.345",
		// and "500" is shown as "0.500".
		gold_sbm = Float.parseFloat(gold_sbmStr);
		gold_sbm = gold_sbm/1000.000f;
		gold_sbmStr = numberFormat3(gold_sbm);
		gold_account_all_tv.setText(gold_sbmStr);
		
		//修改总克重
		mHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 0x110:
					gold_account_all_tv.setText(gold_sbmStr);
					break;
				case 0x123:
					gold_account_price.setText(latestPriStr);
					break;

				default:
					break;
				}
			}	
		};
		
		// The price request starts before the listeners are attached, and its answer can arrive
		// after the user has already typed.
		getPriceJsonPost();
		setListener();
		
	    IntentFilter filter = new IntentFilter();
	    filter.addAction("com.kg.kgj.goldSell");
	    // From API 33 the export flag can be passed; RECEIVER_NOT_EXPORTED means only broadcasts
	    // from this app reach the receiver.
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
	    	this.registerReceiver(revicer, filter, Context.RECEIVER_NOT_EXPORTED);
	    } else {
	    	this.registerReceiver(revicer, filter);
	    }
		
	}
	/**
	 * Receives the password entered in the dialog under the "payment" extra and places the order
	 * with it; unregistered in onDestroy.
	 */
	private BroadcastReceiver revicer = new BroadcastReceiver() {	
		@Override
		public void onReceive(Context context, Intent intent) {
			String texts = intent.getStringExtra("payment");
			getJsonPostGold(texts);
		}
	};
	
	private void setListener() {
		//下一步
		next_sell_out_gold.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(et_weight>0){
					// Both values are in the same unit, so with a balance of 12.345 an input of 20
					// is refused.
					if(gold_sbm<et_weight){
						Toast.makeText(SaleGoldOrder.this, "输入克重不能大于账户克重~", Toast.LENGTH_SHORT).show();
					}else{
						// Rereads the field so the order sends the text shown at the moment of the
						// click.
						et_weight_Str = gold_account_weight_et.getText().toString().trim();
						
						Intent intent = new Intent(SaleGoldOrder.this,JSJDialog.class);	
						intent.putExtra("jsj", "gold_sell");
						startActivity(intent);
					}
				}else{
					Toast.makeText(SaleGoldOrder.this, "输入克重不能为零~", Toast.LENGTH_SHORT).show();
				}
			}
		});
		gold_account_weight_et.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence arg0, int start, int before,
					int count) {
				// Runs before afterTextChanged, which relies on the et_weight value set here.
				et_weight_Str = gold_account_weight_et.getText().toString().trim();
				if(et_weight_Str.equals("")){
					Toast.makeText(SaleGoldOrder.this, "卖出克重不能为零~", Toast.LENGTH_SHORT).show();
					et_weight = 0;
				}else{
					// Float.parseFloat(".") would throw, so a lone dot is cleared; that edit runs
					// the watcher again with empty text, which sets et_weight to 0.
					if(et_weight_Str.equals(".")){
						gold_account_weight_et.setText("");
					}else{
						et_weight = Float.parseFloat(et_weight_Str);
					}
				}
			}		
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {	
			}
			@Override
			public void afterTextChanged(Editable s) {
				if(et_weight_Str.equals("")){
					gold_account_money_tv.setText("0.00");
				}else{
					if(et_weight == 0){
						gold_account_money_tv.setText("0.00");
					}else{
					// For example, 2.5 at a price of 280.5 gives 701.25, shown as "701.25".
					money_temp = et_weight * latest_price;
					gold_account_money_tv.setText(numberFormat2(money_temp));
					}
				}
			}
		});
	}
	//获取最新金价
	private void getPriceJsonPost() {	
		
		// The token is the MD5 of "index_get_price_<time>_<MD5 of a fixed key>"; each endpoint
		// uses its own route prefix and the current time.
		String md5key = getMd.MD5("TOKEN_SALT_PLACEHOLDER");
		String time = getTime.gettime();
		String bindStr = "index_get_price"+"_"+time+"_"+md5key;
		String token = getMd.MD5(bindStr);
		String url_goldPrice = Contest.URL + "index/get_price?";
		AbRequestParams params = new AbRequestParams();
		params.put("token", token);
		params.put("type", "gold_sell");
		mAbHttpUtil.post(url_goldPrice, params, new AbStringHttpResponseListener() {

			@Override
			public void onStart() {
				UIHelper.showDialogForLoading(SaleGoldOrder.this, "查询最新价格中...", false);
			}
			@Override
			public void onFinish() {
				// 关闭等待进度框
               UIHelper.hideDialogForLoading();
			}
			
			@Override
			public void onFailure(int arg0, String content, Throwable arg2) {
             	ToastUtils.show(SaleGoldOrder.this, arg2.getMessage(), Toast.LENGTH_SHORT);
             	// The static BaseFragment.dial flag is cleared while the retry dialog is open so
             	// that a second failure shows no second dialog; Retry sets it again after
             	// restarting the request, and Cancel kills the whole process.
             	if(BaseFragment.dial){
             		BaseFragment.dial = false;
        			AlertDialog dialog = new AlertDialog.Builder(SaleGoldOrder.this)
        			.setMessage(arg2.getMessage()).setPositiveButton("重试",
        			new DialogInterface.OnClickListener() {

        				@Override
        				public void onClick(DialogInterface arg0, int arg1) {
        					getPriceJsonPost();
        					BaseFragment.dial = true;
        				}
        			}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,int which) {
							 android.os.Process.killProcess(android.os.Process.myPid());
						}
					}).show();
        			// Back and outside taps cannot close the dialog, so the user has to choose
        			// Retry or Cancel.
        			dialog.setCancelable(false);
             	}
			}
			@Override
			public void onSuccess(int arg0, String content) {
                try {
				// An empty body is treated as a connection problem and leaves the previous price
				// in place.
				if (content.equals("")) {
					AbToastUtil.showToast(SaleGoldOrder.this, "网络连接有故障，请检查");
				} else {
					JSONObject jsonObject = new JSONObject(content);
					// A missing "latestpri" key throws JSONException, which is caught here, so the
					// price label and latest_price keep their earlier values.
					latestPriStr = jsonObject.getString("latestpri");
					latest_price = Float.parseFloat(latestPriStr.toString().trim());
					// The label update goes through mHandler rather than being set directly in
					// this callback.
					mHandler.sendEmptyMessage(0x123);
				}
               } catch (JSONException e) {
			        e.printStackTrace();
		            } 
			}});
	}
	//保留三位小数
	private String numberFormat3(float money_sbm) {
		// DecimalFormat(".000") prints no leading zero, so 0.5 formats as ".500" and the prefix
		// turns it into "0.500"; values from 1 up, such as 12.345, are printed as they are.
		DecimalFormat df = new DecimalFormat(".000");
		String money_sbms="";
		if(money_sbm<1){
			money_sbms = "0"+df.format(money_sbm);
		}else{
			money_sbms = df.format(money_sbm);
		}
		return money_sbms;
	}
	//保留两位小数
	private String numberFormat2(float money_sbm) {
		// Same as numberFormat3 with two decimals, so 0.456 becomes ".46" and then "0.46".
		DecimalFormat df = new DecimalFormat(".00");
		String money_sbms="";
		if(money_sbm<1){
			money_sbms = "0"+df.format(money_sbm);
		}else{
			money_sbms = df.format(money_sbm);
		}
		return money_sbms;
	}
	/**
	 * Posts the sell order with the stored uid, the weight text, the price string and the password
	 * from the broadcast.
	 */
	private void getJsonPostGold(final String texts) {
		String uid = settings2.getString("uid", "");
		String md5key = getMd.MD5("TOKEN_SALT_PLACEHOLDER");
		String time = getTime.gettime();
		// Same token scheme as the price request, with the route prefix "gold_sell_gold".
		String bindStr = "gold_sell_gold"+"_"+time+"_"+md5key;
		String token = getMd.MD5(bindStr);
		String url_goldOder = Contest.URL+"gold/sell_gold?";
		AbRequestParams params = new AbRequestParams();
		params.put("token", token);
		params.put("uid", uid);
		params.put("weight",et_weight_Str);
		params.put("current",latestPriStr);
		params.put("payment",texts);
		mAbHttpUtil.post(url_goldOder, params,new AbStringHttpResponseListener() {
		
			@Override
			public void onStart() {
				UIHelper.showDialogForLoading(SaleGoldOrder.this, "正在确认支付密码...", false);
			}
			@Override
			public void onFinish() {
				// 关闭等待进度框
				UIHelper.hideDialogForLoading();
			}
			@Override
			public void onFailure(int arg0, String arg1, Throwable arg2) {
				AbToastUtil.showToast(SaleGoldOrder.this, arg2.getMessage());
			}
		
			@Override
			public void onSuccess(int arg0, String content) {
				try {
					if(content.equals("")){
						AbToastUtil.showToast(SaleGoldOrder.this, "网络连接有故障，请检查");
					}else{
						JSONObject jsonObject = new JSONObject(content);
						// The server returns its status as the string "true"; any other value
						// shows the server's "msg".
						if(jsonObject.getString("status").equals("true")){
							
						    // Broadcasts "com.kg.kgj.update" so screens listening for it can
						    // refresh their balances.
						    Intent intents = new Intent();
		        			intents.setAction("com.kg.kgj.update");
							SaleGoldOrder.this.sendBroadcast(intents);
							
	        			    Intent intent = new Intent(SaleGoldOrder.this,GoldBuySuccess.class);
	        			    intent.putExtra("toBack", "2");// 卖出从黄金账户进入，成功后回到黄金账户
	        				startActivity(intent);
	        				// Finishes this screen so Back from the success screen does not return
	        				// to a completed order.
	        				finish();
							
						}else{
							Toast.makeText(SaleGoldOrder.this,jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
						}
					}
				} catch (JSONException e) {
		        	e.printStackTrace();
				}
			}
		
		});

	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the registration in onCreate.
		this.unregisterReceiver(revicer);
	}
	
	
}
