/*
 * Shows the experience money balance and a list of account records fetched from the server.
 * initView reads the uid and the "expmoney" balance from the "userinfor" preferences. It creates
 * the adapter over an empty list and starts the request. On a true status, each entry in "infos"
 * becomes an ExpTotal appended to that list, and the adapter is then attached. When there are no
 * entries, the handler hides the list and shows the empty-state layout instead.
 */
package com.kg.kgj.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ab.activity.AbActivity;
import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbToastUtil;
import com.ab.view.titlebar.AbTitleBar;
import com.kg.kgj.R;
import com.kg.kgj.adapter.ExpTotlaAdapter;
import com.kg.kgj.application.MyApplication;
import com.kg.kgj.entity.ExpTotal;
import com.kg.kgj.tool.Contest;
import com.kg.kgj.tool.GetMdfive;
import com.kg.kgj.tool.GetTime;
import com.kg.kgj.tool.Maths;
import com.kg.kgj.tool.UIHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExpTotalLX extends AbActivity {
	private TextView tyb_tv;
	private RelativeLayout layout;
	private SharedPreferences sp;
    private ListView mListView=null;
    /**
     * The same list instance is handed to recordAdapter, so records added in onSuccess are what
     * the adapter displays.
     */
    private List<ExpTotal>goldRcords = null;
    private GetMdfive getMd;
    private GetTime getTime;
    private AbHttpUtil mAbHttpUtil = null;
    private ExpTotlaAdapter recordAdapter;
    private ExpTotal record;
    private static final int NONE = 0X111; 
    //无记录时隐藏列表，显示空状态布局
    private Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case NONE:
				// 8 and 0 are the values of View.GONE and View.VISIBLE, which swap the list for
				// the empty-state layout.
				mListView.setVisibility(8);
 				layout.setVisibility(0);
				break;

			default:
				break;
			}
		};
    	};
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAbContentView(R.layout.exp_mx);
		MyApplication.getinstance().addActivity(this);
		//通过AbTitleBar 设置标题栏
        AbTitleBar mAbTitleBar = this.getTitleBar();
        mAbTitleBar.setTitleTextSize(22);
        mAbTitleBar.setTitleText(R.string.exp_account_records_mx);
        mAbTitleBar.setTitleTextColor(getResources().getColor(R.color.deep_gray));//字体颜色
        mAbTitleBar.setTitleBarBackgroundColor(getResources().getColor(R.color.green));
        mAbTitleBar.setLogo(R.drawable.left_arrow_green);
        mAbTitleBar.setTitleBarGravity(Gravity.CENTER, Gravity.CENTER);
        initView();
	}
	private void initView(){
		 tyb_tv=(TextView)findViewById(R.id.tyb_account_all_tv);
	     layout=(RelativeLayout)findViewById(R.id.gold_order_no);
	     sp=getSharedPreferences("userinfor", MODE_PRIVATE);
	     // The stored "expmoney" value is formatted by Maths.fen before display.
	     String gold_exp=sp.getString("expmoney", "");
	     tyb_tv.setText(new Maths().fen(gold_exp));
	     getMd=new GetMdfive();
	     getTime=new GetTime();
	     mAbHttpUtil = AbHttpUtil.getInstance(this);
	     // Requests made through this AbHttpUtil instance time out after 10000 ms.
	     mAbHttpUtil.setTimeout(10000);
	     mListView = (ListView)findViewById(R.id.exp_list);
	     goldRcords = new ArrayList<ExpTotal>();
	     // The adapter is created before any data arrives but is attached to the ListView only
	     // after the list has been filled.
	     recordAdapter=new ExpTotlaAdapter(ExpTotalLX.this, goldRcords);
	     getHeadJson();
	}
	   /**
     * 体验金账户记录
     */
    private void getHeadJson(){
		String uid=sp.getString("uid", "");
		String md5 = getMd.MD5("API_SALT_PLACEHOLDER");
		String time = getTime.gettime();
		// The token is the MD5 of "gold_exp_get_money_exp_<time>_<MD5 of the fixed salt>",
		// matching the pattern used by the other requests.
		String bindstring="gold_exp_get_money_exp_" + time + "_"+ md5;
		String token=getMd.MD5(bindstring);
		String url=Contest.URL + "gold_exp/get_money_exp?";
		AbRequestParams params = new AbRequestParams();
		params.put("token", token);
		params.put("uid", uid);
		mAbHttpUtil.post(url, params,
				new AbStringHttpResponseListener() {
					@Override
					public void onStart() {
						UIHelper.showDialogForLoading(ExpTotalLX.this, "加载中请稍候...", false); 					}
					@Override
					public void onFinish() {
						UIHelper.hideDialogForLoading();
					}
					@Override
					public void onFailure(int statusCode,String content, Throwable error) {
						AbToastUtil.showToast(ExpTotalLX.this,
								error.getMessage());
					}
					@Override
					public void onSuccess(int statusCode, String content) {
						try {
							if (content.equals("")) {
								AbToastUtil.showToast(ExpTotalLX.this,"网络连接有故障，请检查");
							} else {
								JSONObject resjson = new JSONObject(content);
								if(resjson.getString("status").equals("true")){
									JSONArray obj = resjson.getJSONArray("infos");
									// An empty "infos" array triggers the NONE message and returns
									// before the adapter is attached.
									if(obj==null||obj.length()==0){
										mHandler.sendEmptyMessage(NONE);
										return ;
									}
									// Each entry must have "adddate", "money", "enddate" and
									// "statustxt"; a missing key throws a JSONException, which
									// stops the loop.
									for (int i = 0; i < obj.length(); i++) {
										JSONObject item = obj.getJSONObject(i);
										record = new ExpTotal();
										record.setTime(item.getString("adddate"));
                                        record.setMoney(item.getString("money"));
                                        record.setQuitTime(item.getString("enddate"));
                                        record.setStatus(item.getString("statustxt"));
                                        goldRcords.add(record);
									}
									mListView.setAdapter(recordAdapter);
								}else {
									// A non-true status shows the server's "msg" and leaves the
									// list empty.
									String msg = resjson.getString("msg");
									AbToastUtil.showToast(ExpTotalLX.this,msg);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
			
				});
	}
}
