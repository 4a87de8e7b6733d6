/*
 * Splash screen that plays a three-stage animation and then sends the user to the guide, to the
 * main screen or to the gesture login screen. onCreate prepares the preferences and the HTTP
 * client, then init starts the first animation and records whether this is the first launch.
 * setListener shows a start image, asks the server for the image URL to store for later, and
 * chains the animations through their listeners. Navigation happens when the last animation
 * starts, chosen from isFirstUse and the stored gesture password.
 */
package com.kg.kgj.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.jpush.android.api.JPushInterface;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.image.AbImageLoader;
import com.ab.util.AbToastUtil;
import com.kg.kgj.R;
import com.kg.kgj.application.MyApplication;
import com.kg.kgj.lock.HandLoginActivity;
import com.kg.kgj.tool.Contest;
import com.kg.kgj.tool.GetMdfive;
import com.kg.kgj.tool.GetTime;

import org.json.JSONException;
import org.json.JSONObject;

public class LauncherActivity extends Activity {

    private RelativeLayout mLaunchLayout;
    /**
     * Set in init before any animation listener can read it, and read when the fade-out starts to
     * decide whether the guide screen is shown.
     */
    private boolean isFirstUse;
    private ImageView img ;
	private SharedPreferences sp ;
	private SharedPreferences.Editor ed ;
	private SharedPreferences hand ;
	private AbHttpUtil mAbHttpUtil = null;
	private GetMdfive getMd ;
	private GetTime getTime ;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
     // 设置无标题模式 ，即APP无标题
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.launcher);
        MyApplication.getinstance().addActivity(this);
        		
        img = (ImageView) this.findViewById(R.id.welcome_img);
        mLaunchLayout = (RelativeLayout) this.findViewById(R.id.launch);
        
        // The "launch" file stores the start image URL under the key "first"; it is written by
        // getWelcomeImg and read by setListener.
        sp = this.getSharedPreferences("launch" , this.MODE_PRIVATE);
	    ed = sp.edit();
	    mAbHttpUtil = AbHttpUtil.getInstance(this);
	    getMd  = new GetMdfive() ;
	    getTime = new GetTime() ;
	    // 10000 ms, so a request that does not finish within 10 seconds goes to onFailure.
	    mAbHttpUtil.setTimeout(10000);
	    
        
        // init must run before setListener: initAnim creates the three Animation objects, and
        // setListener attaches listeners to them, so the other order would throw a
        // NullPointerException.
        init();
        
        setListener();
    }
    
    private void setListener(){
		// 网络操作
    	if (!sp.getString("first", "").equals("")) {
    		String url=sp.getString("first", "") ;
			AbImageLoader.newInstance(this).display(img, url);
    		getWelcomeImg() ;
    	}else {
    		// No URL is stored yet: the request is sent, and whatever it stores is used on later
    		// launches.
    		getWelcomeImg();
    		if (!sp.getString("first", "").equals("")) {
    			String url=sp.getString("first", "") ;
    			AbImageLoader.newInstance(this).display(img, url);
			}else{
				// 启动图片
				img.setImageDrawable(getResources().getDrawable(R.drawable.wwwww));
			}
		}
    	
    	
    	
    	// The chain runs fade-in (500 ms), then fade-in-scale (1000 ms), then fade-out (500 ms),
    	// with each stage starting when the previous one ends.
    	mFadeIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }
            
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
            
            @Override
            public void onAnimationEnd(Animation animation) {
            	mLaunchLayout.startAnimation(mFadeInScale);
            }
        });
    	
    	
    	
    	mFadeInScale.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) { }
            @Override
            public void onAnimationRepeat(Animation animation) { }
            
            @Override
            public void onAnimationEnd(Animation animation) {
                mLaunchLayout.startAnimation(mFadeOut);
            }
        });
    	
    	

        // The next screen opens when the fade-out starts, about 1500 ms after launch, and this
        // activity finishes at once, so the fade-out itself is not seen to its end.
        mFadeOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                if (isFirstUse) {
                    Intent guideIntent = new Intent();
                    guideIntent.setClass(LauncherActivity.this, WelcomeGuideActivity.class);
                    guideIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(guideIntent);
                    LauncherActivity.this.finish();
                }else {
                	
                	// A non-empty "password" in handXML means a gesture password has been set, so
                	// the user must pass HandLoginActivity before reaching the app.
                	hand=getSharedPreferences("handXML", LauncherActivity.MODE_PRIVATE);
                	if(hand.getString("password", "").equals("")){
                		Intent mainIntent = new Intent();
                        mainIntent.setClass(LauncherActivity.this, MainActivity.class);
                        mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(mainIntent);
                        LauncherActivity.this.finish();
                	}else{
                		Intent intents = new Intent(getApplication(), HandLoginActivity.class);
                    	intents.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    	// The "confition" extra of 3 and the application hand flag "1" tell the
                    	// gesture screen which entry point it was opened from.
                    	intents.putExtra("confition", 3);
                    	//用来判断由哪个页面进入
                    	MyApplication.getinstance().setHandFlag("1");
                    	LauncherActivity.this.startActivity(intents);
                    	LauncherActivity.this.finish();
                	}
                    
                }
                
            }

            @Override
            public void onAnimationRepeat(Animation animation) {}
            
            @Override
            public void onAnimationEnd(Animation animation) {
                
            }
        });
	}
    
    
    private void getWelcomeImg(){
		// The token is the MD5 of "index_get_start_img_" + current time + "_" + the MD5 of the
		// salt, so it changes with every call.
		String md5 = getMd.MD5("YOUR_API_SALT");
		String time=getTime.gettime() ;
		String bindStr = "index_get_start_img_" + time + "_" + md5 ;
		String token = getMd.MD5(bindStr) ;
		String url=Contest.URL+"index/get_start_img?" ;
		AbRequestParams params = new AbRequestParams();
		params.put("token", token) ;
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
	    		// Any failure, including a timeout, shows the error message as a toast; the stored
	    		// URL is left as it was.
	    		AbToastUtil.showToast(LauncherActivity.this, error.getMessage());
            }

	    	@Override
			public void onSuccess(int statusCode, String content) {
	    		try {
					// An empty response body is reported as a network fault, and nothing is
					// stored.
					if (content.equals("")) {
						AbToastUtil.showToast(LauncherActivity.this, "网络连接有故障，请检查");
					}else {
						JSONObject jsonObject=new JSONObject(content) ;
						String imgurl = jsonObject.getString("imgurl") ;
						// Only the URL is saved here; the image itself is loaded by AbImageLoader
						// on the next launch. A response without "imgurl" throws JSONException,
						// which is caught and just printed.
						ed.putString("first", imgurl);
						ed.commit() ;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
	    	}
	    });
	}
    
    
    
    /**
     * 启动动画效果
     */
    private void init() {
    	// Initializes the push service with the application context, so the service is not tied to
    	// this short-lived activity.
    	JPushInterface.init(getApplicationContext());
        initAnim();
        mLaunchLayout.startAnimation(mFadeIn);
        // 加载数据，如果是第一次使用本应用，则进入引导页
        SharedPreferences preferences = getSharedPreferences("user", MODE_PRIVATE);
        // Defaults to true when the key is absent. It is then written as false at once, so the
        // guide screen opens only on the first launch after the preferences are empty.
        isFirstUse = preferences.getBoolean("FirstUse", true);
        if (isFirstUse) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("FirstUse", false);
            editor.commit();
        }
    }
    
    /**
     * 启动动画设置
     */
    private Animation mFadeIn;
    private Animation mFadeInScale;
    private Animation mFadeOut;
    /**
     * 初始化动画
     */
    private void initAnim(){
        // The durations set here override any duration defined in the animation resources.
        mFadeIn = AnimationUtils.loadAnimation(this, R.anim.welcome_fade_in);
        mFadeIn.setDuration(500);
        mFadeInScale = AnimationUtils.loadAnimation(this, R.anim.welcome_fade_in_scale);
        mFadeInScale.setDuration(1000);
        mFadeOut = AnimationUtils.loadAnimation(this,R.anim.welcome_fade_out);
        mFadeOut.setDuration(500);
    }
    
    /**
     * Static flag that is true only between onResume and onPause of this activity, so other code
     * can tell whether the splash is visible.
     */
    public static boolean isForeground = false;
    @Override
    protected void onResume() {
    	isForeground = true;
		super.onResume();
	}

    
    
    
    @Override
    protected void onPause() {
    	isForeground = false;
		super.onPause();
	}
    
    
    
}
