/*
 * Exercises the JGJ monthly plan through the PlanScreens helpers and the backend's Plans, whose
 * orders hold each plan and whose records hold its months. Plans and members keep money in fen and
 * gold in milligrams. The price is 275.50 and each JGJ gram carries a 5.00 fee, so 1000 yuan a
 * month buys 3.565 g. A plan is made either through the app's buy screens or directly with api.
 * The order screen reached from OrderManagerActivity is then used to raise the monthly amount or
 * to settle a finished plan as gold or as money.
 */
package com.kg.kgj.activity;

import static com.kg.kgj.activity.PlanScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.kg.kgj.R;
import com.kg.kgj.Screens;

import backend.Member;
import backend.Plans;
import backend.Plans.Plan;
import backend.State;

/** JGJ: buy a monthly plan, raise its monthly amount, settle a finished order. */
@RunWith(RobolectricTestRunner.class)
public class JgjPlanTest {

	@Before
	public void setUp() throws Exception {
		Screens.backend();
	}

	/** A paid 6-month plan of 1000 yuan a month, made as the app makes it (the first month from the cash account). */
	private Plan plan(Member member) throws Exception {
		// The API takes money in yuan here, and balance "1" pays the first month from the cash
		// balance.
		api("gold_jgj/add_order", "uid", member.uid, "money", "1000", "month", "6", "current", "275.50", "payment",
				"123456", "balance", "1");
		// Returns the first plan in Plans.orders, which in these tests is the only plan made.
		return Plans.orders.get(0);
	}

	/** My orders, the JGJ tab's first order. */
	private Activity order() {
		// Page 0 of the orders pager is the JGJ list, and row 0 opens its first order.
		return row(page(Screens.open(OrderManagerActivity.class), R.id.pager, 0), 0);
	}

	@Test
	public void buysAMonthlyPlanPayingOnline() {
		Member member = member("13900100201", 0, 0);
		Activity detail = click(product(R.id.product_layout2), R.id.bn_buy_in);
		assertEquals(GoldManagerDetailActivity.class, detail.getClass());
		assertEquals("*三", text(detail, R.id.tv_name));
		assertEquals("275.50", text(detail, R.id.tv_jinjia_str));
		type(detail, R.id.et_money, "1000");
		// 1000 / (275.50 + a fee of 5.00 a gram)
		assertEquals("3.565", text(detail, R.id.tv_weight));
		((Spinner) detail.findViewById(R.id.jgj_spinner)).setSelection(1);
		// Spinner position 1 is the 12-month term, as the "12" on the order screen confirms.
		Screens.idle(0);

		Activity order = click(detail, R.id.bn_comfirm);
		assertEquals(GoldManagerDetailOrder.class, order.getClass());
		assertEquals("12", text(order, R.id.tv_month));
		assertEquals("3.565", text(order, R.id.tv_kezhong));
		// The member has no cash, so nothing comes from the balance.
		assertEquals("0.00", text(order, R.id.tv_amount));
		assertEquals(Plans.endDate(12), text(order, R.id.tv_expiredate));
		// Toggling the balance box leaves the whole 1000 yuan to be paid online.
		order.findViewById(R.id.jinguanjia_cb).performClick();
		assertEquals("在线支付¥1000元", text(order, R.id.bn_comfirm_payment));

		assertEquals(JgjBuySuccessActivity.class, pay(order, R.id.bn_comfirm_payment, "123456").getClass());
		assertEquals(0, member.money);
		// 3.565 g is held as 3565 mg.
		assertEquals(3565, member.jgj);
		Plan plan = Plans.orders.get(0);
		assertEquals("2", plan.status);
		// There is one record for each month of the term, and the first is marked paid.
		assertEquals(12, plan.records.size());
		assertEquals("1", plan.records.get(0).optString("ispay"));
	}

	@Test
	public void checksTheAmount() {
		click(product(R.id.product_layout2), R.id.bn_buy_in);
		// Logged out, the buy button only shows a toast.
		assertEquals("您还没有登录，请先登录", toast());
		member("13900100202", 0, 0);
		Activity detail = click(product(R.id.product_layout2), R.id.bn_buy_in);
		// 400 and 10100 fall outside the accepted range, and 550 is not a multiple of 100.
		String[][] cases = { { "", "定投金额不能为空" }, { "400", "定投金额不能在范围之外" }, { "10100", "定投金额不能在范围之外" },
				{ "550", "定投金额需为100的整数倍" } };
		for (String[] amount : cases) {
			type(detail, R.id.et_money, amount[0]);
			assertTrue(click(detail, R.id.bn_comfirm) == null);
			assertEquals(amount[1], toast());
		}
	}

	@Test
	public void raisesTheMonthlyAmountFromNextMonth() throws Exception {
		Member member = member("13900100203", 100000, 0);
		Plan plan = plan(member);
		Activity order = order();
		assertEquals("金管家 (6个月定投)", text(order, R.id.order_title));
		assertEquals("1000.00元", text(order, R.id.order_wyj_money));
		assertEquals("执行中", text(order, R.id.order_wyj_status));
		assertEquals("每月15号", text(order, R.id.order_wyj_dktime));
		assertEquals(6, ((ListView) order.findViewById(R.id.order_xq_jgj_list)).getAdapter().getCount());
		// A plan that is still running cannot be settled.
		assertTrue(((View) order.findViewById(R.id.order_complete_btn)).isEnabled() == false);

		drain();
		order.findViewById(R.id.order_up_btn).performClick();
		AlertDialog rules = ShadowAlertDialog.getLatestAlertDialog();
		Activity up;
		// The rules dialog offers "agree" only before the 25th of the month, so the test follows
		// whichever branch today's date gives.
		if (Calendar.getInstance().get(Calendar.DAY_OF_MONTH) < 25) {
			rules.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			Screens.idle(0);
			up = next(order);
		} else {
			// from the 25th the button only shows the rules; the raise screen opens as "agree" opens it
			assertTrue(rules.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility() != View.VISIBLE);
			up = Screens.open(new Intent(order, OrderJGJup.class).putExtra("name", plan.name)
					.putExtra("money", "" + plan.money).putExtra("oid", plan.orderid));
		}
		assertEquals("金管家(6个月定投)", text(up, R.id.order_jgj_up_titles));
		assertEquals("1000.00元", text(up, R.id.order_jgj_up_money));

		// the amount is whole hundreds: the field takes no "."
		EditText field = (EditText) up.findViewById(R.id.order_jgj_up_money_et);
		field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_PERIOD));
		assertEquals("", field.getText().toString());
		// 1000 is not higher than the current amount, and 5100 is more than five times the 1000
		// agreed.
		String[][] cases = { { "", "金额不能为空" }, { "1550", "金额需为100的整数倍" }, { "1000", "新的额度需高于当前每月定投金额" },
				{ "5100", "额度提高的范围不大于协议签订额度的五倍" } };
		for (String[] amount : cases) {
			type(up, R.id.order_jgj_up_money_et, amount[0]);
			assertTrue(click(up, R.id.order_jgj_up_btn) == null);
			assertEquals(amount[1], toast());
		}
		type(up, R.id.order_jgj_up_money_et, "2000");
		Activity raised = click(up, R.id.order_jgj_up_btn);
		assertEquals(JGJUpSuccelly.class, raised.getClass());
		// 2000 yuan is stored as 200000 fen. Record 0, the month already paid, keeps 100000, and
		// the raise starts at record 1.
		assertEquals(200000, plan.money);
		assertEquals("100000", plan.records.get(0).optString("money"));
		assertEquals("200000", plan.records.get(1).optString("money"));
		assertEquals(OrderManagerActivity.class, click(raised, R.id.bn_jsj_buy_again).getClass());

		// once a month: the order now shows the raise instead
		order = order();
		order.findViewById(R.id.order_up_btn).performClick();
		// After one raise, the button shows plan.increase instead of the rules; the dialog is only
		// read on days when it can be.
		if (Calendar.getInstance().get(Calendar.DAY_OF_MONTH) < 25) {
			assertEquals(plan.increase, org.robolectric.Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog())
					.getMessage().toString());
		}
		assertTrue(plan.increase.startsWith("您已申请将每月定投金额提高至2000.00元"));
	}

	@Test
	public void settlesAFinishedOrderAsGold() throws Exception {
		Member member = member("13900100204", 100000, 0);
		Plan plan = plan(member);
		// The price is raised for the months that remain and restored in finally.
		State.price = new BigDecimal("295.00");
		try {
			Plans.end(plan.orderid);
		} finally {
			State.price = new BigDecimal("275.50");
		}
		// one month at 275.50 + 5 (3.565 g), five at 295.00 + 5 (3.333 g each)
		assertEquals(3565 + 5 * 3333, member.jgj);
		Activity order = order();
		assertEquals("已完成", text(order, R.id.order_wyj_status));
		Activity settle = click(order, R.id.order_complete_btn);
		assertEquals(FragementComplete.class, settle.getClass());
		// 20230 mg is shown as "20.230克" and moves from jgj into the vault.
		assertEquals("20.230克", text(settle, R.id.fragement_complete_left_weight));

		assertEquals(CompleteOrderResult.class, click(settle, R.id.fragement_complete_left_btn).getClass());
		assertEquals(20230, member.gold);
		assertEquals(0, member.jgj);
		assertEquals("0", plan.doneorder);
	}

	@Test
	public void settlesAFinishedOrderAsMoney() throws Exception {
		Member member = member("13900100205", 100000, 0);
		Plan plan = plan(member);
		Plans.end(plan.orderid);
		Activity settle = click(order(), R.id.order_complete_btn);
		settle.findViewById(R.id.fragement_complete_rbtn).performClick();
		// six months at 275.50 + 5: 21.390 g for 6000 yuan, worth 5892.95 at 275.50
		assertEquals("21.390克", text(settle, R.id.fragement_complete_right_weight));
		// The average cost is 6000 / 21.390 ≈ 280.50 a gram, the price plus the fee.
		assertEquals("280.50元", text(settle, R.id.fragement_complete_right_pj));
		assertEquals("275.50元", text(settle, R.id.fragement_complete_right_now));
		assertEquals("5892.95元", text(settle, R.id.fragement_complete_right_return));
		// 5892.95 − 6000 = −107.05, the loss against what was paid in.
		assertEquals("-107.05元", text(settle, R.id.fragement_complete_right_think));

		assertEquals(CompleteOrderResult.class, click(settle, R.id.fragement_complete_right_btn).getClass());
		// The first month took the whole 100000 fen balance, so the cash is exactly the 589295 fen
		// returned.
		assertEquals(589295, member.money);
		assertEquals(0, member.jgj);
		// settled: nothing more to take
		assertEquals("订单已结算", api("gold_jgj/done_weight", "uid", member.uid, "orderid", plan.orderid).getString("msg"));
	}
}
