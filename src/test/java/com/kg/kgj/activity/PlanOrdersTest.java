/*
 * Checks OrderManagerActivity, reached from my assets or from the gold account screen, with its
 * three pager pages: JGJ orders at 0, WYJ at 1 and JSJ at 2. Orders are made straight through the
 * backend's API as the app would make them, then the lists and the detail screens they open are
 * read with PlanScreens' helpers. Plans.end closes a JSJ order in the backend so that a refreshed
 * list can show it finished. The member amounts are in hundredths of a yuan and thousandths of a
 * gram.
 */
package com.kg.kgj.activity;

import static com.kg.kgj.activity.PlanScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.ab.view.pullview.AbPullToRefreshView;
import com.kg.kgj.R;
import com.kg.kgj.Screens;

import backend.Member;
import backend.Plans;

/** My plan orders (JGJ, WYJ and JSJ), their lists and details. */
@RunWith(RobolectricTestRunner.class)
public class PlanOrdersTest {

	@Before
	public void setUp() throws Exception {
		Screens.backend();
	}

	/** A JSJ order of grams paid from the vault, as the app makes one. */
	private String jsj(Member member, String grams) throws Exception {
		// Type "1" makes a 6-month order, as the detail below shows.
		String orderid = api("gold_jsj/add_order", "uid", member.uid, "weight", grams, "type", "1", "mobile", "")
				.getString("orderid");
		// Pays the order from the vault, given balance "1", with the member's payment password.
		api("gold_jsj/pay_order", "uid", member.uid, "orderid", orderid, "balance", "1", "payment", "123456");
		return orderid;
	}

	/** My assets tab, "my orders". */
	private Activity orders() {
		Activity main = Screens.open(MainActivity.class);
		// radiobutton3 is the my assets tab.
		main.findViewById(R.id.radiobutton3).performClick();
		Screens.idle(0);
		return click(main, R.id.layout_orders);
	}

	@Test
	public void showsEachPlanItsListAndItsDetails() throws Exception {
		Member member = member("13900100301", 200000, 10000);
		// Two orders of 1000 yuan use up the whole 2000.00 balance the member starts with.
		api("gold_jgj/add_order", "uid", member.uid, "money", "1000", "month", "6", "current", "275.50", "payment",
				"123456", "balance", "1");
		api("gold_wyj/add_order", "uid", member.uid, "money", "1000", "month", "3", "current", "275.50", "payment",
				"123456", "balance", "1");
		String jsj = jsj(member, "2");

		Activity orders = orders();
		assertEquals(OrderManagerActivity.class, orders.getClass());
		// The regex cuts the row text from the first date onward, leaving the title and the
		// amount.
		assertEquals("金管家(6个月定投) 订单金额 ：1000.00 ", rowText(page(orders, R.id.pager, 0), 0).replaceAll("\\d{4}-.*?$", ""));
		orders.findViewById(R.id.order_execute).performClick();
		assertEquals(1, ((ViewPager) orders.findViewById(R.id.pager)).getCurrentItem());
		Activity wyj = row(page(orders, R.id.pager, 1), 0);
		assertEquals("无忧金 (3个月期)", text(wyj, R.id.order_title));
		assertEquals("1000.00元", text(wyj, R.id.order_wyj_money));
		// 1000 / 275.50 = 3.6297…, shown as 3.629, so the weight is cut off rather than rounded.
		assertEquals("3.629克", text(wyj, R.id.order_wyj_weight));
		assertEquals("执行中", text(wyj, R.id.order_wyj_status));
		// The complete button stays disabled while the order runs.
		assertFalse(wyj.findViewById(R.id.order_complete_btn_jsj).isEnabled());

		orders.findViewById(R.id.order_over).performClick();
		Fragment list = page(orders, R.id.pager, 2);
		Activity detail = row(list, 0);
		assertEquals("金生金 (6个月期)", text(detail, R.id.order_title));
		assertEquals("2.000克", text(detail, R.id.order_weight));
		assertEquals("6个月", text(detail, R.id.order_time));
		assertEquals("执行中", text(detail, R.id.order_status));
		// Earnings for 2 g over 6 months at 3.00% come to 0.030 g.
		assertEquals("0.030克", text(detail, R.id.order_time_sy));

		// at its end the gold and what it earned go back to the vault; a pull-down shows the order finished
		Plans.end(jsj);
		// 10000 − 2000 + 2000 + 30 = 10030: the vault gets back the 2 g and the 0.030 g earned.
		assertEquals(10030, member.gold);
		((AbPullToRefreshView.OnHeaderRefreshListener) list).onHeaderRefresh(null);
		assertEquals("已完结", text(row(list, 0), R.id.order_status));
	}

	@Test
	public void pagesEightAtATimeAndShowsWhenThereAreNone() throws Exception {
		Member member = member("13900100302", 0, 50000);
		Activity orders = orders();
		Fragment jsjList = page(orders, R.id.pager, 2);
		// With no JSJ orders the empty view shows and the list is hidden.
		assertEquals(View.VISIBLE, jsjList.getView().findViewById(R.id.order_no).getVisibility());
		assertEquals(View.GONE, list(jsjList).getVisibility());

		for (int i = 1; i <= 9; i++) {
			// Nine orders from 1.5 g to 9.5 g total 49.5 g, which the 50 g vault covers.
			jsj(member, i + ".5");
		}
		// Reopened so that the new orders are fetched.
		orders = orders();
		jsjList = page(orders, R.id.pager, 2);
		assertEquals(8, list(jsjList).getAdapter().getCount());
		// Newest first: the first row is the 9.5 g order, and the first page holds 8.
		assertEquals("金生金(6个月期) 订单克重 ：9.500 ", rowText(jsjList, 0).replaceAll("\\d{4}-.*?$", ""));
		AbPullToRefreshView.OnFooterLoadListener more = (AbPullToRefreshView.OnFooterLoadListener) jsjList;
		more.onFooterLoad(null);
		assertEquals(9, list(jsjList).getAdapter().getCount());
		// The footer load appends the ninth order, the 1.5 g one, at row 8.
		assertEquals("金生金(6个月期) 订单克重 ：1.500 ", rowText(jsjList, 8).replaceAll("\\d{4}-.*?$", ""));
		more.onFooterLoad(null);
		assertEquals("没有更多数据了", toast());
	}

	@Test
	public void opensOnTheTabOfTheGoldAccountRowTapped() {
		member("13900100303", 0, 0);
		Activity account = Screens.open(GoldAccount.class);
		// GoldAccount's WYJ and JSJ rows open OrderManagerActivity on pages 1 and 2.
		Activity orders = click(account, R.id.layout_gold_wyj);
		assertEquals(1, ((ViewPager) orders.findViewById(R.id.pager)).getCurrentItem());
		orders = click(account, R.id.layout_gold_jsj);
		assertEquals(2, ((ViewPager) orders.findViewById(R.id.pager)).getCurrentItem());
		// the JGJ row and my assets set no tab: they open on the first one, whatever was opened before
		orders = click(account, R.id.layout_gold_jgj);
		assertEquals(0, ((ViewPager) orders.findViewById(R.id.pager)).getCurrentItem());
	}
}
