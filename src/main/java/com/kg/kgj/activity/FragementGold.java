/*
 * Hosts the two buy fragments, by amount and by weight, in a ViewPager with a RadioGroup of tabs,
 * keeping both in step. Swiping calls onPageSelected, which checks the matching radio button
 * through getTabState. Checking a button calls onCheckedChanged, which moves the pager. The
 * launching intent is kept so getIntents can return its "toBack" extra.
 */
package com.kg.kgj.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.ab.activity.AbActivity;
import com.ab.view.titlebar.AbTitleBar;
import com.kg.kgj.R;
import com.kg.kgj.adapter.MainPageAdapter;
import com.kg.kgj.application.MyApplication;

import java.util.ArrayList;
import java.util.List;

public class FragementGold extends AbActivity implements ViewPager.OnPageChangeListener, RadioGroup.OnCheckedChangeListener{

    private RadioGroup bottomRg;
    private RadioButton rbOne, rbTwo;
    private ViewPager pager;
    private List<Fragment> fragments;
    private MainPageAdapter adapter;
    private Intent intent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setAbContentView(R.layout.fragement_buy_sale);
        // Registers this activity with MyApplication so it can be closed together with the others.
        MyApplication.getinstance().addActivity(this);
        AbTitleBar mAbTitleBar = this.getTitleBar();
        mAbTitleBar.setTitleTextSize(22);
        mAbTitleBar.setTitleText(R.string.fragement_buy);
        mAbTitleBar.setTitleTextColor(this.getResources().getColor(R.color.deep_gray));
        mAbTitleBar.setTitleBarBackgroundColor(this.getResources().getColor(R.color.green));
        mAbTitleBar.setLogo(R.drawable.left_arrow_green);
        mAbTitleBar.setTitleBarGravity(Gravity.CENTER, Gravity.CENTER);
        intent = getIntent();
        bottomRg = (RadioGroup) findViewById(R.id.fragement_gold_buy_group);
        rbOne = (RadioButton) findViewById(R.id.fragement_money_rbtn);
        rbTwo = (RadioButton) findViewById(R.id.fragement_weight_rbtn);
        bottomRg.setOnCheckedChangeListener(this);

        fragments = new ArrayList<Fragment>();
        // List order fixes the page indexes: 0 is the money fragment and 1 the weight fragment,
        // matching both switch statements below.
        fragments.add(new FragementGoldMoney());
        fragments.add(new FragementGoldWeight());

        pager = (ViewPager) findViewById(R.id.pager);
        adapter = new MainPageAdapter(getSupportFragmentManager(), fragments);
        pager.setAdapter(adapter);
        // With two fragments the limit is 1, so the other page stays loaded and keeps its views
        // and input while the user swipes.
        pager.setOffscreenPageLimit(fragments.size() - 1);
        pager.setOnPageChangeListener(this);

    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

        Log.v("asdf", "onPageScrollStateChanged");
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    @Override
    public void onPageSelected(int arg0) {
        Log.v("asdf", "onPageSelected");
        getTabState(arg0);
    }

    /*
     * 做逻辑操作，响应底部点击时fragment跳转
     */
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.fragement_money_rbtn:
                pager.setCurrentItem(0);
                break;
            case R.id.fragement_weight_rbtn:
                pager.setCurrentItem(1);
                break;

            default:
                break;
        }
    }

    /*
    * fragment跳转响应切换底部按钮
    */
    private void getTabState(int page) {
        // Checking a button here also fires onCheckedChanged, which asks the pager for the page it
        // is already showing.
        rbOne.setChecked(false);
        rbTwo.setChecked(false);
        switch (page) {
            case 0:
                rbOne.setChecked(true);
                break;
            case 1:
                rbTwo.setChecked(true);
                break;

            default:
                break;
        }
    }

    /**
     * Returns null when the launching intent has no "toBack" extra.
     */
    public String getIntents() {
        String str = intent.getStringExtra("toBack");

        return str;
    }
}
