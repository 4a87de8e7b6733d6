package com.kg.kgj.activity;

import static org.junit.Assert.assertEquals;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Context;
import android.widget.EditText;
import android.widget.TextView;

import com.kg.kgj.R;
import com.kg.kgj.Screens;
import com.kg.kgj.tool.Contest;

import backend.Member;
import backend.State;

/** Steps the gold, SBM and experience-gold tests share: a member set up in the stand-in and logged in, the app's
 *  main screen, and clicking, typing and paying as a user does. */
class GoldSteps {

	static Activity main;

	/** A member with a bound card, payment password 123456 and the given cash (fen), not yet logged in. */
	static Member add(String mobile, long money) throws Exception {
		Screens.backend();
		RuntimeEnvironment.getApplication().getSharedPreferences("user", Context.MODE_PRIVATE).edit()
				.putBoolean("FirstUse", false).commit();
		Member member = State.addMember(mobile, "abc123");
		member.card = State.json("id", "1", "bankcode", "ICBC", "bankname", "工商银行", "cardnum", "6222020200001234",
				"mobile", mobile);
		member.payment = "123456";
		member.money = money;
		return member;
	}

	/** Logs the member in through LoginActivity, which opens MainActivity (it loads the configuration). */
	static Member login(Member member) {
		main = Screens.next(Screens.login(member.mobile, "abc123"));
		return member;
	}

	/** A member with cash (fen) and vault gold (mg), logged in. */
	static Member member(String mobile, long money, long gold) throws Exception {
		Member member = add(mobile, money);
		member.gold = gold;
		return login(member);
	}

	/** Opens the home tab (radiobutton) or the my-assets tab (radiobutton3) and clicks the row id there. */
	static Activity tab(int tab, int id) {
		return click(main, tab, id);
	}

	/** Clicks the views in turn and returns the screen the activity started last (or null). */
	static Activity click(Activity screen, int... ids) {
		for (int id : ids) {
			screen.findViewById(id).performClick();
			Screens.idle(0);
		}
		return Screens.next(screen);
	}

	/** Clicks the view while the backend is unreachable (no network) and returns the screen it started; the price
	 *  fetch's one-at-a-time retry flag is put back as it was. */
	static Activity clickOffline(Activity screen, int id) {
		String backend = Contest.URL;
		boolean dial = BaseFragment.dial;
		try {
			Contest.URL = "http://127.0.0.1:1/1_2/";
			return click(screen, id);
		} finally {
			Contest.URL = backend;
			BaseFragment.dial = dial;
		}
	}

	static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
		Screens.idle(0);
	}

	static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** Clicks a pay line of an order screen, types the password on the keypad (JSJDialog), confirms, and returns
	 *  the screen the order screen then opened. */
	static Activity pay(Activity order, int line, String password) {
		Activity keypad = click(order, line);
		assertEquals(JSJDialog.class, keypad.getClass());
		Screens.keypad(keypad, password);
		keypad.findViewById(R.id.comfir_btn).performClick();
		Screens.idle(0);
		Screens.idle(0);
		return Screens.next(order);
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}
}
