/*
 * Tests the bank-card screens: BankList showing the single bound card, and binding a card through
 * AddbankFirst, AddbankNext and the SMS step. When the member has no payment password, two
 * payment-password screens follow, in which the same six digits must be entered twice. Members are
 * seeded in State with or without a card. Each test checks toasts, the next screen, and the card,
 * name and payment password State holds afterwards. The flag extra decides where a finished
 * binding goes: with a payment password and flag "8", the SMS step goes straight to OnlineGold.
 */
package com.kg.kgj.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.kg.kgj.R;
import com.kg.kgj.Screens;

import backend.Member;
import backend.State;

/** The bound bank card, and binding one in three steps (with the payment password when none is set). */
@RunWith(RobolectricTestRunner.class)
public class BankCardTest {

	/**
	 * A 19-digit number. The list masks it to its first and last four digits, "6222****4567", and
	 * the input shows it in groups of four.
	 */
	static final String CARD = "6222020200001234567";

	@Before
	public void setUp() throws Exception {
		Screens.backend();
	}

	/** A member as the backend holds it (cash in fen, a bound ICBC card and a payment password when asked), logged in. */
	static Member member(String mobile, long money, boolean card) {
		// With card false, no card, name, ID number or payment password is set here, so binding
		// must pass through the payment-password screens.
		Member member = State.addMember(mobile, "abc123");
		member.money = money;
		if (card) {
			member.card = State.json("id", State.nextId(), "bankcode", "ICBC", "bankname", "工商银行", "cardnum", CARD,
					"mobile", mobile);
			member.realname = "张三";
			member.idcard = "110101199001011234";
			member.payment = "135790";
		}
		Screens.login(mobile, "abc123");
		return member;
	}

	/** Opens the my-assets tab from the main screen and taps one of its rows; returns the screen that opens. */
	static Activity fromAssets(int row) {
		Activity main = Screens.open(MainActivity.class);
		// The assets tab is selected and the idle lets it show before one of its rows is clicked.
		main.findViewById(R.id.radiobutton3).performClick();
		Screens.idle(0);
		main.findViewById(row).performClick();
		return Screens.next(main);
	}

	static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	static void click(Activity screen, int id) {
		screen.findViewById(id).performClick();
		// Idles after each click so toasts and started screens exist before the test reads them.
		Screens.idle(0);
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void showsTheBoundCardAndWhyItCannotBeChanged() {
		member("13700070001", 0, true);
		Activity list = fromAssets(R.id.layout_bankcard);
		assertEquals(BankList.class, list.getClass());
		assertTrue(Screens.texts(list).contains("工商银行"));
		assertTrue(Screens.texts(list).contains("尾号6222****4567"));
		// The list's first child is the bound card's row, and its bank logo must be set.
		View row = ((ListView) list.findViewById(R.id.bank_lists)).getChildAt(0);
		assertNotNull(((ImageView) row.findViewById(R.id.img_bank_card_xml)).getDrawable());
		assertEquals(View.GONE, list.findViewById(R.id.no_bankcardcentetn).getVisibility());
		// 左滑出的按钮：提示只能找客服更换
		row.findViewById(R.id.ll).performClick();
		AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(notice).getMessage().toString().contains("无法自行更改"));
		// 已有一张卡时不能再添加
		click(list, R.id.bank_list_add_img);
		assertEquals("只能添加一张银行卡", toast());
	}

	@Test
	public void bindsACardInThreeStepsAndSetsThePaymentPassword() throws Exception {
		Member member = member("13700070002", 0, false);
		Activity list = fromAssets(R.id.layout_bankcard);
		assertEquals(View.VISIBLE, list.findViewById(R.id.no_bankcardcentetn).getVisibility());
		// With no card the empty view is shown, and clicking it starts AddbankFirst.
		click(list, R.id.no_bankcardcentetn);
		Activity first = Screens.next(list);
		assertEquals(AddbankFirst.class, first.getClass());
		type(first, R.id.addbank_num, CARD);
		// Typing groups the digits in fours as entered, so the 19 digits end with a group of
		// three.
		assertEquals("6222 0202 0000 1234 567", text(first, R.id.addbank_num));
		click(first, R.id.add_bank_first_btn);
		Activity next = Screens.next(first);
		// The next step shows the bank name and card type found for the typed number.
		assertEquals("工商银行  储蓄卡", text(next, R.id.addbank_style));
		type(next, R.id.addbank_name, "李四");
		type(next, R.id.addbank_IDcard, "11010119850202123X");
		type(next, R.id.addbank_phone, "13700070102");
		click(next, R.id.add_bank_next_btn);
		Activity complete = Screens.next(next);
		// The code goes to the reserved phone typed on the previous step, not the login number,
		// and that phone is shown masked.
		assertEquals("137****0102", text(complete, R.id.add_bank_phone));
		// The SMS code is stored under the request id that the screen received as an extra, so the
		// test reads it back by that id.
		type(complete, R.id.et_addbank_code, State.smsCodes.get(complete.getIntent().getStringExtra("requestid")));
		click(complete, R.id.add_btn_complete);
		// 还没有支付密码：输入两次
		Activity payment = Screens.next(complete);
		assertEquals(AddbankSetPaymentFirst.class, payment.getClass());
		// Screens.keypad enters the six digits through the screen's keypad; the same digits must
		// be entered again on the next screen.
		Screens.keypad(payment, "246810");
		click(payment, R.id.set_payment_first_btn);
		Activity again = Screens.next(payment);
		Screens.keypad(again, "246810");
		click(again, R.id.set_payment_complete_btn);
		Activity back = Screens.next(again);
		assertEquals(BankList.class, back.getClass());
		assertTrue(Screens.texts(back).contains("尾号6222****4567"));
		// Binding saves the card number, the reserved phone, the typed name and the payment
		// password on the member.
		assertEquals(CARD, member.card.getString("cardnum"));
		assertEquals("13700070102", member.card.getString("mobile"));
		assertEquals("李四", member.realname);
		assertEquals("246810", member.payment);
	}

	@Test
	public void bindingChecksEachStepsInput() {
		Member member = member("13700070003", 0, false);
		Activity first = Screens.open(new Intent(list(), AddbankFirst.class).putExtra("flag", "0"));
		click(first, R.id.add_bank_first_btn);
		assertEquals("银行卡号不能为空", toast());
		// The agreement box starts checked. The first click unchecks it and disables the button,
		// and the second click restores it.
		first.findViewById(R.id.bank_chekBox).performClick();
		assertFalse(first.findViewById(R.id.add_bank_first_btn).isEnabled());
		first.findViewById(R.id.bank_chekBox).performClick();
		// This number passes the empty check and is then refused as belonging to a bank that is
		// not supported.
		type(first, R.id.addbank_num, "6200000000000000");
		click(first, R.id.add_bank_first_btn);
		assertEquals("暂不支持该银行的银行卡", toast());
		// 标题栏右边的问号：支持的银行
		click(first, R.id.exp_img);
		Activity banks = Screens.next(first);
		assertEquals(SupportBank.class, banks.getClass());
		assertTrue(Screens.texts(banks).containsAll(java.util.Arrays.asList("工商银行", "农业银行", "中国银行")));
		// The adapter's count covers every supported bank, 15, not just the rows on screen.
		assertEquals(15, ((ListView) banks.findViewById(R.id.support_bank_list)).getAdapter().getCount());

		Activity next = Screens.open(new Intent(list(), AddbankNext.class).putExtra("flag", "0").putExtra("bankname", "工商银行")
				.putExtra("banknum", CARD).putExtra("bankcode", "ICBC"));
		// Each row gives name, ID number, phone and the toast expected. Fields are checked in that
		// order, and each is checked for emptiness before format, so a ten-digit ID and a
		// seven-digit phone fail on format.
		String[][] steps = { { "", "", "", "姓名不能为空" }, { "王五", "", "", "身份证号不能为空" },
				{ "王五", "1101011990", "", "身份证号格式错误" }, { "王五", "110101199003031234", "", "手机号不能为空" },
				{ "王五", "110101199003031234", "1370007", "手机号格式错误" } };
		for (String[] step : steps) {
			type(next, R.id.addbank_name, step[0]);
			type(next, R.id.addbank_IDcard, step[1]);
			type(next, R.id.addbank_phone, step[2]);
			click(next, R.id.add_bank_next_btn);
			assertEquals(step[3], toast());
		}
		// Only the phone changes; name and ID stay as the last row left them.
		type(next, R.id.addbank_phone, "13700070003");
		click(next, R.id.add_bank_next_btn);
		Activity complete = Screens.next(next);
		// The code is checked for emptiness, then against the code sent, and no card is bound
		// until it matches.
		click(complete, R.id.add_btn_complete);
		assertEquals("验证码不能为空", toast());
		type(complete, R.id.et_addbank_code, "000000");
		click(complete, R.id.add_btn_complete);
		assertEquals("验证码错误", toast());
		assertEquals(null, member.card);
		type(complete, R.id.et_addbank_code, State.smsCodes.get(complete.getIntent().getStringExtra("requestid")));
		click(complete, R.id.add_btn_complete);

		Activity payment = Screens.next(complete);
		// Both payment-password screens refuse an empty entry, and a second entry that differs
		// from the first leaves member.payment empty.
		click(payment, R.id.set_payment_first_btn);
		assertEquals("支付密码不能为空", toast());
		Screens.keypad(payment, "111111");
		click(payment, R.id.set_payment_first_btn);
		Activity again = Screens.next(payment);
		click(again, R.id.set_payment_complete_btn);
		assertEquals("支付密码不能为空", toast());
		Screens.keypad(again, "222222");
		click(again, R.id.set_payment_complete_btn);
		assertEquals("两次输入的内容不一致", toast());
		assertEquals("", member.payment);
	}

	@Test
	public void aBindingWithAPaymentPasswordLeadsBackToTheCaller() {
		Member member = member("13700070004", 0, false);
		// The payment password is set after login, so the member has one by the time the binding
		// finishes.
		member.payment = "135790";
		// 线上提金（flag 8）来绑卡：已有支付密码，绑好后回到线上提金
		Activity next = Screens.open(new Intent(list(), AddbankNext.class).putExtra("flag", "8").putExtra("bankname", "招商银行")
				.putExtra("banknum", "6225880000001111").putExtra("bankcode", "CMBCHINA"));
		type(next, R.id.addbank_name, "赵六");
		type(next, R.id.addbank_IDcard, "110101199004041234");
		type(next, R.id.addbank_phone, "13700070004");
		click(next, R.id.add_bank_next_btn);
		Activity complete = Screens.next(next);
		type(complete, R.id.et_addbank_code, State.smsCodes.get(complete.getIntent().getStringExtra("requestid")));
		click(complete, R.id.add_btn_complete);
		// The intent is read from the shadow instead of being opened, which shows the SMS step
		// skipped the payment-password screens.
		Intent back = shadowOf(complete).getNextStartedActivity();
		assertEquals(OnlineGold.class.getName(), back.getComponent().getClassName());
		assertEquals("CMBCHINA", member.card.optString("bankcode"));
	}

	static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/**
	 * The application context is the source for intents that open a screen directly, without a
	 * preceding screen.
	 */
	static android.content.Context list() {
		return org.robolectric.RuntimeEnvironment.getApplication();
	}
}
