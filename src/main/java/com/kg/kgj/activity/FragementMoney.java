/*
 * Lets the user enter a sum of money to spend on gold, fetches the latest price from the server
 * and, as the user types, shows how much weight that sum buys to three decimals. onActivityCreated
 * builds a Handler and then requests the price. The network callback stores priceStr and timeStr
 * and posts a message so the Handler can refresh the labels. The text watcher's two callbacks
 * share moneyStr and money, and afterTextChanged reads priceStr, so the weight stays 0.000 until a
 * price arrives. Pressing next checks for a bound bank card, then opens either the order screen or
 * the card-binding screen and finishes the host activity.
 */
package com.kg.kgj.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.widget.LinearLayout;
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
import com.kg.kgj.tool.UIHelper;

import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class FragementMoney extends Fragment {
    private LinearLayout FragementMoney_activity;
    private View view;
    private TextView frage_price_tv, tv_weight, tv_frage_money_time, sbm_service;
    private ImageButton image_frage_money_refresh;
    private Button bn_next_frage_money;
    private EditText et_money;
    /**
     * Read from the host activity once in initView and forwarded unchanged to the order screen as
     * the "flag" extra.
     */
    private String flag;
    private Handler mHandler;
    private AbHttpUtil mAbHttpUtil = null;
    private SharedPreferences settings;
    /**
     * priceStr stays null until the first successful price response, and afterTextChanged relies
     * on that null to show 0.000. moneyStrTemp is the trimmed input captured when next is pressed.
     */
    private String uidStr, priceStr, weightStr, timeStr, moneyStr, moneyStrTemp;
    private GetTime getTime;
    private GetMdfive getMd;
    private Context ctx;
    /**
     * money holds the last amount that parsed successfully. weight is the result in thousandths,
     * and weightf is the same value divided back down by 1000.
     */
    private double money, weightf, price;
    private int weight;
    private CheckBox cb;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // view must be assigned before initView runs, because every widget lookup there goes
        // through it.
        view = inflater.inflate(R.layout.frage_money, container, false);
        initView();
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The Handler is created here, before the request, because onSuccess sends its message to
        // mHandler.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    // This is the only message code handled; the Handler ignores any other value.
                    case 0x123:
                        frage_price_tv.setText(priceStr);
                        tv_frage_money_time.setText(timeStr);
                        break;
                }
            }
        };
        getPriceJsonPost();

    }

    private void initView() {
        FragementMoney_activity = (LinearLayout) view.findViewById(R.id.FragementMoney_activity);
        bn_next_frage_money = (Button) view.findViewById(R.id.bn_next_frage_money);
        et_money = (EditText) view.findViewById(R.id.frage_money_et);
        frage_price_tv = (TextView) view.findViewById(R.id.frage_price_tv);
        tv_frage_money_time = (TextView) view.findViewById(R.id.tv_frage_money_time);
        image_frage_money_refresh = (ImageButton) view.findViewById(R.id.image_frage_money_refresh);
        tv_weight = (TextView) view.findViewById(R.id.tv_weight_frage_money);
        sbm_service = (TextView) view.findViewById(R.id.sbm_service);
        cb = (CheckBox) view.findViewById(R.id.sbm_chekBox);
        // The box starts ticked, so the next button starts usable. The change listener is attached
        // later, in addListener, so this call does not run it.
        cb.setChecked(true);
        // The host activity must be a FragementBuyGold, otherwise this cast throws
        // ClassCastException.
        flag = ((FragementBuyGold) getActivity()).getflag();
        settings = this.getActivity().getSharedPreferences("userinfor", Activity.MODE_PRIVATE);
        // Falls back to an empty string when no uid is stored, and that value is sent as-is in
        // haveBankPost.
        uidStr = settings.getString("uid", "");
        mAbHttpUtil = AbHttpUtil.getInstance(FragementMoney.this.getActivity());
        getMd = new GetMdfive();
        getTime = new GetTime();
        // A 10000 ms timeout applies to every request made through mAbHttpUtil, both the price
        // request and the bank card request.
        mAbHttpUtil.setTimeout(10000);

        // Listeners are attached last because they refer to widgets that are only found above.
        addListener();
    }

    /**
     * Also runs again from the refresh button and from the retry dialog. Each call builds a fresh
     * token from the current time.
     */
    private void getPriceJsonPost() {
        String data = getMd.MD5("YOUR_API_SALT");
        String time = getTime.gettime();
        // For example, if time were T and the hashed salt were H, the string hashed into the token
        // would be "index_get_price_T_H".
        String bindStr = "index_get_price_" + time + "_" + data;
        String token = getMd.MD5(bindStr);
        String url = Contest.URL + "index/get_price?";
        AbRequestParams params = new AbRequestParams();
        params.put("token", token);
        params.put("type", "sbm_buy");
        mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {
            @Override
            public void onStart() {
                UIHelper.showDialogForLoading(FragementMoney.this.getActivity(), "查询最新价格中...", true);
            }
            @Override
            public void onFinish() {
                UIHelper.hideDialogForLoading();
            }
            @Override
            public void onFailure(int statusCode, String content, Throwable error) {
                ToastUtils.show(FragementMoney.this.getActivity(), error.getMessage(), Toast.LENGTH_SHORT);
                // BaseFragment.dial is a shared gate that allows only one retry dialog at a time.
                // It is set back to true only when retry is pressed.
                if (BaseFragment.dial == true) {
                    BaseFragment.dial = false;
                    AlertDialog dialog = new AlertDialog.Builder(getActivity())
                            .setMessage(error.getMessage())
                            .setPositiveButton("重试", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    getPriceJsonPost();
                                    BaseFragment.dial = true;
                                }
                            })
                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Cancelling closes the whole application through
                                    // MyApplication.exit rather than just this screen.
                                    MyApplication.exit();
                                }
                            }).show();
                    // Made non-cancelable so back or an outside tap cannot dismiss it, and the
                    // user has to choose retry or cancel.
                    dialog.setCancelable(false);
                }
            }
            @Override
            public void onSuccess(int statusCode, String content) {
                try {
                    // An empty body is reported as a network fault, and the previous priceStr is
                    // kept.
                    if (content.equals("")) {
                        AbToastUtil.showToast(FragementMoney.this.getActivity(), "网络连接有故障，请检查");
                    } else {
                        JSONObject jsonObject = new JSONObject(content);
                        // The price is stored as text and parsed only in afterTextChanged. If the
                        // key is missing, a JSONException is caught below and the old price and
                        // time stay in place.
                        priceStr = jsonObject.getString("latestpri");
                        System.out.println("priceStr" + priceStr);
                        // The time shown is taken from getTime.gettimes() when the response
                        // arrives, not from the response body.
                        timeStr = getTime.gettimes();
                        mHandler.sendEmptyMessage(0x123);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    private void addListener() {
        sbm_service.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(FragementMoney.this.getActivity(), WebFwService.class);
                intent.putExtra("url", "https://m.shop.example/agreement/sbm?platform=android");
                startActivity(intent);
            }
        });
        // The enabled state and the background drawable of the next button always follow the box,
        // so next can only be pressed while the box is ticked.
        cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    bn_next_frage_money.setEnabled(true);
                    bn_next_frage_money.setBackground(getActivity().getResources().getDrawable(R.drawable.button));
                } else {
                    bn_next_frage_money.setEnabled(false);
                    bn_next_frage_money.setBackground(getActivity().getResources().getDrawable(R.drawable.button_false));
                }
            }
        });
        image_frage_money_refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getPriceJsonPost();
            }
        });
        // The activity is cached here for the toasts shown from the click handler and the text
        // watcher.
        ctx = getActivity();
        bn_next_frage_money.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The value is captured at click time so haveBankPost can forward exactly this
                // amount as input_value.
                moneyStrTemp = et_money.getText().toString().trim();
                if (moneyStrTemp.equals("")) {
                    ToastUtils.show(ctx, "购买金额不能为空-----", Toast.LENGTH_SHORT);
                } else {
                    haveBankPost();
                }

            }
        });
        et_money.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                moneyStr = et_money.getText().toString().trim();

                // Looks for a second '.' after the first one. For example, with "1.2." the second
                // dot is at index 3, so the last character is dropped, leaving "1.2".
                if (et_money.getText().toString().indexOf(".") >= 0) {
                    if (!(et_money.getText().toString().indexOf(".", et_money.getText().toString().indexOf(".") + 1) <= 0)) {
                        ToastUtils.show(ctx, "请输入正确的金额", Toast.LENGTH_SHORT);
                        // Calling setText fires this watcher again, so the checks below run once
                        // more on the shortened text.
                        et_money.setText(et_money.getText().toString().substring(0, et_money.getText().toString().length() - 1));
                        et_money.setSelection(et_money.getText().toString().length());
                    }
                }
                // money keeps its previous value here, but afterTextChanged shows 0.000 anyway
                // because moneyStr is empty.
                if (moneyStr.equals("")) {
                    ToastUtils.show(ctx, "请输入正确的金额", Toast.LENGTH_SHORT);
                    tv_weight.setText("0.000");
                } else if (moneyStr.equals(".")) {
                    et_money.setText("");
                    ToastUtils.show(ctx, "请输入正确的金额", Toast.LENGTH_SHORT);
                    et_money.setText("");
                } else {
                    // parseDouble accepts partial amounts such as "5." or ".5".
                    money = Double.parseDouble(moneyStr);

                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // moneyStr was just set by onTextChanged, which always runs before this callback
                // for the same edit.
                if (moneyStr.equals("")) {
                    tv_weight.setText("0.000");
                } else if (moneyStr.equals(".")) {
                    ToastUtils.show(ctx, "请输入正确的金额", Toast.LENGTH_SHORT);
                    et_money.setText("");
                    tv_weight.setText("0.000");
                } else if (priceStr == null) {
                    tv_weight.setText("0.000");
                } else {
                    double mPriceStr = Double.parseDouble(priceStr);
                    // The result is truncated, not rounded, to thousandths. For example, money
                    // 1000 and price 280.5 give 3.56506…, times 1000 is 3565.06…, which truncates
                    // to 3565 and then becomes 3.565.
                    weight = (int) (money / mPriceStr * 1000);
                    weightf = weight;
                    weightf = weightf / 1000;
                    weightStr = numberFormat3(weightf);
                    // The ".000" pattern drops the leading zero, so 0.25 formats as ".250"; adding
                    // "0" in front gives "0.250".
                    if (weightf < 1) {
                        weightStr = "0" + weightStr;
                        tv_weight.setText(weightStr);
                    } else {
                        tv_weight.setText(weightStr);
                    }
                }
            }
        });

    }

    /**
     * Builds the token the same way as getPriceJsonPost but with the prefix
     * "bankcard_ishava_bank_", and sends the stored uid with it.
     */
    private void haveBankPost() {
        String data = getMd.MD5("YOUR_API_SALT");
        String time = getTime.gettime();
        String bindStr = "bankcard_ishava_bank_" + time + "_" + data;
        String token = getMd.MD5(bindStr);
        String url = Contest.URL + "bankcard/ishava_bank?";
        AbRequestParams params = new AbRequestParams();
        params.put("token", token);
        params.put("uid", uidStr);
        mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {
            @Override
            public void onStart() {
                UIHelper.showDialogForLoading(FragementMoney.this.getActivity(), "加载中...", false);
            }

            @Override
            public void onFinish() {
                UIHelper.hideDialogForLoading();
            }

            @Override
            public void onFailure(int statusCode, String content, Throwable error) {
                AbToastUtil.showToast(FragementMoney.this.getActivity(), error.getMessage());
            }

            @Override
            public void onSuccess(int statusCode, String content) {
                try {
                    if (content.equals("")) {
                        AbToastUtil.showToast(FragementMoney.this.getActivity(), "网络连接有故障，请检查");
                    } else {
                        JSONObject jsonObject = new JSONObject(content);
                        // status is compared as the string "true". Any other value, including
                        // "false", leads to the card-binding screen.
                        if (jsonObject.getString("status").equals("true")) {
                            JSONObject bank = jsonObject.getJSONObject("bank");
                            String bankid = bank.getString("id");
                            String phone = bank.getString("mobile");
                {
							// The card's mobile number is saved under "realphones" in the
							// "realphone" preferences before the screen is left.
							SharedPreferences phoneXML = getActivity().getSharedPreferences("realphone", Activity.MODE_PRIVATE);;
							SharedPreferences.Editor editor = phoneXML.edit();
							editor.putString("realphones", phone);
							editor.commit();
							}
                            // Passes priceStr as it stands when the response arrives, so it is
                            // null if no price was ever loaded.
                            Intent intent = new Intent(FragementMoney.this.getActivity(), BuyGoldOrder.class);
                            intent.putExtra("flag", flag);
                            intent.putExtra("price", priceStr);
                            intent.putExtra("input_value", moneyStrTemp);
                            intent.putExtra("bankid", bankid);
                            intent.putExtra("type", "money");
                            startActivity(intent);
                            FragementMoney.this.getActivity().finish();
                        } else {
                            // With no bound card, the user is sent to AddbankFirst with flag "3"
                            // instead of the order screen.
                            Intent intent = new Intent(FragementMoney.this.getActivity(), AddbankFirst.class);
                            intent.putExtra("flag", "3");
                            startActivity(intent);
                            FragementMoney.this.getActivity().finish();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Rounds to three decimals and omits the leading zero for values below 1, which is why the
     * caller adds "0" in front.
     */
    private String numberFormat3(double f) {
        // 保留3位小数
        DecimalFormat decimalFormat = new DecimalFormat(".000");//格式化小数
        return decimalFormat.format(f);
    }

    /**
     * Same as numberFormat3 but with two decimals; for example, 0.5 formats as ".50".
     */
    private String numberFormat2(double f) {
        // 保留2位小数
        DecimalFormat decimalFormat = new DecimalFormat(".00");//格式化小数
        return decimalFormat.format(f);
    }
}
