/*
 * Lets a user enter a gold weight, place an order for it with the server, and see the account's
 * available gold beside the input. initView reads cached values from the "userinfor" and "setting"
 * preferences, fills the balance label and the minimum-weight hint, and wires the listeners. The
 * checkbox gates the submit button, and text edits install its click handler, which checks the
 * weight and then calls sendPost6. A pull-down refresh calls getJsonPostHeader, which fetches the
 * balance, caches it and passes the formatted text to mHandler for display. Both requests sign
 * with an MD5 token built from the endpoint name, the current time and a hashed salt.
 */
package com.kg.kgj.activity;

import android.content.Context;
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
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.activity.AbActivity;
import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbToastUtil;
import com.ab.view.pullview.AbPullToRefreshView;
import com.ab.view.titlebar.AbTitleBar;
import com.kg.kgi.utils.ToastUtils;
import com.kg.kgj.R;
import com.kg.kgj.application.MyApplication;
import com.kg.kgj.tool.Contest;
import com.kg.kgj.tool.GetMdfive;
import com.kg.kgj.tool.GetTime;
import com.kg.kgj.tool.Maths;
import com.kg.kgj.tool.UIHelper;

import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the pull-to-refresh header callback so that a pull gesture reloads the gold balance.
 */
public class JinShengJinIn6Activity extends AbActivity implements AbPullToRefreshView.OnHeaderRefreshListener {

    private LinearLayout jsj_activity;
    private SharedPreferences sp;
    private TextView hadGold_tv;
    /**
     * Only message 0x0110 is handled, and it copies gold_sbmStr into hadGold_tv.
     */
    private Handler mHandler;
    private EditText et;
    private Button btn;
    private Intent getintent;
    private GetMdfive getMd;
    private GetTime getTime;
    private AbPullToRefreshView mAbPullToRefreshView = null;
    private AbHttpUtil mAbHttpUtil = null;
    private SharedPreferences.Editor editor;
    private SharedPreferences setting;
    /**
     * User id read once in initView and sent with the balance request; sendPost6 reads it again
     * from preferences instead of using this field.
     */
    private String uidStr;
    /**
     * Balance text from the last refresh: it first holds the raw server value, then the value
     * divided by 1000 and formatted to three decimals before the handler shows it.
     */
    private String gold_sbmStr;
    /**
     * Scratch value shared by initView and the refresh callback, each of which stores a balance
     * divided by 1000 here before formatting it.
     */
    private double weight;
    private String ice_jsj_limit;
    /**
     * Minimum weight derived from ice_jsj_limit by Maths.subHint; it is shown in the hint and
     * parsed as a double when the button is clicked.
     */
    private String limit;
    private CheckBox cb;
    private TextView jin_service;
    private EditText et_work_phone;
    /**
     * Optional phone number from et_work_phone; an empty entry is stored as "0", and sendPost6
     * turns "0" back into an empty mobile parameter.
     */
    private String workPhones;
    /**
     * Trimmed weight text captured at click time and sent unchanged as the weight parameter.
     */
    private String inputWeightStr;
    private String payment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setAbContentView(R.layout.jinshengjin_in);
        MyApplication.getinstance().addActivity(this);// 把你打开的当前页面
        // 添加至数组里面存起来
        /**
         * 设置标题
         */
        AbTitleBar mAbTitleBar = this.getTitleBar();
        mAbTitleBar.setTitleText(R.string.jinshengjinin6_str);
        mAbTitleBar.setTitleTextSize(22);
        mAbTitleBar.setTitleTextColor(getResources().getColor(
                R.color.deep_gray));
        mAbTitleBar
                .setTitleBarBackgroundColor(getResources().getColor(
                        R.color.white)); // 白色背景颜色
        mAbTitleBar.setLogo(R.drawable.left_arrow_green);
        mAbTitleBar.setTitleBarGravity(Gravity.CENTER,
                Gravity.CENTER);
        // Lets the balance callback hand its formatted text to the UI; it is created before
        // initView attaches the refresh listener that leads to that callback.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {

                    case 0x0110:
                        hadGold_tv.setText(gold_sbmStr);
                        break;
                }
            }
        };
        initView();

    }

    /**
     * 初始化控件
     */
    private void initView() {
        jsj_activity = (LinearLayout) findViewById(R.id.jsj_activity);
        hadGold_tv = (TextView) findViewById(R.id.jsj_gold_account);
        et = (EditText) findViewById(R.id.input_weight_et);
        btn = (Button) findViewById(R.id.next_btn);
        jin_service = (TextView) findViewById(R.id.jsj_service);
        cb = (CheckBox) findViewById(R.id.jsj_chekBox_wuyoujin);
        // userinfor holds per-user values such as uid, gold and payment, and receives gold_sbm on
        // refresh; setting supplies the limit and the order type.
        sp = getSharedPreferences("userinfor", MODE_PRIVATE);
        setting = getSharedPreferences("setting", MODE_PRIVATE);
        et_work_phone = (EditText) findViewById(R.id.work_number);
        payment = sp.getString("payment", "");

        ice_jsj_limit = setting.getString("ice_jsj_limit", "");
        Maths maths = new Maths();
        // limit is computed only here, so a changed ice_jsj_limit setting takes effect only when
        // the screen is created again.
        limit = maths.subHint(ice_jsj_limit);
        et.setHint("输入的克重不能小于" + limit + "克");
        // The editor is kept in a field for the refresh callback, which commits the fetched
        // gold_sbm through it.
        editor = sp.edit();
        mAbPullToRefreshView = (AbPullToRefreshView) findViewById(R.id.jsj_abpulllistview);
        mAbPullToRefreshView.setOnHeaderRefreshListener(this);
        mAbPullToRefreshView.getHeaderView().setHeaderProgressBarDrawable(
                getResources().getDrawable(R.drawable.progress_circular));
        getintent = getIntent();
        getMd = new GetMdfive();
        getTime = new GetTime();
        mAbHttpUtil = AbHttpUtil.getInstance(this);
        // The timeout of 10000 applies to both requests made through this instance.
        mAbHttpUtil.setTimeout(10000);
        String gold = sp.getString("gold", "");
        uidStr = sp.getString("uid", "");
        // An empty cached gold value leaves the label blank; otherwise, for example, "2500"
        // becomes 2.5 and is shown as "2.500".
        if (!gold.equals("")) {
            weight = Double.parseDouble(gold);
            weight = weight / 1000;
            gold = numberFormat3(weight);
        }

        hadGold_tv.setText(gold);
        addListener();
    }

    /**
     * EditText和 checkbox监听
     */
    private void addListener() {

        // 点击隐藏键盘

        jsj_activity.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                InputMethodManager inputMethodManager = (InputMethodManager)
                        getSystemService(Context.INPUT_METHOD_SERVICE);
                // getCurrentFocus supplies the window token of whichever view currently holds
                // focus.
                if (inputMethodManager.isActive()) {
                    // 隐藏键盘
                    inputMethodManager.hideSoftInputFromWindow(getCurrentFocus()
                            .getWindowToken(), 0);
                }
            }
        });
        // Opens the agreement page in WebFwService, passing its address as the url extra.
        jin_service.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(JinShengJinIn6Activity.this,
                        WebFwService.class);
                intent.putExtra("url","https://m.company.example/agreement/jsj/agreement/sbm?platform=android");
                startActivity(intent);
            }
        });

        // The box is checked before the listener is attached, so this initial check triggers no
        // button change.
        cb.setChecked(true);
        cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // Submitting needs the box ticked: unchecking disables the button and swaps in the
                // disabled drawable, and checking it again restores both.
                if (isChecked) {
                    btn.setEnabled(true);
                    btn.setBackground(getResources().getDrawable(
                            R.drawable.button));

                } else {
                    btn.setEnabled(false);
                    btn.setBackground(getResources().getDrawable(
                            R.drawable.button_false));
                }
            }
        });
        et.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2,
                                      int arg3) {
                String et_gold = et.getText().toString().trim();

                // Rejects a second decimal point. For "1.2." the first dot is at index 1 and
                // another is found at index 3, so the last character is dropped, giving "1.2", and
                // the cursor moves to the end.
                if (et.getText().toString().indexOf(".") >= 0) {
                    if (et.getText().toString()
                            .indexOf(
                                    ".",
                                    et.getText().toString()
                                            .indexOf(".") + 1) > 0) {
                        ToastUtils.show(JinShengJinIn6Activity.this, "请输入正确的克重",
                                Toast.LENGTH_SHORT);
                        et.setText(et.getText()
                                .toString()
                                .substring(
                                        0,
                                        et.getText().toString()
                                                .length() - 1));
                        et.setSelection(et.getText().toString().length());
                    }
                }
                // A lone point is cleared at once, so the entry must begin with a digit.
                if (et_gold.equals(".")) {
                    et.setText("");
                    ToastUtils.show(JinShengJinIn6Activity.this, "请输入正确的克重",
                            Toast.LENGTH_SHORT);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
                                          int arg3) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {

                // An empty field, including one emptied by the clears above, shows the same
                // warning.
                if (et.getText().toString().trim().equals("")) {
                    ToastUtils.show(JinShengJinIn6Activity.this, "请输入正确的克重",
                            Toast.LENGTH_SHORT);
                }
                // Every edit installs a new click handler on btn, replacing the previous one, so
                // the handler below is set only once the field has changed at least once.
                btnListener();
            }
        });
    }

    /**
     * 按钮监听
     */
    private void btnListener() {
        btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                inputWeightStr = et.getText().toString().trim();

                if (inputWeightStr.equals("")) {
                    ToastUtils.show(JinShengJinIn6Activity.this, "请输入正确的克重",
                            Toast.LENGTH_SHORT);
                    return;
                }
                // Both strings are parsed as doubles and compared numerically; for example, a
                // weight of 5 against a limit of 10 returns early with the too-low message.
                double dou_limit = Double.parseDouble(limit);
                double dou_weight = Double.parseDouble(inputWeightStr);
                if (dou_weight < dou_limit) {
                    ToastUtils.show(JinShengJinIn6Activity.this, "输入克重过低",
                            Toast.LENGTH_SHORT);
                    return;
                }
                workPhones = et_work_phone.getText().toString().trim();
                if (workPhones.equals("")) {
                    // "0" marks a missing phone number for sendPost6, which sends an empty mobile
                    // value for it.
                    workPhones = "0";
                }
                sendPost6();
            }
        });
    }

    /**
     * 小数点后3位
     */
    private String numberFormat3(double f) {
        // The pattern ".000" prints no integer digit for values under 1: 0.25 formats as ".250",
        // and the branch below prefixes "0" to give "0.250", while 1.5 gives "1.500".
        DecimalFormat fnum = new DecimalFormat(".000");
        String str;
        if (f < 1) {
            str = "0" + fnum.format(f);
        } else
            str = fnum.format(f);
        return str;
    }

    @Override
    public void onHeaderRefresh(AbPullToRefreshView view) {
        // A pull gesture always triggers a fresh balance request; the header stops spinning in
        // that request's onFinish.
        getJsonPostHeader();

    }

    /**
     * 获得可用金重
     */
    private void getJsonPostHeader() {
        String key = getMd.MD5("YOUR_API_SALT");
        String Times = getTime.gettime();
        // The token is the MD5 of "member_get_member_account_", the time string and the hashed
        // salt joined by underscores; sendPost6 builds its own token the same way with its own
        // prefix.
        String bindStr = "member_get_member_account_" + Times + "_" + key;
        String myToken = getMd.MD5(bindStr);
        String myURL = Contest.URL + "member/get_member_account?";
        AbRequestParams params = new AbRequestParams();
        params.put("token", myToken);
        params.put("uid", uidStr);
        mAbHttpUtil.post(myURL, params, new AbStringHttpResponseListener() {

            @Override
            public void onStart() {
            }

            @Override
            public void onFinish() {
                // Ends the pull animation whether the request succeeded or failed.
                mAbPullToRefreshView.onHeaderRefreshFinish();
            }

            @Override
            public void onFailure(int statusCode, String content,
                                  Throwable error) {

            }

            @Override
            public void onSuccess(int statusCode, String content) {
                JSONObject jsonObject;
                try {
                    // An empty response body only shows a connection warning and leaves the cached
                    // balance untouched.
                    if (content.equals("")) {
                        AbToastUtil.showToast(JinShengJinIn6Activity.this,
                                "网络连接有故障，请检查");
                    } else {
                        jsonObject = new JSONObject(content);
                        // gold_sbm must be present: a missing key throws JSONException, which is
                        // caught below and leaves the label unchanged.
                        gold_sbmStr = jsonObject.getString("gold_sbm");
                        // The raw value is saved before scaling, so preferences keep the server's
                        // number rather than the divided display text.
                        editor.putString("gold_sbm", gold_sbmStr);
                        editor.commit();
                        weight = Double.parseDouble(gold_sbmStr);
                        weight = weight / 1000;
                        gold_sbmStr = numberFormat3(weight);
                        // The label is updated through mHandler rather than directly in this
                        // callback.
                        mHandler.sendEmptyMessage(0x0110);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * 提交订单 */
    private void sendPost6() {
        // Order type read from the setting preferences under jsj6TypeStr; it is empty if that key
        // was never saved.
        String type = setting.getString("jsj6TypeStr", "");
        System.out.println("type===" + type);
        String uid = sp.getString("uid", "");
        String key = getMd.MD5("YOUR_API_SALT");
        String Times = getTime.gettime();
        // Same signing scheme as the balance request, with the gold_jsj_add_order_ prefix.
        String bindstring = "gold_jsj_add_order_" + Times + "_" + key;
        String myToken = getMd.MD5(bindstring);
        String apiURL = Contest.URL + "gold_jsj/add_order?";
        AbRequestParams params = new AbRequestParams();
        // Turns the "0" marker back into an empty mobile value, so a blank phone field is still
        // sent as a parameter.
        if (workPhones.equals("0")) {
            params.put("mobile", "");
        } else {
            params.put("mobile", workPhones);
        }
        params.put("token", myToken);
        params.put("uid", uid);
        params.put("weight", inputWeightStr);
        params.put("type", type);
        mAbHttpUtil.post(apiURL, params, new AbStringHttpResponseListener() {

            @Override
            public void onStart() {
                // 开始请求时显示加载框
                UIHelper.showDialogForLoading(JinShengJinIn6Activity.this,
                        "加载中请稍候...", false);
            }

            @Override
            public void onFinish() {
                // 完成后调用，失败，成功
                UIHelper.hideDialogForLoading();
            }

            @Override
            public void onFailure(int statusCode, String content,
                                  Throwable error) {
                // 下载数据失败会调用这里
                AbToastUtil.showToast(JinShengJinIn6Activity.this,
                        error.getMessage());
            }

            @Override
            public void onSuccess(int statusCode, String content) {
                // 下载成功后需要做的工作
                try {
                    if (content.equals("")) {
                        AbToastUtil.showToast(JinShengJinIn6Activity.this,
                                "网络连接有故障，请检查");
                    } else {
                        JSONObject resjson = new JSONObject(content);
                        // status is required, while the other fields use optString, so any missing
                        // field becomes an empty string instead of causing a failure.
                        String status = resjson.getString("status");
                        String name = resjson.optString("name");
                        String weight = resjson.optString("weight");
                        String month = resjson.optString("month");
                        String enddate = resjson.optString("enddate");
                        String profit = resjson.optString("profit");
                        String current = resjson.optString("current");
                        String orderid = resjson.optString("orderid");
                        String balancemoney = resjson.optString("balancemoney");
                        String limitmoney = resjson.optString("limitmoney");

                        // Only the exact string "true" counts as success; any other value goes to
                        // the msg branch.
                        if (status.equals("true")) {

                            Intent intents = new Intent();
                            // Broadcasts the com.kg.kgj.update action so that listening screens
                            // can react to the new order.
                            intents.setAction("com.kg.kgj.update");
                            JinShengJinIn6Activity.this.sendBroadcast(intents);
                            // Every response field is forwarded to JSJOrderDetail as a string
                            // extra under its own name.
                            Intent intent1 = new Intent(
                                    JinShengJinIn6Activity.this,
                                    JSJOrderDetail.class);
                            intent1.putExtra("month", month);
                            System.out.println("锁定期限" + month);
                            intent1.putExtra("name", name);
                            intent1.putExtra("enddate", enddate);
                            intent1.putExtra("weight", weight);
                            intent1.putExtra("profit", profit);
                            intent1.putExtra("orderid", orderid);
                            intent1.putExtra("current", current);
                            intent1.putExtra("limitmoney", limitmoney);
                            intent1.putExtra("balancemoney", balancemoney);
                            startActivity(intent1);
                            // Finishing removes this form from the back stack, so leaving the
                            // detail screen does not return here.
                            JinShengJinIn6Activity.this.finish();

                        } else {
                            // On a failed status the server's msg is required; if it is missing,
                            // JSONException is caught and nothing is shown.
                            String msg = resjson.getString("msg");
                            AbToastUtil.showToast(JinShengJinIn6Activity.this,
                                    msg);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        });
    }
}
