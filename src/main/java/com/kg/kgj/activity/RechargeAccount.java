/*
 * Drives the recharge screen. On creation it asks the server whether the user has a bound bank
 * card, then shows either the masked card or a card-number field. The next-step button either
 * opens DialogActivity with the stored bankid or submits the typed number through sendPost. The
 * charge request in addbank runs only when a com.kg.kgj.recharge broadcast arrives, and it reuses
 * amountStr from the last button press and bankid from the card lookup, so both must already be
 * set. Network callbacks hand the lookup result to mHandler, which switches the two card layouts
 * and the havecard flag.
 */
package com.kg.kgj.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import com.kg.kgj.tool.UIHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: RechargeAccount
 * @Description:充值账户
 */
public class RechargeAccount extends AbActivity {
	/**tv_bankcard:添加银行卡号*/
	private TextView tv_bankcard;
	/**recharge_records:充值记录*/
	private ImageButton recharge_records;
	/** mHandler:更新UI*/
	private Handler mHandler;
	/**et_chongzhi_money:充值金额*/
	private EditText et_chongzhi_money;
	/**bn_chongzhi_next:下一步*/
	private Button bn_chongzhi_next;
	/**et_chongzhi_bankcard:银行卡号*/
	private EditText et_chongzhi_bankcard;
	/**layout_chongzhi_havecard:有卡*/
	private RelativeLayout layout_chongzhi_havecard;
	/**绑定卡*/
	private RelativeLayout layout_chongzhi_nocard;
	/**havecard:是否添加卡标志*/
	private boolean havecard = false;
	private GetMdfive getMd;
	private GetTime getTime;
	/**
	 * Holds the userinfor preferences; only the uid entry is read from them here.
	 */
	private SharedPreferences settings;
	/**uidStr:用户uid*/
	private String uidStr;
	/**bankid：银行卡ID*/
	private String bankid;
	/**cardnumStr:银行卡号*/
	private String cardnumStr;
	/**cardtopStr:银行卡前四位数*/
	private String cardtopStr;
	/**cardlastStr:银行卡后四位数*/
	private String cardlastStr;
	/**amountStr:金额*/
	private String amountStr;
	/**
	 * One instance serves all three POST requests made from this screen.
	 */
	private AbHttpUtil mAbHttpUtil = null;
	/**
	 * Root layout; a tap on it hides the soft keyboard.
	 */
	private LinearLayout RechargeAccount_activity;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAbContentView(R.layout.recharge_account);
		MyApplication.getinstance().addActivity(this);
		AbTitleBar mAbTitleBar = this.getTitleBar();
		mAbTitleBar.setTitleTextColor(getResources().getColor(R.color.deep_gray));
		mAbTitleBar.setTitleText(R.string.recharge_account);
		mAbTitleBar.setTitleTextSize(22);
		mAbTitleBar.setTitleBarBackgroundColor(getResources().getColor(R.color.green));
		mAbTitleBar.setLogo(R.drawable.left_arrow_green);
		mAbTitleBar.setTitleBarGravity(Gravity.CENTER, Gravity.CENTER);
		mAbTitleBar.clearRightView();
		View rightViewMore = mInflater.inflate(R.layout.recharge_accont_right_btn, null);
		recharge_records = (ImageButton) rightViewMore.findViewById(R.id.recharge_account_right_imgbtn);
		mAbTitleBar.addRightView(rightViewMore);
		// 实例化AbHttpUtil
		mAbHttpUtil = AbHttpUtil.getInstance(this);
		getMd = new GetMdfive();
		getTime = new GetTime();
		settings = getSharedPreferences("userinfor", Context.MODE_PRIVATE);
		// A missing uid gives an empty string, and that empty string is still sent as the uid
		// parameter.
		uidStr = settings.getString("uid", "");
		RechargeAccount_activity = (LinearLayout)this.findViewById(R.id.RechargeAccount_activity);
		et_chongzhi_money = (EditText)this.findViewById(R.id.et_chongzhi_money);
		bn_chongzhi_next = (Button)this.findViewById(R.id.bn_chongzhi_next);
		et_chongzhi_bankcard = (EditText)this.findViewById(R.id.et_chongzhi_bankcard);
		layout_chongzhi_nocard = (RelativeLayout)this.findViewById(R.id.layout_chongzhi_nocard);
		layout_chongzhi_havecard = (RelativeLayout)this.findViewById(R.id.layout_chongzhi_havecard);
		tv_bankcard = (TextView)this.findViewById(R.id.tv_bankcard);
		// The network callbacks post message codes to this handler, and it changes the visible
		// layout and havecard together so the next-step button matches what is shown.
		mHandler = new Handler(){
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				// getJsonPost sends 272 when status is not "true". The number field is shown and
				// havecard is cleared, so the next tap goes to sendPost.
				case 272:
					//没卡
					havecard = false;
					layout_chongzhi_havecard.setVisibility(View.GONE);
					layout_chongzhi_nocard.setVisibility(View.VISIBLE);
					break;
				// getJsonPost sends 291 only after cardnumStr has been masked, so the view shows
				// the masked form, not the full number.
				case 291:
					havecard = true;
					layout_chongzhi_havecard.setVisibility(View.VISIBLE);
					tv_bankcard.setText(cardnumStr);
					layout_chongzhi_nocard.setVisibility(View.GONE);
					break;
			    default:
					break;
				}
			}
		};
		// The lookup starts before the listeners are attached. Until its reply arrives, havecard
		// keeps its initial false.
		getJsonPost();
		addListener();
		IntentFilter filter = new IntentFilter();   
        filter.addAction("com.kg.kgj.recharge");   //只有持有相同的action的接受者才能接收此广播    
        // From API 33 the not-exported flag limits reciver to broadcasts from this app. Both
        // branches register the same receiver, which onDestroy unregisters.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            this.registerReceiver(reciver, filter, Context.RECEIVER_NOT_EXPORTED);   //注册一个广播，仅接收本应用发出的广播
        } else {
            this.registerReceiver(reciver, filter);   //注册一个广播
        }
	}
    /**
     * @Title: addListener  
     * @Description: 添加监听器  
     * @return void    
     */
    private void addListener() {
    	RechargeAccount_activity.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
				View focus = RechargeAccount.this.getCurrentFocus();
		        // getCurrentFocus returns null when no view holds focus, so the token is read only
		        // when both checks pass.
		        if (imm.isActive() && focus != null)
		        {
		            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0); 
		        }
			}
		});
    	// Reformats the card number into groups of four as the user types, and keeps the cursor
    	// after the same digit.
    	et_chongzhi_bankcard.addTextChangedListener(new TextWatcher() {

    		/** 修改前的长度 **/
    		int beforeTextLength = 0;
    		/** 修改后的长度 **/
    		int onTextLength = 0;
    		/** EditText是否在监听改变的状态 **/
    		boolean isChanged = false;

    		// Cursor end position read before reformatting, then shifted by the number of spaces
    		// added.
    		int location = 0;// 记录光标的位置
    		private char[] tempChar;
    		// Receives the full new text in onTextChanged; beforeTextChanged empties it first so
    		// it never holds two edits.
    		private StringBuffer buffer = new StringBuffer();
    		// Spaces counted in the text before the edit, compared later with the spaces after
    		// regrouping.
    		int konggeNumberB = 0;

    		@Override
    		public void onTextChanged(CharSequence s, int start, int before,
    				int count) {
    			onTextLength = s.length();
    			buffer.append(s.toString());
    			// Reformatting runs only when the length changed and the text is longer than three
    			// characters. isChanged also toggles, so the nested call caused by setText falls
    			// into the else branch and clears it instead of reformatting again.
    			if (onTextLength != beforeTextLength && onTextLength > 3 && isChanged == false) {
    				isChanged = true;
    			} else {
    				isChanged = false;
    			}

    		}

    		@Override
    		public void beforeTextChanged(CharSequence s, int start, int count,
    				int after) {
    			beforeTextLength = s.length();
    			if (buffer.length() > 0) {
    				buffer.delete(0, buffer.length());
    			}
    			konggeNumberB = 0;
    			for (int i = 0; i < s.length(); i++) {
    				if (s.charAt(i) == ' ') {
    					konggeNumberB++;
    				}
    			}

    		}

    		@Override
    		public void afterTextChanged(Editable s) {
    			// Only an edit flagged in onTextChanged is rewritten. The nested pass caused by
    			// setText finds the flag false and leaves the text alone.
    			if (isChanged == true) {
    				// 去掉空格
    				location = et_chongzhi_bankcard.getSelectionEnd();
    				int index = 0;
					// All spaces are dropped first, so regrouping always starts from bare digits,
					// wherever the user deleted or pasted.
					while (index < buffer.length()) {
						if (buffer.charAt(index) == ' ') {
							buffer.deleteCharAt(index);
						} else {
							index++;
						}
					}

					// 每四位插入一个空格
					index = 0;
					int konggeNumberC = 0;
					while (index < buffer.length()) {
						// Positions 4, 9, 14 and 19 in the growing buffer give four-digit groups.
						// After an insert, index moves past the new space. Example: "12345"
						// becomes "1234 5" with konggeNumberC 1.
						if ((index == 4) || (index == 9)||(index == 14)||(index == 19)) {
							buffer.insert(index, ' ');
							konggeNumberC++;
						}
						index++;
					}

					// Continuing the example: konggeNumberB was 0 and konggeNumberC is 1, so a
					// cursor at 5 moves to 6, after the 5. When spaces are removed, the cursor is
					// not moved back.
					if (konggeNumberC > konggeNumberB) {
						location += (konggeNumberC - konggeNumberB);
					}

					tempChar = new char[buffer.length()];
					buffer.getChars(0, buffer.length(), tempChar, 0);
					String str = buffer.toString();
					// The cursor is clamped to the new text so setSelection stays in range.
					if (location > str.length()) {
						location = str.length();
					} else if (location < 0) {
						location = 0;
					}

					// setText fires this watcher again. While isChanged is true, that inner
					// onTextChanged resets it to false, so the rewrite does not loop.
					et_chongzhi_bankcard.setText(str);
					Editable etable = et_chongzhi_bankcard.getText();
					Selection.setSelection(etable, location);
					isChanged = false;
    			}
    		}

    	});
    	//充值记录
    	recharge_records.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(RechargeAccount.this,RechargeRecords.class);
				startActivity(intent);
			}
		});
    	//下一步
    	bn_chongzhi_next.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				//判断是否输入金额
				amountStr = et_chongzhi_money.getText().toString().trim();
				// The amount is checked only for emptiness. Its trimmed text is passed on as
				// typed.
				if(amountStr.equals("")){
					AbToastUtil.showToast(RechargeAccount.this, "充值金额不能为空~");
				}else{
					//显示银行卡
					if(havecard){
						Intent intent = new Intent(RechargeAccount.this,DialogActivity.class);
						intent.putExtra("amount", amountStr);
						intent.putExtra("other", "haveBank");
						intent.putExtra("bankid", bankid);
						startActivity(intent);
					}else{
						//添加卡
						sendPost();
					}
					
				}
			}
		});
    }
    /**
     * @Title: getJsonPost  
     * @Description: 获取用户银行卡信息  
     * @return void    
     */
    private void getJsonPost() {
		// Every request here signs the same way: MD5 of the API path with underscores, the current
		// time and the MD5 of a fixed string. Only the path part differs between calls.
		String md5 = getMd.MD5("API_SECRET_PLACEHOLDER");
		String time = getTime.gettime();
		String bindStr = "bankcard_ishava_bank_"+time+"_"+md5;
		String token = getMd.MD5(bindStr);
		String url = Contest.URL + "bankcard/ishava_bank?";
		/**参数设置**/
		AbRequestParams params = new AbRequestParams();
	    params.put("token", token);
		// 设置请求参数
		params.put("uid", uidStr);
		// 获取数据
		mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {

			// 开始执行前
			@Override
			public void onStart() {
				UIHelper.showDialogForLoading(RechargeAccount.this, "加载中...", false);
			}

			// 失败，调用
			@Override
			public void onFailure(int statusCode, String content,
					Throwable error) {
				AbToastUtil.showToast(RechargeAccount.this,error.getMessage());
			}

			// 获取数据成功会调用这里
			@Override
			public void onSuccess(int statusCode, String content) {
				try {
					if (content.equals("")) {
						AbToastUtil.showToast(RechargeAccount.this, "网络连接有故障，请检查");
					}else{
					/**转化成json数据**/	
					JSONObject jsonObject = new JSONObject(content);
					/**判断是否返回数据正确**/
					if(jsonObject.getString("status").equals("true")){
						//有卡
						JSONObject json = jsonObject.getJSONObject("bank");
						cardnumStr = json.getString("cardnum");
						// Keeps the first and last four digits around "****", e.g.
						// 6222021234567890 becomes 6222****7890. cardnumStr then holds only the
						// masked form.
						String pre = cardnumStr.substring(0, 4);
						String last = cardnumStr.substring(cardnumStr.length()-4, cardnumStr.length());
						cardnumStr = pre+"****"+last;
						cardtopStr = json.getString("cardtop");
						cardlastStr = json.getString("cardlast");
						bankid = json.getString("id");
						// The mobile from the card record is saved to the realphone preferences
						// under realphones, for use outside this class.
						getSharedPreferences("realphone", Context.MODE_PRIVATE).edit().putString("realphones", json.getString("mobile")).commit();
						// Sent after bankid is set, so the havecard path and addbank both have it.
						mHandler.sendEmptyMessage(291);
					}else{
						//没卡
						mHandler.sendEmptyMessage(272);
					}
					
				}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			// 完成后调用，失败，成功
			@Override
			public void onFinish() {
				// 关闭进度框
				UIHelper.hideDialogForLoading();
			}

		});
		
	}
    /**
     * @Title: sendPost  
     * @Description: 添加银行卡  
     * @return void    
     */
    private void sendPost() {
    	//获取银行卡号
    	final String cardnums = et_chongzhi_bankcard.getText().toString().trim().replace(" ", "");
		String md5 = getMd.MD5("API_SECRET_PLACEHOLDER");
		String time = getTime.gettime();
		String bindstring = "bankcard_add_bank_1_"+time+"_"+md5;
		String token = getMd.MD5(bindstring);
		String url = Contest.URL + "bankcard/add_bank_1?";
		/**参数设置**/
		AbRequestParams params = new AbRequestParams();
		params.put("token", token);
		// 设置请求参数
		params.put("uid", uidStr);
		// cardnums had its grouping spaces removed, so the server gets plain digits, e.g. "1234
		// 5678" is sent as 12345678.
		params.put("cardnum", cardnums);
		// 获取数据
		mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {

			// 开始执行前
			@Override
			public void onStart() {
				UIHelper.showDialogForLoading(RechargeAccount.this, "加载中...", false);
			}

			// 失败，调用
			@Override
			public void onFailure(int statusCode, String content,
					Throwable error) {
				AbToastUtil.showToast(RechargeAccount.this,error.getMessage());
			}

			// 获取数据成功会调用这里
			@Override
			public void onSuccess(int statusCode, String content) {
				try {
					if (content.equals("")) {
						AbToastUtil.showToast(RechargeAccount.this, "网络连接有故障，请检查");
					}else{
					/**转化成json数据**/	
					JSONObject resjson = new JSONObject(content);
					/**获取返回消息**/
					if(resjson.getString("status").equals("true")){
						/**接口正确，跳转银行卡信息**/
						String bankName = resjson.getString("bankname");
						String bankcode = resjson.getString("bankcode");
						Intent intent = new Intent(RechargeAccount.this,AddbankNext.class);
						//添加银行卡序标示
						intent.putExtra("flag", "1");
						//银行卡全称
						intent.putExtra("bankname", bankName);
						//银行卡号：
						intent.putExtra("banknum", cardnums);
						//银行编码
						intent.putExtra("bankcode", bankcode);
						// amountStr comes from the button press that led here and is passed on so
						// the next screen can continue the recharge.
						intent.putExtra("amount", amountStr);
						startActivity(intent);
						// The screen closes only when the server accepts the card. On a false
						// status it stays open and shows msg.
						finish();
					}else{
						/**接口失败，获取错误信息**/
						String msg = resjson.getString("msg");
						System.out.println(msg);
						AbToastUtil.showToast(RechargeAccount.this, msg);
					}
				}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			// 完成后调用，失败，成功
			@Override
			public void onFinish() {
				// 关闭进度框
				UIHelper.hideDialogForLoading();
			}

		});
	}
    /**
     * Starts the charge when a com.kg.kgj.recharge broadcast arrives, passing its payment extra to
     * addbank.
     */
    private BroadcastReceiver reciver = new BroadcastReceiver(){      
        
        @Override   
        public void onReceive(Context context, Intent intent) {   
            // Only the registered action reaches here, so the check matches the filter set in
            // onCreate.
            if(intent.getAction().equals("com.kg.kgj.recharge")){  
            	String texts = intent.getStringExtra("payment"); 
            	System.out.println("在这我运行了！！！一");
            	addbank(texts);
            }   
        }   
        
    };
    /**
     * @Title: addbank  
     * @Description: 充值  
     * @return void    
     */
    private void addbank(String texts) {
		String md5 = getMd.MD5("API_SECRET_PLACEHOLDER");
		String time = getTime.gettime();
		String bindstring = "account_recharge_payment_"+time+"_"+md5;
		String token = getMd.MD5(bindstring);
		String url = Contest.URL + "account/recharge_payment?";
		/**参数设置**/
		AbRequestParams params = new AbRequestParams();
		params.put("token", token);
		// 设置请求参数
		params.put("uid", uidStr);
		// amountStr and bankid are whatever the fields hold when the broadcast arrives; neither is
		// read again from the views here.
		params.put("amount", amountStr);
		params.put("bankid", bankid);
		params.put("payment", texts);
		params.put("platform", "2");
		// 获取数据
		mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {

			// 开始执行前
			@Override
			public void onStart() {
				UIHelper.showDialogForLoading(RechargeAccount.this, "加载中请稍候...", false);
			}

			// 失败，调用
			@Override
			public void onFailure(int statusCode, String content,
					Throwable error) {
				System.out.println("在这我运行了！！！四");
				AbToastUtil.showToast(RechargeAccount.this,error.getMessage());
			}

			// 获取数据成功会调用这里
			@Override
			public void onSuccess(int statusCode, String content) {
				try {
					if (content.equals("")) {
						AbToastUtil.showToast(RechargeAccount.this, "网络连接有故障，请检查");
						System.out.println("在这我运行了！！！三");
					}else{
					/**转化成json数据**/	
					JSONObject resjson = new JSONObject(content);
					String status = resjson.getString("status");
					System.out.println("在这我运行了！！！三");
					/**获取返回消息**/
					if(status.equals("true")){
						String smsconfirm = resjson.getString("smsconfirm");
						// smsconfirm "0" means done and "1" means an SMS code step with an
						// orderid. Any other value leaves this screen open with no message.
						if(smsconfirm.equals("0")){
							//成功
							Intent intent = new Intent(RechargeAccount.this,AccountChongZhiSuccessActivity.class);
							intent.putExtra("tag", "rechaerge");
							startActivity(intent);
							finish();
						}else if(smsconfirm.equals("1")){
							//需要验证短信验证码
							String orderId = resjson.getString("orderid");
							Intent intent = new Intent(RechargeAccount.this,AccountCZComplete.class);
							intent.putExtra("orderId", orderId);
							intent.putExtra("tag", "rechaerge");
							startActivity(intent);
							finish();
						}
					}else{
						/**接口失败，获取错误信息**/
						String msg = resjson.getString("msg");
						AbToastUtil.showToast(RechargeAccount.this, msg);
					}
				}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			// 完成后调用，失败，成功
			@Override
			public void onFinish() {
				// 关闭进度框
				UIHelper.hideDialogForLoading();
				System.out.println("在这我运行了！！！二");
			}

		});
	}
    
    /**
     * Undoes the registration from onCreate; without it the receiver would still be registered
     * after the activity is gone.
     */
    @Override  
    protected void onDestroy() {  
        super.onDestroy();  
        //页面销毁时取消广播   
        this.unregisterReceiver(reciver);   
    } 
}
