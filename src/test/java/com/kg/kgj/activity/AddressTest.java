/*
 * Tests the saved-address screens as a user reaches them. MainActivity's assets tab opens
 * AdressManager, whose empty view, row edit button and swipe-out delete lead to AddAdress or back
 * to a refreshed list. Members are seeded in State with ready-made address JSON. Each test checks
 * both what the screens show and what the member's address list in State holds afterwards. Region
 * choice goes through three WheelViews whose item indexes the tests set directly, so the indexes
 * used depend on the order of the app's region data.
 */
package com.kg.kgj.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.kg.kgj.R;
import com.kg.kgj.Screens;

import kankan.wheel.widget.WheelView;

import backend.Member;
import backend.State;

/** The saved addresses, from the assets tab through AdressManager and AddAdress. */
@RunWith(RobolectricTestRunner.class)
public class AddressTest {

	@Before
	public void setUp() throws Exception {
		Screens.backend();
	}

	/** A member logged in, with addresses saved earlier (as add_address keeps them). */
	private Member member(String mobile, String... names) throws Exception {
		// Each seeded address gets a fresh id from State.nextId, so an edit can be shown to keep
		// the same id.
		Member member = Screens.member(mobile);
		for (String name : names) {
			member.addresses.add(State.json("id", State.nextId(), "realname", name, "mobile", "13900001111", "zipcode",
					"100010", "address", "东长安街1号", "province", "110000", "city", "110100", "zone", "110101",
					"pname", "北京市", "cname", "北京市", "zname", "东城区"));
		}
		return member;
	}

	/** MainActivity's assets tab, then its address row: AdressManager as the user reaches it. */
	private Activity addresses() {
		Activity main = Screens.open(MainActivity.class);
		// radiobutton3 switches to the assets tab, and the idle lets the switch finish before the
		// address row is clicked.
		main.findViewById(R.id.radiobutton3).performClick();
		Screens.idle(0);
		main.findViewById(R.id.layout_address).performClick();
		Activity manager = Screens.next(main);
		assertEquals(AdressManager.class, manager.getClass());
		return manager;
	}

	private View row(Activity manager, int position) {
		ListView list = (ListView) manager.findViewById(R.id.adress_list);
		// The list is measured and laid out at 720x1200 by hand because a ListView has child rows
		// only after layout; without this, getChildAt would return null.
		list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 720, 1200);
		return list.getChildAt(position);
	}

	private static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	/** Opens the wheels, turns them to the given items and confirms; returns the region shown. */
	private static String region(Activity add, int province, int city, int zone) {
		// Indexes are zero-based positions in each wheel. The confirmed text joins the three
		// chosen names with dashes, leaving a part empty when that wheel has nothing.
		add.findViewById(R.id.adress_chose).performClick();
		((WheelView) add.findViewById(R.id.id_province)).setCurrentItem(province);
		((WheelView) add.findViewById(R.id.id_city)).setCurrentItem(city);
		((WheelView) add.findViewById(R.id.id_district)).setCurrentItem(zone);
		add.findViewById(R.id.btn_confirm1).performClick();
		return ((TextView) add.findViewById(R.id.adress_add_dq)).getText().toString();
	}

	@Test
	public void theSavedAddressesAreListed() throws Exception {
		// Two addresses are seeded, so both names must be among the screen's texts and the
		// empty-list view must be gone.
		member("15100120054", "张三", "李四");
		Activity manager = addresses();
		List<String> texts = Screens.texts(manager);
		assertTrue(texts.toString(), texts.contains("张三") && texts.contains("李四"));
		assertTrue(texts.toString(), texts.contains("北京市-北京市-东城区") && texts.contains("东长安街1号"));
		assertEquals(View.GONE, manager.findViewById(R.id.no_adress).getVisibility());
	}

	@Test
	public void addAnAddressChosenOnTheWheels() throws Exception {
		Member member = member("15100120055");
		Activity manager = addresses();
		// With no addresses the empty-list view is visible, and clicking it is the way to add one.
		assertEquals(View.VISIBLE, manager.findViewById(R.id.no_adress).getVisibility());
		manager.findViewById(R.id.no_adress).performClick();
		Activity add = Screens.next(manager);
		assertEquals(AddAdress.class, add.getClass());
		type(add, R.id.adress_add_name, "王五");
		type(add, R.id.adress_add_phone, "13800138000");
		type(add, R.id.adress_add_yb, "518057");
		type(add, R.id.adress_add_xx, "科技园南区8栋");
		// the last two provinces offer no cities: the one chosen shows its own name, with no city or district
		assertEquals("澳门特别行政区--", region(add, 5, 0, 0));
		// A second choice replaces the first. Its zone code, 440305, is what the saved address
		// holds, not only the name shown.
		assertEquals("广东省-深圳市-南山区", region(add, 2, 1, 1));
		// Saving opens AdressManager again, and the new row is read from that screen.
		add.findViewById(R.id.adress_save).performClick();
		Activity list = Screens.next(add);
		assertEquals(AdressManager.class, list.getClass());
		assertTrue(Screens.texts(list).toString(), Screens.texts(list).contains("广东省-深圳市-南山区"));
		assertEquals(1, member.addresses.size());
		assertEquals("440305", member.addresses.get(0).getString("zone"));
		assertEquals("王五", member.addresses.get(0).getString("realname"));
	}

	@Test
	public void editAnAddressFromItsRowButton() throws Exception {
		Member member = member("15100120056", "赵六");
		// The id is kept to prove that editing updates the same address instead of adding one.
		String id = member.addresses.get(0).getString("id");
		Activity manager = addresses();
		// Row 0's edit button opens AddAdress already filled from that address.
		row(manager, 0).findViewById(R.id.adaress_update).performClick();
		Activity edit = Screens.next(manager);
		assertEquals(AddAdress.class, edit.getClass());
		assertEquals("赵六", ((EditText) edit.findViewById(R.id.adress_add_name)).getText().toString());
		assertEquals("13900001111", ((EditText) edit.findViewById(R.id.adress_add_phone)).getText().toString());
		type(edit, R.id.adress_add_yb, "200001");
		type(edit, R.id.adress_add_xx, "南京东路100号");
		assertEquals("上海市-上海市-黄浦区", region(edit, 1, 0, 0));
		edit.findViewById(R.id.adress_save).performClick();
		Activity list = Screens.next(edit);
		assertEquals(AdressManager.class, list.getClass());
		assertTrue(Screens.texts(list).toString(), Screens.texts(list).contains("南京东路100号"));
		assertEquals(1, member.addresses.size());
		assertEquals(id, member.addresses.get(0).getString("id"));
		assertEquals("上海市", member.addresses.get(0).getString("pname"));
	}

	@Test
	public void deleteAnAddressBySwipingItsRow() throws Exception {
		Member member = member("15100120057", "孙七", "周八");
		Activity manager = addresses();
		View swipe = row(manager, 0).findViewById(R.id.swipe_item);
		long now = SystemClock.uptimeMillis();
		// The finger goes down at x=600 and moves left in 40-pixel steps from 560 to 200: ten
		// moves, 400 pixels in all. It lifts at 200, and idle(500) runs before the delete button's
		// position is checked.
		swipe.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 600, 40, 0));
		for (int x = 560; x >= 200; x -= 40) {
			swipe.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, x, 40, 0));
		}
		swipe.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, 200, 40, 0));
		Screens.idle(500);
		View delete = swipe.findViewById(R.id.ll);
		// A left edge below 720, the list's width, shows the delete button has come into view.
		assertTrue(delete.getLeft() < 720);
		delete.performClick();
		// Deleting the first row leaves only the second address, both in State and on the reopened
		// list.
		Activity list = Screens.next(manager);
		assertEquals(AdressManager.class, list.getClass());
		assertEquals(1, member.addresses.size());
		assertEquals("周八", member.addresses.get(0).getString("realname"));
		assertTrue(Screens.texts(list).contains("周八") && !Screens.texts(list).contains("孙七"));
	}

	/** Saves and returns the toast shown. */
	private static String save(Activity add) {
		add.findViewById(R.id.adress_save).performClick();
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void theFormChecksEachFieldAndShowsTheBackendsRefusal() throws Exception {
		Member member = member("15100120058");
		Activity add = Screens.open(new Intent(RuntimeEnvironment.getApplication(), AddAdress.class).putExtra("tag", "0"));
		// Each save reports the first empty field in form order: name, phone, zip code, region,
		// detail. The phone format is checked only after all are filled, so the seven-digit number
		// is refused last.
		assertEquals("名字不能为空", save(add));
		type(add, R.id.adress_add_name, "吴九");
		assertEquals("手机号不能为空", save(add));
		type(add, R.id.adress_add_phone, "1380013");
		assertEquals("邮编不能为空", save(add));
		type(add, R.id.adress_add_yb, "310000");
		assertEquals("地区不能为空", save(add));
		assertEquals("浙江省-杭州市-西湖区", region(add, 3, 0, 1));
		assertEquals("详情地址不能为空", save(add));
		type(add, R.id.adress_add_xx, "西湖大道1号");
		assertEquals("手机号码格式不正确", save(add));
		// No refusal closes the form or adds an address.
		assertTrue(!add.isFinishing());
		assertEquals(0, member.addresses.size());
	}
}
