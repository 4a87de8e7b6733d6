/*
 * Walks a WYJ plan from the products tab through the buy form, order confirmation and payment,
 * then settles a finished plan as gold or as money. PlanScreens helpers do the clicking and return
 * the screen started, or null when none is. finished() creates a paid plan through the backend API
 * and ends it with Plans.end, so settlement tests skip the buying screens. On Member, money is in
 * fen while gold and wyj are in thousandths of a gram, so 1000 yuan is 100000 and 3.629 g is 3629.
 */
package com.kg.kgj.activity;

import static com.kg.kgj.activity.PlanScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.widget.EditText;
import android.widget.Spinner;

import com.kg.kgj.R;
import com.kg.kgj.Screens;

import backend.Member;
import backend.Plans;
import backend.Plans.Plan;
import backend.State;

/** WYJ: buy a plan, settle a finished order (take the gold or the money). */
@RunWith(RobolectricTestRunner.class)
public class WyjPlanTest {

	@Before
	public void setUp() throws Exception {
		Screens.backend();
	}

	/** The products tab's WYJ tile, then its buy button. */
	private Activity detail() {
		// Clicks the third product tile, then the buy button on the screen it opens, and returns
		// what that button starts.
		return click(product(R.id.product_layout3), R.id.bn_buy_in_wuyoujin);
	}

	/** A paid 6-month order of 1000 yuan (3.629 g at 275.50) moved to its end: it has earned 2% of its gold. */
	private Plan finished(Member member) throws Exception {
		// Balance "1" pays from the cash account, with payment as the password. At 275.50, 1000
		// yuan buys 1000 / 275.50 = 3.6297 g, kept as 3.629, cut rather than rounded.
		api("gold_wyj/add_order", "uid", member.uid, "money", "1000", "month", "6", "current", "275.50", "payment",
				"123456", "balance", "1");
		// Takes the first plan in Plans.orders, the one added just above.
		Plan plan = Plans.orders.get(0);
		Plans.end(plan.orderid);
		return plan;
	}

	/** My orders, the WYJ tab's first order, its settle button: the settle screen. */
	private Activity settle() {
		Activity orders = Screens.open(OrderManagerActivity.class);
		// Page 1 of the pager is the WYJ tab and row 0 its first order, which must show as
		// completed before its settle button is clicked.
		Activity order = row(page(orders, R.id.pager, 1), 0);
		assertEquals("已完成", text(order, R.id.order_wyj_status));
		return click(order, R.id.order_complete_btn_jsj);
	}

	@Test
	public void buysAPlanFromTheCashAccount() {
		Member member = member("13900100101", 200000, 0);
		Activity detail = detail();
		// Name and ID number come masked from the member's record.
		assertEquals("*三", text(detail, R.id.tv_xingming));
		assertEquals("110****1234", text(detail, R.id.tv_idcard));
		assertEquals("4.00", text(detail, R.id.tv_rate));
		assertEquals("275.50", text(detail, R.id.tv_jine_wuyoujin));
		type(detail, R.id.et_money_wuyoujin, "1000");
		// Typing 1000 updates the weight at once, 3.629 g at 275.50.
		assertEquals("3.629", text(detail, R.id.tv_weight_wuyoujin));
		((Spinner) detail.findViewById(R.id.spinner2)).setSelection(1);
		// Selection 1 is the 6-month term the order screen then shows; idle(0) lets the selection
		// be handled before confirming.
		Screens.idle(0);

		Activity order = click(detail, R.id.bn_confirm_wuyoujin);
		assertEquals(WuyoujinDetailOrder.class, order.getClass());
		assertEquals("6", text(order, R.id.tv_month_wuyoujin));
		assertEquals("3.629", text(order, R.id.tv_kezhong_wuyoujin));
		assertEquals("2000.00", text(order, R.id.tv_amount_wuyoujin));
		// The expiry date shown matches Plans.endDate(6).
		assertEquals(Plans.endDate(6), text(order, R.id.tv_expiredate_wuyoujin));
		assertEquals("立即支付¥1000元", text(order, R.id.bn_comfirm_payment_wuyoujin));

		assertEquals(JgjBuySuccessActivity.class, pay(order, R.id.bn_comfirm_payment_wuyoujin, "123456").getClass());
		// 200000 less the 1000 yuan paid leaves 100000, the gold goes to wyj, and the plan's
		// status becomes "2".
		assertEquals(100000, member.money);
		assertEquals(3629, member.wyj);
		assertEquals("2", Plans.orders.get(0).status);
	}

	@Test
	public void checksTheAmountTheCardAndThePassword() {
		detail();
		// No member is logged in yet, so the buy button shows the login toast instead of the form.
		assertEquals("您还没有登录，请先登录", toast());
		Member member = member("13900100102", 200000, 0);
		Activity detail = detail();
		assertEquals("1000元起,且为100的整数倍", ((EditText) detail.findViewById(R.id.et_money_wuyoujin))
				.getHint().toString());
		// Each bad amount starts no screen and shows its own toast: empty, under the 1000 minimum,
		// and 1050, not a multiple of 100.
		String[][] cases = { { "", "定投金额不能为空~" }, { "900", "定投金额不能在范围之外" }, { "1050", "定投金额需为100的整数倍" } };
		for (String[] amount : cases) {
			type(detail, R.id.et_money_wuyoujin, amount[0]);
			assertTrue(click(detail, R.id.bn_confirm_wuyoujin) == null);
			assertEquals(amount[1], toast());
		}

		// no card: bind one first (flag 4); no payment password: set one first
		member.card = null;
		type(detail, R.id.et_money_wuyoujin, "1000");
		Activity bind = click(detail, R.id.bn_confirm_wuyoujin);
		assertEquals(AddbankFirst.class, bind.getClass());
		// With no card, the confirm button opens card binding with flag "4".
		assertEquals("4", bind.getIntent().getStringExtra("flag"));
		member.card = State.json("id", "1", "mobile", member.mobile, "cardnum", "6222020200001234");
		Activity order = click(detail, R.id.bn_confirm_wuyoujin);
		member.payment = "";
		// The member is logged in again after member.payment changes, before the order screen's
		// pay button is used.
		Screens.login(member.mobile, "abc123");
		assertEquals(SetPaymentFirst.class, click(order, R.id.bn_comfirm_payment_wuyoujin).getClass());
		assertEquals("请先设置支付密码", toast());

		// a wrong payment password buys nothing
		member.payment = "123456";
		Screens.login(member.mobile, "abc123");
		// After setting the password back to 123456 and logging in again, 654321 starts no screen
		// and leaves the cash untouched.
		assertTrue(pay(order, R.id.bn_comfirm_payment_wuyoujin, "654321") == null);
		assertEquals("支付密码错误", toast());
		assertEquals(200000, member.money);
	}

	@Test
	public void settlesAFinishedOrderAsGold() throws Exception {
		Member member = member("13900100103", 100000, 0);
		Plan plan = finished(member);
		// 2% of 3629 is 72.58, kept as 72, so the ended plan holds 3701.
		assertEquals(3629 + 72, member.wyj);
		Activity settle = settle();
		assertEquals(FragementCompletewyj.class, settle.getClass());
		assertEquals("无忧金(" + plan.number + ")", text(settle, R.id.fragement_complete_left_title_wyj));
		assertEquals("3.701克", text(settle, R.id.fragement_complete_left_weight_wyj));

		Activity done = click(settle, R.id.fragement_complete_left_btn_wyj);
		assertEquals(CompleteOrderResult.class, done.getClass());
		// Settling as gold moves all 3701 from wyj to gold.
		assertEquals(3701, member.gold);
		assertEquals(0, member.wyj);
		assertEquals(OrderManagerActivity.class, click(done, R.id.bn_jgj_buy_again).getClass());
	}

	@Test
	public void settlesAFinishedOrderAsMoneyAtThePriceHeld() throws Exception {
		Member member = member("13900100104", 100000, 0);
		Plan plan = finished(member);
		// The price is set before the settle screen opens; the finally block restores 275.50 so
		// later tests see the default price.
		State.price = new BigDecimal("300.00");
		try {
			Activity settle = settle();
			settle.findViewById(R.id.fragement_complete_rbtn_wyj).performClick();
			assertEquals("无忧金(" + plan.number + ")", text(settle, R.id.fragement_complete_right_title_wyj));
			assertEquals("3.701克", text(settle, R.id.fragement_complete_right_weight_wyj));
			assertEquals("300.00元", text(settle, R.id.fragement_complete_right_pj_wyj));
			// 3.701 g × 300.00 = 1110.30 yuan.
			assertEquals("1110.30元", text(settle, R.id.fragement_complete_right_jine_wyj));

			// the price moves before the user confirms: refused
			State.price = new BigDecimal("301.00");
			// The screen keeps the price it showed: with the backend at 301.00, confirming starts
			// no screen, and back at 300.00 it goes through.
			assertTrue(click(settle, R.id.fragement_complete_right_btn_wyj) == null);
			assertEquals("金价已变动，请重新确认", toast());
			State.price = new BigDecimal("300.00");
			assertEquals(CompleteOrderResult.class, click(settle, R.id.fragement_complete_right_btn_wyj).getClass());
			// Cash was 0 after paying 100000 for the plan, so the whole balance is the 111030 fen
			// payout.
			assertEquals(111030, member.money);
			assertEquals(0, member.wyj);
		} finally {
			State.price = new BigDecimal("275.50");
		}
	}
}
