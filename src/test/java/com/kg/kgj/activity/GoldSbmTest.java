/*
 * Covers the SBM gold product through GoldSbm, FragementBuyGold, BuyGoldOrder and SaleGold, using
 * the GoldSteps helpers. It checks the member's sbm field in milligrams and money field in fen.
 * Unlike vault gold, SBM is bought with no fee and sold with a fee of 1.00 a gram, so at 275.50 a
 * gram bought costs 275.50 and a gram sold returns 274.50. Tests reach the account from the
 * my-assets tab, from home or from the products tab. One test also changes State.price to check
 * that the buy screen fetches the price again.
 */
package com.kg.kgj.activity;

import static com.kg.kgj.activity.GoldSteps.add;
import static com.kg.kgj.activity.GoldSteps.click;
import static com.kg.kgj.activity.GoldSteps.login;
import static com.kg.kgj.activity.GoldSteps.member;
import static com.kg.kgj.activity.GoldSteps.pay;
import static com.kg.kgj.activity.GoldSteps.tab;
import static com.kg.kgj.activity.GoldSteps.text;
import static com.kg.kgj.activity.GoldSteps.toast;
import static com.kg.kgj.activity.GoldSteps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import java.math.BigDecimal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.Activity;
import android.content.Context;
import android.widget.CheckBox;

import com.kg.kgj.R;
import com.kg.kgj.Screens;

import backend.Member;
import backend.State;

/** The SBM (随便买) account, buying SBM gold by amount and by weight, selling it with its fee. */
@RunWith(RobolectricTestRunner.class)
public class GoldSbmTest {

	/**
	 * Opens the SBM account from the my-assets cash-account row. It needs GoldSteps.main, which is
	 * set by a login.
	 */
	private static Activity sbmAccount() {
		return click(tab(R.id.radiobutton3, R.id.layout_kg_cash_account), R.id.layout_gold_sbm);
	}

	/** 我的金库 → 随便买: the SBM weight, its value (member/get_member_sbm) and the price the account handed on. */
	@Test
	public void theSbmAccountShowsWeightValueAndPrice() throws Exception {
		Member member = add("13800080011", 0);
		// sbm is set after add and before login, so the login already sees it.
		member.sbm = 2000;
		login(member);
		Activity sbm = sbmAccount();
		assertEquals(GoldSbm.class, sbm.getClass());
		assertEquals("2.000", text(sbm, R.id.gold_sbm_account_all_tv));
		// 2.000 g × 275.50 = 551.00.
		assertEquals("551.00", text(sbm, R.id.gold_sbm_account_tv2));
		assertEquals("275.50", text(sbm, R.id.gold_sbm_account_tv4));
	}

	/** Home 随便买 → 买入 by amount from the cash balance: no fee, the order, the keypad, SBM gold grows. */
	@Test
	public void buySbmByAmountFromHome() throws Exception {
		Member member = member("13800080012", 100000, 0);
		Activity buy = click(tab(R.id.radiobutton, R.id.LinearLayout_sbm), R.id.bn_buy_in);
		assertEquals(FragementBuyGold.class, buy.getClass());
		type(buy, R.id.frage_money_et, "551");
		// 551 / 275.50 = 2.000 g, with no fee added.
		assertEquals("2.000", text(buy, R.id.tv_weight_frage_money));
		Activity order = click(buy, R.id.bn_next_frage_money);
		assertEquals(BuyGoldOrder.class, order.getClass());
		assertEquals("551.00", text(order, R.id.tv_money_buy_gold_order));
		Activity success = pay(order, R.id.line_buy_gold_order, "123456");
		assertEquals(JgjBuySuccessActivity.class, success.getClass());
		assertEquals(2000, member.sbm);
		// 100000 − 55100 = 44900 fen.
		assertEquals(44900, member.money);
		assertEquals("随便买", member.goldLog.get(0).getString("ptname"));
	}

	/** SBM account → 买入 by weight, paid all by card (balance unticked); success leads back to the gold account. */
	@Test
	public void buySbmByWeightPaidOnline() throws Exception {
		Member member = member("13800080013", 100000, 0);
		Activity buy = click(sbmAccount(), R.id.gold_sbm_buy_btn);
		buy.findViewById(R.id.fragement_weight_rbtn).performClick();
		type(buy, R.id.frage_weight_et, "1");
		assertEquals("275.50", text(buy, R.id.frage_may_weight_income_tv));
		// the price changes and is fetched again: the amount follows it
		State.price = new BigDecimal("280.00");
		try {
			buy.findViewById(R.id.image_frage_weight_refresh).performClick();
			Screens.idle(0);
			assertEquals("280.00", text(buy, R.id.frage_may_weight_income_tv));
		} finally {
			// The price is restored in finally, so a failed assertion cannot leave 280.00 for
			// later tests.
			State.price = new BigDecimal("275.50");
		}
		// Refreshing again with the price back at 275.50 makes the order use 275.50.
		buy.findViewById(R.id.image_frage_weight_refresh).performClick();
		Screens.idle(0);
		Activity order = click(buy, R.id.frage_weight_btn);
		((CheckBox) order.findViewById(R.id.gold_order_chekBox)).setChecked(false);
		// With the balance box unticked, the whole 275.50 is paid online.
		assertEquals("275.50", text(order, R.id.tv_online_payment));
		Activity success = pay(order, R.id.line2_buy_gold_order, "123456");
		assertEquals(JgjBuySuccessActivity.class, success.getClass());
		assertEquals(1000, member.sbm);
		// The card paid everything, so the cash is unchanged.
		assertEquals(100000, member.money);
		assertEquals(GoldAccount.class, click(success, R.id.bn_jgj_buy_again).getClass());
	}

	/** SBM account → 卖出: money = weight × price − weight × fee, the keypad, SBM gold to cash. */
	@Test
	public void sellSbmLessTheFee() throws Exception {
		Member member = add("13800080014", 0);
		member.sbm = 2000;
		login(member);
		Activity sale = click(sbmAccount(), R.id.gold_sbm_sell_btn);
		assertEquals(SaleGold.class, sale.getClass());
		assertEquals("2.000", text(sale, R.id.gold_account_all_tv));
		// The sell fee per gram.
		assertEquals("1.00", text(sale, R.id.gold_charge));
		sale.findViewById(R.id.sbm_sale_img).performClick();
		assertEquals("当前的手续费是1.00/克", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		type(sale, R.id.gold_account_sale_et, "1");
		// 1 × 275.50 − 1 × 1.00 = 274.50.
		assertEquals("274.50", text(sale, R.id.gold_money));
		Activity success = pay(sale, R.id.next_sell_out_gold, "123456");
		assertEquals(JgjBuySuccessActivity.class, success.getClass());
		assertEquals(1000, member.sbm);
		// 274.50 yuan is credited as 27450 fen.
		assertEquals(27450, member.money);
	}

	/** The checks of the SBM buy and sell screens, the agreement box, and 随便买 while logged out. */
	@Test
	public void inputChecksAgreementAndLogin() throws Exception {
		member("13800080015", 0, 0);
		Activity buy = click(sbmAccount(), R.id.gold_sbm_buy_btn);
		buy.findViewById(R.id.bn_next_frage_money).performClick();
		// The messages are compared exactly as the app words them, punctuation included.
		assertEquals("购买金额不能为空-----", toast());
		buy.findViewById(R.id.frage_weight_btn).performClick();
		assertEquals("购买克数不能为空~", toast());
		((CheckBox) buy.findViewById(R.id.sbm_chekBox)).setChecked(false);
		// Unticking the agreement disables the next button.
		assertFalse(buy.findViewById(R.id.bn_next_frage_money).isEnabled());

		Activity sale = click(sbmAccount(), R.id.gold_sbm_sell_btn);
		type(sale, R.id.gold_account_sale_et, "0");
		sale.findViewById(R.id.next_sell_out_gold).performClick();
		assertEquals("输入克重不能为零~", toast());
		// 0.5 g is more than the member's SBM balance, which is 0.
		type(sale, R.id.gold_account_sale_et, "0.5");
		sale.findViewById(R.id.next_sell_out_gold).performClick();
		assertEquals("输入克重不能大于账户克重~", toast());

		// Writing status "false" into loginStatus makes the products tab treat the user as logged
		// out, without any new login.
		GoldSteps.main.getSharedPreferences("loginStatus", Context.MODE_PRIVATE).edit().putString("status", "false").commit();
		Activity sbm = tab(R.id.radiobutton2, R.id.product_layout);
		sbm.findViewById(R.id.bn_buy_in).performClick();
		assertEquals("您还没有登录，请先登录", toast());
	}
}
