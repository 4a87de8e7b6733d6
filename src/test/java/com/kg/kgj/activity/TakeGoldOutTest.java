/*
 * Covers taking physical gold out of the vault in Robolectric with the ShopScreens helpers. Bars
 * are chosen on OnlineGold and sent to a picked address for a transport fee and insurance;
 * existing delivery and shop orders are listed; and a pick-up code lets a shop confirm a weight,
 * which the member then pays. Each test resets the backend first, and members are set up with
 * vault gold in milligrams and cash in fen, as the final balances show. Pick-up depends on the
 * code screen polling the backend for the shop's confirmation, so several tests let time pass with
 * Screens.idle to drive that polling.
 */
package com.kg.kgj.activity;

import static com.kg.kgj.activity.ShopScreens.click;
import static com.kg.kgj.activity.ShopScreens.text;
import static com.kg.kgj.activity.ShopScreens.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.kg.kgj.R;
import com.kg.kgj.Screens;
import com.kg.kgj.tool.Contest;

import backend.GoldExtApi;
import backend.GoldLineApi;
import backend.Member;
import backend.SellerOrderApi;
import backend.State;

/** Gold bars sent to an address, the pick-up and delivery orders, gold picked up at a shop with a code. */
@RunWith(RobolectricTestRunner.class)
public class TakeGoldOutTest {

	@Before
	public void setUp() throws Exception {
		// Runs before each test so that members and orders from earlier tests do not carry over.
		Screens.backend();
	}

	private static Member withAddress(Member member) {
		// The address id is 7 followed by the mobile's last four digits, so 15000110001 gives
		// 70001.
		member.addresses.add(State.json("id", "7" + member.mobile.substring(7), "realname", "张三", "mobile", member.mobile,
				"zipcode", "100010", "address", "东长安街1号", "province", "1", "city", "2", "zone", "3",
				"pname", "北京市", "cname", "北京市", "zname", "东城区"));
		return member;
	}

	/** OnlineGold with the bars chosen (counts of 10, 20, 50 and 100 g), submitted: the order screen it opens. */
	private static Activity order(int... counts) {
		Activity gold = Screens.open(OnlineGold.class);
		click(gold, R.id.tijin_btn);
		// counts[i] is the number of clicks on plus[i], so order(2, 1) means two 10 g bars and one
		// 20 g bar.
		int[] plus = { R.id.plus_10, R.id.plus_20, R.id.plus_50, R.id.plus_100 };
		for (int i = 0; i < counts.length; i++) {
			for (int n = 0; n < counts[i]; n++) {
				click(gold, plus[i]);
			}
		}
		click(gold, R.id.online_gold_next);
		return Screens.next(gold);
	}

	/** The delivery address picked in AdressManager, as OnlineGoldNext's address row leads there. */
	private static void pickAddress(Activity next) {
		click(next, R.id.address);
		Activity addresses = Screens.next(next);
		ListView list = (ListView) addresses.findViewById(R.id.adress_list);
		list.getAdapter().getView(0, null, list).findViewById(R.id.linlay).performClick();
		Screens.idle(0);
	}

	@Test
	public void barsAreSentToTheChosenAddressAndPaidFromCash() {
		// 100000 mg of gold and 10000 fen of cash, as the balances after payment show.
		Member member = withAddress(ShopScreens.member("15000110001", 100000, 10000));
		Activity next = order(2, 1);
		assertEquals("40.000", text(next, R.id.totalweight));
		assertEquals("20.00", text(next, R.id.transport));
		assertEquals("11.02", text(next, R.id.insurance)); // 0.1% of 40 g at 275.50
		// 20.00 transport + 11.02 insurance = 31.02, paid from cash.
		assertEquals("31.02", text(next, R.id.totalmoney));
		// Only rows for bar sizes with bars chosen are shown, so this row stays hidden.
		assertEquals(View.GONE, next.findViewById(R.id.list_3).getVisibility());
		assertEquals("2", ((android.widget.TextView) next.findViewById(R.id.list_1).findViewById(R.id.jintiao_number)).getText());

		pickAddress(next);
		assertTrue(text(next, R.id.got_address), text(next, R.id.got_address).contains("东长安街1号"));
		click(next, R.id.over);
		ShopScreens.pay(next, "123456");
		assertEquals(JgjBuySuccessActivity.class, Screens.next(next).getClass());
		// 100000 − 40000 mg leaves 60000.
		assertEquals(60000, member.gold);
		assertEquals(10000 - 3102, member.money);
		assertEquals("线上提金", member.goldLog.get(0).optString("typename"));
	}

	@Test
	public void rulesAndTheOnlinePaymentOfTheFees() {
		// 30 g in the vault and no cash, so all fees must be paid online.
		Member member = withAddress(ShopScreens.member("15000110002", 30000, 0));
		Activity gold = Screens.open(OnlineGold.class);
		click(gold, R.id.tijin_btn);
		click(gold, R.id.online_gold_next);
		assertEquals("\u8bf7\u9009\u62e9\u63d0\u53d6\u514b\u91cd", toast());
		click(gold, R.id.reduction_10); // 0 wraps to 99
		assertEquals("99", text(gold, R.id.jintiao_10));
		click(gold, R.id.plus_10); // 99 wraps to 0
		click(gold, R.id.plus_50);
		// One 50 g bar exceeds the 30 g vault, so no order screen opens.
		click(gold, R.id.online_gold_next);
		assertEquals("\u91d1\u5e93\u514b\u91cd\u4e0d\u8db3", toast());
		assertEquals(null, Screens.next(gold));

		// Three 10 g bars take exactly the 30 g in the vault.
		Activity next = order(3);
		click(next, R.id.over);
		assertEquals("请选择收货地址", toast());
		pickAddress(next);
		click(next, R.id.online_gold_chekBox);
		// 20.00 transport + 0.1% of 30 g at 275.50 (8.265, shown as 8.27) = 28.27, paid online.
		assertEquals("在线支付¥28.27元", text(next, R.id.payment_text));
		click(next, R.id.over);
		ShopScreens.pay(next, "123456");
		assertEquals(JgjBuySuccessActivity.class, Screens.next(next).getClass());
		assertEquals(0, member.gold);
		assertEquals(0, member.money);
		// Index 1 of the money log is the card payment entry.
		assertEquals("在线支付", member.moneyLog.get(1).optString("typename"));
	}

	@Test
	public void deliveryOrdersAndTheShopOrdersBeside() throws Exception {
		Member member = ShopScreens.member("15000110003", 0, 0);
		// 40000 mg and 3102 fen appear on the list as 40.000 g and 31.02.
		GoldExtApi.orders.add(State.json("orderid", "90001", "uid", member.uid, "gold",
				State.json("10", "2", "20", "1", "50", "0", "100", "0"), "weight", "40000", "money", "3102", "ispay", "1",
				"adddate", "2026-01-05 10:00:00"));
		String key = SellerOrderApi.open("1", "104", 2);
		// Giving the shop order to this member with status 2 makes the shop tab list it as
		// completed.
		SellerOrderApi.orders.get(key).put("uid", member.uid).put("status", "2");

		Activity orders = Screens.open(GoldOrder.class); // FrageMyAsset's layout_real_gold_order
		List<String> texts = Screens.texts(orders);
		assertTrue(texts.toString(), texts.contains("90001") && texts.contains("金条总克重:40.000克") && texts.contains("31.02"));
		ShopScreens.tapRow(orders, R.id.sw_order_mListView, 0);
		texts = Screens.texts(Screens.next(orders));
		assertTrue(texts.toString(), texts.contains("10克金条：2个") && texts.contains("20克金条：1个") && texts.contains("31.02元"));

		click(orders, "门店订单");
		texts = Screens.texts(Screens.next(orders));
		assertTrue(texts.toString(), texts.contains("足金吊坠 小号") && texts.contains("已完成") && texts.contains("金条总克重:10.400克"));
	}

	@Test
	public void goldIsPickedUpAtAShopWithTheCode() throws Exception {
		Member member = ShopScreens.member("15000110004", 10000, 0);
		Activity code = Screens.open(XianXaiActivity.class);
		String paycode = text(code, R.id.tv_show1);
		// The pick-up code is shown as 12 characters.
		assertEquals(12, paycode.length());
		setWeight(code, "2.5");
		assertEquals("设置成功", toast());
		assertEquals("你提取的黄金克数是：2.500克", text(code, R.id.tv_show2));
		// Three seconds pass without the shop's confirmation, so the screen keeps waiting.
		Screens.idle(3000);
		assertEquals(null, Screens.next(code)); // still waiting for the shop

		// The shop confirms, and the next poll within a second opens the confirmation screen.
		GoldLineApi.confirm(paycode, "1");
		Screens.idle(1000);
		Activity confirm = Screens.next(code);
		assertEquals("2.500", text(confirm, R.id.line_gold_order_weight));
		assertEquals("10.000", text(confirm, R.id.line_gold_order_gold));
		assertTrue(text(confirm, R.id.line_gold_order_shop_deatil).startsWith("金库王府井旗舰店"));
		click(confirm, R.id.btn_ok1);
		ShopScreens.pay(confirm, "123456");
		assertEquals(JgjBuySuccessActivity.class, Screens.next(confirm).getClass());
		// 10000 − 2500 = 7500 mg after paying.
		assertEquals(7500, member.gold);
	}

	/** The weight typed into the pick-up code screen's dialog and confirmed. */
	private static void setWeight(Activity code, String weight) {
		click(code, "提金克重");
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.et_number)).setText(weight);
		dialog.findViewById(R.id.btn_ok).performClick();
	}

	/** A weight that the network or the vault refused can be set again; a status query lost to the network is asked
	 *  again; a code screen that is left asks no more. */
	@Test
	public void thePickUpCodeOutlastsRefusalsAndNetworkFaults() throws Exception {
		Member member = ShopScreens.member("15000110006", 10000, 0);
		Activity left = Screens.open(XianXaiActivity.class);
		setWeight(left, "1");
		// The screen is finished after a weight is set; during the next five seconds no more
		// status queries may be sent.
		left.finish();
		Screens.idle(0);
		int queries = Screens.posts("gold_line/get_order").size();
		Screens.idle(5000);
		assertEquals(queries, Screens.posts("gold_line/get_order").size());

		Activity code = Screens.open(XianXaiActivity.class);
		String paycode = text(code, R.id.tv_show1);
		String backend = Contest.URL;
		try {
			// 1 g in the vault refuses 2.5 g, yet the weight must still be settable afterwards.
			member.gold = 1000; // sold elsewhere since the login
			setWeight(code, "2.5");
			member.gold = 10000;
			// With the backend unreachable, setting the weight fails and must be allowed again.
			Contest.URL = "http://127.0.0.1:1/1_2/";
			setWeight(code, "2.5");
			Contest.URL = backend;
			setWeight(code, "2.5");
			assertEquals("设置成功", toast());
			// Status queries during these two seconds fail, and polling must carry on once the
			// backend is back.
			Contest.URL = "http://127.0.0.1:1/1_2/";
			Screens.idle(2000);
		} finally {
			// Restored even if a step throws, so that later code reaches the backend.
			Contest.URL = backend;
		}
		GoldLineApi.confirm(paycode, "1");
		Screens.idle(1000);
		Activity confirm = Screens.next(code);
		assertNotNull(confirm);
		assertEquals("2.500", text(confirm, R.id.line_gold_order_weight));
	}

	@Test
	public void theWeightChecks() {
		ShopScreens.member("15000110005", 1000, 0);
		Activity code = Screens.open(XianXaiActivity.class);
		// The order of the cases matters: the vault holds 1 g, so 1.5 g is refused and 0.5 g
		// succeeds, and the last case relies on that success to show that a weight can be set only
		// once.
		String[][] cases = { { "", "请输入要提取的黄金的克数" }, { "1.2.3", "请输入正确的克重" }, { ".5", "请输入正确的克重" },
				{ "1.5", "金库克重不足" }, { "0.5", "设置成功" }, { "0.2", "您已经设置过黄金克重" } };
		for (String[] each : cases) {
			setWeight(code, each[0]);
			// The input is the assertion message, so a failure names its case.
			assertEquals(each[0], each[1], toast());
		}
	}
}
