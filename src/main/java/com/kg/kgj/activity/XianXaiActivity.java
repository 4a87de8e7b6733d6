/*
 * Runs the offline gold withdrawal screen. On creation it asks the server for a new order and
 * shows the returned barcode, QR code and paycode. The title-bar button opens a dialog where the
 * user types a weight in grams. That weight is checked against the stored gold balance and sent
 * with the paycode. After a successful submit, the handler asks the server about the order every
 * second until it reports payment, then opens LineGoldOrderActivity. The callbacks share the
 * paycode, istrue, dialog and input fields, so getQrcode must succeed before a submit or poll
 * carries a real paycode.
 */
package com.kg.kgj.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.activity.AbActivity;
import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.image.AbImageLoader;
import com.ab.util.AbToastUtil;
import com.ab.view.titlebar.AbTitleBar;
import com.kg.kgj.R;
import com.kg.kgj.application.MyApplication;
import com.kg.kgj.tool.Contest;
import com.kg.kgj.tool.GetMdfive;
import com.kg.kgj.tool.GetTime;
import com.kg.kgj.tool.Maths;

import java.math.BigDecimal;
import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 线下提金
 */
public class XianXaiActivity extends AbActivity implements View.OnClickListener {
	/**
	 * Message code that the handler turns into one getPay call; getPay re-posts it to keep
	 * polling.
	 */
	protected static final int UPDATE_TEXT = 100;
	private TextView tijin;
	private ImageView img1;
	private ImageView img2;
	private EditText input;
	/**
	 * Balance string produced by Maths.weight from the "gold" preference; it is parsed as a
	 * BigDecimal in onClick, so it must be numeric text.
	 */
	private String gold1;
	/**
	 * Blocks a second weight submission: set to true before getdata posts, and reset to false only
	 * when that request fails or the server does not answer "true".
	 */
	private boolean istrue;
	private TextView tv_show1;
	private TextView tv_show2;
	/**
	 * Filled only by the getQrcode response and stays null until then; getdata and the polling in
	 * getPay both send it.
	 */
	private String paycode;
	private AlertDialog dialog;
	private SharedPreferences user_sp;
	private String ispay;
	private AbHttpUtil mAbHttpUtil = null;
	private GetMdfive getMd;
	private GetTime getTime;
	private String seller;
	private String weight;
	/**
	 * Created on the UI thread, so the delayed messages run getPay on the main looper; each
	 * message triggers exactly one request.
	 */
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case UPDATE_TEXT:
				///handler循环调用获取是否提金成功
				getPay(paycode);
				break;
				default:
					break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setAbContentView(R.layout.xianxiatijin);
		MyApplication.getinstance().addActivity(this);
		// 获取TitleBar对象
		AbTitleBar mAbTitleBar = this.getTitleBar();
		mAbTitleBar.setTitleTextSize(22);
		mAbTitleBar.setTitleTextColor(getResources().getColor(R.color.deep_gray));
		mAbTitleBar.setTitleText(R.string.line_tijin_str);
		mAbTitleBar.setTitleBarBackgroundColor(getResources().getColor(R.color.green));
		mAbTitleBar.setTitleBarGravity(Gravity.CENTER, Gravity.CENTER);
		mAbTitleBar.setLogo(R.drawable.left_arrow_green);
		mAbTitleBar.clearRightView();
		// The submit text lives in this inflated title-bar view, so it is looked up here rather
		// than through the activity's own findViewById.
		View rightView=mInflater.inflate(R.layout.xianxia, null);
		tijin=(TextView) rightView.findViewById(R.id.but_submitJ);
		mAbTitleBar.addRightView(rightView);
		tv_show1=(TextView) findViewById(R.id.tv_show1);
		tv_show2=(TextView) findViewById(R.id.tv_show2);
		// Must come after tijin is assigned, because initView attaches the click listener to it.
		initView();
	}
	private void initView() {
		mAbHttpUtil = AbHttpUtil.getInstance(this);
		getMd=new GetMdfive();
		getTime=new GetTime();
		mAbHttpUtil.setTimeout(10*1000);
		user_sp = getSharedPreferences("userinfor", MODE_PRIVATE);
		img1 = (ImageView) findViewById(R.id.img_code1);
		img2 = (ImageView) findViewById(R.id.img_code2);
		String gold = user_sp.getString("gold", "");
		gold1 = new Maths().weight(gold);
		tijin.setOnClickListener(this);
		getQrcode();
	}
	/**
	 * 获取条形码、二维码、提金码
	 */
	public void getQrcode(){
		String uid=user_sp.getString("uid", "");
		// Each endpoint's token is MD5 of "<action>_<time>_<MD5 of the fixed salt>", with a
		// different action prefix per call, e.g. "gold_line_add_order_<time>_<hash>" here.
		String md5 = getMd.MD5("YOUR_TOKEN_SALT");
		String time = getTime.gettime();
		String bindStr="gold_line_add_order"+"_"+time+"_"+md5;
		String token = getMd.MD5(bindStr);
		String url=Contest.URL+"gold_line/add_order?";
		AbRequestParams params = new AbRequestParams();
		params.put("uid", uid);
		params.put("token", token);
		mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {

					@Override
					public void onStart() {
					}

					@Override
					public void onFinish() {
					}

					@Override
					public void onFailure(int statusCode, String content,
							Throwable error) {
						AbToastUtil.showToast(XianXaiActivity.this,
								error.getMessage());
					}

					@Override
					public void onSuccess(int statusCode, String content) {
						try {
							// An empty body is treated as a network fault, and no code is shown in
							// that case.
							if (content.equals("")) {
								AbToastUtil
										.showToast(XianXaiActivity.this,
												"网络连接有故障，请检查");

							} else {
								JSONObject jsonObject = new JSONObject(content);
								System.out.println("出来吧"+jsonObject);
								String imgurl1=jsonObject.getString("barcode");
								String imgurl2=jsonObject.getString("qrcode");
							     // Stored in the field so later dialog submits and polling can
							     // reuse this order's paycode.
							     paycode=jsonObject.getString("paycode");
								tv_show1.setText(paycode);
								System.out.println(paycode+"什么啊");
								AbImageLoader mAbImageLoader = new AbImageLoader(XianXaiActivity.this);
					            mAbImageLoader.display(img2, imgurl2);
					            
					            AbImageLoader mAbImageLoader2 = new AbImageLoader(XianXaiActivity.this);
					            mAbImageLoader2.display(img1, imgurl1);
					        }
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				});
	}
@Override
public void onClick(View v) {
	switch (v.getId()) {
	// Accepts at most one dot, not at either end: "1.5" splits into 2 parts and passes, "1.2.3"
	// splits into 3 and is rejected, ".5" and "5." are rejected by the start and end checks.
	case R.id.btn_ok:
		/*
		 * 确定设置提金的克数
		 */
		String str = input.getText().toString();
		boolean start = str.startsWith(".");
		boolean end = str.endsWith(".");
		String string[] = str.split("\\.");
		if (!str.equals("")) {
			if (!start && !end && string.length <= 2) {
				//如果输入的提金克数小于等于账户克重：
				BigDecimal bd = new BigDecimal(str);
				BigDecimal bd1 = new BigDecimal(gold1);
				// compareTo returns 1 only when the request exceeds the balance, so an equal
				// amount is allowed: with a balance of 10.000, an input of "10" compares as 0 and
				// goes through.
				if (bd.compareTo(bd1) == 1) {
					AbToastUtil.showToast(XianXaiActivity.this, "金库克重不足");
				} else {
					if (!istrue) {
						tv_show2.setText("你提取的黄金克数是："+ numberFormat3(bd) + "克");
						dialog.dismiss();
                        // Set before the network call so a quick second OK tap already sees it and
                        // only gets the "already set" toast.
                        istrue=true;
                        //提交提金码和克重给服务器
					    getdata(str,paycode);
					} else {
						Toast.makeText(XianXaiActivity.this, "您已经设置过黄金克重",
								Toast.LENGTH_LONG).show();
						dialog.dismiss();
					}
				}
			} else {
				AbToastUtil.showToast(XianXaiActivity.this, "请输入正确的克重");
			}

		} else {
			AbToastUtil.showToast(XianXaiActivity.this, "请输入要提取的黄金的克数");
		}
		break;
	case R.id.btn_cancel:
		// dialog holds the most recently shown dialog, which is the one these buttons belong to.
		dialog.dismiss();
		break;
	case R.id.but_submitJ:
		// Each tap builds a fresh dialog, replacing the dialog and input fields.
		showtijindialog();
		break;

	default:
		break;
	}
}
/**
 * 提交克重和提金码发送给服务器
 * @param str
 * @param paycode
 */
	private void getdata(String str, String paycode) {
		String uid=user_sp.getString("uid", "");
		String md5 = getMd.MD5("YOUR_TOKEN_SALT");
		String time = getTime.gettime();
		// Same token scheme with the update_order action prefix.
		String bindStr="gold_line_update_order"+"_"+time+"_"+md5;
		String token = getMd.MD5(bindStr);
		String url=Contest.URL+"gold_line/update_order?";
		AbRequestParams params = new AbRequestParams();
		params.put("uid", uid);
		params.put("token", token);
		params.put("weight", str);
		params.put("paycode", paycode);
		mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {

					@Override
					public void onStart() {
					}

					@Override
					public void onFinish() {
					}

					@Override
					public void onFailure(int statusCode, String content,
							Throwable error) {
						// Cleared so the user can open the dialog and submit the weight again.
						istrue=false;
						AbToastUtil.showToast(XianXaiActivity.this,
								error.getMessage());
					}

					@Override
					public void onSuccess(int statusCode, String content) {
						try {
							if (content.equals("")) {
								istrue=false;
								AbToastUtil
										.showToast(XianXaiActivity.this,
												"网络连接有故障，请检查");

							} else {
								JSONObject jsonObject = new JSONObject(content);
								String status2=jsonObject.getString("status");
								// The status is compared as the string "true". Polling starts 2
								// seconds after a successful set, giving the server time before
								// the first query.
								if(status2.equals("true")){
									Toast.makeText(XianXaiActivity.this, "设置成功",Toast.LENGTH_SHORT).show();
									//设置之后发handler，2秒调用获取是否提金成功
									handler.sendEmptyMessageDelayed(UPDATE_TEXT, 2000);
								}else {
									istrue=false;
								}
					            
					        }
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				});	
	}
	/**
	 * 查询是否提金
	 */
	protected void getPay(final String paycode) {
		String uid=user_sp.getString("uid", "");
		String md5 = getMd.MD5("YOUR_TOKEN_SALT");
		String time = getTime.gettime();
		String bindStr="gold_line_get_order"+"_"+time+"_"+md5;
		String token = getMd.MD5(bindStr);
		String url=Contest.URL+"gold_line/get_order?";
		AbRequestParams params = new AbRequestParams();
		params.put("uid", uid);
		params.put("token", token);
		params.put("paycode", paycode);
		mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {

					@Override
					public void onStart() {
					}

					@Override
					public void onFinish() {
					}

					@Override
					public void onFailure(int statusCode, String content,
							Throwable error) {
						AbToastUtil.showToast(XianXaiActivity.this,
								error.getMessage());
						// A failed query still schedules another one after 1 second, so network
						// errors do not end the polling loop.
						handler.sendEmptyMessageDelayed(UPDATE_TEXT, 1000);
					}

					@Override
					public void onSuccess(int statusCode, String content) {
						try {
							// On an empty body nothing is re-posted, so polling stops here.
							if (content.equals("")) {
								AbToastUtil
										.showToast(XianXaiActivity.this,
												"网络连接有故障，请检查");

							} else {
								JSONObject jsonObject = new JSONObject(content);
								ispay=jsonObject.getString("ispay");
								seller = jsonObject.getString("seller");
								weight=jsonObject.getString("weight");
								// "1" means the withdrawal is complete. The result screen receives
								// seller, weight and paycode, and no further message is sent,
								// which ends the loop.
								if(ispay.equals("1")){
									/*
									 * 说明已经提金成功，跳转到提金明细页面显示提金结果
									 */
									Intent intent=new Intent(XianXaiActivity.this,LineGoldOrderActivity.class);
									intent.putExtra("seller", seller);
									intent.putExtra("weight", weight);
									intent.putExtra("paycode", paycode);
									startActivity(intent);
								}else {
									// Not paid yet, so the next query is scheduled after 1 second.
									handler.sendEmptyMessageDelayed(UPDATE_TEXT, 1000);
								}
								
					        }
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				});	
	}
	/**
	 * 创建提金可输入框
	 */
	private void showtijindialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		/*
		 * 显示自定义界面
		 */
		View view = View.inflate(this, R.layout.item_offline, null);
		input = (EditText)view.findViewById(R.id.et_number);
		Button btn_ok = (Button) view.findViewById(R.id.btn_ok);
		Button btn_cancel = (Button) view.findViewById(R.id.btn_cancel);
		btn_cancel.setOnClickListener(this);
		btn_ok.setOnClickListener(this);
		dialog = builder.create();
		// Zero spacing lets the custom layout fill the dialog.
		dialog.setView(view, 0, 0, 0, 0);
		dialog.show();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops any queued poll so no new query starts from a pending message after the screen is
		// gone.
		handler.removeMessages(UPDATE_TEXT);
	}
	/**
	 * 输入的数值格式化为小数点后三位
	 * 
	 * @param num
	 *            格式化数值
	 * @return 格式化后的数值
	 */
	private String numberFormat3(BigDecimal num) {
		// The pattern has no required integer digit, so 1.5 formats as "1.500" and 0.5 as ".500";
		// values with more than three decimals are rounded to three places.
		DecimalFormat df = new DecimalFormat(".000");
		String value = df.format(num);
		return value;
	}
}
