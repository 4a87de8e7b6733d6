/*
 * Checks that buttons on the home, account-management, bank-binding and recommendation screens
 * open the right web screen, and that its WebView loads the expected address, read through
 * Robolectric's WebView shadow. page() does the click, follows the started screen and checks its
 * class, a visible title and the last loaded URL. assetManager() makes a member and walks the main
 * screen's third tab to account management. The banner and share tests read started intents
 * instead of opening screens.
 */
package com.kg.kgj.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;
import android.widget.TextView;

import com.kg.kgj.R;
import com.kg.kgj.Screens;

import backend.Backend;

/** The web pages (price trend, banner, help, service, agreements) and the recommendation. */
@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {

	@Before
	public void setUp() throws Exception {
		Screens.backend();
	}

	/** Clicks the view and opens the screen it starts; checks the page's title and the address its WebView loads. */
	private static Activity page(Activity from, int id, Class<?> screen, String title, String url) {
		from.findViewById(id).performClick();
		Activity web = Screens.next(from);
		assertEquals(screen, web.getClass());
		// The title is matched against every text on the screen rather than one view's id.
		assertTrue(Screens.texts(web).toString(), Screens.texts(web).contains(title));
		assertEquals(url, shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
		return web;
	}

	private static Activity assetManager(String mobile) {
		Screens.member(mobile);
		Activity main = Screens.open(MainActivity.class);
		// Switches the main screen to its third tab; idle(0) lets that tab show before its button
		// is clicked.
		main.findViewById(R.id.radiobutton3).performClick();
		Screens.idle(0);
		main.findViewById(R.id.asset_manager_btn2).performClick();
		Activity manager = Screens.next(main);
		assertEquals(AssetManager.class, manager.getClass());
		return manager;
	}

	@Test
	public void theHomeTrendRowOpensTheGoldPriceTrend() {
		Activity main = Screens.open(MainActivity.class);
		page(main, R.id.linearLayout1, WebGoldtrend.class, "黄金走势图", "https://m.app.example/app/goldtrend?platform=app");
	}

	@Test
	public void aHomeBannerOpensItsPage() throws Exception {
		Activity main = Screens.open(MainActivity.class);
		ViewPager banner = (ViewPager) main.findViewById(R.id.adv_pager);
		// Three banner pages, and three indicator views in viewGroup.
		assertEquals(3, banner.getAdapter().getCount());
		assertEquals(3, ((android.view.ViewGroup) main.findViewById(R.id.viewGroup)).getChildCount());
		Set<String> opened = new HashSet<String>();
		// Loops over the pager's current children, not the adapter count, clicking each and
		// reading the intent it queued; at least one must carry slide1.html as its url extra.
		for (int i = 0; i < banner.getChildCount(); i++) {
			banner.getChildAt(i).performClick();
			Intent intent = shadowOf(main).getNextStartedActivity();
			assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
			opened.add(intent.getStringExtra("url"));
		}
		assertTrue(opened.toString(), opened.contains(Backend.file("slide1.html")));
		// Opens WebViewActivity directly with that extra, to check that the url extra is what the
		// WebView loads.
		Activity web = Screens.open(new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
				.putExtra("url", Backend.file("slide1.html")));
		assertEquals(Backend.file("slide1.html"), shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
	}

	@Test
	public void theHelpButtonOpensTheAboutPage() {
		Activity main = Screens.open(MainActivity.class);
		page(main, R.id.help_imageview, WebHelp.class, "帮助中心", "https://m.app.example/service/about");
	}

	@Test
	public void customerServiceAndTheFaqOpenFromAccountManagement() {
		Activity manager = assetManager("15100120063");
		page(manager, R.id.layout_asset_manager_service, WebService.class, "在线客服", "https://m.vendor.example/app/service/");
		// Both rows open WebService and are told apart by title and address.
		page(manager, R.id.layout_asset_manager_problem, WebService.class, "常见问题", "https://m.vendor.example/app/faq");
	}

	@Test
	public void anAgreementLinkOpensTheAgreement() {
		// With flag "0" the bank-binding screen shows the agreement link tested here.
		Activity bank = Screens.open(new Intent(RuntimeEnvironment.getApplication(), AddbankFirst.class).putExtra("flag", "0"));
		page(bank, R.id.bank_servers, WebFwService.class, "服务协议",
				"https://m.company.example/agreement/payment/agreement/sbm?platform=android");
	}

	@Test
	public void recommendTheAppSharesTheConfiguredText() {
		Activity manager = assetManager("15100120065");
		manager.findViewById(R.id.layout_asset_manager_recommended).performClick();
		Activity recommend = Screens.next(manager);
		assertEquals(RecommentActivity.class, recommend.getClass());
		assertEquals("黄金理财，从一克开始", ((TextView) recommend.findViewById(R.id.title)).getText().toString());
		assertEquals(Backend.file("share.html"), ((TextView) recommend.findViewById(R.id.tv_text)).getText().toString());
		recommend.findViewById(R.id.shared_img_button).performClick();
		// The share button starts a chooser whose EXTRA_INTENT is the ACTION_SEND carrying the
		// text.
		Intent chooser = shadowOf(recommend).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		// The shared text is a fixed sentence, one space, then the same share address that tv_text
		// shows.
		assertEquals("我在用这款黄金理财应用，邀请你一起来存金。 " + Backend.file("share.html"),
				send.getStringExtra(Intent.EXTRA_TEXT));
	}
}
