/*
 * Drives the experience-gold screens in Robolectric through the shared GoldSteps helpers. Each
 * test creates and logs in a member, opens the account from the my-assets tab, then clicks, types
 * and pays as a user would. It checks both the screen texts and the member's balances in the test
 * backend. Balances are integers, with experience money in fen and gold in milligrams, while the
 * screens show yuan with two decimals and grams with three, at 275.50 a gram. Every test uses its
 * own mobile number so its member stays apart from the others in the shared backend state.
 */
package com.kg.kgj.activity;

import static com.kg.kgj.activity.GoldSteps.add;
import static com.kg.kgj.activity.GoldSteps.click;
import static com.kg.kgj.activity.GoldSteps.clickOffline;
import static com.kg.kgj.activity.GoldSteps.login;
import static com.kg.kgj.activity.GoldSteps.member;
import static com.kg.kgj.activity.GoldSteps.pay;
import static com.kg.kgj.activity.GoldSteps.tab;
import static com.kg.kgj.activity.GoldSteps.text;
import static com.kg.kgj.activity.GoldSteps.toast;
import static com.kg.kgj.activity.GoldSteps.type;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import com.kg.kgj.R;
import com.kg.kgj.Screens;

import backend.Member;

/** The experience-gold account, buying with experience money, selling, and its records. A new member
 *  holds the stand-in's grant of 1000.00 experience money (seed gold_exp.json). */
@RunWith(RobolectricTestRunner.class)
public class ExperienceGoldTest {

	/**
	 * Clicks the my-assets radio button and then the experience-gold row on the main screen kept
	 * by the last login, so a member must be logged in first.
	 */
	private static Activity account() {
		return tab(R.id.radiobutton3, R.id.layout_experience_gold);
	}

	/**
	 * Always builds the list's first row (position 0); item is the id of a text view inside that
	 * row, not a position.
	 */
	private static String row(Activity screen, int list, int item) {
		ListView view = (ListView) screen.findViewById(list);
		return ((TextView) view.getAdapter().getView(0, null, view).findViewById(item)).getText().toString();
	}

	/** My assets → 体验金: gold_exp/index's money, gold and price; the title's button opens the rules page. */
	@Test
	public void theAccountShowsTheGrantAndOpensItsRules() throws Exception {
		// Cash and vault gold are both zero, so the experience money shown comes from the grant
		// alone.
		member("13800080901", 0, 0);
		Activity exp = account();
		assertEquals(ExperienceGold.class, exp.getClass());
		assertEquals("1000.00", text(exp, R.id.experience_gold_money_tv));
		assertEquals("0.000", text(exp, R.id.gold_tyj));
		assertEquals("275.50", text(exp, R.id.gold_account_tv4));
		assertEquals("0.00", text(exp, R.id.experience_yingyu_tv));
		// The rules button sits in the title on the window's decor view, so it is looked up there
		// rather than in the activity's content.
		exp.getWindow().getDecorView().findViewById(R.id.exp_img).performClick();
		assertEquals(WebFwService.class.getName(), shadowOf(exp).getNextStartedActivity().getComponent().getClassName());
	}

	/** 买入 by amount, then by weight (the weight page hands on to ExpGoldOrder too), paid with experience money. */
	@Test
	public void buyWithExperienceMoneyByAmountAndByWeight() throws Exception {
		Member member = member("13800080902", 0, 0);
		int posts = Screens.posts("gold_exp/buy_gold").size();
		Activity buy = click(account(), R.id.gold_account_buy_btn);
		assertEquals("1000.00", text(buy, R.id.have_ty_gold));
		// 551 / 275.50 = 2.000 g; there is no fee here, so the whole amount buys gold.
		type(buy, R.id.frage_money_et, "551");
		assertEquals("2.000", text(buy, R.id.tv_weight_frage_money));
		Activity order = click(buy, R.id.bn_next_frage_money);
		assertEquals(ExpGoldOrder.class, order.getClass());
		assertEquals("2.000", text(order, R.id.tv_weight_buy_gold_order));
		Activity success = pay(order, R.id.line_buy_gold_order, "123456");
		assertEquals(JgjBuySuccessActivity.class, success.getClass());
		// 2 g is 2000 mg, and 100000 − 55100 = 44900 fen of experience money remain.
		assertEquals(2000, member.expgold);
		assertEquals(44900, member.expmoney);

		Activity exp = click(success, R.id.bn_jgj_buy_again);
		assertEquals("2.000", text(exp, R.id.gold_tyj));
		buy = click(exp, R.id.gold_account_buy_btn);
		buy.findViewById(R.id.fragement_weight_rbtn).performClick();
		type(buy, R.id.frage_weight_et, "1");
		assertEquals("275.50", text(buy, R.id.frage_may_weight_income_tv));
		order = click(buy, R.id.frage_weight_btn);
		assertEquals(ExpGoldOrder.class, order.getClass());
		assertEquals("275.50", text(order, R.id.tv_money_buy_gold_order));
		pay(order, R.id.line_buy_gold_order, "123456");
		assertEquals(3000, member.expgold);
		// The second purchase of 1 g costs 27550 fen: 44900 − 27550 = 17350, and the experience
		// gold reaches 3000 mg.
		assertEquals(17350, member.expmoney);
		// one post a purchase: the finished first order no longer hears the keypad
		assertEquals(posts + 2, Screens.posts("gold_exp/buy_gold").size());
	}

	/** 卖出: money = weight × price − weight × fee back into experience money; the trade shows in the records. */
	@Test
	public void sellExperienceGold() throws Exception {
		// Built without logging in, so the experience gold can be set before the app reads the
		// member; expmoney keeps its grant of 100000 fen.
		Member member = add("13800080903", 0);
		member.expgold = 2000;
		login(member);
		Activity sale = click(account(), R.id.gold_account_sale_btn);
		assertEquals(ExpSaleGold.class, sale.getClass());
		assertEquals("2.000", text(sale, R.id.gold_account_all_tv));
		type(sale, R.id.gold_account_sale_et, "1");
		// 1 g × 275.50 less a 1.00 fee per gram gives 274.50.
		assertEquals("274.50", text(sale, R.id.gold_money));
		Activity success = pay(sale, R.id.next_sell_out_gold, "123456");
		assertEquals(JgjBuySuccessActivity.class, success.getClass());
		assertEquals(1000, member.expgold);
		// 100000 + 27450 = 127450 fen, and 1000 mg of the 2000 remain.
		assertEquals(127450, member.expmoney);
	}

	/** The records: money grants (体验金明细), surplus (体验金盈余), trade records (the circle). */
	@Test
	public void recordsOfGrantsSurplusAndTrades() throws Exception {
		member("13800080904", 0, 0);
		Activity grants = click(account(), R.id.layout_tyb);
		assertEquals(ExpTotalLX.class, grants.getClass());
		assertEquals("1000.00", text(grants, R.id.tyb_account_all_tv));
		assertEquals("1000.00", row(grants, R.id.exp_list, R.id.exp_money));
		assertEquals("体验中", row(grants, R.id.exp_list, R.id.exp_status));

		Activity surplus = click(account(), R.id.layout_yy);
		assertEquals(ExpProfit.class, surplus.getClass());
		assertEquals("0.00", text(surplus, R.id.exp_yy_money));
		assertEquals("0.00", row(surplus, R.id.exp_yy_list, R.id.exp_money));

		Activity buy = click(account(), R.id.gold_account_buy_btn);
		// 275.5 buys exactly 1 g, which the trade record then shows as −275.50.
		type(buy, R.id.frage_money_et, "275.5");
		pay(click(buy, R.id.bn_next_frage_money), R.id.line_buy_gold_order, "123456");
		// Each record screen is opened from a fresh account screen, so its list reflects what is
		// stored at that moment.
		Activity trades = click(account(), R.id.circle_tyj);
		assertEquals(ExeRecords.class, trades.getClass());
		assertEquals("买入黄金", row(trades, R.id.gold_mListView, R.id.gold_record_behavier2));
		assertEquals("-275.50", row(trades, R.id.gold_mListView, R.id.gold_record_preice2));
	}

	/** An amount typed before any price has arrived shows no weight; the balance it is checked against outlives the
	 *  screen's recreation (a rotation, a process restored). */
	@Test
	public void theAmountPageWithoutAPriceAndRecreated() throws Exception {
		member("13800080906", 0, 0);
		Activity exp = account();
		// Offline, the price fetch fails, so the weight stays 0.000 instead of being worked out
		// from a missing price.
		Activity buy = clickOffline(exp, R.id.gold_account_buy_btn);
		type(buy, R.id.frage_money_et, "551");
		assertEquals("0.000", text(buy, R.id.tv_weight_frage_money));

		// Clicked online without idling; the started intent is then used to build the screen under
		// a controller that can recreate it.
		exp.findViewById(R.id.gold_account_buy_btn).performClick();
		ActivityController<FragementExpGold> again = Robolectric
				.buildActivity(FragementExpGold.class, shadowOf(exp).getNextStartedActivity()).setup().recreate();
		// 2000 exceeds the 1000.00 balance read before recreation, so the warning still appears
		// after it.
		type(again.get(), R.id.frage_money_et, "2000");
		assertEquals("体验币余额不足", toast());
		// Tears the controller's activity down so it does not outlive the test.
		again.pause().stop().destroy();
	}

	/** More than the balance only warns, and the stand-in refuses it; empty and too-large inputs. */
	@Test
	public void balanceAndInputChecks() throws Exception {
		Member member = member("13800080905", 0, 0);
		Activity buy = click(account(), R.id.gold_account_buy_btn);
		buy.findViewById(R.id.bn_next_frage_money).performClick();
		assertEquals("请输入正确的金额", toast());
		buy.findViewById(R.id.frage_weight_btn).performClick();
		assertEquals("请输入正确的克重", toast());
		// The warning toast does not block the next step: the order still opens, and only the
		// backend refuses the payment, so pay returns no screen.
		type(buy, R.id.frage_money_et, "2000");
		assertEquals("体验币余额不足", toast());
		assertEquals(null, pay(click(buy, R.id.bn_next_frage_money), R.id.line_buy_gold_order, "123456"));
		assertEquals("体验金余额不足", toast());
		// The refused order leaves the full grant of 100000 fen.
		assertEquals(100000, member.expmoney);

		Activity sale = click(account(), R.id.gold_account_sale_btn);
		sale.findViewById(R.id.next_sell_out_gold).performClick();
		assertEquals("请输入正确的克重", toast());
		type(sale, R.id.gold_account_sale_et, "1");
		sale.findViewById(R.id.next_sell_out_gold).performClick();
		// This member holds no experience gold, so any positive weight is more than the account.
		assertEquals("输入克重不能大于账户克重", toast());
	}
}
