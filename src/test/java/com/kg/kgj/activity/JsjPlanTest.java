/*
 * Drives the JSJ purchase flow through Robolectric against the test backend. Each test seeds a
 * member with money and vault gold, opens the products tab's JSJ tile and picks a term. It then
 * types a weight, pays on the order detail and reads the backend's member and order state. term
 * reaches a term screen and order goes on from it to the detail, while pay and the screen helpers
 * come from PlanScreens. The member amounts are in hundredths of a yuan and thousandths of a gram:
 * money 10000 shows as 100.00 and gold 5000 as 5.000.
 */
package com.kg.kgj.activity;

import static com.kg.kgj.activity.PlanScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.ab.view.pullview.AbPullToRefreshView;
import com.kg.kgj.R;
import com.kg.kgj.Screens;

import backend.Member;
import backend.Plans;
import backend.State;

/** Put gold into JSJ (6, 12, 24 and 36 months), paid from the vault or, for what it lacks, online. */
@RunWith(RobolectricTestRunner.class)
public class JsjPlanTest {

	@Before
	public void setUp() throws Exception {
		Screens.backend();
	}

	/** The products tab's JSJ tile, then a term's row. */
	private Activity term(int row) {
		// product_layout5 is the JSJ tile; row is a view id on that screen (layout6, layout, bn2
		// or bn3 in the tests), not an index.
		Activity jsj = product(R.id.product_layout5);
		return click(jsj, row);
	}

	/** Types a weight and goes on to the order detail. */
	private Activity order(Activity in, String grams) {
		type(in, R.id.input_weight_et, grams);
		// Returns what next_btn opens; the tests expect null when a check refuses the weight, with
		// a toast saying why.
		return click(in, R.id.next_btn);
	}

	@Test
	public void putsVaultGoldIntoASixMonthOrder() {
		Member member = member("13900100001", 0, 5000);
		Activity jsj = product(R.id.product_layout5);
		// The tile shows the rates before any term is picked; 3.00% is the 6-month rate the
		// expected income below uses.
		assertEquals("3.00%", text(jsj, R.id.tv6));
		assertEquals("4.50%", text(jsj, R.id.tv3));
		Activity in = click(jsj, R.id.layout6);
		assertEquals(JinShengJinIn6Activity.class, in.getClass());
		// The vault's 5000 thousandths of a gram show as 5.000.
		assertEquals("5.000", text(in, R.id.jsj_gold_account));
		assertEquals("输入的克重不能小于1克", ((EditText) in.findViewById(R.id.input_weight_et)).getHint().toString());

		Activity detail = order(in, "2");
		assertEquals("6个月期", text(detail, R.id.name_tv));
		assertEquals("2.000", text(detail, R.id.weight_tv));
		assertEquals("6", text(detail, R.id.lock_time_tv));
		// Income is 2 g × 3.00% × 6/12 = 0.030 g.
		assertEquals("0.030", text(detail, R.id.due_income_tv));
		assertEquals("275.50", text(detail, R.id.buy_price_tv));
		// The vault's 5 g covers the 2 g ordered, so the online-payment choice stays hidden.
		assertEquals(View.GONE, detail.findViewById(R.id.checkbox_ll).getVisibility());

		assertEquals(JgjBuySuccessActivity.class, pay(detail, R.id.bn_confirm_jinshengjin, "123456").getClass());
		// Paying moves 2000 out of the vault's 5000 and into JSJ.
		assertEquals(3000, member.gold);
		assertEquals(2000, member.jsj);
		assertEquals("1", Plans.orders.get(0).status);
	}

	@Test
	public void buysWhatTheVaultLacksAndPaysTheRestOnline() {
		Member member = member("13900100002", 10000, 1000);
		// R.id.layout is the 12-month row.
		Activity detail = order(term(R.id.layout), "3");
		assertEquals("12", text(detail, R.id.lock_time_tv));
		// The vault's 1 g is less than the 3 g ordered, so the online-payment option shows with
		// the vault gold and the 100.00 balance.
		assertEquals(View.VISIBLE, detail.findViewById(R.id.checkbox_ll).getVisibility());
		assertEquals("1.000", text(detail, R.id.glod_tv));
		assertEquals("100.00", text(detail, R.id.glod_tv2));
		// 2 g lacking at 275.50 cost 551.00; the balance of 100.00 goes first
		assertEquals("在线支付¥451.00元", text(detail, R.id.bn_confirm_jinshengjin));

		assertEquals(JgjBuySuccessActivity.class, pay(detail, R.id.bn_confirm_jinshengjin, "123456").getClass());
		// The balance and the vault are both used up and all 3 g land in JSJ; moneyLog entry 1 is
		// the online part.
		assertEquals(0, member.money);
		assertEquals(0, member.gold);
		assertEquals(3000, member.jsj);
		assertEquals("在线支付", member.moneyLog.get(1).optString("typename"));
		assertEquals("451.00", member.moneyLog.get(1).optString("money"));
	}

	@Test
	public void checksTheTermTheWeightAndThePassword() throws Exception {
		// logged out, or no payment password: the terms stay closed
		Activity jsj = product(R.id.product_layout5);
		// bn_6 is pressed directly rather than through click, since no screen is expected to open.
		jsj.findViewById(R.id.bn_6).performClick();
		assertEquals("请先登录", toast());
		Member member = member("13900100003", 0, 5000);
		member.payment = "";
		Screens.login(member.mobile, "abc123");
		jsj = product(R.id.product_layout5);
		// Without a payment password bn3 opens nothing, so click gives null.
		assertTrue(click(jsj, R.id.bn3) == null);
		assertEquals("请先设置支付密码", toast());
		member.payment = "123456";
		// Logs in again so the app reads the member with a payment password.
		Screens.login(member.mobile, "abc123");

		// 24 and 36 months order their own types
		assertEquals("24", text(order(term(R.id.bn2), "1"), R.id.lock_time_tv));
		// bn3 is the 36-month row, which has a screen type of its own.
		Activity in = term(R.id.bn3);
		assertEquals(JinShengJinIn36Activity.class, in.getClass());
		assertEquals("36", text(order(in, "1.5"), R.id.lock_time_tv));
		// Type "4" is the 36-month JSJ type, the value the configuration holds as jsj36TypeStr.
		assertEquals("4", Plans.orders.get(0).type);

		// a pull-down shows the SBM gold that member/get_member_account gives as gold_sbm
		member.sbm = 1234;
		((AbPullToRefreshView.OnHeaderRefreshListener) in).onHeaderRefresh(null);
		// Runs the refresh's queued work on the main looper before the screen is read.
		Screens.idle(0);
		// The sbm value of 1234 shows as 1.234 g.
		assertEquals("1.234", text(in, R.id.jsj_gold_account));

		// the weight: empty, below the limit, refused by the backend (its limit went up since the configuration was read)
		in = term(R.id.layout6);
		// Typing and then clearing leaves the field empty after an edit.
		type(in, R.id.input_weight_et, "1");
		type(in, R.id.input_weight_et, "");
		in.findViewById(R.id.next_btn).performClick();
		assertEquals("请输入正确的克重", toast());
		// With the configured limit of 1000 (1 g), the screen itself stops 0.5 g.
		assertTrue(order(in, "0.5") == null);
		assertEquals("输入克重过低", toast());
		// Raising the backend's limit to 2000 after the screen has read 1000 lets 1.5 g pass the
		// screen's check, so it fails at the backend instead.
		State.seed("index").getJSONObject("configs").put("ice_jsj_limit", "2000");
		try {
			assertTrue(order(in, "1.5") == null);
			assertEquals("转入克重不能小于2.000克", toast());
		} finally {
			// Restores the 1 g limit that the 1 g order below needs.
			State.seed("index").getJSONObject("configs").put("ice_jsj_limit", "1000");
		}

		// a wrong payment password pays nothing
		Activity detail = order(in, "1");
		// A wrong password leaves the vault at 5000 and keeps the detail open for another try.
		assertTrue(pay(detail, R.id.bn_confirm_jinshengjin, "111111") == null);
		assertEquals("支付密码错误", toast());
		assertEquals(5000, member.gold);
		assertFalse(detail.isFinishing());
	}
}
