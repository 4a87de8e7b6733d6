/*
 * Shows first-run guide pages and then moves on to MainActivity. onCreate builds one full-screen
 * ImageView per drawable in images, and a PagerAdapter serves those ready-made views. A page
 * listener shows next_button only on the last page. Tapping it starts MainActivity and finishes
 * this screen.
 */
package com.kg.kgj.activity;

import java.util.ArrayList;
import java.util.List;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import com.kg.kgj.R;
import com.kg.kgj.application.MyApplication;

/**
 * 第一次使用时的引导页，最后一页进入主界面
 */
public class WelcomeGuideActivity extends Activity {

	private ViewPager pager;
	private Button next_button;
	private List<View> pages = new ArrayList<View>();
	/**
	 * The order of the pages follows this array. Adding a drawable adds a page, and the button
	 * moves to the new last page.
	 */
	private int[] images = { R.drawable.guide_pager, R.drawable.guide_pager2, R.drawable.guide_pager3 };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView, or the window feature can't be
		// applied.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.welcome_guide);
		MyApplication.getinstance().addActivity(this);
		pager = (ViewPager) findViewById(R.id.contentPager);
		next_button = (Button) findViewById(R.id.next_button);
		for (int i = 0; i < images.length; i++) {
			ImageView img = new ImageView(this);
			img.setScaleType(ImageView.ScaleType.CENTER_CROP);
			img.setImageResource(images[i]);
			pages.add(img);
		}
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return pages.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			// The views are built once and reused. A page is simply attached again when the pager
			// needs it, and the view itself is the key returned.
			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				container.addView(pages.get(position));
				return pages.get(position);
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView(pages.get(position));
			}
		});
		// onPageSelected is not called for the first page shown, so next_button's starting state
		// comes from the layout.
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// 最后一页显示“立即体验”
				next_button.setVisibility(position == pages.size() - 1 ? View.VISIBLE : View.GONE);
			}
		});
		next_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(WelcomeGuideActivity.this, MainActivity.class);
				startActivity(intent);
				// The finish() call stops Back from returning to the guide.
				finish();
			}
		});
	}
}
