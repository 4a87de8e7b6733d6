/*
 * Lets the user enter a gold weight in grams, shows the latest price fetched from the server and
 * the estimated cost, and opens an order screen for that weight. onActivityCreated binds the
 * views, creates a Handler, requests the price and then wires the listeners. The price callback
 * stores priceStr and price and posts message 291, and the Handler then writes the price and fetch
 * time into the text views. Two text watchers on the weight field check its format, parse it into
 * weight, show weight * price and warn when that cost exceeds the ty_money balance. The submit
 * button passes the weight, price and formatted cost to ExpGoldOrder and finishes the host
 * activity.
 */
package com.kg.kgj.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbToastUtil;
import com.kg.kgi.utils.ToastUtils;
import com.kg.kgj.R;
import com.kg.kgj.application.MyApplication;
import com.kg.kgj.tool.Contest;
import com.kg.kgj.tool.GetMdfive;
import com.kg.kgj.tool.GetTime;

import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Takes the balance as a constructor argument and keeps it in the saved state. ty_money is later
 * parsed with Double.parseDouble, so it must be a numeric string.
 */
@SuppressLint("ValidFragment")
public class FragementExpWeight extends Fragment {
    private View view;
    private Button btn;
    private EditText frage_weight_et;
    private ImageButton image_frage_weight_refresh;
    private TextView price_tv;
    private TextView money_tv;
    private TextView tv_frage_weight_time;
    /**
     * weight and price feed the cost calculation; price stays 0 until the first price response
     * succeeds, so the cost shows 0.00 until then.
     */
    private float weight;
    private float price;
    private float money;
    private String weightStr;
    private String priceStr;
    private String moneyStr;
    private String timeStr;
    private GetMdfive getMd;
    private GetTime getTime;
    private CheckBox cb;
    private Handler mHandler;
    private TextView exp_service;
    private AbHttpUtil mAbHttpUtil = null;
    private String ty_money;
    /**
     * When the framework re-creates the fragment it uses this constructor, so ty_money then has to
     * come from the bundle restored in onCreate.
     */
    public FragementExpWeight() {
    }
    public FragementExpWeight(String money) {
    	ty_money=money;
	}
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            ty_money = savedInstanceState.getString("ty_money");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("ty_money", ty_money);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.exp_weight, container, false);
        return view;
    }

    @Override   
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // view was inflated in onCreateView, which the fragment lifecycle runs before
        // onActivityCreated, so these lookups find the layout's widgets.
        btn = (Button) view.findViewById(R.id.frage_weight_btn);
        frage_weight_et = (EditText) view.findViewById(R.id.frage_weight_et);
        price_tv = (TextView) view.findViewById(R.id.frage_weight_tv);
        money_tv = (TextView) view.findViewById(R.id.frage_may_weight_income_tv);
        tv_frage_weight_time = (TextView) view.findViewById(R.id.tv_frage_weight_time);
        image_frage_weight_refresh = (ImageButton) view.findViewById(R.id.image_frage_weight_refresh);
        cb = (CheckBox) view.findViewById(R.id.exp_chekBox);
        exp_service = (TextView) view.findViewById(R.id.exp_service);
        mAbHttpUtil = AbHttpUtil.getInstance(getActivity());
        getMd = new GetMdfive();
        getTime = new GetTime();
        mAbHttpUtil.setTimeout(10000);
        // The network callback does not touch the views itself; it sends message 291 here, and
        // this Handler was created on the main thread, so the text is set there.
        mHandler = new Handler() {
            public void handleMessage(android.os.Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 291:
                        price_tv.setText(priceStr);
                        tv_frage_weight_time.setText(timeStr);
                        break;
                    default:
                        break;
                }
            }
        };
        // Until this request answers, priceStr is null, and the balance check in the first watcher
        // is skipped.
        getPriceJsonPost();//查询实时的金价
        addListener();

    }

    private void addListener() {
        //监听克重的输入框，判断小数位数的不同
        frage_weight_et.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String str_money = frage_weight_et.getText().toString().trim();
                // Looks for a second '.' after the first; for "1.2." it finds one, shows a toast
                // and cuts the last character, giving "1.2", with the cursor moved back to the
                // end.
                if (frage_weight_et.getText().toString().indexOf(".") >= 0) {
                    if (frage_weight_et.getText().toString().indexOf(".", frage_weight_et.getText().toString().indexOf(".") + 1) > 0) {
                        ToastUtils.show(getActivity(), "请输入正确的克重", Toast.LENGTH_SHORT);
                        frage_weight_et.setText(frage_weight_et.getText().toString().substring(0, frage_weight_et.getText().toString().length() - 1));
                        frage_weight_et.setSelection(frage_weight_et.getText().toString().length());
                    }
                }
                //不允许出现.字符开头
                if (str_money.equals(".")) {
                    frage_weight_et.setText("");
                    ToastUtils.show(getActivity(), "请输入正确的克重", Toast.LENGTH_SHORT);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String weight = frage_weight_et.getText().toString().trim();
                // With weight "2" and priceStr "280.5" the cost is 561.0; if ty_money is "500",
                // the toast is shown, but the submit button stays usable.
                if(!weight.equals("") && priceStr != null){
                	double dou_money=Double.parseDouble(weight);
                	double need_money=dou_money*Double.parseDouble(priceStr);
                	double dou_all=Double.parseDouble(ty_money);
                	if(dou_all<need_money){
                		ToastUtils.show(getActivity(), "体验币余额不足", Toast.LENGTH_SHORT);
                	}
                }
            }
        });
        exp_service.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(getActivity(), WebFwService.class);
				intent.putExtra("url", "https://m.company.example/agreement/exp?platform=android");
				startActivity(intent);
			}
		});
        // Checked before the listener is attached, so this call does not run the listener; the
        // button's starting state comes from the layout.
        cb.setChecked(true);
        cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					btn.setEnabled(true);
					btn.setBackground(getActivity().getResources().getDrawable(R.drawable.button));
				}else{
					btn.setEnabled(false);
					btn.setBackground(getActivity().getResources().getDrawable(R.drawable.button_false));
				}
			}
		});




        image_frage_weight_refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getPriceJsonPost();//查询实时的金价
            }
        });
        //克重的提交按钮
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cost is taken from the weight and price fields that the second text watcher
                // last set, not re-parsed from the field here.
                weightStr = frage_weight_et.getText().toString().trim();
                if (weightStr.equals("")) {
                    ToastUtils.show(getActivity(), "请输入正确的克重", Toast.LENGTH_SHORT);
                } else {
                    Intent intent = new Intent(getActivity(), ExpGoldOrder.class);
                    moneyStr = numberFormat2(weight * price);
                    intent.putExtra("input_value", weightStr);
                    intent.putExtra("price", priceStr);
                    // The "weight" extra carries the formatted cost, and the gram amount goes in
                    // "input_value".
                    intent.putExtra("weight", moneyStr);
                    intent.putExtra("type", "gram");
                    startActivity(intent);
                    // Finishing the host activity means Back from the order screen does not return
                    // here.
                    getActivity().finish();
                }

            }
        });
        // This second watcher is added after the first, so for each edit it runs after the format
        // checks above; it keeps weight and the shown cost current.
        frage_weight_et.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                weightStr = frage_weight_et.getText().toString().trim();
                if (weightStr.equals("")) {
                    ToastUtils.show(getActivity(), "请输入正确的克重", Toast.LENGTH_SHORT);
                    money_tv.setText("0.00");
                } else {
                    weight = Float.parseFloat(weightStr);
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (weightStr.equals("")) {
                    money_tv.setText("0.00");
                } else {
                    money = weight * price;
                    moneyStr = numberFormat2(money);

                    // DecimalFormat(".00") prints no integer digit below 1: 0.5 becomes ".50", so
                    // "0" is added to give "0.50"; 561 prints as "561.00".
                    if(money<1){
						money_tv.setText("0"+moneyStr);
					}else{
						money_tv.setText(moneyStr);
					}
                }
            }
        });
    }

    /**
     * The token is MD5("index_get_price_" + time + "_" + MD5(key)) and is the only request
     * parameter.
     */
    private void getPriceJsonPost() {
        String md5 = getMd.MD5("SECRET_KEY_PLACEHOLDER");
        String time = getTime.gettime();
        String bindStr = "index_get_price_" + time + "_" + md5;
        String token = getMd.MD5(bindStr);
        String url = Contest.URL + "index/get_price?";
        //获取请求参数
        AbRequestParams params = new AbRequestParams();
        params.put("token", token);
        mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {

            @Override
            public void onStart() {

            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onFailure(int statusCode, String content, Throwable error) {
            	// BaseFragment.dial is a static flag shared across fragments, so only one failure
            	// dialog shows at a time; it is cleared while the dialog is up and set again on
            	// retry. The getActivity check skips the dialog once the fragment is detached.
            	if(BaseFragment.dial && getActivity() != null){
        			BaseFragment.dial=false;
            		AlertDialog dialog=new AlertDialog.Builder(getActivity())
            		.setMessage(error.getMessage())
            		.setPositiveButton("重试",new DialogInterface.OnClickListener() {
    					
    					@Override
    					public void onClick(DialogInterface dialogInterface, int which) {
    						getPriceJsonPost();
    						BaseFragment.dial=true;
    					}
    				})
            		.setNegativeButton("取消", new DialogInterface.OnClickListener() {
    					
    					@Override
    					public void onClick(DialogInterface dialogInterface, int which) {
    						// Cancelling closes the whole application through
    						// MyApplication.exit().
    						MyApplication.exit();
    					}
    				})
            		.show();
            		// With cancelling turned off, Back or an outside tap cannot dismiss the
            		// dialog; the user has to pick retry or cancel.
            		dialog.setCancelable(false);
        		}
            }

            @Override
            public void onSuccess(int statusCode, String content) {
                try {
                    // An empty body counts as a connection fault, and the old price is kept.
                    if (content.equals("")) {
                        AbToastUtil.showToast(getActivity(), "网络连接有故障，请检查");
                    } else {
                        JSONObject jsonObject = new JSONObject(content);
                        //把当前请求的金价赋值给自定义的全局变量
                        priceStr = jsonObject.getString("latestpri");
                        price = Float.parseFloat(priceStr);
                        // The shown time is taken when the response arrives, not from the server.
                        timeStr = getTime.gettimes();

                        mHandler.sendEmptyMessage(291);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        });
    }

    /**
     * Formats to exactly two decimals, rounding with DecimalFormat's default half-even mode.
     */
    private String numberFormat2(float f) {
        DecimalFormat decimalFormat = new DecimalFormat(".00");//构造方法的字符格式这里如果小数不足2位,会以0补足.
        String p = decimalFormat.format(f);//format 返回的是字符串
        return p;
    }
    
}
