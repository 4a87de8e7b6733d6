/*
 * Robolectric tests for the "my assets" tab of MainActivity, with native graphics so that touch
 * events can drive its pull-to-refresh list. Logged out, every row must open LoginActivity with
 * tag "3"; logged in, it shows the member's money, profit and gold, each row opens its own screen,
 * and a pull fetches the figures again. The click helper reports the screen a single tap started,
 * and pullDown fakes the drag; both rely on Screens.idle to run posted work.
 */
package com.kg.kgj.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.kg.kgj.R;
import com.kg.kgj.Screens;
import com.kg.kgj.tool.Contest;

import backend.Member;
import backend.State;

/** My assets (FrageMyAsset), logged out and in, and its pull to refresh. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FrageMyAssetTest {

	@Before
	public void setUp() throws Exception {
		Screens.backend();
	}

	/** MainActivity on the "my assets" tab, chosen with its radio button. */
	static Activity myAssets() {
		Activity main = Screens.open(MainActivity.class);
		main.findViewById(R.id.radiobutton3).performClick();
		Screens.idle(0);
		return main;
	}

	/** The screen a click on the view starts. */
	static Intent click(Activity screen, int id) {
		// Each call to getNextStartedActivity removes one recorded start, so this empty loop
		// drains the ones left by earlier taps; the value read after the click is then the start
		// this tap made, or null.
		while (shadowOf(screen).getNextStartedActivity() != null) {
			// screens started before
		}
		screen.findViewById(id).performClick();
		return shadowOf(screen).getNextStartedActivity();
	}

	@Test
	public void loggedOutEveryRowAsksForALogin() {
		Activity main = myAssets();
		assertEquals(View.VISIBLE, main.findViewById(R.id.layout_no_login).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.layout_income_yestaday).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.layout_assount).getVisibility());
		int[] rows = { R.id.layout_no_login, R.id.layout_recharge, R.id.layout_withdraw, R.id.layout_bankcard,
				R.id.layout_orders, R.id.layout_real_gold_order, R.id.layout_experience_gold, R.id.layout_my_message,
				R.id.layout_address, R.id.layout_webgoldtrend, R.id.asset_manager_btn2 };
		for (int row : rows) {
			// Cleared for every row, so that a toast from the previous row can't satisfy the
			// check.
			ShadowToast.reset();
			Intent next = click(main, row);
			assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
			assertEquals("3", next.getStringExtra("tag"));
			// only "my orders" goes to login without saying why
			assertEquals(row == R.id.layout_orders ? null : "请先登录", ShadowToast.getTextOfLatestToast());
		}
		// The gold trend row opens its page even when logged out.
		assertEquals(WebGoldtrend.class.getName(), click(main, R.id.linearLayout4).getComponent().getClassName());
	}

	@Test
	public void loggedInItShowsTheAccountAndAPullLogsInAgain() {
		Member member = State.addMember("13500050011", "abc123");
		// 1234567 is shown as "12,345.67", profit 321 as "3.21" and gold 2500 as "2.500".
		member.money = 1234567;
		member.profit = 321;
		member.gold = 2500;
		Screens.login("13500050011", "abc123");
		Activity main = myAssets();
		assertEquals(View.GONE, main.findViewById(R.id.layout_no_login).getVisibility());
		assertEquals("3.21", text(main, R.id.income_yestaday_tv));
		assertEquals("12,345.67", text(main, R.id.cash_account_tv));
		assertEquals("2.500", text(main, R.id.kg_account_tv));

		int[] rows = { R.id.asset_manager_btn2, R.id.layout_income_yestaday, R.id.layout_cash_account,
				R.id.layout_kg_cash_account, R.id.layout_recharge, R.id.layout_withdraw, R.id.layout_orders,
				R.id.layout_bankcard, R.id.layout_real_gold_order, R.id.layout_my_message, R.id.layout_address,
				R.id.layout_experience_gold, R.id.layout_webgoldtrend };
		Class<?>[] screens = { AssetManager.class, IncomeTotal.class, CashAccount.class, GoldAccount.class,
				RechargeAccount.class, CashAccountTx.class, OrderManagerActivity.class, BankList.class, GoldOrder.class,
				FrageMessage.class, AdressManager.class, ExperienceGold.class, WebGoldtrend.class };
		// The rows and screens arrays are matched by index, so their orders must agree.
		for (int i = 0; i < rows.length; i++) {
			assertEquals(screens[i].getName(), click(main, rows[i]).getComponent().getClassName());
		}

		// The backend figures change while the screen stays open, so only a refresh can show them.
		member.money = 2000000;
		member.profit = 455;
		pullDown(main.findViewById(R.id.message_abpulllistview));
		assertEquals("20,000.00", text(main, R.id.cash_account_tv));
		assertEquals("4.55", text(main, R.id.income_yestaday_tv));

		// no network: the pull says so and ends, so that the next pull refreshes
		String backend = Contest.URL;
		// Nothing listens on port 1 of the loopback address, so the request fails; the finally
		// block puts the static URL back so that later requests reach the backend again.
		Contest.URL = "http://127.0.0.1:1/1_2/";
		try {
			pullDown(main.findViewById(R.id.message_abpulllistview));
			assertEquals("网络连接有故障，请检查", ShadowToast.getTextOfLatestToast());
		} finally {
			Contest.URL = backend;
		}
		member.money = 3000000;
		// A refresh still works after the failed one, which proves the failed pull ended the
		// refresh state.
		pullDown(main.findViewById(R.id.message_abpulllistview));
		assertEquals("30,000.00", text(main, R.id.cash_account_tv));

		// the password was changed elsewhere: the pull says so and the app counts as logged out
		member.password = "xyz789";
		pullDown(main.findViewById(R.id.message_abpulllistview));
		assertEquals("手机号或密码错误", ShadowToast.getTextOfLatestToast());
		// After the login is rejected, the "loginStatus" preferences hold "false".
		assertEquals("false", main.getSharedPreferences("loginStatus", Context.MODE_PRIVATE).getString("status", ""));
	}

	static String text(Activity screen, int id) {
		// Searches the whole window's decor view, not only the content view.
		return text(screen.getWindow().getDecorView(), id);
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** A finger pulling the view down by 400 px and letting go. */
	static void pullDown(View view) {
		long t = SystemClock.uptimeMillis();
		// From y 10 to 410 the drag is 400 px; the last move and the release happen at the same
		// spot.
		float[] ys = { 10, 150, 410, 410 };
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		for (int i = 0; i < ys.length; i++) {
			// The events are 20 ms apart and are recycled after dispatch.
			MotionEvent event = MotionEvent.obtain(t, t + 20 * i, actions[i], 100, ys[i], 0);
			view.dispatchTouchEvent(event);
			event.recycle();
		}
		// Runs the refresh that the release posted before the caller reads the screen.
		Screens.idle(0);
	}
}
