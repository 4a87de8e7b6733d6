/*
 * Setup and input helpers shared by the take-gold-out, shop and booking tests. They create a
 * logged-in member with balances, click views by id or by visible text, tap list rows and confirm
 * the payment keypad. Every click idles the main looper afterwards so the work it posted has run
 * before the test reads the screen.
 */
package com.kg.kgj.activity;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import com.kg.kgj.R;
import com.kg.kgj.Screens;

import backend.Member;
import backend.State;

/** What the tests of taking gold out, shops and bookings share. */
class ShopScreens {

	/** A member with a bound card, a payment password (123456 unless given), gold (mg) and cash (fen), logged in. */
	static Member member(String mobile, long gold, long money) {
		// Parameter order is gold then cash, the reverse of PlanScreens.member.
		return member(mobile, gold, money, "123456");
	}

	static Member member(String mobile, long gold, long money, String payment) {
		Member member = State.addMember(mobile, "abc123");
		member.card = State.json("id", "1", "bankcode", "ICBC", "bankname", "工商银行", "cardnum", "6222020200001234",
				"mobile", mobile);
		member.payment = payment;
		member.gold = gold;
		member.money = money;
		// Clears the intents started from the screen Screens.login returns, so a later
		// Screens.next does not take them for a step's result.
		Shadows.shadowOf(Screens.login(mobile, "abc123")).clearNextStartedActivities();
		return member;
	}

	static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	static void click(Activity screen, int id) {
		screen.findViewById(id).performClick();
		Screens.idle(0);
	}

	/** Clicks the view that shows the text (title-bar buttons made in code have no id). */
	static void click(Activity screen, String text) {
		View view = find(screen.getWindow().getDecorView(), text);
		if (view == null) {
			throw new AssertionError("no " + text + " in " + Screens.texts(screen));
		}
		view.performClick();
		Screens.idle(0);
	}

	/**
	 * Searches depth-first and returns the first TextView whose text matches exactly, or null when
	 * none does.
	 */
	private static View find(View view, String text) {
		if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Taps row n of a list as a user does. */
	static void tapRow(Activity screen, int listId, int n) {
		ListView list = (ListView) screen.findViewById(listId);
		// The row view is built fresh from the adapter, and n serves as both position and id.
		list.performItemClick(list.getAdapter().getView(n, null, list), n, n);
		Screens.idle(0);
	}

	/** The payment keypad (JSJDialog) the screen opened: types the password and confirms. */
	static void pay(Activity screen, String password) {
		// The keypad is the next screen started from the given screen, so the pay button must
		// already have been clicked.
		Activity keypad = Screens.next(screen);
		Screens.keypad(keypad, password);
		click(keypad, R.id.comfir_btn);
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}
}
