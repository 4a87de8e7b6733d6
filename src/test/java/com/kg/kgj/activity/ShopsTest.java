/*
 * Tests for finding shops, either by the phone's position on the main screen's shops tab or by
 * name on BusinessSearchActivity, which keeps past searches in shared preferences. A found shop
 * opens ShopDetailActivity, from which the map, the dial intent and the shop's mall are checked.
 * The position comes from kgj.location system properties that only the position test sets and then
 * clears.
 */
package com.kg.kgj.activity;

import static com.kg.kgj.activity.ShopScreens.click;
import static com.kg.kgj.activity.ShopScreens.text;
import static com.kg.kgj.activity.ShopScreens.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;

import com.baidu.mapapi.map.MapView;
import com.ab.view.pullview.AbPullToRefreshView;
import com.kg.kgj.R;
import com.kg.kgj.Screens;

/** Shops near the phone's position, shops by name, a shop's page, its place on the map, its mall. */
@RunWith(RobolectricTestRunner.class)
public class ShopsTest {

	@Before
	public void setUp() throws Exception {
		Screens.backend();
	}

	/** Types words into BusinessSearchActivity and presses search (a click half a second after the last one). */
	private static Activity search(String words) throws InterruptedException {
		Activity search = Screens.open(BusinessSearchActivity.class);
		((EditText) search.findViewById(R.id.et_search)).setText(words);
		// Waiting 600 ms, more than half a second, makes the search click count as a new one.
		Thread.sleep(600);
		click(search, R.id.image_button);
		return search;
	}

	/** The page of the first shop found by the words. */
	private static Activity shop(String words) throws InterruptedException {
		Activity search = search(words);
		// Row 0 of the results opens the first shop found.
		ShopScreens.tapRow(search, R.id.mylist_search, 0);
		return Screens.next(search);
	}

	@Test
	public void theShopsTabListsTheShopsNearThePosition() {
		// The position is set before the main screen is opened. The finally block clears it so
		// later tests do not see it.
		System.setProperty("kgj.location.latitude", "39.9087");
		System.setProperty("kgj.location.longitude", "116.3975");
		System.setProperty("kgj.location.address", "北京市西城区天安门广场西侧");
		try {
			Activity main = Screens.open(MainActivity.class);
			click(main, R.id.radiobutton4);
			Screens.idle(1000);
			assertEquals("北京市西城区天安门广场西侧", text(main, R.id.tv_location_msg));
			ListView list = (ListView) main.findViewById(R.id.mylist_shop);
			assertEquals(3, list.getAdapter().getCount()); // the Shanghai shop is too far
			// Refreshing loads the same three shops again.
			click(main, R.id.bn_refresh);
			assertEquals(3, list.getAdapter().getCount());
			View first = list.getAdapter().getView(0, null, list);
			assertEquals("金库王府井旗舰店", ((android.widget.TextView) first.findViewById(R.id.name_shop)).getText());
			// Distance is shown in km with one decimal, 1.3km for the first shop.
			assertEquals("1.3km", ((android.widget.TextView) first.findViewById(R.id.distance)).getText());
			View second = list.getAdapter().getView(1, null, list);
			assertEquals("金库东单店", ((android.widget.TextView) second.findViewById(R.id.name_shop)).getText());
			// Row buttons follow the shop's services: the second shop hides bn_qinxi and shows
			// bn_huangou.
			assertEquals(View.GONE, second.findViewById(R.id.bn_qinxi).getVisibility());
			assertEquals(View.VISIBLE, second.findViewById(R.id.bn_huangou).getVisibility());
			View third = list.getAdapter().getView(2, null, list);
			assertEquals("5.3km", ((android.widget.TextView) third.findViewById(R.id.distance)).getText());

			ShopScreens.tapRow(main, R.id.mylist_shop, 0);
			// Tapping a row starts ShopDetailActivity with the shop's sid and current as string
			// extras.
			Intent detail = shadowOf(main).getNextStartedActivity();
			assertEquals(ShopDetailActivity.class.getName(), detail.getComponent().getClassName());
			assertEquals("1", detail.getStringExtra("sid"));
			assertEquals("27550", detail.getStringExtra("current"));
		} finally {
			System.clearProperty("kgj.location.latitude");
			System.clearProperty("kgj.location.longitude");
			System.clearProperty("kgj.location.address");
		}
	}

	@Test
	public void shopsAreFoundByNameAndTheWordsKept() throws Exception {
		Activity search = search("南京路");
		// Exactly one shop matches the words.
		assertEquals(1, ((ListView) search.findViewById(R.id.mylist_search)).getAdapter().getCount());
		assertEquals("金库上海南京路店", ((android.widget.TextView) ((ListView) search.findViewById(R.id.mylist_search)).getAdapter()
				.getView(0, null, null).findViewById(R.id.name_shop)).getText());

		// Reopening the screen shows the earlier words as a one-row history. After the half-second
		// wait, tapping that row fills the box and searches again.
		Activity again = Screens.open(BusinessSearchActivity.class);
		ListView history = (ListView) again.findViewById(R.id.mylist);
		assertEquals(1, history.getAdapter().getCount());
		Thread.sleep(600);
		ShopScreens.tapRow(again, R.id.mylist, 0);
		assertEquals("南京路", text(again, R.id.et_search));
		assertEquals(1, ((ListView) again.findViewById(R.id.mylist_search)).getAdapter().getCount());
	}

	@Test
	public void emptyWordsNothingFoundAndClearingTheHistory() throws Exception {
		Activity search = search("");
		assertEquals("请输入商家、服务、或商圈", toast());
		search = search("北极");
		assertEquals("没有找到相关商家", toast());
		search("国贸");
		Context app = search.getApplicationContext();
		// History is stored as words each followed by a comma, newest first. The empty search is
		// not kept, while a search that found nothing is.
		assertEquals("国贸,北极,", app.getSharedPreferences("search_history", 0).getString("search_history", ""));

		Activity history = Screens.open(BusinessSearchActivity.class);
		// The remove entry shows while history exists, and clicking it empties the stored string.
		assertEquals(View.VISIBLE, history.findViewById(R.id.layout_remove).getVisibility());
		click(history, R.id.layout_remove);
		assertEquals("", app.getSharedPreferences("search_history", 0).getString("search_history", ""));

		search = search("国贸"); // two quick double clicks, then a click, clear the history
		click(search, R.id.image_button);
		click(search, R.id.image_button);
		Thread.sleep(600);
		click(search, R.id.image_button);
		// Clearing by clicks is confirmed in an alert dialog, and the stored history is emptied.
		assertEquals("历史记录已删除", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertEquals("", app.getSharedPreferences("search_history", 0).getString("search_history", ""));
	}

	@Test
	public void aShopPageShowsItsServicesAndDialsIt() throws Exception {
		Activity detail = shop("东单");
		List<String> texts = Screens.texts(detail);
		assertTrue(texts.toString(), texts.contains("金库东单店") && texts.contains("北京市东城区东单北大街120号")
				&& texts.contains("01065120002"));
		// This shop's rating bar shows progress 4.
		assertEquals(4, ((RatingBar) detail.findViewById(R.id.rb_shop)).getProgress());
		// This shop offers pick-up only, so the deposit and mall rows are hidden.
		assertEquals(View.GONE, detail.findViewById(R.id.layout_cunjin).getVisibility());
		assertEquals(View.VISIBLE, detail.findViewById(R.id.layout_tijin).getVisibility());
		assertEquals(View.GONE, detail.findViewById(R.id.layout_shangcheng).getVisibility());
		click(detail, R.id.layout_telephone);
		Intent dial = shadowOf(detail).getNextStartedActivity();
		// The phone row starts ACTION_DIAL with a tel: URI of the shop's number, which opens the
		// dialer rather than calling.
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:01065120002", dial.getDataString());
	}

	@Test
	public void theMapShowsTheShop() throws Exception {
		Activity detail = shop("国贸");
		click(detail, R.id.layout_location);
		Activity map = Screens.next(detail);
		assertEquals("北京市朝阳区建国门外大街1号", text(map, R.id.tv_addressdd));
		MapView view = (MapView) map.findViewById(R.id.bmapView);
		// Coordinates are compared within 1e-9, so they must equal the shop's values exactly.
		assertEquals(39.9088, view.getMap().getLocationData().latitude, 1e-9);
		assertEquals(116.4597, view.getMap().getLocationData().longitude, 1e-9);
	}

	@Test
	public void theMallShowsTheShopsGoodsPageByPage() throws Exception {
		Activity detail = shop("王府井");
		click(detail, R.id.layout_shangcheng);
		ShopMallActivity mall = (ShopMallActivity) Screens.next(detail);
		ListView goods = (ListView) mall.findViewById(R.id.shop_mListView);
		// The first page holds 5 goods. One footer load appends a sixth, and the next load finds
		// nothing and shows the no-more-data toast.
		assertEquals(5, goods.getAdapter().getCount());
		View row = goods.getAdapter().getView(0, null, goods);
		assertEquals("足金金条", ((android.widget.TextView) row.findViewById(R.id.tv_name)).getText());
		// Prices are shown per gram with two decimals, and weight in grams with three.
		assertEquals("275.50元/克", ((android.widget.TextView) row.findViewById(R.id.now_price_tv)).getText());
		assertEquals("8.00元/克", ((android.widget.TextView) row.findViewById(R.id.money_tv)).getText());
		assertEquals("10.000克", ((android.widget.TextView) row.findViewById(R.id.weight_tv)).getText());
		AbPullToRefreshView pull = (AbPullToRefreshView) mall.findViewById(R.id.shop_abpulllistview);
		mall.onFooterLoad(pull);
		assertEquals(6, goods.getAdapter().getCount());
		mall.onFooterLoad(pull);
		assertEquals("没有更多数据了", toast());
	}
}
