/*
 * Runs the confirmation screen for a recurring gold purchase plan. On creation it fills the user's
 * name and ID from the "userinfor" preferences, reads the fee percentage and the month choices
 * from the "setting" preferences, and requests the latest buy price. Edits to the amount field and
 * updates to the price label both recompute the estimated weight from the shared money, fee and
 * latest_price fields. Confirming first checks the amount locally, then asks the server whether a
 * bank card is bound. With a card it forwards amount, weight, price, card id, work number and
 * month to GoldManagerDetailOrder; without one it opens AddbankFirst.
 */
package com.kg.kgj.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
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
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 金管家定投认购确认页
 *
 */
public class GoldManagerDetailActivity extends AbActivity {

    /**
     * Trimmed text of the amount field, shared by both text watchers and later sent as the "jine"
     * extra when the order screen is opened.
     */
    private String str;
    private CheckBox gold_order_chekBox;
    private Spinner spinner;

    private LinearLayout jgj_activity;
    private TextView gold_service;
    private EditText et_money;
    private EditText et_work_phone;
    private Button bn_comfirm;
    private SharedPreferences settings;
    private SharedPreferences sp;
    private GetTime getTime;
    private GetMdfive getMd;
    private ImageButton image_refresh;
    private AbHttpUtil mAbHttpUtil = null;
    /**
     * Latest buy price parsed from the "latestpri" field of the price response; it stays 0 until a
     * price request succeeds.
     */
    private double latest_price;
    private TextView tv_jinjia;
    private String timeStr;
    private String jgjFeeStr;
    /**
     * Fee per unit added to the price in the weight formula, stored as a fraction of the
     * configured percentage string, so the default "5.00" becomes 0.05.
     */
    private double fee;
    /**
     * Last amount parsed from the amount field; the weight is computed from it, while the confirm
     * button re-parses the field itself.
     */
    private double money;
    private TextView tv_time;
    private TextView tv_weight;
    /**
     * Estimated weight in thousandths, truncated by the int cast rather than rounded.
     */
    private int weight;
    private Handler mHandler;
    private String latestPriStr;
    private String weightStr;
    private String bankid;
    private String[] jgjmonth;
    private MonthAdapter adapter;
    private List<AllMonth> allitem;
    private AllMonth allmonth;
    /**
     * Month sent to the order screen; it is set to the first list entry on creation and changed by
     * the spinner listener.
     */
    private String monthstr;
    private TextView tv_idcard2;
    private TextView tv_name;

    /**
     * create activity
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setAbContentView(R.layout.goldmanager_detail);
        // Registers this screen with the application so that MyApplication.exit() can close it
        // along with the others.
        MyApplication.getinstance().addActivity(this);
        AbTitleBar mAbTitleBar = getTitleBar();
        mAbTitleBar.setTitleText(R.string.goldmanager_str);
        mAbTitleBar.setTitleTextSize(22);
        mAbTitleBar.setTitleTextColor(getResources().getColor(R.color.deep_gray));
        mAbTitleBar.setTitleBarBackgroundColor(getResources().getColor(R.color.white));
        mAbTitleBar.setLogo(R.drawable.left_arrow_green);
        mAbTitleBar.setTitleBarGravity(Gravity.CENTER, Gravity.CENTER);
        jgj_activity = (LinearLayout) findViewById(R.id.jgj_activity);
        tv_idcard2 = (TextView) findViewById(R.id.tv_idcard2);
        tv_jinjia = (TextView) findViewById(R.id.tv_jinjia_str);
        et_money = (EditText) findViewById(R.id.et_money);
        tv_weight = (TextView) findViewById(R.id.tv_weight);
        tv_time = (TextView) findViewById(R.id.tv_time);
        et_work_phone = (EditText) findViewById(R.id.work_number);
        bn_comfirm = (Button) findViewById(R.id.bn_comfirm);
        bn_comfirm.setEnabled(true);
        bn_comfirm.setBackgroundColor(getResources().getColor(R.color.green_bn_bg));
        image_refresh = (ImageButton) findViewById(R.id.image_refresh);
        spinner = (Spinner) findViewById(R.id.jgj_spinner);
        gold_order_chekBox = (CheckBox) findViewById(R.id.gold_order_chekBox);
        gold_order_chekBox.setChecked(true);
        gold_service = (TextView) findViewById(R.id.jgj_service);
        mAbHttpUtil = AbHttpUtil.getInstance(this);
        getMd = new GetMdfive();
        getTime = new GetTime();
        mAbHttpUtil.setTimeout(10000);
        settings = getSharedPreferences("setting", Context.MODE_PRIVATE);
        sp = getSharedPreferences("userinfor", Context.MODE_PRIVATE);
        String realname = sp.getString("realname", "");
        String idcard = sp.getString("idcard", "");
        tv_name = (TextView) findViewById(R.id.tv_name);
        // Only when both name and ID number are present are they passed through the Maths helpers;
        // otherwise the raw values, possibly empty, are shown unchanged.
        if (!realname.equals("") && !idcard.equals("")) {
            tv_name.setText(new Maths().subName(realname));
            tv_idcard2.setText(new Maths().subIdcard(idcard));
        } else {
            tv_name.setText(realname);
            tv_idcard2.setText(idcard);
        }
        // The fee percentage comes from the "setting" preferences as a string and defaults to
        // "5.00" when absent; a non-numeric value would make parseDouble throw here.
        jgjFeeStr = settings.getString("jgjFeeStr", "5.00");
        Double f = Double.parseDouble(jgjFeeStr) / 100;
        fee = f;
        // Runs on the main thread and, on message 291 sent after a price arrives, applies the
        // latest price and query time to the labels.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 291:
                        tv_jinjia.setText(latestPriStr);
                        tv_time.setText(timeStr);
                        break;

                    default:
                        break;
                }
            }
        };
        // The months are stored as a count under "L_jgjarray" plus one string per index under
        // "jgjmonth_month" + i. With a count of 0 no adapter is set and allitem stays null.
        int jgjarrayleng = settings.getInt("L_jgjarray", 0);
        System.out.println("jgjarrayleng=" + jgjarrayleng);
        if (jgjarrayleng != 0) {
            jgjmonth = new String[jgjarrayleng];
            allitem = new ArrayList<AllMonth>();
            for (int i = 0; i < jgjarrayleng; i++) {
                allmonth = new AllMonth();
                jgjmonth[i] = settings.getString("jgjmonth_month" + i, "");
                allmonth.setMonth(jgjmonth[i]);
                allitem.add(allmonth);

                System.out.println("jgjmonth[i]===" + jgjmonth[i]);
            }
            adapter = new MonthAdapter(this, allitem);
            spinner.setAdapter(adapter);
            // Defaults the chosen month to the first entry so that a value exists even if the
            // spinner never reports a selection.
            monthstr = allitem.get(0).getMonth();
        }
        getPriceJsonPost();
        setListener();
    }

    private void setListener() {
        // Tapping the root layout hides the soft keyboard for whatever view currently holds focus.
        jgj_activity.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (inputMethodManager.isActive()) {
                    inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                }
            }
        });

        gold_service.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(GoldManagerDetailActivity.this, WebFwService.class);
                intent.putExtra("url", "https://m.shop.example/agreement/jgj?platform=android");
                startActivity(intent);
            }
        });

        // The confirm button starts enabled with the normal background because the agreement box
        // was checked in onCreate.
        bn_comfirm.setBackground(getResources().getDrawable(R.drawable.button));
        // Confirming is allowed only while the agreement box is checked; unchecking disables the
        // button and switches it to the disabled drawable.
        gold_order_chekBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    bn_comfirm.setEnabled(true);
                    bn_comfirm.setBackground(getResources().getDrawable(R.drawable.button));
                } else {
                    bn_comfirm.setEnabled(false);
                    bn_comfirm.setBackground(getResources().getDrawable(R.drawable.button_false));
                }
            }
        });

        et_money.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
                // Captures the trimmed text before the dot checks, so the value afterTextChanged
                // uses is the one read at this point.
                str = et_money.getText().toString().trim();
                if (et_money.getText().toString().indexOf(".") >= 0) {
                    // A second '.' after the first makes the amount invalid. The last character is
                    // dropped, which re-enters this watcher with the shortened text, and the
                    // cursor is moved back to the end.
                    if (et_money.getText().toString().indexOf(".", et_money.getText().toString().indexOf(".") + 1) > 0) {
                        ToastUtils.show(GoldManagerDetailActivity.this, "请输入正确的金额", Toast.LENGTH_SHORT);
                        et_money.setText(et_money.getText().toString()
                                .substring(0, et_money.getText().toString().length() - 1));
                        et_money.setSelection(et_money.getText().toString().length());
                    }
                }
                if (!str.equals("")) {
                    // A lone "." cannot be parsed as a number, so the field is cleared instead of
                    // reaching parseDouble.
                    if (str.equals(".")) {
                        AbToastUtil.showToast(GoldManagerDetailActivity.this, "请输入正确的金额");
                        et_money.setText("");
                    } else {
                        money = Double.parseDouble(str);
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

            }

            @Override
            public void afterTextChanged(Editable arg0) {
                if (!str.equals("")) {
                    // Weight is the amount divided by price plus fee, scaled to thousandths and
                    // truncated. Example: 1000 / (280 + 0.05) = 3.5708…, times 1000 gives 3570,
                    // which shows as "3.570".
                    weight = (int) (money / (fee + latest_price) * 1000);
                    double f = (double) weight;
                    DecimalFormat decimalFormat = new DecimalFormat(".000");

                    f = f / 1000;
                    weightStr = decimalFormat.format(f);
                    // The ".000" pattern prints no leading zero, so 0.357 would format as ".357";
                    // prepending "0" gives "0.357".
                    if (f < 1) {
                        tv_weight.setText("0" + weightStr + "");
                    } else {
                        tv_weight.setText(weightStr + "");
                    }
                } else {
                    // An empty amount resets the shown weight to zero.
                    tv_weight.setText("0.000");
                }
            }

        });
        // A new price is shown in this label, so this watcher recomputes the weight for the amount
        // already entered. getPriceJsonPost assigns latest_price before setting the label text, so
        // the new price is the one used.
        tv_jinjia.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
                str = et_money.getText().toString().trim();
                if (!str.equals("")) {
                    money = Double.parseDouble(str);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

            }

            @Override
            public void afterTextChanged(Editable arg0) {
                if (!str.equals("")) {
                    weight = (int) (money / (fee + latest_price) * 1000);
                    double f = (double) weight;
                    // Like "#.000", "#.000" prints no digit before the point for values below 1,
                    // so the same "0" prefix is added below.
                    DecimalFormat decimalFormat = new DecimalFormat("#.000");

                    f = f / 1000;
                    weightStr = decimalFormat.format(f);
                    Log.i("GoldManagerDetailActivity--f=", f + "");
                    if (f < 1) {
                        tv_weight.setText("0" + weightStr + "");
                    } else {
                        tv_weight.setText(weightStr + "");

                    }
                } else {
                    tv_weight.setText("0.000");
                }
            }
        });
        bn_comfirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The field is re-read here instead of trusting money, because money keeps its
                // last parsed value.
                String moneyStr = et_money.getText().toString().trim();
                if (moneyStr.equals("")) {
                    Toast.makeText(GoldManagerDetailActivity.this, "定投金额不能为空", Toast.LENGTH_SHORT).show();
                } else {
                    final double money_temp = Double.parseDouble(moneyStr);
                    // The allowed amount is 500 to 10000 inclusive and must be a multiple of 100.
                    // For example, 550 fails because 550 % 100 is 50, while 600 passes and goes on
                    // to the bank check.
                    if (money_temp > 10000 || money_temp < 500) {
                        Toast.makeText(GoldManagerDetailActivity.this, "定投金额不能在范围之外", Toast.LENGTH_SHORT).show();
                    } else {
                        if (money_temp % 100 != 0) {
                            Toast.makeText(GoldManagerDetailActivity.this, "定投金额需为100的整数倍", Toast.LENGTH_SHORT).show();
                        } else {
                            checkBank();
                        }
                    }

                }
            }
        });

        // Lets the user re-query the price; a success updates the label, and through its watcher
        // the weight as well.
        image_refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                getPriceJsonPost();
            }
        });

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @SuppressLint("ResourceAsColor")
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Records the month for the chosen position; allitem was filled in the same order
                // as the adapter's list.
                monthstr = allitem.get(position).getMonth();
                System.out.println("monthstr==+liststen" + monthstr);
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
                monthstr = allitem.get(0).getMonth();
                System.out.println("monthstr==+liststenNone" + monthstr);

            }
        });

    }

    private void checkBank() {
        // The token is the MD5 of the endpoint name, the current time and the MD5 of a fixed salt,
        // each joined by "_".
        String md52 = getMd.MD5("YOUR_API_SALT");
        String time = getTime.gettime();
        String bindStr = "bankcard_ishava_bank_" + time + "_" + md52;
        String token = getMd.MD5(bindStr);
        String url = Contest.URL + "bankcard/ishava_bank?";
        String uid = sp.getString("uid", "");
        AbRequestParams params2 = new AbRequestParams();
        params2.put("token", token);
        params2.put("uid", uid);
        // The loading dialog is shown in onStart and hidden in onFinish, so it wraps the whole
        // request whether it succeeds or fails.
        mAbHttpUtil.post(url, params2, new AbStringHttpResponseListener() {
            @Override
            public void onStart() {
                UIHelper.showDialogForLoading(GoldManagerDetailActivity.this, "努力加载中...", false);
            }

            @Override
            public void onFinish() {
                UIHelper.hideDialogForLoading();
            }

            @Override
            public void onFailure(int statusCode, String content, Throwable error) {
                AbToastUtil.showToast(GoldManagerDetailActivity.this, error.getMessage());
            }

            @Override
            public void onSuccess(int statusCode, String content) {
                try {
                    // An empty body is reported as a network fault and leaves the user on this
                    // screen.
                    if (content.equals("")) {
                        AbToastUtil.showToast(GoldManagerDetailActivity.this, "网络连接有故障，请检查");
                    } else {
                        JSONObject jsonObject = new JSONObject(content);
                        // Status "true" means a card is bound. Its mobile number is saved under
                        // "realphones" in the "realphone" preferences, and its id goes with the
                        // order data.
                        if (jsonObject.getString("status").equals("true")) {
                            JSONObject json = jsonObject.getJSONObject("bank");
                            bankid = json.getString("id");
                            String phone = json.getString("mobile");
                            SharedPreferences phoneXML = getSharedPreferences("realphone", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = phoneXML.edit();
                            editor.putString("realphones", phone);
                            editor.commit();
                            Intent intent = new Intent(GoldManagerDetailActivity.this, GoldManagerDetailOrder.class);
                            String workPhones = et_work_phone.getText().toString().trim();
                            // An empty work number is sent as "0", so the order screen always
                            // receives a value.
                            if (workPhones.equals("")) {
                                workPhones = "0";
                            }
                            intent.putExtra("jine", str);
                            intent.putExtra("weight", weightStr);
                            intent.putExtra("price", latestPriStr);
                            intent.putExtra("bankid", bankid);
                            intent.putExtra("worknumber", workPhones);
                            intent.putExtra("month", monthstr);
                            System.out.println("monthstr==" + monthstr);
                            startActivity(intent);
                            // Finishes this screen after starting the order screen, so going back
                            // from there skips this page.
                            finish();
                        } else {
                            // With no card bound, the card setup screen opens with flag "2", and
                            // this screen stays on the back stack.
                            Intent intent = new Intent(GoldManagerDetailActivity.this, AddbankFirst.class);
                            intent.putExtra("flag", "2");
                            startActivity(intent);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

        });
    }

    private void getPriceJsonPost() {
        // Uses the same token scheme as checkBank, with "index_get_price_" as the prefix; the
        // "jgj_buy" type asks for the buy price used here.
        String md52 = getMd.MD5("YOUR_API_SALT");
        String time = getTime.gettime();
        String bindStr = "index_get_price_" + time + "_" + md52;
        String token = getMd.MD5(bindStr);
        String url = Contest.URL + "index/get_price?";
        AbRequestParams params = new AbRequestParams();
        params.put("token", token);
        params.put("type", "jgj_buy");
        mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {
            @Override
            public void onStart() {
                UIHelper.showDialogForLoading(GoldManagerDetailActivity.this, "查询最新价格中...", false);
            }

            @Override
            public void onFinish() {
                UIHelper.hideDialogForLoading();
            }

            @Override
            public void onFailure(int statusCode, String content, Throwable error) {
                ToastUtils.show(GoldManagerDetailActivity.this, error.getMessage(), Toast.LENGTH_SHORT);
                // BaseFragment.dial is a shared static flag that lets only one retry dialog appear
                // at a time. It is cleared before showing the dialog and set again when retry is
                // pressed.
                if (BaseFragment.dial) {
                    BaseFragment.dial = false;
                    AlertDialog dialog = new AlertDialog.Builder(GoldManagerDetailActivity.this)
                            .setMessage(error.getMessage()).setPositiveButton("重试", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface arg0, int arg1) {
                                    getPriceJsonPost();
                                    BaseFragment.dial = true;
                                }
                            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Cancel closes every registered activity through
                                    // MyApplication.exit() instead of dismissing only the dialog.
                                    MyApplication.exit();
                                }
                            }).show();
                    // Made non-cancelable so that the user must choose retry or cancel, and the
                    // flag is never left cleared by a dismissal.
                    dialog.setCancelable(false);
                }
            }

            @Override
            public void onSuccess(int statusCode, String content) {
                try {
                    if (content.equals("")) {
                        AbToastUtil.showToast(GoldManagerDetailActivity.this, "网络连接有故障，请检查");
                    } else {
                        JSONObject jsonObject = new JSONObject(content);
                        latestPriStr = jsonObject.getString("latestpri");
                        timeStr = getTime.gettimes();
                        // latest_price must be assigned before the label is set, because the
                        // tv_jinjia watcher reads it to recompute the weight. A non-numeric
                        // "latestpri" would make parseDouble throw here.
                        latest_price = Double.parseDouble(latestPriStr.toString().trim());
                        tv_jinjia.setText(latestPriStr);
                        tv_time.setText(timeStr);
                        // After setting the labels directly, it also posts message 291 so the
                        // handler sets the same values again on the main thread.
                        mHandler.sendEmptyMessage(291);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 格式化成0.00格式
     */
    private String numberFormat(double f) {
        // The ".00" pattern pads or rounds to two decimals but prints nothing before the point for
        // values below 1, so 0.5 becomes ".50" and then "0.50" with the prefix.
        DecimalFormat decimalFormat = new DecimalFormat(".00");// 构造方法的字符格式这里如果小数不足2位,会以0补足.
        if (f < 1) {
            return "0" + decimalFormat.format(f);
        }
        return decimalFormat.format(f);
    }

}
