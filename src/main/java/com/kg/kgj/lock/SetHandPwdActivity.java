/*
 * Collects a new gesture pattern and hands it to HandLoginActivity for confirmation, passing
 * confition 103, the pattern as "password" and update as "up". An empty pattern is rejected with a
 * toast and the view is cleared. The title logo and the back key both lead to SafeCentrl.
 */
package com.kg.kgj.lock;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;

import com.ab.activity.AbActivity;
import com.ab.util.AbToastUtil;
import com.ab.view.titlebar.AbTitleBar;
import com.kg.kgj.R;
import com.kg.kgj.activity.SafeCentrl;
import com.kg.kgj.application.MyApplication;
import com.kg.kgj.tool.MathMethod;

public class SetHandPwdActivity extends AbActivity {
	
	private AbTitleBar mAbTitleBar;
	private LocusPassWordView lpwv; 
	private String password;
	private ImageView img;
  

	private  boolean needverify = true;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 
        setAbContentView(R.layout.setpassword_activity); 
        MyApplication.getinstance().addActivity(this);
        //title设置
  		mAbTitleBar = this.getTitleBar();
  		mAbTitleBar.setTitleText(R.string.set_handpwd); 
  		mAbTitleBar.setTitleTextSize(22); //title文字大小
  		mAbTitleBar.setTitleTextColor(this.getResources().getColor(R.color.black));
  		mAbTitleBar.setTitleBarBackgroundColor(this.getResources().getColor(R.color.green)); //title背景色
  		mAbTitleBar.setLogo(R.drawable.left_arrow_green);   //设置程序的logo
  		mAbTitleBar.setTitleBarGravity(Gravity.CENTER, Gravity.CENTER);
  		mAbTitleBar.getLogoView().setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(SetHandPwdActivity.this, SafeCentrl.class);
				startActivity(intent);
				finish();
			}
		});
  		
        img = (ImageView) findViewById(R.id.handPwd_img);
		// The avatar is the user drawable with corners rounded at radius 80, the same treatment as
		// on the confirm screen.
		Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.user); //生成位图
		final float cornerRadius = 80.0F; //圆弧大小
		bmp = MathMethod.toRoundCorner(bmp, cornerRadius);
		img.setImageBitmap(bmp);
		
        lpwv = (LocusPassWordView) this.findViewById(R.id.mLocusPassWordView);
        lpwv.setOnCompleteListener(new LocusPassWordView.OnCompleteListener()
        {
        	@Override
            public void onComplete(String mPassword)
            {        	 
        		// When the pattern is non-empty this screen finishes right after starting
        		// HandLoginActivity, so the confirm step there decides what gets saved.
        		password = mPassword;
        		if (StringUtil.isNotEmpty(password)) {
				lpwv.clearPassword();
				Intent intent = new Intent(SetHandPwdActivity.this, HandLoginActivity.class);
				// HandLoginActivity reads update without a null check once the password matches,
				// so "up" must always be sent together with the password.
				intent.putExtra("confition", 103);
				intent.putExtra("password", password);
				intent.putExtra("update", "up");
				startActivity(intent);
				finish();
        		} else {
        			lpwv.clearPassword();
        			AbToastUtil.showToast(SetHandPwdActivity.this, "密码不能为空,请输入密码");
        		}
			}
        });
        if (lpwv.isPasswordEmpty()) {
        	needverify = false;
		}
        
        mAbTitleBar.setLogoOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(SetHandPwdActivity.this, SafeCentrl.class);
				startActivity(intent);
				finish();
			}
		});
        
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
		// Back is always consumed: it opens SafeCentrl and finishes this screen. Other keys go to
		// the superclass.
		boolean flag=true;
		if(keyCode==KeyEvent.KEYCODE_BACK){
			Intent intent = new Intent(SetHandPwdActivity.this, SafeCentrl.class);
			startActivity(intent);
			finish();
			
		}else{
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}
}
