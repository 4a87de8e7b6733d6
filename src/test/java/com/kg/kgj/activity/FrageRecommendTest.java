/*
 * Drives MainActivity under Robolectric and checks the home dashboard and the products tab as a
 * user sees them, with the backend prepared by Screens.backend(). Logged out, every account button
 * must send the user to LoginActivity with a toast. Logged in, the same buttons open their own
 * screens, and buying first asks for a payment password. The products tab is read from the second
 * fragment of the main pager, and each tile is checked for the screen it starts and the
 * MobclickAgent events it records. The text and click helpers come from FrageMyAssetTest.
 */
package com.kg.kgj.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.kg.kgj.R;
import com.kg.kgj.Screens;
import com.umeng.analytics.MobclickAgent;

import backend.Backend;
import backend.Member;
import backend.State;

/** The home dashboard (FrageRecommend: slides, price, vault, buttons) and the products tab (FrageGoldMoney). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FrageRecommendTest {

	@Before
	public void setUp() throws Exception {
		// Runs before each test, so every test starts from whatever backend state this call sets
		// up.
		Screens.backend();
	}

	@Test
	public void theDashboardShowsSlidesAndPriceAndItsButtonsAskForALogin() throws Exception {
		Activity main = Screens.open(MainActivity.class);
		ViewPager slides = (ViewPager) main.findViewById(R.id.adv_pager);
		// Three pages in the pager and three dots in viewGroup, one for each slide.
		assertEquals(3, slides.getAdapter().getCount());
		assertEquals(3, ((ViewGroup) main.findViewById(R.id.viewGroup)).getChildCount());
		assertEquals("275.50", FrageMyAssetTest.text(main, R.id.shijia_tv));
		// The price comes from the backend (275.50), and the vault shows "--" because nobody is
		// logged in.
		assertEquals("--", FrageMyAssetTest.text(main, R.id.wodejinku));
		// the slides turn by themselves every 3 s, but not while a finger holds them
		View.OnTouchListener drag = shadowOf(slides).getOnTouchListener();
		drag.onTouch(slides, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		// This is a real sleep, not only an idle: the finger is held down for longer than one 3 s
		// turn, and the page must not move.
		Thread.sleep(3500);
		Screens.idle(0);
		assertEquals(0, slides.getCurrentItem());
		drag.onTouch(slides, MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
		// After ACTION_UP, the turn that was held back must land within 300 ms, taking the pager
		// from page 0 to page 1.
		Thread.sleep(300);
		Screens.idle(0);
		assertEquals(1, slides.getCurrentItem());
		slides.getChildAt(0).performClick();
		Intent page = shadowOf(main).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
		List<String> links = Arrays.asList(Backend.file("slide1.html"), Backend.file("slide2.html"), Backend.file("slide3.html"));
		// Which slide sits at child 0 depends on the pager, so the started URL is only checked to
		// be one of the three slide files.
		assertTrue(links.contains(page.getStringExtra("url")));

		int[] buttons = { R.id.wodejinku, R.id.up_btn, R.id.down_btn, R.id.img_online_gold, R.id.LinearLayout_sbm, R.id.meg_imageview };
		for (int button : buttons) {
			// The toast is reset for each button, so the assertion sees that button's toast and
			// not one left by the previous button.
			ShadowToast.reset();
			Intent next = FrageMyAssetTest.click(main, button);
			assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
			assertEquals("1", next.getStringExtra("tag"));
			assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		}
		// Help and the price-trend row open their screens without a login.
		assertEquals(WebHelp.class.getName(), FrageMyAssetTest.click(main, R.id.help_imageview).getComponent().getClassName());
		assertEquals(WebGoldtrend.class.getName(), FrageMyAssetTest.click(main, R.id.linearLayout1).getComponent().getClassName());
	}

	@Test
	public void loggedInTheVaultIsShownAndTheButtonsOpenTheirScreens() {
		Member member = State.addMember("13500050031", "abc123");
		// Gold is held in milligrams, so 12345 is shown as "12.345" grams.
		member.gold = 12345;
		Screens.login("13500050031", "abc123");
		Activity main = Screens.open(MainActivity.class);
		assertEquals("12.345", FrageMyAssetTest.text(main, R.id.wodejinku));
		// buying needs a payment password first
		assertEquals(SetPaymentFirst.class.getName(), FrageMyAssetTest.click(main, R.id.up_btn).getComponent().getClassName());
		member.payment = "123456";
		// Logging in again and reopening MainActivity lets the screens read the member with its
		// new payment password.
		Screens.login("13500050031", "abc123");
		main = Screens.open(MainActivity.class);
		int[] buttons = { R.id.wodejinku, R.id.up_btn, R.id.down_btn, R.id.img_online_gold, R.id.LinearLayout_sbm, R.id.meg_imageview };
		Class<?>[] screens = { GoldAccount.class, FragementGold.class, XianXaiActivity.class, OnlineGold.class,
				SuibianmaiActivity.class, FrageMessage.class };
		for (int i = 0; i < buttons.length; i++) {
			Intent next = FrageMyAssetTest.click(main, buttons[i]);
			assertEquals(screens[i].getName(), next.getComponent().getClassName());
		}
		// buying from home comes back home
		assertEquals("1", FrageMyAssetTest.click(main, R.id.up_btn).getStringExtra("toBack"));
	}

	@Test
	public void theProductsTabShowsThePriceAndOpensEachProduct() {
		Activity main = Screens.open(MainActivity.class);
		main.findViewById(R.id.radiobutton2).performClick();
		Screens.idle(0);
		// getItem(1) of the pager's FragmentPagerAdapter is the products fragment, and its view is
		// read after the tab click and an idle pass.
		View products = ((FragmentPagerAdapter) ((ViewPager) main.findViewById(R.id.id_vp_viewpager)).getAdapter()).getItem(1).getView();
		assertEquals(Arrays.asList("275.50", "行情走势 >", "随便买", "金管家", "无忧金", "金生金"), Screens.texts(products));
		// The list is cleared so that only the tile clicks below count.
		MobclickAgent.calls.clear();
		int[] tiles = { R.id.product_layout, R.id.product_layout2, R.id.product_layout3, R.id.product_layout5, R.id.linearLayout5 };
		Class<?>[] screens = { SuibianmaiActivity.class, GoldManagerActivity.class, WuyoujinActivity.class,
				JinshengjinActivity.class, WebGoldtrend.class };
		for (int i = 0; i < tiles.length; i++) {
			assertEquals(screens[i].getName(), FrageMyAssetTest.click(main, tiles[i]).getComponent().getClassName());
		}
		// Five clicks give four events, because the last tile (the price trend) records none.
		assertEquals(Arrays.asList("onEvent 20001", "onEvent 20002", "onEvent 20003", "onEvent 20004"), MobclickAgent.calls);
	}
}
