/*
 * Shows the gesture-pattern screen used both to unlock the app and to confirm, change or delete a
 * stored pattern. The "confition" intent extra, read once into tj, decides what a correct pattern
 * does. MyApplication's hand flag ("0" or "1") picks the title and where back and the title logo
 * lead. Every finished pattern reaches the LocusPassWordView completion callback, which first
 * handles a new pattern passed in by SetHandPwdActivity, then verifies the pattern and either
 * routes by tj or counts a failure. After five failures, or through the forgot-pattern dialog, the
 * handXML preferences are cleared and LoginActivity starts.
 */
package com.kg.kgj.lock;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.ab.activity.AbActivity;
import com.ab.util.AbToastUtil;
import com.ab.view.titlebar.AbTitleBar;
import com.kg.kgj.R;
import com.kg.kgj.activity.LoginActivity;
import com.kg.kgj.activity.MainActivity;
import com.kg.kgj.activity.SafeCentrl;
import com.kg.kgj.application.MyApplication;
import com.kg.kgj.lock.LocusPassWordView.OnCompleteListener;
import com.kg.kgj.service.LockScreenService;
import com.kg.kgj.tool.MathMethod;
import com.kg.kgj.tool.Maths;

public class HandLoginActivity extends AbActivity {
	private LocusPassWordView lpwv; //手势密码的加载
	private TextView forgetpwd;
	public static final int FAILED_ATTEMPTS_BEFORE_TIMEOUT = 5; //最多可以输入5次
	private Animation mShakeAnim;
	private TextView mHeadTextView;
	// 重试的次数
	private int mFailedPatternAttemptsSinceLastTimeout = 0;
	private SharedPreferences setting; 
	private SharedPreferences hand;
	private SharedPreferences phoneXML;
	private TextView phone_tv;
	/**
	 * tj holds the "confition" extra and defaults to 0 when it is absent. Since 0 matches no case
	 * in the switch below, a correct pattern then only clears the view.
	 */
	private int tj;
	Intent intent ;
	 Intent intentService;
	 String passwords;
	 private ImageView img;
	 
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAbContentView(R.layout.textlogin_activity);
		//添加Activity到堆栈
		MyApplication.getinstance().addActivity(this);
		String handFlag = MyApplication.getinstance().getHandFlag();
		//title设置
		AbTitleBar mAbTitleBar = this.getTitleBar();
		mAbTitleBar.setTitleTextSize(22); //title文字大小
		mAbTitleBar.setTitleTextColor(this.getResources().getColor(R.color.black));
		mAbTitleBar.setTitleBarBackgroundColor(this.getResources().getColor(
				R.color.green)); //title背景色
		mAbTitleBar.setLogo(R.drawable.left_arrow_green);   //设置程序的logo
		mAbTitleBar.setTitleBarGravity(Gravity.CENTER, Gravity.CENTER);
		// A flag other than "0" or "1" leaves the title unset.
		if (handFlag.equals("0")) {
			mAbTitleBar.setTitleText(R.string.set_handpwd);
		} else if (handFlag.equals("1")){
			mAbTitleBar.setTitleText("请输入手势密码");
		}
		mAbTitleBar.getLogoView().setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				String handFlag = MyApplication.getinstance().getHandFlag();
				if (handFlag.equals("0")) {
					Intent intent = new Intent(HandLoginActivity.this, SafeCentrl.class);
					startActivity(intent);
					finish();
				} else if (handFlag.equals("1")){
					MyApplication.getinstance().exit();
				}
			}
		});
		forgetpwd = (TextView) findViewById(R.id.forget_hand_pwd);
		phone_tv  = (TextView) findViewById(R.id.hand_phone_tv);
		mShakeAnim = AnimationUtils.loadAnimation(this, R.anim.shake_x);
		mHeadTextView = (TextView) findViewById(R.id.hand_forget_tv);
		// 首先从XML中拿出电话字符串
		 phoneXML = getSharedPreferences("phoneXml", Context.MODE_PRIVATE );
		// The phone line appears only when a non-empty value is stored, and it passes through
		// Maths.sub first.
		if (phoneXML.contains("phone") && !phoneXML.getString("phone", "").equals("")){
			String phone = phoneXML.getString("phone", "");
			phone_tv.setText(new Maths().sub(phone));
		}
		img = (ImageView) findViewById(R.id.handPwd_img);
		Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.user); //生成位图
		final float cornerRadius = 80.0F; //圆弧大小
		// The bundled user drawable gets corners of radius 80 before it is shown as the avatar.
		bmp = MathMethod.toRoundCorner(bmp, cornerRadius);
		img.setImageBitmap(bmp);
		intent = getIntent();
		tj = intent.getIntExtra("confition", 0);
		//100 修改手势密码 101 删除手势密码
		if (tj == 100 || tj == 101) {
			mHeadTextView.setText("请输入原手势密码");
			mHeadTextView.setTextColor(getResources().getColor(R.color.white));
			forgetpwd.setVisibility(View.GONE);	
		} else if (tj ==  103) {
			forgetpwd.setVisibility(View.GONE);
		}
		lpwv = (LocusPassWordView) findViewById(R.id.mLocusPassWordView);
		lpwv.setOnCompleteListener(new OnCompleteListener() { //手势密码设置完成后
			@Override
			public void onComplete(String mPassword) { //mPassword为输入的密码
				// pwd and update come only from the launching intent, and SetHandPwdActivity
				// passes both together with confition 103. update is dereferenced without a null
				// check, so any caller that passes a matching password must also pass update.
				String pwd = intent.getStringExtra("password");     //输入指定手势后，进入的密码
				String update = intent.getStringExtra("update");    //更新手势
				if (StringUtil.isNotEmpty(mPassword) && mPassword.equals(pwd)) {   //非空且等于指定是手势
					// Both blocks run before the verifyPassword call below, in the same callback.
					// With update set to "up", handXML is cleared and the pattern is handed to
					// resetPassWord again.
					if (tj == 103) {
						lpwv.resetPassWord(mPassword);
						AbToastUtil.showToast(HandLoginActivity.this, "设置成功");
						startService();
					} 
					if (update.equals("up")) { 
						hand = getSharedPreferences("handXML", Context.MODE_PRIVATE );
						hand.edit().clear().commit();
						lpwv.resetPassWord(mPassword);
						startService();
					}
				}
				if (lpwv.verifyPassword(mPassword)) { //校验手势密码
					lpwv.clearPassword();
					// Cases 100 and 101 follow re-entry of the old pattern, for a change or a
					// delete. Case 103 returns to SafeCentrl after a new pattern is confirmed.
					// Cases 3 and 6 open MainActivity without finishing this screen, and case 2
					// only finishes it.
					switch (tj) {
					case 100:  //验证成功，跳去设置新手势密码
						Intent i = new Intent(HandLoginActivity.this, SetHandPwdActivity.class);
						finish();
						startActivity(i);
						break;
					case 101: //删除手势密码
						hand = getSharedPreferences("handXML", Context.MODE_PRIVATE );
						hand.edit().clear().commit();
						AbToastUtil.showToast(HandLoginActivity.this, "删除成功");
						Intent intent = new Intent(HandLoginActivity.this, SafeCentrl.class);
						startActivity(intent);
						finish();
						break;
					case 103: //确认新设置的手势密码
						Intent iq = new Intent(HandLoginActivity.this, SafeCentrl.class);
						startActivity(iq);
						finish();
						break;
					case 2:
						finish();
						break;
					case 6:
					case 3:  
						Intent intents = new Intent(HandLoginActivity.this, MainActivity.class); //跳去主页
						startActivity(intents);
						break;
					}
				} else {	
					// The counter lives only in this activity instance, and no shown path resets
					// it. With the limit of 5, the third miss gives retry 5 - 3 = 2, and the fifth
					// gives 0, which takes the else branch.
					mFailedPatternAttemptsSinceLastTimeout++;
					int retry = HandLoginActivity.FAILED_ATTEMPTS_BEFORE_TIMEOUT
							- mFailedPatternAttemptsSinceLastTimeout;
					if (retry > 0) {
						mHeadTextView.setText("密码错误，还可以再输入" + retry + "次");   //检测手势密码错误的次数
						mHeadTextView.setTextColor(getResources().getColor(
								R.color.gold_order_red));
						mHeadTextView.startAnimation(mShakeAnim);
						lpwv.clearPassword();
					} else {
						// Logging out clears handXML and sets "status" in loginStatus to "false"
						// before LoginActivity starts. This activity is not finished here.
						Intent intent = new Intent(HandLoginActivity.this, LoginActivity.class);
						
						 setting = getSharedPreferences("loginStatus", Context.MODE_PRIVATE );
						 hand = getSharedPreferences("handXML", Context.MODE_PRIVATE );
						 hand.edit().clear().commit();
						Editor ed = setting.edit();
						ed.putString("status", "false");
						ed.commit();
						startActivity(intent);
						
					}
				}
			}
		});
		
		 // getPassword must return non-null. A non-empty result starts LockScreenService as soon
		 // as the screen is created.
		 passwords = lpwv.getPassword();
		if (!passwords.equals("")) {
			startService();
		}
		adddiog();
	}
	//弹出框
	private void adddiog() {
		// The negative button passes null, so "放弃" only dismisses the dialog. The positive button
		// clears handXML and the pattern view, refreshes passwords, then opens LoginActivity
		// without finishing this one.
		forgetpwd.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(HandLoginActivity.this).setMessage("忘记密码请重新登陆")
				.setPositiveButton("好的", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(HandLoginActivity.this, LoginActivity.class);
						hand = getSharedPreferences("handXML", Context.MODE_PRIVATE );
						hand.edit().clear().commit();
						lpwv.clearPassword();
						passwords = lpwv.getPassword();
						startActivity(intent);
					}
					}).setNegativeButton("放弃", null).show();
			}
		});
		
	}
	//开启锁屏服务
	private void startService(){
		// The startService call here is the Context overload that takes an Intent, not this
		// no-argument helper, so there is no recursion.
		Intent intentService = new Intent(HandLoginActivity.this, LockScreenService.class);
		startService(intentService);//开启服务
	}
	
	@Override
	public boolean stopService(Intent name) {
		return super.stopService(name);//停止服务
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
		
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always consumed by returning true, even when the flag is neither "0" nor "1" and
		// nothing else happens. Other keys go to the superclass.
		boolean flag=true;
		if(keyCode==KeyEvent.KEYCODE_BACK){
			String handFlag = MyApplication.getinstance().getHandFlag();
			if (handFlag.equals("0")) {
				Intent intent = new Intent(HandLoginActivity.this, SafeCentrl.class);
				startActivity(intent);
				finish();
			} else if (handFlag.equals("1")) {
				MyApplication.getinstance().exit();
			}
		}else{
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	
}
