/*
 * Lets the user enter an amount for a recurring gold purchase plan, shows the gram weight that
 * amount buys at the latest price, takes a month option and moves on to order confirmation.
 * onCreate reads the cached user details, fee, rate, minimum amount and month list from two
 * preference files, then setListener wires the views and getPriceJsonPost fetches the price. The
 * price response fills latest_price and posts a message, and the handler writes the price into
 * tv_jine, whose watcher recomputes the weight just as the amount field's watcher does. Confirming
 * checks the amount, then checkBank asks the server whether a bank card is bound and either
 * forwards the order data to WuyoujinDetailOrder or opens AddbankFirst. The fields money, fee,
 * latest_price, et_money_str and monthStr are state shared across these callbacks.
 */
package com.kg.kgj.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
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
import com.kg.kgj.adapter.MonthAdapter;
import com.kg.kgj.application.MyApplication;
import com.kg.kgj.entity.AllMonth;
import com.kg.kgj.tool.Contest;
import com.kg.kgj.tool.GetMdfive;
import com.kg.kgj.tool.GetTime;
import com.kg.kgj.tool.Maths;
import com.kg.kgj.tool.UIHelper;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 无忧金定投详情
 */
public class WuyoujinDetailActivity extends AbActivity {
    private EditText et_money_wuyoujin;
    private Button bn_confirm_wuyoujin;
    private TextView tv_time_wuyoujin;
    private TextView tv_jine;
    private TextView tv_xingming;
    private TextView tv_idcard;
    private TextView tv_rate;
    private TextView tv_weight_wuyoujin;
    private TextView wyj_service;
    private EditText et_work_phone;
    private CheckBox gold_order_chekBox_wuyoujin;// 协议复选框
    private String et_money_str;// 输入的金额
    private String latestPriStr;// 最新价格
    private String timeStr;
    private GetTime getTime;
    private ImageButton image_bg_refresh;
    /**
     * Last amount parsed from the input field, written in both watchers' onTextChanged and read in
     * their afterTextChanged.
     */
    private double money;
    /**
     * Gram weight times 1000, truncated to int, so it holds whole thousandths of a gram.
     */
    private int weight;
    /**
     * Cached wyjFeeStr divided by 100, added to the gold price before the amount is divided by it.
     */
    private double fee;
    private String weightStr;
    private String wyjRateStr;
    private String wyjFeeStr;
    /**
     * Stays 0 until a price response parses latestpri.
     */
    private double latest_price;
    private AbHttpUtil mAbHttpUtil = null;
    private Handler mHandler;
    private GetMdfive getMd;
    /**
     * Minimum amount as returned by Maths.subHintMoney, used both in the hint and, parsed again,
     * as the lower bound on confirm.
     */
    private String ice_wyj_limit;
    private LinearLayout wyj_activity;
    private Spinner spinner;
    /**
     * Month option passed to the order screen, first set to the first list entry and then updated
     * by spinner selection.
     */
    private String monthStr;

    private MonthAdapter adapter;
    /**
     * Built only when the stored month count is nonzero, and its positions match the spinner's.
     */
    private List<AllMonth> allitem;
    private AllMonth allmonth;
    private String[] wyjmonth;

    /**
     * "userinfor" preferences, read here for realname, idcard and uid.
     */
    private SharedPreferences sp;
    /**
     * "setting" preferences, read here for the limit, rate, fee and month list.
     */
    private SharedPreferences settings;

    @SuppressLint({"CutPasteId", "HandlerLeak"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //设置布局内容
        setAbContentView(R.layout.wuyoujin_detail);
        //将Acitivity 添加进集合中，方便管理
        MyApplication.getinstance().addActivity(this);

        //获取到头标页
        AbTitleBar mAbTitleBar = this.getTitleBar();
        //设置标题内容
        mAbTitleBar.setTitleText(R.string.wuyoujin_str);
        //设置标签栏背景
        mAbTitleBar.setTitleBarBackgroundColor(getResources().getColor(R.color.white));
        //设置标签栏字体大小
        mAbTitleBar.setTitleTextSize(22);
        //设置标签栏字体颜色
        mAbTitleBar.setTitleTextColor(getResources().getColor(R.color.deep_gray));
        //设置标签栏logo
        mAbTitleBar.setLogo(R.drawable.left_arrow_green);
        //设置标签栏在哪里显示
        mAbTitleBar.setTitleBarGravity(Gravity.CENTER | Gravity.CENTER, Gravity.CENTER | Gravity.CENTER);
        //用来隐藏键盘的
        wyj_activity = (LinearLayout) findViewById(R.id.wyj_activity);
        //获取自定义spinner
        spinner = (Spinner) findViewById(R.id.spinner2);
        //身份证
        tv_idcard = (TextView) findViewById(R.id.tv_idcard);
        //定投时间
        tv_time_wuyoujin = (TextView) findViewById(R.id.tv_time_wuyoujin);
        //最新金价
        tv_jine = (TextView) findViewById(R.id.tv_jine_wuyoujin);
        //定投金额输入框
        et_money_wuyoujin = (EditText) findViewById(R.id.et_money_wuyoujin);
        //工作电话提醒
        et_work_phone = (EditText) findViewById(R.id.work_number);
        //姓名
        tv_xingming = (TextView) findViewById(R.id.tv_xingming);
        //收取费用
        tv_rate = (TextView) findViewById(R.id.tv_rate);
        //黄金克重
        tv_weight_wuyoujin = (TextView) findViewById(R.id.tv_weight_wuyoujin);
        //刷新按钮
        image_bg_refresh = (ImageButton) findViewById(R.id.image_bg_refresh);
        //确定购买按钮
        bn_confirm_wuyoujin = (Button) findViewById(R.id.bn_confirm_wuyoujin);
        // The button starts enabled, and only unchecking the agreement box disables it.
        bn_confirm_wuyoujin.setEnabled(true);
        //服务协议
        wyj_service = (TextView) findViewById(R.id.wyj_service);
        //输入的金额
        et_money_str = et_money_wuyoujin.getText().toString().trim();
        //服务协议多选框
        gold_order_chekBox_wuyoujin = (CheckBox) findViewById(R.id.gold_order_chekBox_wuyoujin);

        //获取配置性文件数据uid，realname
        sp = getSharedPreferences("userinfor", MODE_PRIVATE);
        // An absent name comes back as an empty string, which the check below relies on.
        String realname = sp.getString("realname", "");

        settings = getSharedPreferences("setting", MODE_PRIVATE);
        //获取无忧金定投限制金额
        String wyj_limit = settings.getString("ice_wyj_limit", "");
        //订投购买金额输入框的提示金额
        ice_wyj_limit = new Maths().subHintMoney(wyj_limit);
        //输入框进入页面时显示的提示
        et_money_wuyoujin.setHint(ice_wyj_limit + "元起,且为100的整数倍");

        String idcard = sp.getString("idcard", "");
        //将用户信息编辑用*隐藏
        if (!realname.equals("") && !idcard.equals("")) {
            tv_xingming.setText(new Maths().subName(realname));
            tv_idcard.setText(new Maths().subIdcard(idcard));
        } else {
            tv_xingming.setText(realname);
            tv_idcard.setText(idcard);
        }
        //无忧金费率
        wyjRateStr = settings.getString("wyjRateStr", "");
        //无忧金费用
        wyjFeeStr = settings.getString("wyjFeeStr", "");
        // The stored fee string is parsed and scaled down by 100, so a stored 150 gives fee 1.5,
        // which is then added to the price per gram.
        fee = Double.parseDouble(wyjFeeStr);
        fee = fee / 100;
        tv_rate.setText(wyjRateStr);
        // One HTTP helper serves both the price and bank requests, so the 10000 ms timeout applies
        // to both.
        mAbHttpUtil = AbHttpUtil.getInstance(this);
        getMd = new GetMdfive();
        getTime = new GetTime();
        mAbHttpUtil.setTimeout(10000);
        //用来更新最新的金额
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 0x123:
                        tv_time_wuyoujin.setText(timeStr);
                        // Setting tv_jine fires its TextWatcher, which recomputes the weight with
                        // the new latest_price.
                        tv_jine.setText(latestPriStr);
                        break;

                    default:
                        break;
                }
            }

        };

        // The month list is stored flat, as a count under L_wyjarray and entries under
        // wyjmonth_month0, wyjmonth_month1 and so on. With a count of 0 no adapter is set and
        // allitem and monthStr stay null.
        int wyjarrayleng = settings.getInt("L_wyjarray", 0);
        System.out.println("wyjarrayleng=" + wyjarrayleng);
        if (wyjarrayleng != 0) {
            wyjmonth = new String[wyjarrayleng];

            allitem = new ArrayList<AllMonth>();

            for (int i = 0; i < wyjarrayleng; i++) {
                allmonth = new AllMonth();
                wyjmonth[i] = settings.getString("wyjmonth_month" + i, "");
                allmonth.setMonth(wyjmonth[i]);
                allitem.add(allmonth);
                System.out.println("jgjmonth[i]===" + wyjmonth[i]);
            }

            adapter = new MonthAdapter(WuyoujinDetailActivity.this, allitem);
            spinner.setAdapter(adapter);
            // The default month is the first entry, matching the spinner's starting position.
            monthStr = allitem.get(0).getMonth();

        }

        //设置监听器
        setListener();
        //获取最新黄金价格
        getPriceJsonPost();
    }

    /**
     * 设置各种监听器
     */
    private void setListener() {
        //隐藏键盘
        wyj_activity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the page background hides the soft keyboard for the view that has focus.
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (inputMethodManager.isActive()) {
                    inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                }
            }
        });

        //服务协议文本点击事件
        wyj_service.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the agreement page in WebFwService, passing its address in the "url"
                // extra.
                Intent intent = new Intent(WuyoujinDetailActivity.this, WebFwService.class);
                intent.putExtra("url", "https://m.company.example/agreement/wyj?platform=android");
                startActivity(intent);
            }
        });

        // The starting background matches the enabled state set in onCreate.
        bn_confirm_wuyoujin.setBackground(getResources().getDrawable(R.drawable.button));
        /*  同意定投协议*/
        gold_order_chekBox_wuyoujin.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The agreement box drives both the button's enabled state and its drawable, so
                // the two always change together.
                if (isChecked) {
                    bn_confirm_wuyoujin.setEnabled(true);
                    bn_confirm_wuyoujin.setBackground(getResources().getDrawable(R.drawable.button));
                } else {
                    bn_confirm_wuyoujin.setEnabled(false);
                    bn_confirm_wuyoujin.setBackground(getResources().getDrawable(R.drawable.button_false));
                }
            }
        });

        // 确认定投按钮事件
        bn_confirm_wuyoujin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //从定投金额输入框中获取整个金额
                et_money_str = et_money_wuyoujin.getText().toString().trim();
                //判断定投金额是否为空
                if (et_money_str.equals("")) {
                    //是为空提示金额不能为空
                    Toast.makeText(WuyoujinDetailActivity.this, "定投金额不能为空~", Toast.LENGTH_SHORT).show();
                } else {
                    //再次获取金额
                    et_money_str = et_money_wuyoujin.getText().toString().trim();
                    //将输入的金额字符串转为浮点型
                    double money_temp = Double.parseDouble(et_money_str);
                    //获取的最小定投金额转为浮点型
                    double double_limit = Double.parseDouble(ice_wyj_limit);
                    //判断输入的定投金额是否小于最小定投金额
                    if (money_temp < double_limit) {
                        //提示定投金额不能在范围之外
                        Toast.makeText(WuyoujinDetailActivity.this, "定投金额不能在范围之外", Toast.LENGTH_SHORT).show();
                    } else {
                        //判断是否是100的倍数,取余
                        if (money_temp % 100 != 0) {
                            //不是100的倍数就提示
                            Toast.makeText(WuyoujinDetailActivity.this, "定投金额需为100的整数倍", Toast.LENGTH_SHORT).show();
                        } else {
                            //先去查是否绑定过银行卡
                            checkBank();
                        }

                    }
                }
            }
        });
        //刷新按钮
        image_bg_refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //重新请求最新价格
                getPriceJsonPost();
            }
        });
        //定投金额的监听器，当输入框输入金额的时候会进这里
        et_money_wuyoujin.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //实时获取输入框的金额
                et_money_str = et_money_wuyoujin.getText().toString().trim();
                //判断是否输入了第二个小数点，是则删掉最后一位
                if (et_money_wuyoujin.getText().toString().indexOf(".") >= 0 &&
                        et_money_wuyoujin.getText().toString().indexOf(".", et_money_wuyoujin.getText().toString().indexOf(".") + 1) > 0) {
                    ToastUtils.show(WuyoujinDetailActivity.this, "请输入正确的金额", Toast.LENGTH_SHORT);
                    // setText runs this watcher again with the shortened text, and setSelection
                    // moves the cursor back to the end.
                    et_money_wuyoujin.setText(et_money_wuyoujin.getText().toString().substring(0, et_money_wuyoujin.getText().toString().length() - 1));
                    et_money_wuyoujin.setSelection(et_money_wuyoujin.getText().toString().length());
                }
                //判断输入金额是否是空
                if (et_money_str.equals("")) {
                    tv_weight_wuyoujin.setText("0.000");
                } else {
                    //判断输入的是否只有.
                    if (et_money_str.equals(".")) {
                        AbToastUtil.showToast(WuyoujinDetailActivity.this, "请输入正确的金额");
                        et_money_wuyoujin.setText("");
                    } else {
                        //获取到金额
                        money = Double.parseDouble(et_money_str);
                    }
                }


            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                //按金额和最新价格计算克重
                if (!et_money_str.equals("")) {
                    // The weight in grams is amount / (fee + price), truncated to thousandths. For
                    // example, money 1000, fee 1.5 and price 280 give 1000 / 281.5 = 3.5523...,
                    // times 1000 is 3552.3, and the int cast gives 3552, so f = 3.552.
                    weight = (int) (money / (fee + latest_price) * 1000);
                    double f = (double) weight;
                    NumberFormat numberFormat = new DecimalFormat(".000");
                    f = f / 1000;
                    weightStr = numberFormat.format(f);
                    // DecimalFormat(".000") prints values under 1 with no leading zero (0.552
                    // becomes ".552"), so a "0" is added in front.
                    if (f < 1) {
                        tv_weight_wuyoujin.setText("0" + weightStr);
                    } else {
                        tv_weight_wuyoujin.setText(weightStr);
                    }
                } else {
                    tv_weight_wuyoujin.setText("0.000");
                }

            }
        });
        //最新价格变化时重新计算克重
        tv_jine.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //实时获取输入框的金额
                et_money_str = et_money_wuyoujin.getText().toString().trim();
                //判断输入金额是否是空
                if (!et_money_str.equals("")) {
                    //获取到金额
                    money = Double.parseDouble(et_money_str);
                } else {
                    tv_weight_wuyoujin.setText("0.000");
                }


            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                //按金额和最新价格计算克重
                if (!et_money_str.equals("")) {
                    weight = (int) (money / (fee + latest_price) * 1000);
                    double f = (double) weight;
                    NumberFormat numberFormat = new DecimalFormat(".000");
                    f = f / 1000;
                    weightStr = numberFormat.format(f);
                    if (f < 1) {
                        tv_weight_wuyoujin.setText("0" + weightStr);
                    } else {
                        tv_weight_wuyoujin.setText(weightStr);
                    }
                } else {
                    tv_weight_wuyoujin.setText("0.000");
                }

            }
        });
        //下标的监听事件
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @SuppressLint("ResourceAsColor")
            @Override
            public void onItemSelected(
                    AdapterView<?> parent, View view, int position, long id) {

                // The position indexes allitem directly, because the adapter was built from that
                // same list.
                monthStr = allitem.get(position).getMonth();

                System.out.println("monthstr==+liststen" + monthStr);

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // With nothing selected, the month falls back to the first entry, as in onCreate.
                monthStr = allitem.get(0).getMonth();
                System.out.println("monthstr==+liststenNone" + monthStr);

            }

        });
    }

    /**
     * 获取最新金价
     */
    private void getPriceJsonPost() {
        // The token is MD5 of "index_get_price_" + time + "_" + MD5 of the salt, so it changes
        // with the time value from GetTime.
        String md5 = getMd.MD5("YOUR_TOKEN_SALT");
        String time = getTime.gettime();
        String bindStr = "index_get_price_" + time + "_" + md5;
        String token = getMd.MD5(bindStr);
        String url = Contest.URL + "index/get_price?";
        AbRequestParams params = new AbRequestParams();
        params.put("token", token);
        // "wyj_buy" selects which price the endpoint returns.
        params.put("type", "wyj_buy");
        mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {
            @Override
            public void onStart() {
                // A loading dialog shows for the whole request, and onFinish hides it.
                UIHelper.showDialogForLoading(WuyoujinDetailActivity.this, "查询最新价格中...", false);
            }

            @Override
            public void onFinish() {
                UIHelper.hideDialogForLoading();
            }

            @Override
            public void onFailure(int statusCode, String content, Throwable error) {
                ToastUtils.show(WuyoujinDetailActivity.this, error.getMessage(), Toast.LENGTH_SHORT);
                // BaseFragment.dial is a shared flag that stops a second retry dialog opening
                // while one is showing: it is cleared when the dialog opens and set again when
                // Retry is tapped. Cancel calls MyApplication.exit().
                if (BaseFragment.dial == true) {
                    BaseFragment.dial = false;
                    AlertDialog dialog;
                    dialog = new AlertDialog.Builder(WuyoujinDetailActivity.this).
                            setMessage(error.getMessage())
                            .setPositiveButton("重试", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    getPriceJsonPost();
                                    BaseFragment.dial = true;
                                }
                            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    MyApplication.exit();
                                }
                            }).show();
                    // Not cancellable, so the dialog closes only through Retry or Cancel.
                    dialog.setCancelable(false);
                }
            }

            @Override
            public void onSuccess(int statusCode, String content) {
                try {
                    // An empty body counts as a network fault, and the price fields keep their old
                    // values.
                    if (content.equals("")) {
                        AbToastUtil.showToast(WuyoujinDetailActivity.this, "网络连接有故障，请检查");
                    } else {
                        JSONObject jsonObject = new JSONObject(content);
                        // The price stays as text for display and for the order screen, and is
                        // parsed into latest_price for the weight sum.
                        latestPriStr = jsonObject.getString("latestpri");
                        timeStr = getTime.gettimes();
                        latest_price = Double.parseDouble(latestPriStr.toString().trim());
                        // Sent only after both timeStr and latestPriStr are set, because
                        // handleMessage reads them.
                        mHandler.sendEmptyMessage(0x123);

                    }

                } catch (JSONException e) {
                    // A malformed response is only logged, and the displayed price is left
                    // unchanged.
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 判断该用户是否有绑定银行卡
     */
    private void checkBank() {
        // The uid comes from the "userinfor" preferences, with an empty string when absent.
        String uid = sp.getString("uid", "");
        String md5 = getMd.MD5("YOUR_TOKEN_SALT");
        String time = getTime.gettime();
        // Same token scheme as the price request, with the bank endpoint's name as the prefix.
        String bindStr = "bankcard_ishava_bank_" + time + "_" + md5;
        String token = getMd.MD5(bindStr);

        String url = Contest.URL + "bankcard/ishava_bank?";
        AbRequestParams params = new AbRequestParams();
        params.put("token", token);
        params.put("uid", uid);

        mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {
            @Override
            public void onStart() {
                UIHelper.showDialogForLoading(WuyoujinDetailActivity.this, "努力加载中...", false);
            }

            @Override
            public void onFinish() {
                UIHelper.hideDialogForLoading();
            }

            @Override
            public void onFailure(int statusCode, String content, Throwable error) {
                AbToastUtil.showToast(WuyoujinDetailActivity.this, error.getMessage());
            }

            @Override
            public void onSuccess(int statusCode, String content) {
                try {
                    if (content.equals("")) {
                        AbToastUtil.showToast(WuyoujinDetailActivity.this, "网络连接有故障，请检查");
                    } else {
                        JSONObject jsonObject = new JSONObject(content);
                        // status is compared as the string "true", so any other value is taken to
                        // mean no card is bound.
                        if (jsonObject.getString("status").equals("true")) {
                            JSONObject json = jsonObject.getJSONObject("bank");
                            String bankid = json.getString("id");
                            String phone = json.getString("mobile");

                            /**
                             * 将手机号写进配置性文件中
                             */
                            SharedPreferences phoneXML =
                                    getSharedPreferences("realphone", MODE_PRIVATE);
                            SharedPreferences.Editor editor = phoneXML.edit();
                            editor.putString("realphones", phone);
                            // The bound card's mobile number is saved to "realphone" under
                            // "realphones" before the order screen opens.
                            editor.commit();

                            String workPhones = et_work_phone.getText().toString().trim();
                            if (workPhones.equals("")) {
                                // An empty work phone is sent as "0".
                                workPhones = "0";
                            }

                            Intent intent = new Intent(WuyoujinDetailActivity.this, WuyoujinDetailOrder.class);
                            // The extras carry the checked amount text, the weight as shown, the
                            // price as last fetched, the card id, the work phone and the chosen
                            // month.
                            intent.putExtra("money", et_money_str);
                            intent.putExtra("weight", tv_weight_wuyoujin.getText().toString());
                            intent.putExtra("price", latestPriStr);
                            intent.putExtra("bankid", bankid);
                            intent.putExtra("worknumber", workPhones);
                            intent.putExtra("month", monthStr);
                            System.out.println("monthstr==" + monthStr);
                            startActivity(intent);
                            // This screen is closed, so it is gone from the back stack once the
                            // order screen is shown.
                            finish();
                        } else {
                            // 未绑卡，跳转至绑卡页
                            Intent intent = new Intent(WuyoujinDetailActivity.this,
                                    AddbankFirst.class);
                            // On this path the screen stays open underneath AddbankFirst.
                            intent.putExtra("flag", "4");
                            startActivity(intent);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

}
