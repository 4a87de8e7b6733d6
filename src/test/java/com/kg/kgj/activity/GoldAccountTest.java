/*
 * Exercises the cash gold account (the vault) from end to end in Robolectric with the GoldSteps
 * helpers. A logged-in member with given cash in fen and gold in milligrams opens the vault from
 * the my-assets or home tab, then buys by amount or weight, sells, and reads records. The tests
 * check the screen texts against the member's balances and logs in the backend. Buying costs
 * 275.50 a gram plus a 1.00 fee per gram, selling pays 275.50 a gram with no fee, and the worked
 * amounts below follow from this. When a payment exceeds the cash balance, the bound card pays
 * part or all of it, and a large card payment waits for an SMS code.
 */
package com.kg.kgj.activity;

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
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.kg.kgj.R;
import com.kg.kgj.Screens;
import com.kg.kgj.tool.GetMdfive;

import backend.Member;
import backend.State;

/** The gold account (vault), buying current gold by amount and by weight, selling it, its records. */
@RunWith(RobolectricTestRunner.class)
public class GoldAccountTest {

	/** My assets → 我的金库: the vault from the login, its value from member/get_member_gold, the price; the menu. */
	@Test
	public void theVaultShowsWeightValueAndPrice() throws Exception {
		// 2000 mg shows as 2.000 g, worth 2 × 275.50 = 551.00.
		member("13800080001", 0, 2000);
		Activity account = tab(R.id.radiobutton3, R.id.layout_kg_cash_account);
		assertEquals(GoldAccount.class, account.getClass());
		assertEquals("2.000", text(account, R.id.gold_weight));
		assertEquals("551.00", text(account, R.id.gold_account_tv2));
		assertEquals("275.50", text(account, R.id.gold_account_tv3));
		assertEquals("0.00", text(account, R.id.gold_account_tv1));
		assertEquals("275.50", text(account, R.id.gold_account_tv4));
		// The menu button sits in the title on the decor view; its menu is a popup window, reached
		// through the application's shadow.
		account.getWindow().getDecorView().findViewById(R.id.textView).performClick();
		View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		menu.findViewById(R.id.xianshangcunjin).performClick();
		assertEquals(OnlineGold.class.getName(), shadowOf(account).getNextStartedActivity().getComponent().getClassName());
	}

	/** 买入 by amount, paid from the cash balance: weight at price + fee, the order, the keypad, the vault grows. */
	@Test
	public void buyByAmountFromTheCashBalance() throws Exception {
		Member member = member("13800080002", 100000, 0);
		Activity buy = click(tab(R.id.radiobutton3, R.id.layout_kg_cash_account), R.id.gold_account_buy_btn);
		// 553 = 2 g × 275.50 + 2 g × 1.00 fee, which gives weight 2.000 and fee 2.00.
		type(buy, R.id.frage_money_et, "553");
		assertEquals("2.000", text(buy, R.id.tv_weight_frage_money));
		assertEquals("2.00", text(buy, R.id.tv_buy_gold_fee));
		Activity order = click(buy, R.id.bn_next_frage_money);
		assertEquals(GoldBuyOrder.class, order.getClass());
		assertEquals("2.000", text(order, R.id.tv_weight_buy_gold_order));
		assertEquals("553.00", text(order, R.id.tv_money_buy_gold_order));
		assertEquals("1000.00", text(order, R.id.tv_cash_account));
		Activity success = pay(order, R.id.line_buy_gold_order, "123456");
		assertEquals(GoldBuySuccess.class, success.getClass());
		assertEquals(2000, member.gold);
		// 100000 − 55300 = 44700 fen stay in cash.
		assertEquals(44700, member.money);
		// The newest vault log entry is at index 0.
		assertEquals("买入", member.goldLog.get(0).getString("typename"));
		Activity account = click(success, R.id.bn_jgj_buy_again);
		assertEquals("2.000", text(account, R.id.gold_weight));
	}

	/** An amount typed before any price has arrived shows no weight and no fee, not the amount over the fee alone. */
	@Test
	public void anAmountBeforeThePriceShowsNoWeight() throws Exception {
		member("13800080008", 100000, 0);
		Activity account = tab(R.id.radiobutton3, R.id.layout_kg_cash_account);
		// Offline, the price never loads, and with no price the screen shows zero weight and fee.
		Activity buy = clickOffline(account, R.id.gold_account_buy_btn);
		type(buy, R.id.frage_money_et, "553");
		assertEquals("0.000", text(buy, R.id.tv_weight_frage_money));
		assertEquals("0.00", text(buy, R.id.tv_buy_gold_fee));
	}

	/** Home 买入 by weight with too little cash: the balance pays part, the card the rest (recharge_paygold). */
	@Test
	public void buyByWeightPaysTheRestOnline() throws Exception {
		// 5000 fen is 50.00 of cash, less than one gram costs.
		Member member = member("13800080003", 5000, 0);
		Activity buy = tab(R.id.radiobutton, R.id.up_btn);
		assertEquals(FragementGold.class, buy.getClass());
		buy.findViewById(R.id.fragement_weight_rbtn).performClick();
		type(buy, R.id.frage_money_et2, "1");
		// 1 g at 275.50 plus the 1.00 fee is 276.50.
		assertEquals("276.50", text(buy, R.id.tv_weight_frage_money2));
		Activity order = click(buy, R.id.bn_next_frage_money2);
		assertEquals("276.50", text(order, R.id.bd_pay_order));
		Activity success = pay(order, R.id.line_buy_gold_order, "123456");
		assertEquals(GoldBuySuccess.class, success.getClass());
		assertEquals(1000, member.gold);
		assertEquals(0, member.money);
		// Of 276.50, the 50.00 balance covers part and the card pays 226.50; index 1 of the money
		// log is that card entry.
		assertEquals("226.50", member.moneyLog.get(1).getString("money"));
		assertEquals("在线支付", member.moneyLog.get(1).getString("typename"));
		// the token is formed as in every other call: "account_recharge_paygold_" + time + "_" + key
		List<Map<String, String>> posts = Screens.posts("account/recharge_paygold");
		// The last post recorded is the one this purchase sent.
		String token = posts.get(posts.size() - 1).get("token");
		GetMdfive md = new GetMdfive();
		long now = System.currentTimeMillis() / 1000;
		boolean formed = false;
		// The time in seconds that went into the token is not sent back, so each second of the
		// last minute is tried against the hash of the signing key.
		for (long time = now - 60; time <= now; time++) {
			formed |= md.MD5("account_recharge_paygold_" + time + "_" + md.MD5("YOUR_SIGN_SECRET")).equals(token);
		}
		assertTrue(formed);
	}

	/** A card payment at or above the SMS limit waits for the code (AccountCZComplete) before the gold arrives. */
	@Test
	public void aLargeOnlinePaymentWaitsForTheSmsCode() throws Exception {
		Member member = member("13800080007", 0, 0);
		Activity buy = click(tab(R.id.radiobutton3, R.id.layout_kg_cash_account), R.id.gold_account_buy_btn);
		// 5530 = 20 g × 276.50, paid wholly by card because the cash is zero, and large enough to
		// need the SMS step.
		type(buy, R.id.frage_money_et, "5530");
		Activity confirm = pay(click(buy, R.id.bn_next_frage_money), R.id.line_buy_gold_order, "123456");
		assertEquals(AccountCZComplete.class, confirm.getClass());
		// No gold arrives until the code is confirmed.
		assertEquals(0, member.gold);
		// The code is looked up in the backend by the order id the confirmation screen received in
		// its intent.
		type(confirm, R.id.et_addbank_code, State.smsCodes.get(confirm.getIntent().getStringExtra("orderId")));
		Activity done = click(confirm, R.id.add_btn_complete);
		assertEquals(20000, member.gold);
		assertEquals(0, member.money);
		assertEquals(GoldAccount.class, click(done, R.id.bn_account_chongzhi).getClass());
	}

	/** 卖出: money = weight × price, the keypad, the vault shrinks and the cash grows; back to the account. */
	@Test
	public void sellGoldFromTheVault() throws Exception {
		Member member = member("13800080004", 0, 3000);
		Activity sale = click(tab(R.id.radiobutton3, R.id.layout_kg_cash_account), R.id.gold_account_sale_btn);
		assertEquals(SaleGoldOrder.class, sale.getClass());
		assertEquals("3.000", text(sale, R.id.gold_account_all_tv));
		type(sale, R.id.gold_account_sale_et, "1.5");
		// 1.5 g × 275.50 = 413.25, with no fee on selling.
		assertEquals("413.25", text(sale, R.id.gold_money));
		Activity success = pay(sale, R.id.next_sell_out_gold, "123456");
		assertEquals(GoldBuySuccess.class, success.getClass());
		assertEquals(1500, member.gold);
		// 3000 − 1500 = 1500 mg remain, and 41325 fen are credited to cash that started at zero.
		assertEquals(41325, member.money);
		Activity account = click(success, R.id.bn_jgj_buy_again);
		assertEquals("1.500", text(account, R.id.gold_weight));
	}

	/** The circle opens the gold trade records (trade/get_trade_gold). */
	@Test
	public void tradeRecordsListTheLedger() throws Exception {
		Member member = member("13800080005", 0, 2000);
		member.gold("买入", "1", 2000, "275.50", "");
		// The entry added last is shown first; its row joins type and remark with a bar, and the
		// 500 mg sold shows as −0.500.
		member.gold("卖出", "2", 500, "280.00", "随便买");
		Activity records = click(tab(R.id.radiobutton3, R.id.layout_kg_cash_account), R.id.circle_gold);
		ListView list = (ListView) records.findViewById(R.id.gold_mListView);
		assertEquals(2, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("卖出|随便买", ((TextView) row.findViewById(R.id.gold_record_behavier)).getText().toString());
		assertEquals("-0.500", ((TextView) row.findViewById(R.id.gold_record_weight)).getText().toString());
		assertEquals("280.00", ((TextView) row.findViewById(R.id.gold_record_preice)).getText().toString());
	}

	/** The input checks of the buy and sell screens, no bound card, and a refused payment password. */
	@Test
	public void inputChecksNoCardAndWrongPassword() throws Exception {
		Member member = member("13800080006", 0, 1000);
		// With no bound card, a valid buy leads to the add-card screen instead of an order.
		member.card = null;
		Activity buy = click(tab(R.id.radiobutton3, R.id.layout_kg_cash_account), R.id.gold_account_buy_btn);
		type(buy, R.id.frage_money_et, "1.2.");
		// The second dot is dropped as it is typed, leaving 1.2.
		assertEquals("1.2", text(buy, R.id.frage_money_et));
		type(buy, R.id.frage_money_et, "");
		buy.findViewById(R.id.bn_next_frage_money).performClick();
		assertEquals("请输入正确的金额", toast());
		buy.findViewById(R.id.bn_next_frage_money2).performClick();
		// The weight button is checked separately and gives its own message.
		assertEquals("请输入正确的克数", toast());
		type(buy, R.id.frage_money_et, "100");
		Activity addBank = click(buy, R.id.bn_next_frage_money);
		assertEquals(AddbankFirst.class, addBank.getClass());
		assertEquals("3", addBank.getIntent().getStringExtra("flag"));

		Activity sale = click(tab(R.id.radiobutton3, R.id.layout_kg_cash_account), R.id.gold_account_sale_btn);
		type(sale, R.id.gold_account_sale_et, "0");
		sale.findViewById(R.id.next_sell_out_gold).performClick();
		// Zero is refused before the weight is compared with the vault.
		assertEquals("输入克重不能为零~", toast());
		type(sale, R.id.gold_account_sale_et, "2");
		sale.findViewById(R.id.next_sell_out_gold).performClick();
		// The vault holds 1 g, so 2 g is refused.
		assertEquals("输入克重不能大于账户克重~", toast());
		type(sale, R.id.gold_account_sale_et, "1");
		assertEquals(null, pay(sale, R.id.next_sell_out_gold, "654321"));
		assertEquals("支付密码错误", toast());
		// The wrong password leaves the 1000 mg vault untouched.
		assertEquals(1000, member.gold);

		// without a payment password, buying first asks to set one
		member.payment = "";
		// The login is repeated so the app reads the cleared password.
		login(member);
		Activity account = tab(R.id.radiobutton3, R.id.layout_kg_cash_account);
		// The click shows a dialog rather than starting a screen, so no activity is returned.
		assertEquals(null, click(account, R.id.gold_account_buy_btn));
		Dialog prompt = ShadowDialog.getLatestDialog();
		prompt.findViewById(R.id.payment_compire).performClick();
		assertEquals(SetPaymentFirst.class, Screens.next(account).getClass());
		// Confirming the prompt also closes it.
		assertFalse(prompt.isShowing());
	}
}
