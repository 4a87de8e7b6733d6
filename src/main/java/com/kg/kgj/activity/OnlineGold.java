/*
 * Shows the user's stored gold vault weight and lets them pick how many 10, 20, 50 and 100 g bars
 * to withdraw, then posts an order and hands the returned fees to OnlineGoldNext. The plus and
 * minus listeners keep the shared count and weight fields in step and wrap each count between 0
 * and 99. The submit listener totals those weights into weightSum, checks the total against the
 * vault weight, and only then calls getaddOrder, whose success callback reads the same fields. A
 * ViewPager carousel runs alongside: MyAdapter maps an endless position range onto three images,
 * and a Handler task advances it every 3 seconds until onDestroy removes the task.
 */
package com.kg.kgj.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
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
import com.kg.kgj.tool.Maths;
import com.kg.kgj.tool.UIHelper;

import java.text.DecimalFormat;

import org.json.JSONObject;

/**
 * 金库克重页面
 *
 */
public class OnlineGold extends AbActivity implements ViewPager.OnPageChangeListener{
	private Button maiin_btn,tijin_btn,//金库克重页面按钮
	online_gold_next;//立即提交订单按钮
	private LinearLayout order_layout;//根据条件初始化是否显示订单布局
	/**
	 * Starts false, so the first tap on tijin_btn shows the order layout. Only that button's
	 * listener flips it.
	 */
	private boolean ShowOrder;//判断提金订单布局显示
	/**
	 * Parsed with Double.parseDouble on every submit, so it must hold numeric text. Non-numeric
	 * text makes that click throw instead of showing a toast.
	 */
	private String My_gold;//金库克重
	private TextView online_gold_weight,
		jintiao_10,jintiao_20,jintiao_50,jintiao_100;
	private ImageView plus_10,plus_20,plus_50,plus_100,
	reduction_10,reduction_20,reduction_50,reduction_100;
	private SharedPreferences sp;//获取登录用户的信息
	private GetMdfive getMd;//Md5加密
	private GetTime getTime;//获取时间
	/**
	 * Each count stays within 0 to 99, and each weight is always count times bar size, so
	 * weight_100 tops out at 9900 g. Hiding the order layout does not reset these, so hidden
	 * selections are still submitted.
	 */
	private int number_10=0, number_20=0,weight_10=0,weight_20=0,
			number_50=0, weight_50=0,number_100=0, weight_100=0;//提金10g 数量,10g 克重,20g 数量,20g 克重;提金50g 数量,50g 克重,100g 数量,100g 克重
	private TextView textView4,textView5,textView6,textView7;//显示各提金克重
	/**
	 * Set by the submit click just before the request and read again in the success callback, so
	 * the value sent on matches what was validated.
	 */
	private int weightSum;//各提金克重合计
	private AbHttpUtil mAbHttpUtil = null; //网络请求
	private ScrollView sc_gold;//滑动布局
	
	//图片
	private ViewPager viewPager;
	/**
	 * imgIdArray, tips and mImageViews all have the same length, and every index into them is a
	 * position modulo that length.
	 */
	private int[] imgIdArray;//图片数组
	private ImageView[] tips;   
	private  ImageView[] mImageViews ;
	static int page_id=1;//图表默认页面
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        //设置页面布局
		setAbContentView(R.layout.activity_online_gold);
		MyApplication.getinstance().addActivity(this);  
		
		//自己定义的标题部分
		AbTitleBar mAbTitleBar=this.getTitleBar();
		mAbTitleBar.setTitleTextSize(22);//标题字大小
		mAbTitleBar.setTitleTextColor(this.getResources().getColor(R.color.deep_gray));//标题字的颜色
		mAbTitleBar.setTitleText(R.string.onlineGold);//设置图标标题文字
		mAbTitleBar.setTitleBarBackgroundColor(getResources().getColor(R.color.green));//标题背景颜色
		mAbTitleBar.setLogo(R.drawable.left_arrow_green);//标题栏左侧图标
		mAbTitleBar.setTitleBarGravity(Gravity.CENTER, Gravity.CENTER);//对齐方式
		// Must run before the carousel setup because it reads the stored weight and attaches every
		// button listener.
		intview();//按钮、点击事件等初始化
		
		//第一步：实例化轮播图片的ViewPager组件
		viewPager = (ViewPager) findViewById(R.id.gold_pager);//轮播图片布局
	    //第二步：实例化指示点所在的布局
	    ViewGroup group = (ViewGroup) findViewById(R.id.viewGroup2);//一排小点所在的布局
		//第三步：定义存放图片的数组
		imgIdArray = new int[]{
		                R.drawable.viewpager3,
		                R.drawable.viewpager1,
		                R.drawable.viewpager2
		            };
		//第四步：为指示点添加View组件
		tips = new ImageView[imgIdArray.length];//定义tips数组(指示点)，存放指示点View的集合
	        
	        // One dot per image. Only dot 0 starts selected, which matches the starting item
	        // because 300 % 3 is 0.
	        for(int i = 0; i < tips.length; i++){
	            ImageView imageView = new ImageView(this);
	            imageView.setLayoutParams(new ViewGroup.LayoutParams(10,10)); 
	            tips[i] = imageView;
	            if(i == 0){
	                //默认第一次是选中效果
	                tips[i].setBackgroundResource(R.drawable.dot_t);   
	            }else{
	                tips[i].setBackgroundResource(R.drawable.dot_f);
	            }
	            // These wrap-content params with 5 px side margins are the ones passed to addView
	            // for each dot.
	            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	            layoutParams.leftMargin = 5;
	            layoutParams.rightMargin = 5;
	            group.addView(imageView, layoutParams);//添加指示点
	        }
		
		//第五步：给ImgsList添加Views
		mImageViews = new ImageView[imgIdArray.length];
        // Each page is a plain ImageView whose background is the drawable. The same three views
        // are reused for every adapter position.
        for (int i = 0; i < mImageViews.length; i++) {
            ImageView imageView = new ImageView(this);
            mImageViews[i] = imageView;
            imageView.setBackgroundResource(imgIdArray[i]);//设置图片id数组
        }
        //第六步：进行绑定,由于需要使得轮播方向不固定，所以通过设置当前Item来进行
        viewPager.setAdapter(new MyAdapter());
        viewPager.setOnPageChangeListener(this);//页面滚动事件
        // With three images this is item 300, so roughly 300 backward swipes are possible before
        // position 0, and 300 % 3 = 0 shows the first image.
        viewPager.setCurrentItem(mImageViews.length*100);//从较大的位置开始，使两个方向都可以滑动
        // Schedules the first automatic advance. switchTask then re-posts itself, so this single
        // call keeps the carousel cycling.
        mHandler.postDelayed(switchTask, 3000);//设置可以循环
		
	}
	
	/**
	 * 按钮、点击事件等初始化
	 */
	private void intview() {
		sc_gold = (ScrollView) findViewById(R.id.sc_gold);
		maiin_btn = (Button)findViewById(R.id.maiin_btn);//金库按钮
		tijin_btn = (Button)findViewById(R.id.tijin_btn);//我要提金按钮
		online_gold_next = (Button) findViewById(R.id.online_gold_next);//确定按钮
		
		order_layout = (LinearLayout) findViewById(R.id.order_layout);//显示或者隐藏确定提金克重布局
		
		online_gold_weight=(TextView) findViewById(R.id.online_gold_weight);//我的金库克重

		plus_10 = (ImageView) findViewById(R.id.plus_10); //加10号按钮
		plus_20  = (ImageView) findViewById(R.id.plus_20); //加20号按钮
		plus_50 = (ImageView) findViewById(R.id.plus_50); //加50号按钮
		plus_100  = (ImageView) findViewById(R.id.plus_100); //加100号按钮
		
		reduction_10 = (ImageView) findViewById(R.id.reduction_10); //减10号按钮
		reduction_20  = (ImageView) findViewById(R.id.reduction_20); //减20号按钮
		reduction_50 = (ImageView) findViewById(R.id.reduction_50); //减50号按钮
		reduction_100  = (ImageView) findViewById(R.id.reduction_100); //减100号按钮
		
		jintiao_10  = (TextView) findViewById(R.id.jintiao_10); //提取10g 数量
		jintiao_20   = (TextView) findViewById(R.id.jintiao_20); //提取20g 数量
		jintiao_50   = (TextView) findViewById(R.id.jintiao_50); //提取50g 数量
		jintiao_100   = (TextView) findViewById(R.id.jintiao_100); //提取100g 数量
		
		textView4   = (TextView) findViewById(R.id.textView4); //提取10g 克重
		textView5   = (TextView) findViewById(R.id.textView5); //提取20g 克重
		textView6   = (TextView) findViewById(R.id.textView6); //提取50g 克重
		textView7   = (TextView) findViewById(R.id.textView7); //提取100g 克重
		
		// The "userinfor" preferences supply both the vault weight read here and the uid used by
		// getaddOrder. A missing key yields an empty string.
		sp = getSharedPreferences("userinfor", MODE_PRIVATE); // 创建字符键，读取用户信息
		String gold = sp.getString("gold","");//获取黄金克重

		Maths maths = new Maths();//存放加减运算相关的类
		My_gold = maths.weight(gold);//缓存在本地的金库克重

		online_gold_weight.setText(My_gold);//显示圆形里面的总克重
		
		getMd = new GetMdfive();//MD5加密
		getTime = new GetTime();//获取时间
		mAbHttpUtil =  AbHttpUtil.getInstance(this);//网络请求框架

		addlistener();//监听事件
	}

	/**
	 * 监听事件
	 */
	private void addlistener() {
		//立即提交订单按钮监听事件,获取克重发送给服务器
		online_gold_next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//获取克重总合计
				weightSum = weight_10 + weight_20 + weight_50 + weight_100;
				double goldWeight=Double.parseDouble(My_gold);//缓存在本地的金库克重，转换double类型
				
				// With nothing selected, only a toast is shown and no request is sent.
				if(weight_10==0&&weight_20==0&&weight_50==0&&weight_100==0){
					AbToastUtil.showToast(OnlineGold.this,"\u8bf7\u9009\u62e9\u63d0\u53d6\u514b\u91cd");
				}else{
					// Compares the integer gram total with the double vault weight. For example,
					// 70 > 65.5 blocks the order, while 60 would be sent.
					if(weightSum>goldWeight){//提取克重超过金库克重
						AbToastUtil.showToast(OnlineGold.this,"\u91d1\u5e93\u514b\u91cd\u4e0d\u8db3");				
					}else{
						//发送到订单需要的数据
						getaddOrder();
					}
				}
			}
		});
		
		//按钮事件监听,显示或隐藏提金订单布局
		tijin_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//未显示时显示;反之隐藏
				if (!ShowOrder) {
					 // Swaps the button label and the layout visibility together, so the label
					 // always reflects the current state.
					 tijin_btn.setText("\u53d6\u6d88");
					 order_layout.setVisibility(View.VISIBLE);
					 ShowOrder = true;
				 } else {
					 tijin_btn.setText("\u7acb\u5373\u63d0\u91d1");
					 order_layout.setVisibility(View.GONE);
					 ShowOrder = false;
				 }
			}
		});
		//按钮事件监听,金库按钮->Main页面
		maiin_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				 // Returns to FragementGold with "toBack" set to "3". finish() closes this screen,
				 // so Back from there does not come back here.
				 Intent intent=new Intent(OnlineGold.this,FragementGold.class);
				 intent.putExtra("toBack", "3");//返回对应的首页
				 startActivity(intent);
				 finish();
			}
		});
		
		//10号逐级加监听,加号按钮
		plus_10.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// At 99, plus wraps the count to 0. Otherwise it adds one; for example, 4 becomes
				// 5 and the weight becomes 50. The count is shown through a default DecimalFormat
				// and the weight through Maths.weightDouble.
				if(number_10==99){ 
					number_10=0; 
					weight_10 = number_10*10; 
					jintiao_10.setText(new DecimalFormat().format(number_10)); 
					//格式化显示以g为单位的小数
					textView4.setText(new Maths().weightDouble(weight_10));
				}else{  
					number_10 += 1; 
					weight_10 = number_10*10; 
					jintiao_10.setText(new DecimalFormat().format(number_10)); 
					//格式化显示以g为单位的小数
					textView4.setText(new Maths().weightDouble(weight_10));
				} 
			}
		});
		//10号逐级减监听,减号按钮
		reduction_10.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Since weight is always count × 10, both tests pass exactly when the count is at
				// least 1. At 0, minus wraps to 99, which gives 990 g.
				if(number_10>=1&&weight_10>=10){
					number_10 -= 1;
					weight_10 = number_10*10;
					jintiao_10.setText(new DecimalFormat().format(number_10));
					//格式化显示以g为单位的小数
					textView4.setText(new Maths().weightDouble(weight_10));
				}else if(number_10==0){
					number_10=99;
					weight_10 = number_10*10;
					jintiao_10.setText(new DecimalFormat().format(number_10));
					//格式化显示以g为单位的小数
					textView4.setText(new Maths().weightDouble(weight_10));
				}
			}
		});
		//20号逐级加监听,加号按钮
		plus_20.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same wrap rule as the 10 g plus button, with weight = count × 20. For example, 3
				// clicks give 60 g.
				if(number_20==99){ 
					number_20=0; 
					weight_20 = number_20*20; 
					jintiao_20.setText(new DecimalFormat().format(number_20)); 
					//格式化显示以g为单位的小数
					textView5.setText(new Maths().weightDouble(weight_20));
				}else{  
					number_20 += 1; 
					weight_20 = number_20*20; 
					jintiao_20.setText(new DecimalFormat().format(number_20)); 
					//格式化显示以g为单位的小数
					textView5.setText(new Maths().weightDouble(weight_20));
				}
			}
		});
		//20号逐级减监听,减号按钮
		reduction_20.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Decrements while the count is at least 1 and wraps 0 to 99, which gives 1980 g.
				if(number_20>=1&&weight_20>=20){
					number_20 -= 1;
					weight_20 = number_20*20;
					jintiao_20.setText(new DecimalFormat().format(number_20));
					//格式化显示以g为单位的小数
					textView5.setText(new Maths().weightDouble(weight_20));
				}else if(number_20==0){
					number_20=99;
					weight_20 = number_20*20;
					jintiao_20.setText(new DecimalFormat().format(number_20));
					//格式化显示以g为单位的小数
					textView5.setText(new Maths().weightDouble(weight_20));
				}
			}
		});
		//50号逐级加监听,加号按钮
		plus_50.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same wrap rule, with weight = count × 50. For example, 2 clicks give 100 g.
				if(number_50==99){ 
					number_50=0; 
					weight_50 = number_50*50; 
					jintiao_50.setText(new DecimalFormat().format(number_50)); 
					//格式化显示以g为单位的小数
					textView6.setText(new Maths().weightDouble(weight_50));
				}else{  
					number_50 += 1; 
					weight_50 = number_50*50; 
					jintiao_50.setText(new DecimalFormat().format(number_50)); 
					//格式化显示以g为单位的小数
					textView6.setText(new Maths().weightDouble(weight_50));
				}
			}
		});
		//50号逐级减监听,减号按钮
		reduction_50.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Decrements while the count is at least 1 and wraps 0 to 99, which gives 4950 g.
				if(number_50>=1&&weight_50>=50){
					number_50 -= 1;
					weight_50 = number_50*50;
					jintiao_50.setText(new DecimalFormat().format(number_50));
					//格式化显示以g为单位的小数
					textView6.setText(new Maths().weightDouble(weight_50));
				}else if(number_50==0){
					number_50=99;
					weight_50 = number_50*50;
					jintiao_50.setText(new DecimalFormat().format(number_50));
					//格式化显示以g为单位的小数
					textView6.setText(new Maths().weightDouble(weight_50));
				}
			}
		});
		//100号逐级加监听,加号按钮
		plus_100.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same wrap rule, with weight = count × 100. For example, 1 click gives 100 g.
				if(number_100==99){ 
					number_100=0; 
					weight_100 = number_100*100; 
					jintiao_100.setText(new DecimalFormat().format(number_100)); 
					//格式化显示以g为单位的小数
					textView7.setText(new Maths().weightDouble(weight_100));
				}else{  
					number_100 += 1; 
					weight_100 = number_100*100; 
					jintiao_100.setText(new DecimalFormat().format(number_100)); 
					//格式化显示以g为单位的小数
					textView7.setText(new Maths().weightDouble(weight_100));
				}
			}
		});
		//100号逐级减监听,减号按钮
		reduction_100.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Decrements while the count is at least 1 and wraps 0 to 99, which gives 9900 g,
				// the largest single amount the screen can request.
				if(number_100>=1&&weight_100>=100){
					number_100 -= 1;
					weight_100 = number_100*100;
					jintiao_100.setText(new DecimalFormat().format(number_100));
					//格式化显示以g为单位的小数
					textView7.setText(new Maths().weightDouble(weight_100));
				}else if(number_100==0){
					number_100=99;
					weight_100 = number_100*100;
					jintiao_100.setText(new DecimalFormat().format(number_100));
					//格式化显示以g为单位的小数
					textView7.setText(new Maths().weightDouble(weight_100));
				}
			}
		});
	} 
	
	/**
	 * 存入网络需要的数据格式,并发送给服务器,获取的提金信息和各项费用
	 * 请求参数：
		token
		"gold_ext_add_order_"+时间+"_"+md5(密钥)  之后转为MD5
		uid
		gold  //提金数量|提金数量|提金数量|提金数量 （10 20 50 100） 如 传送 3|4|5|6
		返回数据 status true
		内容 orderid 订单id 及各项费用
		返回数据 status false
		内容 msg 错误提示 
	 */
	private void getaddOrder(){
		String uid = sp.getString("uid","");//获取用户ID
		// The token is built in two MD5 steps: the hash of the key goes into a string with the
		// current time from GetTime, and that string is hashed again. Each request therefore
		// carries a time-dependent token.
		String md5 = getMd.MD5("YOUR_TOKEN_SECRET");//先md5加密,然后在MD5加密
		String atime = getTime.gettime();//获取的当前时间
		String bindStr = "gold_ext_add_order_"+atime+"_"+md5;//加密后的字符串
    	String token = getMd.MD5(bindStr);//再次Md5二次加密
		String url = Contest.URL+"gold_ext/add_order?";//路由
		// Counts, not grams, joined by '|' in 10, 20, 50, 100 order. For example, three 10 g bars
		// and one 50 g bar give "3|0|1|0".
		String gold=number_10+"|"+number_20+"|"+number_50+"|"+number_100;
		System.out.println("\u4f1a\u663e\u793a\u4ec0\u4e48\u5462???"+gold);
		AbRequestParams params = new AbRequestParams();//存放请求参数
		params.put("token",  token);
		params.put("uid",  uid);
		params.put("gold",  gold);
		mAbHttpUtil.post(url, params,new AbStringHttpResponseListener() {
			@Override
			public void onSuccess(int statusCode, String content) {
				try{
					// An empty body is treated as a connection problem and only shows a toast.
					if(content.equals("")){
						AbToastUtil.showToast(OnlineGold.this,"\u7f51\u7edc\u8fde\u63a5\u6709\u6545\u969c\uff0c\u8bf7\u68c0\u67e5");
					}else{
						JSONObject resjson = new JSONObject(content);
						// The status is compared as text, so a JSON boolean true also matches once
						// getString converts it. Any missing field throws a JSONException into the
						// catch below, which only prints the stack trace and does not navigate.
						if(resjson.getString("status").equals("true")){
							String orderid = resjson.getString("orderid");//订单ID
							String transport = resjson.getString("transport");//运费
							String insurance = resjson.getString("insurance");//保险费
							String totalmoney = resjson.getString("totalmoney");//费用总合计
							String balancemoney = resjson.getString("balancemoney");//账户余额
							// Formats the total that the submit click validated, not a fresh sum.
							String weightSumstr = new Maths().weightDouble(weightSum);
							//点击后跳转到下一页面（提取页面），传递一些参数过去
							Intent OnlineGoldNext_intent =  new Intent(OnlineGold.this,OnlineGoldNext.class);				
							// All extras are passed as strings, including the four counts
							// converted with String.valueOf.
							OnlineGoldNext_intent.putExtra("orderid", orderid);//订单ID
							OnlineGoldNext_intent.putExtra("transport", transport);//运费
							OnlineGoldNext_intent.putExtra("insurance", insurance);//保险费
							OnlineGoldNext_intent.putExtra("totalmoney", totalmoney);//费用总合计
							OnlineGoldNext_intent.putExtra("balancemoney", balancemoney);//账户余额
							OnlineGoldNext_intent.putExtra("weightSumstr", weightSumstr);//提金克重总合计
							OnlineGoldNext_intent.putExtra("number_10", String.valueOf(number_10));//提金10g 数量
							OnlineGoldNext_intent.putExtra("number_20", String.valueOf(number_20));//提金20g 数量
							OnlineGoldNext_intent.putExtra("number_50", String.valueOf(number_50));//提金50g 数量
							OnlineGoldNext_intent.putExtra("number_100", String.valueOf(number_100));//提金100g 数量
							// finish() after starting the next screen, so Back from the order page
							// skips this form.
							startActivity(OnlineGoldNext_intent);						
							finish(); 
						}else{
							// A false status carries a server message in "msg", which is shown as
							// is.
							String msg = resjson.getString("msg");
							AbToastUtil.showToast(OnlineGold.this,msg);
						}
						
					}
				}catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onStart() {
				// The loading dialog opened here is closed in onFinish, so the two must stay
				// paired.
				UIHelper.showDialogForLoading(OnlineGold.this,"\u52a0\u8f7d\u4e2d...",true);				
			}
			
			@Override
			public void onFinish() {
				UIHelper.hideDialogForLoading();
			}
			
			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				// Shows the throwable's message; the status code and body are not used.
				AbToastUtil.showToast(OnlineGold.this, error.getMessage());
			}
		});
	}

	//定义Adapter
    public class MyAdapter extends PagerAdapter{
        /**
         * Reports Integer.MAX_VALUE pages so the carousel appears endless while only three views
         * exist.
         */
        @Override
        public int getCount() {
            return Integer.MAX_VALUE;
        }
 
        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // Identity check, which works because instantiateItem returns the page view itself as
            // the key.
            return arg0 == arg1;
        }
 
        @Override
        public void destroyItem(View container, int position, Object object) {
        }
         
        @Override
        public Object instantiateItem(View container, int position) {
            // Adding an ImageView that already has a parent throws, and the catch swallows that. A
            // reused view therefore stays where it is and is simply returned.
            try{
                ((ViewPager)container).addView(mImageViews[position % mImageViews.length], 0);
            }catch (Exception e) {
                // 视图已添加时忽略
            }
            return mImageViews[position % mImageViews.length];
        }
    }
    
	@Override
	public void onPageScrollStateChanged(int arg0) {
		
	}
	
	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		
	}
	
	@Override
	public void onPageSelected(int arg0) {
		// Maps the endless position to a dot. For example, position 301 selects dot 1.
		setImageBackground(arg0 % mImageViews.length);
	}
	
	Handler mHandler = new Handler();
	private Runnable switchTask = new Runnable() {

	    public void run() {
	       // Moves forward one page with the pager's default page change, which also triggers
	       // onPageSelected and updates the dots.
	       viewPager.setCurrentItem(viewPager.getCurrentItem()+1);
	       mHandler.postDelayed(this, 3000);    
	    }
	};
	
	@Override
	protected void onDestroy() {
		// Without this removal the task would keep re-posting itself every 3 seconds and touching
		// viewPager after the activity is gone.
		mHandler.removeCallbacks(switchTask);//停止图片轮播
		super.onDestroy();
	}
	
	 /**
     * 设置选中的tip的背景
     * @param selectItems
     */
    private void setImageBackground(int selectItems){
        // Exactly one dot gets dot_t, and all the others are reset to dot_f.
        for(int i=0; i<tips.length; i++){
            if(i == selectItems){
                tips[i].setBackgroundResource(R.drawable.dot_t);
            }else{
                tips[i].setBackgroundResource(R.drawable.dot_f);
            }
        }
    }

}
