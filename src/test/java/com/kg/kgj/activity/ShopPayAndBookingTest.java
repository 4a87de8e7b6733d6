/*
 * Tests for paying for shop goods with a seller's pay key, booking a gold deposit at a shop, and
 * listing those bookings. Each test sets up a logged-in member through ShopScreens, opens the shop
 * page with the extras the shop list passes, and follows the flow screen by screen with
 * Screens.next. Seller orders are created with SellerOrderApi.open, which returns the pay key.
 * Results are read back from the member record, SellerOrderApi.orders and SellerApi.reserves.
 */
package com.kg.kgj.activity;

import static com.kg.kgj.activity.ShopScreens.click;
import static com.kg.kgj.activity.ShopScreens.text;
import static com.kg.kgj.activity.ShopScreens.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.ab.view.wheel.AbWheelView;
import com.kg.kgj.R;
import com.kg.kgj.Screens;

import backend.Member;
import backend.SellerApi;
import backend.SellerOrderApi;
import backend.State;

/** Shop goods paid with the shop's pay key, a gold deposit booked at a shop, the bookings. */
@RunWith(RobolectricTestRunner.class)
public class ShopPayAndBookingTest {

	@Before
	public void setUp() throws Exception {
		Screens.backend();
	}

	/** The page of the Wangfujing shop (sid 1: deposits, pick-up with a pay key, mall), as the shop list opens it. */
	private static Activity shop() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShopDetailActivity.class);
		intent.putExtra("sid", "1").putExtra("name", "金库王府井旗舰店").putExtra("address", "北京市东城区王府井大街88号")
				.putExtra("telephone", "01065120001").putExtra("lat", "39.9147").putExtra("lng", "116.4110")
				.putExtra("level", "5").putExtra("works", "123").putExtra("current", "27550");
		return Screens.open(intent);
	}

	/** LineTiJingActivity with the pay key typed and sent: the screen it opens, or null. */
	private static Activity payKey(String key) {
		Activity detail = shop();
		click(detail, R.id.layout_tijin);
		// This is the screen where the key is typed. payKey returns null when a check refuses the
		// key, since nothing is started then.
		Activity input = Screens.next(detail);
		((EditText) input.findViewById(R.id.et_line_payment)).setText(key);
		click(input, R.id.bn_next);
		return Screens.next(input);
	}

	@Test
	public void shopGoodsArePaidWithVaultGoldThenCash() throws Exception {
		Member member = ShopScreens.member("15000110011", 5000, 200000);
		// The member has 5000 mg of gold (5 g) and 200000 fen of cash. The order is one 10 g bar
		// at 275.50 per gram: 10 × 275.50 = 2755.00, plus an 80.00 making fee, gives 2835.00.
		String key = SellerOrderApi.open("1", "101", 1);
		Activity goods = payKey(key);
		assertEquals("足金金条 10克", text(goods, R.id.tv_title_tijin));
		assertEquals("275.50", text(goods, R.id.tv_tijin_price));
		assertEquals("10.000", text(goods, R.id.tv_weight_tijin));
		assertEquals("80.00", text(goods, R.id.tv_tijin_gongfei));
		assertEquals("2835.00", text(goods, R.id.tv_tijin_total));
		click(goods, R.id.bn_next_product);
		Activity pay = Screens.next(goods);
		// Ticking cb spends vault gold first. The 5 g covers half the weight, leaving 5 × 275.50 =
		// 1377.50 plus the 80.00 fee, or 1457.50, still to pay.
		click(pay, R.id.cb);
		assertEquals("1457.50", text(pay, R.id.zf_money));
		// Ticking cb2 takes those 1457.50 from cash, leaving 0.00 to pay online.
		click(pay, R.id.cb2);
		assertEquals("5.000", text(pay, R.id.tv_gold_account));
		assertEquals("1457.50", text(pay, R.id.tv_cash_account));
		assertEquals("0.00", text(pay, R.id.zf_money));
		click(pay, R.id.bn_payment);
		ShopScreens.pay(pay, "123456");
		assertEquals(JgjBuySuccessActivity.class, Screens.next(pay).getClass());
		// Afterwards gold is 0, cash is 200000 − 145750 fen, and the seller order's status is "2".
		assertEquals(0, member.gold);
		assertEquals(200000 - 145750, member.money);
		assertEquals("2", SellerOrderApi.orders.get(key).getString("status"));

		// with gold enough, gold first pays the goods' weight and cash the making fee
		member.gold = 20000;
		Screens.login("15000110011", "abc123");
		key = SellerOrderApi.open("1", "101", 1);
		goods = payKey(key);
		click(goods, R.id.bn_next_product);
		pay = Screens.next(goods);
		click(pay, R.id.cb);
		assertEquals("10.000", text(pay, R.id.tv_gold_account));
		assertEquals("80.00", text(pay, R.id.zf_money));
		click(pay, R.id.cb2);
		assertEquals("80.00", text(pay, R.id.tv_cash_account));
		assertEquals("0.00", text(pay, R.id.zf_money));
		// Counting pay_order posts before and after shows that the payment sent exactly one
		// request.
		int posts = Screens.posts("seller_order/pay_order").size();
		click(pay, R.id.bn_payment);
		ShopScreens.pay(pay, "123456");
		assertEquals(posts + 1, Screens.posts("seller_order/pay_order").size());
		assertEquals(10000, member.gold);
		assertEquals(200000 - 145750 - 8000, member.money);
		assertEquals("2", SellerOrderApi.orders.get(key).getString("status"));
	}

	@Test
	public void payKeyChecksAndTheRestPaidOnline() throws Exception {
		ShopScreens.member("15000110012", 0, 0, "");
		// The key checks come in this order: empty, then not twelve characters (the key with a
		// space has nine), then twelve characters that match no order.
		assertEquals(null, payKey(""));
		assertEquals("支付秘钥不能为空~", toast());
		assertEquals(null, payKey("1234 5678"));
		assertEquals("支付秘钥为12位~", toast());
		assertEquals(null, payKey("999999999999"));
		assertEquals("支付密钥不正确", toast());
		// A valid key shows the goods, but a member with an empty payment password is stopped
		// before the pay screen.
		Activity goods = payKey(SellerOrderApi.open("1", "101", 1));
		click(goods, R.id.bn_next_product);
		assertEquals("请先设置支付密码", toast());

		// With no gold and 100000 fen, cash covers 1000.00 of the 2835.00. That leaves 1835.00 to
		// pay online, and cash drops to 0.
		Member member = ShopScreens.member("15000110013", 0, 100000);
		String key = SellerOrderApi.open("1", "101", 1);
		goods = payKey(key);
		click(goods, R.id.bn_next_product);
		Activity pay = Screens.next(goods);
		click(pay, R.id.cb2);
		assertEquals("1835.00", text(pay, R.id.zf_money));
		click(pay, R.id.bn_payment);
		ShopScreens.pay(pay, "123456");
		assertEquals(JgjBuySuccessActivity.class, Screens.next(pay).getClass());
		assertEquals(0, member.money);
		assertEquals("2", SellerOrderApi.orders.get(key).getString("status"));
	}

	/** Picks a time on the choose_three wheels: the day (0 today), the hour and the minute. */
	private static void pickTime(Activity booking, int day, int hour, int minute) {
		// The time view opens a dialog with three wheels set by index. The 14:30 check below shows
		// that the hour and minute indexes equal the values shown.
		click(booking, R.id.tv_appoint_time);
		Dialog wheels = ShadowDialog.getLatestDialog();
		((AbWheelView) wheels.findViewById(R.id.wheelView1)).setCurrentItem(day);
		((AbWheelView) wheels.findViewById(R.id.wheelView2)).setCurrentItem(hour);
		((AbWheelView) wheels.findViewById(R.id.wheelView3)).setCurrentItem(minute);
		wheels.findViewById(R.id.okBtn).performClick();
	}

	private static void fill(Activity booking, String name, String mobile, String weight, String info) {
		((EditText) booking.findViewById(R.id.et_cunjin_person_name)).setText(name);
		((EditText) booking.findViewById(R.id.et_cunjin_telephone)).setText(mobile);
		((EditText) booking.findViewById(R.id.et_cunjin_weight)).setText(weight);
		((EditText) booking.findViewById(R.id.et_cunjin_info)).setText(info);
	}

	@Test
	public void aDepositIsBookedAtTheShop() {
		Member member = ShopScreens.member("15000110014", 0, 0);
		Activity detail = shop();
		click(detail, R.id.layout_cunjin);
		Activity booking = Screens.next(detail);
		assertEquals("金库王府井旗舰店", text(booking, R.id.tv_shop_name));
		pickTime(booking, 1, 14, 30);
		// Only the time of day is checked, since the date text depends on the day the test runs.
		assertTrue(text(booking, R.id.tv_appoint_time), text(booking, R.id.tv_appoint_time).endsWith(" 14:30"));
		fill(booking, "李四", "15000110014", "25.5", "旧金首饰");
		// Confirm stays disabled until the agreement checkbox is ticked.
		assertFalse(booking.findViewById(R.id.bn_cunjin_comfirm).isEnabled());
		click(booking, R.id.cunjin_chekBox);
		click(booking, R.id.bn_cunjin_comfirm);
		Activity done = Screens.next(booking);
		assertEquals(CunjinyuyueSuccessActivity.class, done.getClass());
		boolean booked = false;
		// The booking is found by scanning every reserve for this member, shop 1, weight 25.5 and
		// the chosen time.
		for (org.json.JSONObject reserve : SellerApi.reserves) {
			booked |= reserve.optString("uid").equals(member.uid) && reserve.optString("sid").equals("1")
					&& reserve.optString("weight").equals("25.5") && reserve.optString("restime").endsWith(" 14:30");
		}
		assertTrue(booked);
		// Booking again opens the booking screen for the same shop.
		click(done, R.id.bn_cunjin_yuyue_again);
		assertEquals("金库王府井旗舰店", text(Screens.next(done), R.id.tv_shop_name));
	}

	@Test
	public void theBookingChecks() {
		ShopScreens.member("15000110015", 0, 0);
		Activity detail = shop();
		click(detail, R.id.layout_cunjin);
		Activity booking = Screens.next(detail);
		// The checkbox is ticked first so that confirm is enabled for the checks.
		click(booking, R.id.cunjin_chekBox);
		// Each step fills one more field than the step before and expects the toast for the first
		// field still missing or wrong. The ten-digit phone fails the eleven-digit rule, and
		// weight 3 with empty info fails on the info.
		String[][] steps = { { "", "", "", "", "请选择预约时间~" }, { "time", "", "", "", "请输入联系人~" },
				{ "time", "王五", "", "", "请输入联系人电话~" }, { "time", "王五", "1500011001", "", "联系人电话为手机号11位~" },
				{ "time", "王五", "15000110015", "", "请输入黄金克重~" }, { "time", "王五", "15000110015", "3", "备注不能为空~" } };
		for (String[] step : steps) {
			if (step[0].equals("time")) {
				pickTime(booking, 1, 9, 0);
			}
			fill(booking, step[1], step[2], step[3], "");
			click(booking, R.id.bn_cunjin_comfirm);
			assertEquals(step[4], toast());
		}
		pickTime(booking, 0, 0, 0); // today 00:00 has passed
		fill(booking, "王五", "15000110015", "3", "金条");
		click(booking, R.id.bn_cunjin_comfirm);
		assertEquals("预约时间已过，请重新选择", toast());
		// Clicking the checkbox again unticks it and disables confirm.
		click(booking, R.id.cunjin_chekBox);
		assertFalse(booking.findViewById(R.id.bn_cunjin_comfirm).isEnabled());
	}

	@Test
	public void theMembersBookingsAtTheShop() {
		Member member = ShopScreens.member("15000110016", 0, 0);
		// The member has two bookings, at shops 1 and 3. The record list opened from shop 1 shows
		// only that shop's booking, hence one row.
		SellerApi.reserves.add(State.json("sid", "1", "uid", member.uid, "realname", "赵六", "mobile", "15000110016",
				"weight", "8", "restime", "2030-05-01 10:00", "info", "金条", "resdate", "2030-05-01 10:00"));
		SellerApi.reserves.add(State.json("sid", "3", "uid", member.uid, "realname", "赵六", "mobile", "15000110016",
				"weight", "9", "restime", "2030-05-02 10:00", "info", "金条", "resdate", "2030-05-02 10:00"));
		Activity detail = shop();
		click(detail, R.id.layout_cunjin);
		Activity booking = Screens.next(detail);
		click(booking, R.id.image_yuyue);
		Activity records = Screens.next(booking);
		ListView list = (ListView) records.findViewById(R.id.cunjin_list);
		assertEquals(1, list.getAdapter().getCount());
		List<String> row = Screens.texts(records);
		assertTrue(row.toString(), row.contains("赵六") && row.contains("15000110016") && row.contains("2030-05-01 10:00"));
	}
}
