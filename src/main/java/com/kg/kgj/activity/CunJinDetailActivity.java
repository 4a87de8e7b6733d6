/*
 * Collects a gold-deposit booking (appointment time, contact name, mobile number, weight and a
 * note) for the shop whose name, telephone and sid arrive as intent extras, and posts it to the
 * seller/add_reserve endpoint. onCreate builds the title bar, reads the stored uid and wires
 * listeners through setListener. The confirm button stays disabled until the agreement checkbox is
 * ticked. A click then validates the fields, shows a loading dialog and calls getJsonPost. The
 * network callbacks close that dialog by sending message 291 to mHandler, and on success open
 * CunjinyuyueSuccessActivity with this screen's extras.
 */
package com.kg.kgj.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.activity.AbActivity;
import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbDialogUtil;
import com.ab.util.AbToastUtil;
import com.ab.view.titlebar.AbTitleBar;
import com.ab.view.wheel.AbWheelUtil;
import com.ab.view.wheel.AbWheelView;
import com.kg.kgj.R;
import com.kg.kgj.application.MyApplication;
import com.kg.kgj.tool.Contest;
import com.kg.kgj.tool.GetMdfive;
import com.kg.kgj.tool.GetTime;
import com.kg.kgj.tool.UIHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class CunJinDetailActivity extends AbActivity {
	private GetMdfive getMd;
	private GetTime getTime;
	private AbHttpUtil mAbHttpUtil = null;
	private SharedPreferences settings;
	private ImageButton image_yuyue_record;
	private TextView tv_shop_name,tv_shop_telephone,tv_appoint_time,cj_service;
	private Intent intent;
	private String nameStr,telephoneStr,uidStr,sidStr;
	private EditText et_cunjin_person_name,et_cunjin_telephone,et_cunjin_weight,et_cunjin_info;
	private CheckBox cunjin_chekBox;//勾选协议
	private Button bn_cunjin_comfirm;
	/**
	 * Appointment time as shown in tv_appoint_time at confirm time; an empty value blocks
	 * submission.
	 */
	private String restimeStr="";
	
	private View mTimeView2 = null;
	private String personNameStr = "";//联系人
	private String mobileStr = "";//联系电话
	private String weightStr = "";//重量
	private String infoStr = "";//备注
	/**
	 * Created in onCreate on the main thread, so messages sent from the HTTP callbacks are handled
	 * on that thread; only what == 291 does anything.
	 */
	private Handler mHandler;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//设置布局内容
		this.setAbContentView(R.layout.cunjin_detail);
		MyApplication.getinstance().addActivity(this);
		//初始化原页面控件
		AbTitleBar mAbTitleBar = this.getTitleBar();
		mAbTitleBar.setTitleText(R.string.cunjin_detail);
		mAbTitleBar.setTitleTextColor(getResources().getColor(R.color.deep_gray));
		mAbTitleBar.setTitleTextSize(22);
		mAbTitleBar.setTitleBarBackgroundColor(getResources().getColor(R.color.white));
		mAbTitleBar.setLogo(R.drawable.left_arrow_green);
		mAbTitleBar.setTitleBarGravity(Gravity.CENTER, Gravity.CENTER);
		mAbTitleBar.clearRightView();
		// The right side of the title bar is cleared first, so this inflated record button is the
		// only right-hand view.
		View rightView = mInflater.inflate(R.layout.yuyue_record, null);
		image_yuyue_record = (ImageButton) rightView.findViewById(R.id.image_yuyue);
		mAbTitleBar.addRightView(rightView);
		
		mAbHttpUtil = AbHttpUtil.getInstance(this);
		getMd = new GetMdfive();	
		getTime = new GetTime();
		// 10*1000 = 10000 ms timeout for every request made through this AbHttpUtil instance.
		mAbHttpUtil.setTimeout(10*1000);
		
		settings = this.getSharedPreferences("userinfor", Context.MODE_PRIVATE);
		// Falls back to an empty string when no uid is stored, and that empty value is still sent
		// as the uid parameter.
		uidStr = settings.getString("uid", "");
		
		tv_shop_name = (TextView) findViewById(R.id.tv_shop_name);
		tv_shop_telephone = (TextView) findViewById(R.id.tv_shop_telephone);
		tv_appoint_time =(TextView) findViewById(R.id.tv_appoint_time);
		et_cunjin_person_name =(EditText) findViewById(R.id.et_cunjin_person_name);
		et_cunjin_telephone = (EditText) findViewById(R.id.et_cunjin_telephone);
		et_cunjin_weight =(EditText) findViewById(R.id.et_cunjin_weight);
		et_cunjin_info = (EditText) findViewById(R.id.et_cunjin_info);
		cj_service = (TextView) findViewById(R.id.cunjin_service);
		
		intent = getIntent();	
		nameStr = intent.getStringExtra("shop_name");	
		telephoneStr = intent.getStringExtra("telephone");
		// sid identifies the shop; it goes into the add_reserve request and is forwarded to the
		// record screen.
		sidStr = intent.getStringExtra("sid");
		tv_shop_name.setText(nameStr);
		tv_shop_telephone.setText(telephoneStr);
		cunjin_chekBox = (CheckBox) findViewById(R.id.cunjin_chekBox);
		bn_cunjin_comfirm = (Button) findViewById(R.id.bn_cunjin_comfirm);
		// Starts disabled; only the checkbox listener below enables it, so a booking cannot be
		// sent before the agreement is ticked.
		bn_cunjin_comfirm.setEnabled(false);
		
		mHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 291://请求结束，关闭加载框
					UIHelper.hideDialogForLoading();
					break;
				default: break;
				}
			}
		};
		setListener();
	}
	/*
	 * 点击事件
	 * */
	private void setListener() {
		// Opens the agreement page in WebFwService, passing the address as the "url" extra.
		cj_service.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CunJinDetailActivity.this,WebFwService.class);
				intent.putExtra("url", "https://m.service.example/agreement/cunjin");
				startActivity(intent);
			}
		});
		
		image_yuyue_record.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CunJinDetailActivity.this, CunJinRecordActivity.class);
				intent.putExtra("sid", sidStr);
				startActivity(intent);
			}
		});
		
		bn_cunjin_comfirm.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			    // The inputs are read and trimmed only at click time and stored in the fields that
			    // getJsonPost reads, so the request always carries what was on screen at the last
			    // valid click.
			    personNameStr = et_cunjin_person_name.getText().toString().trim();
			    weightStr = et_cunjin_weight.getText().toString().trim();
			    infoStr = et_cunjin_info.getText().toString().trim();
			    mobileStr = et_cunjin_telephone.getText().toString().trim();
			    //预约时间由时间选择控件写入tv_appoint_time
			    restimeStr = tv_appoint_time.getText().toString().trim();
			    System.out.println("--restimeStr="+restimeStr);
			    // Checks run in a fixed order (time, name, mobile empty, mobile length, weight,
			    // note) and only the first failing check shows a toast; a request is sent only
			    // when all pass.
			    if(restimeStr.equals("")){
			    	Toast.makeText(CunJinDetailActivity.this, "请选择预约时间~", Toast.LENGTH_SHORT).show();
			    }else if(personNameStr.equals("")){
					Toast.makeText(CunJinDetailActivity.this, "请输入联系人~", Toast.LENGTH_SHORT).show();
				}
			    else if(mobileStr.equals("")){
					Toast.makeText(CunJinDetailActivity.this, "请输入联系人电话~", Toast.LENGTH_SHORT).show();
				}
			    else if(mobileStr.length() != 11){
					Toast.makeText(CunJinDetailActivity.this, "联系人电话为手机号11位~", Toast.LENGTH_SHORT).show();
				}
				
				else if(weightStr.equals("")){
					Toast.makeText(CunJinDetailActivity.this, "请输入黄金克重~", Toast.LENGTH_SHORT).show();
				}
				else if(infoStr.equals("")){
					Toast.makeText(CunJinDetailActivity.this, "备注不能为空~", Toast.LENGTH_SHORT).show();
				}
				else{
					// The dialog cannot be cancelled by the user; it is closed only when a
					// callback in getJsonPost sends message 291.
					UIHelper.showDialogForLoading(CunJinDetailActivity.this, "加载中...", false);				    
					getJsonPost();   
				}
				
			}
		});	
		
		//选择时间
		tv_appoint_time.setOnClickListener(new View.OnClickListener() {				
			@Override
			public void onClick(View v) {
				//时间选择控件
				mTimeView2 = mInflater.inflate(R.layout.choose_three, null);
				initWheelTime(mTimeView2, tv_appoint_time);
				AbDialogUtil.showDialog(mTimeView2, Gravity.BOTTOM);
			}
		});
		cunjin_chekBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Swaps the background drawable together with the enabled state, so the button's
				// look matches whether it can be pressed.
				if(isChecked){//checkbox选中后按钮可点击
					bn_cunjin_comfirm.setEnabled(true);
					bn_cunjin_comfirm.setBackground(getResources().getDrawable(R.drawable.button));
				}else{
					bn_cunjin_comfirm.setEnabled(false);
					bn_cunjin_comfirm.setBackground(getResources().getDrawable(R.drawable.button_false));
				}
			}
		});
	}
	/*
	 * 将信息发送给服务器
	 * */
	private void getJsonPost() {
		// The token is getMd.MD5 of "seller_add_reserve_" + current time + "_" + hash of the salt;
		// for a time T and salt hash H the hashed text is "seller_add_reserve_T_H".
		String strMD5 = getMd.MD5("YOUR_API_SALT");	
		String gettime = getTime.gettime();
		String sign ="seller_add_reserve"+"_"+gettime+"_"+strMD5;
		String md5sign = getMd.MD5(sign);
		String url = Contest.URL+"seller/add_reserve?";
    	
		AbRequestParams params = new AbRequestParams();
		params.put("token", md5sign);
		params.put("uid",uidStr);
		params.put("sid", sidStr);
		params.put("realname",personNameStr);
		params.put("mobile",mobileStr);
		params.put("weight",weightStr);
		params.put("restime",restimeStr);
		params.put("info",infoStr);
		
		// onStart and onFinish are empty, so closing the loading dialog depends on onFailure or
		// onSuccess sending message 291.
		mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {

			@Override
			public void onStart() {
			}
			@Override
			public void onFinish() {
			}
			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				// Closes the loading dialog through the handler, then shows the error's message as
				// a toast.
				mHandler.sendEmptyMessage(291);
				AbToastUtil.showToast(CunJinDetailActivity.this,error.getMessage());
			}
			
			@Override
			public void onSuccess(int statusCode, String content) {
				try {
					if(content.equals("")){						
		    			AbToastUtil.showToast(CunJinDetailActivity.this,"网络连接有故障，请检查");
		    		}else{
		    			
		    			JSONObject jsonObject = new JSONObject(content);
		    			Log.i("CunJinDetailActivity--getJsonPost--jsonObject", ""+jsonObject);
		    			// Status is compared as the string "true"; any other value shows the
		    			// server's "msg" text and keeps the user on this form.
		    			if(jsonObject.getString("status").equals("true")){
		    				Intent intent = new Intent(CunJinDetailActivity.this, CunjinyuyueSuccessActivity.class);
		    				// Copies this screen's incoming extras (shop_name, telephone, sid)
		    				// into the success screen, which hands them back for another booking.
		    				intent.putExtras(getIntent());
		    				startActivity(intent);	
		    				CunJinDetailActivity.this.finish();
		    			}else{
		    				Toast.makeText(CunJinDetailActivity.this, jsonObject.getString("msg"),Toast.LENGTH_SHORT).show();
		    			}
		    			// Sent after both the success and the rejection branch, so the dialog
		    			// closes whether or not the booking was accepted.
		    			mHandler.sendEmptyMessage(291);
		    		}
				} catch (JSONException e) {
					e.printStackTrace();
				}	
			}
		});
		
	}
	/**
     * 初始化时间控件
     */
    @SuppressLint("NewApi")
	public void initWheelTime(View mTimeView,TextView mText) {
		
    	// Looks up three wheels and the OK and Cancel buttons in the given view and gives each
    	// wheel the same selection highlight.
    	AbWheelView mWheelViewMD = (AbWheelView)mTimeView.findViewById(R.id.wheelView1);
        AbWheelView mWheelViewMM = (AbWheelView)mTimeView.findViewById(R.id.wheelView2);
        AbWheelView mWheelViewHH = (AbWheelView)mTimeView.findViewById(R.id.wheelView3);
        Button okBtn = (Button)mTimeView.findViewById(R.id.okBtn);
        Button cancelBtn = (Button)mTimeView.findViewById(R.id.cancelBtn);
        
        mWheelViewMD.setCenterSelectDrawable(getResources().getDrawable(R.drawable.wheel_select));
        mWheelViewMM.setCenterSelectDrawable(getResources().getDrawable(R.drawable.wheel_select));
        mWheelViewHH.setCenterSelectDrawable(getResources().getDrawable(R.drawable.wheel_select));
        
        
        // AbWheelUtil connects the wheels and buttons to mText, which is the TextView the confirm
        // handler later reads as the appointment time.
        AbWheelUtil.initWheelTimePicker(this, mText, 
        		mWheelViewMD,mWheelViewMM,mWheelViewHH,
        		okBtn,cancelBtn,
        		2013,1,1,10,0,true);
	}
	
}
