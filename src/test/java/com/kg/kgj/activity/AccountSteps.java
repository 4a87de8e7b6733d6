/*
 * Shared steps that drive the real screens as a user would: typing into fields, clicking and
 * following whatever screen the click starts, and tracing a finger over the gesture pad. Outcomes
 * are read back through toasts and shared preferences. Each step that can trigger work ends with
 * Screens.idle(0), so queued results exist before the caller asserts. member() seeds the backend
 * State before logging in, so every later step acts as that member.
 */
package com.kg.kgj.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.kg.kgj.R;
import com.kg.kgj.Screens;

import backend.Member;
import backend.State;

/** Steps the account and safety tests share. */
public class AccountSteps {

	/**
	 * setText fires any text watchers on the field, as typing would. The view must be an EditText,
	 * or the cast throws ClassCastException.
	 */
	public static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	/** Clicks a view and opens the screen that the click started (null when none). */
	public static Activity click(Activity screen, int id) {
		screen.findViewById(id).performClick();
		// Idles before asking for the next screen, so work the click posted has run first.
		Screens.idle(0);
		return Screens.next(screen);
	}

	public static void assertScreen(Class<?> expected, Activity screen) {
		// Comparing classes, with null standing for "no screen", lets a test pass null as expected
		// to assert that nothing opened.
		assertEquals(expected, screen == null ? null : screen.getClass());
	}

	public static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	public static String pref(String file, String key) {
		// A missing key reads as "", so an absent value and a cleared one compare alike.
		return RuntimeEnvironment.getApplication().getSharedPreferences(file, Context.MODE_PRIVATE).getString(key, "");
	}

	public static void setPref(String file, String key, String value) {
		// commit writes synchronously, so the value is stored before any screen the test opens
		// next reads it.
		RuntimeEnvironment.getApplication().getSharedPreferences(file, Context.MODE_PRIVATE).edit().putString(key, value)
				.commit();
	}

	/** A member with a payment password (and a real name when given), logged in through LoginActivity. */
	public static Member member(String mobile, String payment, String realname, String idcard) {
		// Every member made here has the login password abc123.
		Member member = State.addMember(mobile, "abc123");
		// These fields are set before Screens.login, so anything the login reads from the member
		// already includes them.
		member.payment = payment;
		member.realname = realname;
		member.idcard = idcard;
		Screens.login(mobile, "abc123");
		return member;
	}

	/** AssetManager (my account) → SafeCentrl. */
	public static Activity safeCentre() {
		return click(Screens.open(AssetManager.class), R.id.layout_asset_manager_safe);
	}

	/** Draws a gesture over the nine dots (0-8, row by row) of the screen's LocusPassWordView, as a finger does. */
	public static void draw(Activity screen, int... dots) {
		View view = screen.findViewById(R.id.mLocusPassWordView);
		// The dots sit in the largest square centred in the view, each cell a third of its side.
		// Example: a 900x600 view gives size 600, cell 200, left 150 and top 0. Dot 5 (5 % 3 =
		// column 2, 5 / 3 = row 1) is touched at x = 150 + 400 + 100 = 650 and y = 0 + 200 + 100 =
		// 300.
		float size = Math.min(view.getWidth(), view.getHeight());
		float cell = size / 3;
		float left = (view.getWidth() - size) / 2;
		float top = (view.getHeight() - size) / 2;
		long time = SystemClock.uptimeMillis();
		for (int i = 0; i < dots.length; i++) {
			float x = left + cell * (dots[i] % 3) + cell / 2;
			float y = top + cell * (dots[i] / 3) + cell / 2;
			// The first dot is a finger-down and every later dot a move, so the view sees one
			// continuous stroke through the dots in the given order.
			view.dispatchTouchEvent(MotionEvent.obtain(time, time, i == 0 ? MotionEvent.ACTION_DOWN
					: MotionEvent.ACTION_MOVE, x, y, 0));
			// The finger lifts at the last dot. A single dot gives a down then an up at the same
			// point, and an empty array sends no events at all.
			if (i == dots.length - 1) {
				view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, x, y, 0));
			}
		}
		Screens.idle(0);
	}
}
