/*
 * Robolectric tests that drive the cash screens through the BankCardTest helpers and the Screens
 * utility, then check both what the screens show and the fields of the backend Member. Each test
 * creates a member with a phone number, a balance in hundredths and whether a card is bound, opens
 * a screen from a "my assets" row with fromAssets, and follows the chain of started screens with
 * Screens.next. Payments go through pay, which must come right after the click that opens the
 * keypad dialog. Typing 100 yields money 10000, and the "userinfor" preferences file must mirror
 * the new balance.
 */
package com.kg.kgj.activity;

import static com.kg.kgj.activity.BankCardTest.click;
import static com.kg.kgj.activity.BankCardTest.fromAssets;
import static com.kg.kgj.activity.BankCardTest.member;
import static com.kg.kgj.activity.BankCardTest.text;
import static com.kg.kgj.activity.BankCardTest.toast;
import static com.kg.kgj.activity.BankCardTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.kg.kgj.R;
import com.kg.kgj.Screens;

import backend.AccountApi;
import backend.Member;
import backend.State;

/** Top-ups (with the card, with the SMS confirmation, without a card), their records, withdrawals and
 *  their timeline, the cash account and its records; and the payment keypad dialogs the product screens share. */
@RunWith(RobolectricTestRunner.class)
public class CashAccountTest {

	@Before
	public void setUp() throws Exception {
		// Runs before each test, so every test begins with a call to the backend setup before it
		// creates its own members with member(...).
		Screens.backend();
	}

	/**
	 * Reads a string from the app's private preferences file and returns the empty string when the
	 * key is absent, so a comparison with a number fails as an assertion instead of throwing on
	 * null.
	 */
	private static String prefs(String file, String key) {
		return RuntimeEnvironment.getApplication().getSharedPreferences(file, Context.MODE_PRIVATE).getString(key, "");
	}

	/** Types the payment password on the keypad dialog the screen started and confirms it; returns the dialog. */
	private static Activity pay(Activity from, String password) {
		Activity keypad = Screens.next(from);
		assertEquals(DialogActivity.class, keypad.getClass());
		// The confirm button stays disabled until a full password is typed; the keypad test below
		// shows five digits are not enough.
		assertFalse(keypad.findViewById(R.id.comfir_btn).isEnabled());
		Screens.keypad(keypad, password);
		click(keypad, R.id.comfir_btn);
		// The dialog is returned so that callers can chain Screens.next on it to reach the screen
		// the payment leads to.
		return keypad;
	}

	/** Chooses the (only) card on the bank list that CashAccountTx opened, with a tap on its row. */
	private static void chooseCard(Activity tx) {
		click(tx, R.id.layout_choose_bankcard);
		Activity banks = Screens.next(tx);
		// The first laid-out row is taken because every member made with a bound card has exactly
		// one card.
		View row = ((ListView) banks.findViewById(R.id.bank_lists)).getChildAt(0);
		long now = SystemClock.uptimeMillis();
		// A real DOWN and UP pair is sent instead of performItemClick so that the row's own touch
		// handling runs; the 50 ms between them keeps the gesture a tap and not a long press.
		row.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 20, 20, 0));
		row.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 20, 20, 0));
		// Lets the click posted by the touch events run before the result is checked.
		Screens.idle(0);
		// Picking a card finishes the bank list, which returns control to CashAccountTx with the
		// card chosen.
		assertTrue(banks.isFinishing());
	}

	@Test
	public void topsUpFromTheBoundCardThroughTheKeypad() throws Exception {
		// A zero balance and a bound card, so the recharge screen shows the card layout and not
		// the card-number field.
		Member member = member("13700070011", 0, true);
		Activity recharge = fromAssets(R.id.layout_recharge);
		assertEquals(View.VISIBLE, recharge.findViewById(R.id.layout_chongzhi_havecard).getVisibility());
		assertEquals(View.GONE, recharge.findViewById(R.id.layout_chongzhi_nocard).getVisibility());
		assertEquals("6222****4567", text(recharge, R.id.tv_bankcard));
		type(recharge, R.id.et_chongzhi_money, "100");
		click(recharge, R.id.bn_chongzhi_next);
		// The success screen is started by the keypad dialog, not by the recharge screen, hence
		// Screens.next on what pay returns.
		Activity done = Screens.next(pay(recharge, "135790"));
		assertEquals(AccountChongZhiSuccessActivity.class, done.getClass());
		// Typing 100 moves the balance from 0 to 10000, because amounts are held in hundredths.
		assertEquals(10000, member.money);
		JSONObject entry = member.moneyLog.get(0);
		// Type "4" marks a top-up in the money log; listsTheTopUps shows type "5" marks a
		// withdrawal.
		assertEquals("4", entry.getString("type"));
		assertEquals("100.00", entry.getString("money"));
		assertEquals("10000", prefs("userinfor", "amount"));
		click(done, R.id.bn_account_chongzhi);
		assertTrue(done.isFinishing());
	}

	@Test
	public void aLargeTopUpIsConfirmedWithTheSmsCode() throws Exception {
		Member member = member("13700070012", 0, true);
		Activity cash = fromAssets(R.id.layout_cash_account);
		click(cash, R.id.recharge_button);
		Activity recharge = Screens.next(cash);
		// 6000 takes the SMS path, while 100 in the test above went straight to success.
		type(recharge, R.id.et_chongzhi_money, "6000");
		click(recharge, R.id.bn_chongzhi_next);
		Activity sms = Screens.next(pay(recharge, "135790"));
		assertEquals(AccountCZComplete.class, sms.getClass());
		assertEquals("137****0012", text(sms, R.id.add_bank_phone));
		// Nothing is credited until the SMS code is accepted.
		assertEquals(0, member.money);
		click(sms, R.id.add_btn_complete);
		assertEquals("验证码不能为空", toast());
		type(sms, R.id.et_addbank_code, "000000");
		click(sms, R.id.add_btn_complete);
		assertEquals("验证码错误", toast());
		// The valid code is looked up in State.smsCodes under the orderId extra the SMS screen was
		// started with.
		type(sms, R.id.et_addbank_code, State.smsCodes.get(sms.getIntent().getStringExtra("orderId")));
		click(sms, R.id.add_btn_complete);
		assertEquals(AccountChongZhiSuccessActivity.class, Screens.next(sms).getClass());
		// 6000 becomes 600000 in hundredths, and the preferences copy is updated to match.
		assertEquals(600000, member.money);
		assertEquals("600000", prefs("userinfor", "amount"));
	}

	@Test
	public void withoutACardTheTopUpBindsOneFirst() throws Exception {
		Member member = member("13700070013", 0, false);
		member.payment = "135790";
		Activity recharge = fromAssets(R.id.layout_recharge);
		assertEquals(View.VISIBLE, recharge.findViewById(R.id.layout_chongzhi_nocard).getVisibility());
		click(recharge, R.id.bn_chongzhi_next);
		// An empty amount is rejected before the card number is looked at.
		assertEquals("充值金额不能为空~", toast());
		type(recharge, R.id.et_chongzhi_money, "100");
		// The card number is typed on the recharge screen itself, and the next screen shows the
		// bank and card type derived from it.
		type(recharge, R.id.et_chongzhi_bankcard, "6217000000005678");
		click(recharge, R.id.bn_chongzhi_next);
		Activity next = Screens.next(recharge);
		assertEquals(AddbankNext.class, next.getClass());
		assertEquals("建设银行  储蓄卡", text(next, R.id.addbank_style));
		type(next, R.id.addbank_name, "孙七");
		type(next, R.id.addbank_IDcard, "110101199005051234");
		type(next, R.id.addbank_phone, "13700070013");
		click(next, R.id.add_bank_next_btn);
		Activity complete = Screens.next(next);
		// For card binding the SMS code is keyed by the "requestid" extra, not by "orderId" as in
		// a top-up.
		type(complete, R.id.et_addbank_code, State.smsCodes.get(complete.getIntent().getStringExtra("requestid")));
		click(complete, R.id.add_btn_complete);
		// 绑好卡回到充值，金额要重新输入
		Activity again = Screens.next(complete);
		assertEquals(RechargeAccount.class, again.getClass());
		assertEquals(View.VISIBLE, again.findViewById(R.id.layout_chongzhi_havecard).getVisibility());
		assertEquals("6217****5678", text(again, R.id.tv_bankcard));
		assertEquals("CCB", member.card.getString("bankcode"));
		// Binding the card credits nothing; the top-up amount has to be entered again.
		assertEquals(0, member.money);
	}

	@Test
	public void listsTheTopUps() {
		Member member = member("13700070014", 0, true);
		member.money("充值", "4", 10000, "");
		member.money("充值", "4", 25050, "");
		// A withdrawal of 5000 is logged with type "5", so its "50.00元" must not appear among the
		// top-ups.
		member.money("提现", "5", 5000, "");
		Activity recharge = fromAssets(R.id.layout_recharge);
		click(recharge, R.id.recharge_account_right_imgbtn);
		Activity records = Screens.next(recharge);
		assertEquals(RechargeRecords.class, records.getClass());
		List<String> texts = Screens.texts(records);
		// 25050 is shown as "250.50元", with two decimals and a yuan suffix.
		assertTrue(texts.containsAll(Arrays.asList("250.50元", "100.00元", "充值")));
		assertFalse(texts.contains("50.00元"));

		// A second member with no records; the records screen, opened directly, must show its
		// empty marker.
		member("13700070114", 0, true);
		Activity none = Screens.open(new Intent(recharge, RechargeRecords.class));
		assertEquals(View.VISIBLE, none.findViewById(R.id.record_order_no).getVisibility());
	}

	@Test
	public void withdrawsToTheChosenCard() throws Exception {
		Member member = member("13700070015", 500000, true);
		Activity tx = fromAssets(R.id.layout_withdraw);
		assertEquals(CashAccountTx.class, tx.getClass());
		// 500000 is shown with a thousands separator as "5,000.00", while the fee and net fields
		// below use none.
		assertEquals("5,000.00", text(tx, R.id.cash_account_tx_tv1));
		assertEquals("0.00", text(tx, R.id.cash_account_tx_tv2));
		type(tx, R.id.cash_account_tx_et4, "3000");
		// The fee is 0.1% of the amount: 3000 gives 3.00 and a net amount of 2997.00;
		// withdrawalChecksTheAmountTheCardAndThePassword shows the 2.00 minimum.
		assertEquals("3.00", text(tx, R.id.cash_account_tx_tv5));
		assertEquals("2997.00", text(tx, R.id.cash_account_tx_tv6));
		chooseCard(tx);
		assertEquals("工商银行 6222****4567", text(tx, R.id.bank_card_tv));
		click(tx, R.id.cash_account_tx_btn);
		Activity result = Screens.next(pay(tx, "135790"));
		assertEquals(TxResult.class, result.getClass());
		assertEquals(200000, member.money);
		// The withdrawn 300000 moves from money into moneylock: 500000 − 300000 leaves 200000
		// available.
		assertEquals(300000, member.moneylock);
		JSONObject entry = member.moneyLog.get(0);
		assertEquals("5", entry.getString("type"));
		// Status "0" is a withdrawal still under review.
		assertEquals("0", entry.getString("status"));
		assertEquals("3.00", entry.getString("fee"));
		assertEquals("300000", prefs("userinfor", "moneylock"));
		click(result, R.id.bn_jgj_buy_again);
		assertTrue(result.isFinishing());
		// 选卡已结束：我的银行卡里点卡不再关闭页面
		Activity banks = fromAssets(R.id.layout_bankcard);
		// The same tap as in chooseCard, but on the bank list opened from my assets, where it must
		// not finish the screen.
		View row = ((ListView) banks.findViewById(R.id.bank_lists)).getChildAt(0);
		long now = SystemClock.uptimeMillis();
		row.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 20, 20, 0));
		row.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 20, 20, 0));
		Screens.idle(0);
		assertFalse(banks.isFinishing());
	}

	@Test
	public void withdrawalChecksTheAmountTheCardAndThePassword() {
		// 1000 is a balance of 10.00, so 20 is above the available amount and 6.55 is within it.
		member("13700070016", 1000, true);
		Activity tx = fromAssets(R.id.layout_withdraw);
		click(tx, R.id.cash_account_tx_btn);
		assertEquals("提现金额不能为空", toast());
		// Typing 3 already gives a warning; clicking then gives a different message for the same
		// rule.
		type(tx, R.id.cash_account_tx_et4, "3");
		assertEquals("提现金额最低5元", toast());
		click(tx, R.id.cash_account_tx_btn);
		assertEquals("提现金额不能小于5元", toast());
		type(tx, R.id.cash_account_tx_et4, "20");
		click(tx, R.id.cash_account_tx_btn);
		assertEquals("提现金额不能大于可用余额", toast());
		// An input with a second dot is refused and trimmed back to the last valid text "6.5".
		type(tx, R.id.cash_account_tx_et4, "6.5.");
		assertEquals("请输入正确的金额", toast());
		assertEquals("6.5", text(tx, R.id.cash_account_tx_et4));
		// A third decimal is cut off, so "6.555" stays "6.55".
		type(tx, R.id.cash_account_tx_et4, "6.555");
		assertEquals("6.55", text(tx, R.id.cash_account_tx_et4));
		// 不足最低手续费时按最低收
		assertEquals("2.00", text(tx, R.id.cash_account_tx_tv5));
		// 6.55 × 0.1% is less than the 2.00 minimum, so the fee is 2.00 and 6.55 − 2.00 leaves
		// 4.55.
		assertEquals("4.55", text(tx, R.id.cash_account_tx_tv6));
		click(tx, R.id.cash_account_tx_btn);
		assertEquals("请选择一张银行卡", toast());
		chooseCard(tx);
		click(tx, R.id.cash_account_tx_btn);
		// A wrong password leaves the keypad's error toast, and no result screen is checked.
		pay(tx, "000000");
		assertEquals("支付密码错误", toast());

		member("13700070116", 0, true);
		// A member with a zero balance gets its own message even for an amount that would
		// otherwise pass.
		Activity empty = Screens.open(new Intent(RuntimeEnvironment.getApplication(), CashAccountTx.class));
		type(empty, R.id.cash_account_tx_et4, "10");
		click(empty, R.id.cash_account_tx_btn);
		assertEquals("暂无可用金额", toast());
	}

	@Test
	public void tracksAWithdrawalStepByStep() throws Exception {
		Member member = member("13700070017", 100000, true);
		// Two withdrawals are made straight through AccountApi, 200.00 and 100.00 out of a 1000.00
		// balance; their pay ids are kept to move them through review later.
		String first = AccountApi.withdraw(member, 20000, member.card.getString("id")).getString("payid");
		String refused = AccountApi.withdraw(member, 10000, member.card.getString("id")).getString("payid");
		// Status "-1" refuses the second withdrawal.
		AccountApi.moveWithdrawal(refused, "-1");
		Activity cash = fromAssets(R.id.layout_cash_account);
		click(cash, R.id.tx_button);
		Activity tx = Screens.next(cash);
		click(tx, R.id.recharge_account_right_imgbtn);
		Activity records = Screens.next(tx);
		assertEquals(TxRecords.class, records.getClass());
		assertTrue(Screens.texts(records).containsAll(Arrays.asList("审核中", "200.00", "审核失败", "100.00")));
		ListView list = (ListView) records.findViewById(R.id.mListView);

		// Row 1 is the first, still pending withdrawal, and row 0 the refused one, so the list
		// puts the newest first.
		list.performItemClick(list.getChildAt(1), 1, 1);
		Activity status = Screens.next(records);
		assertEquals(WithDrawActivty.class, status.getClass());
		int[] rows = { R.id.layout_status_1, R.id.layout_status_2, R.id.layout_status_3, R.id.layout_status_4 };
		// A pending withdrawal shows only the first step of its timeline.
		assertEquals(Arrays.asList(View.VISIBLE, View.GONE, View.GONE, View.GONE), visibility(status, rows));
		assertEquals(member.moneyLog.get(2).getString("adddate"), text(status, R.id.message_time_status));

		// Steps 1, 2 and 3 take the first withdrawal all the way to arrival.
		for (String step : new String[] { "1", "2", "3" }) {
			AccountApi.moveWithdrawal(first, step);
		}
		// The same row is tapped again, which opens a new status screen that reads the advanced
		// state.
		list.performItemClick(list.getChildAt(1), 1, 1);
		status = Screens.next(records);
		assertEquals(Arrays.asList(View.VISIBLE, View.VISIBLE, View.VISIBLE, View.VISIBLE), visibility(status, rows));
		assertEquals(member.moneyLog.get(2).getString("arrivaldate"), text(status, R.id.message_time_status4));
		// Once the withdrawal has arrived, its 20000 leaves moneylock and is not paid back to
		// money.
		assertEquals(0, member.moneylock);

		list.performItemClick(list.getChildAt(0), 0, 0);
		status = Screens.next(records);
		assertEquals(Arrays.asList(View.VISIBLE, View.VISIBLE, View.GONE, View.GONE), visibility(status, rows));
		assertEquals("审核失败", text(status, R.id.message_title));
		assertEquals(View.GONE, status.findViewById(R.id.message_content).getVisibility());
		// 100000 − 20000 − 10000 = 70000, and the refused 10000 comes back, which gives 80000.
		assertEquals(80000, member.money);
	}

	private static List<Integer> visibility(Activity screen, int[] ids) {
		// Collects the visibility of each view in the order of ids, so that one assertion compares
		// the whole timeline and a failure shows the full pattern.
		Integer[] shown = new Integer[ids.length];
		for (int i = 0; i < ids.length; i++) {
			shown[i] = screen.findViewById(ids[i]).getVisibility();
		}
		return Arrays.asList(shown);
	}

	@Test
	public void showsTheCashAccountAndItsRecords() throws Exception {
		Member member = member("13700070018", 0, true);
		// The balance and the log are changed separately: a credit of 10000 and then its top-up
		// entry.
		member.money += 10000;
		member.money("充值", "4", 10000, "");
		AccountApi.withdraw(member, 5000, member.card.getString("id"));
		// After the 50.00 withdrawal and this 12.34 purchase, 10000 − 5000 − 1234 = 3766 is shown
		// as "37.66".
		member.money -= 1234;
		member.money("买金", "1", 1234, "随便买");
		// Logs in again so that the screen loads the altered member.
		Screens.login("13700070018", "abc123");
		Activity cash = fromAssets(R.id.layout_cash_account);
		assertEquals(CashAccount.class, cash.getClass());
		assertEquals("37.66", text(cash, R.id.cash_accont_money_tv));
		click(cash, R.id.circle_cash);
		Activity records = Screens.next(cash);
		assertEquals(CashRecord.class, records.getClass());
		assertTrue(Screens.texts(records).containsAll(
				Arrays.asList("充值", "+100.00", "提现", "-50.00", "买金|随便买", "-12.34")));

		member("13700070118", 0, false);
		// A member without a card or records must get the empty marker on the records screen.
		Activity none = Screens.open(new Intent(cash, CashRecord.class));
		assertEquals(View.VISIBLE, none.findViewById(R.id.cash_order_no).getVisibility());
	}

	@Test
	public void theKeypadDialogRelaysTheTypedPasswordAndTheSuccessScreenLeadsOn() {
		// An array, because the anonymous receiver can only write to a final variable; slot 0
		// holds the password and slot 1 the flag.
		final String[] got = new String[2];
		// Listens for the broadcast the keypad dialog sends when the password is confirmed.
		RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				got[0] = intent.getStringExtra("payment");
				got[1] = intent.getStringExtra("flag");
			}
		}, new IntentFilter("com.kg.kgj.jsjdialog"));
		Activity dialog = Screens.open(new Intent(RuntimeEnvironment.getApplication(), JSJDialog.class).putExtra("jsj", "gold_buy"));
		Screens.keypad(dialog, "13579");
		// Five digits leave the confirm button disabled; the sixth enables it.
		assertFalse(dialog.findViewById(R.id.comfir_btn).isEnabled());
		Screens.keypad(dialog, "0");
		click(dialog, R.id.comfir_btn);
		// Opened with jsj "gold_buy", the dialog sends the typed password together with the flag
		// "cash".
		assertEquals(Arrays.asList("135790", "cash"), Arrays.asList(got));
		assertTrue(dialog.isFinishing());
		Activity cancelled = Screens.open(new Intent(dialog, DialogActivity.class).putExtra("other", "tx"));
		// With the extra "other" set to "tx", cancel only finishes the dialog.
		click(cancelled, R.id.cancle_btn);
		assertTrue(cancelled.isFinishing());

		Activity success = Screens.open(new Intent(dialog, JgjBuySuccessActivity.class).putExtra("tag", "gold_sbm"));
		click(success, R.id.bn_jgj_buy_again);
		// With tag "gold_sbm", "buy again" on the success screen leads to GoldAccount.
		assertEquals(GoldAccount.class.getName(), shadowOf(success).getNextStartedActivity().getComponent().getClassName());
	}
}
