/*
 * Helpers drive the app's screens under Robolectric for the plan and order-list tests. They set up
 * a logged-in member, click views and return whichever activity the click started, type on the
 * payment keypad, read fragment lists, and post to the backend directly. Started activities are
 * found through one application-wide queue that Screens.next reads. For that reason click, pay and
 * row first drain the queue; otherwise a screen started earlier would be taken as the result of
 * the new click. Tests usually call member first, then reach screens with product, click or row,
 * and finish with pay.
 */
package com.kg.kgj.activity;

import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.kg.kgj.R;
import com.kg.kgj.Screens;
import com.kg.kgj.tool.Contest;

import backend.Member;
import backend.State;

/** Steps the plan tests (JSJ, WYJ, JGJ and the order lists) share. */
class PlanScreens {

	/** A member with a bound card, a payment password 123456, a real name, cash (fen) and vault gold (mg), logged in. */
	static Member member(String mobile, long money, long gold) {
		// The member is created with login password abc123, which the login call at the end uses;
		// every field is filled in before Screens.login runs.
		Member member = State.addMember(mobile, "abc123");
		member.card = State.json("id", "1", "bankcode", "ICBC", "bankname", "工商银行", "cardnum", "6222020200001234",
				"mobile", mobile);
		member.payment = "123456";
		member.realname = "张三";
		member.idcard = "110101199001011234";
		member.money = money;
		member.gold = gold;
		Screens.login(mobile, "abc123");
		return member;
	}

	/** The start screen (it loads the configuration), on the products tab: the screen a product tile opens. */
	static Activity product(int tile) {
		Activity main = Screens.open(MainActivity.class);
		// Idling after the tab switch runs the work the click posted, so the products tab is shown
		// before the tile is clicked.
		main.findViewById(R.id.radiobutton2).performClick();
		Screens.idle(0);
		return click(main, tile);
	}

	static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Clicks the order screen's pay button, types the password on the keypad it opens (JSJDialog) and confirms;
	 *  returns the screen the order screen opened then (null when none). */
	static Activity pay(Activity order, int button, String password) {
		// Draining first means the two Screens.next calls see only the keypad and then the screen
		// started after confirming.
		drain();
		order.findViewById(button).performClick();
		Activity keypad = Screens.next(order);
		Screens.keypad(keypad, password);
		keypad.findViewById(R.id.comfir_btn).performClick();
		// Runs the work that confirming posted before the order screen's next started activity is
		// read.
		Screens.idle(0);
		return Screens.next(order);
	}

	/** Page i of the screen's ViewPager (R.id.pager or another id). */
	static Fragment page(Activity screen, int pager, int i) {
		// Asks the adapter for item i; the pager's adapter must be a FragmentPagerAdapter,
		// otherwise the cast throws ClassCastException.
		return ((FragmentPagerAdapter) ((ViewPager) screen.findViewById(pager)).getAdapter()).getItem(i);
	}

	/** The fragment's order list. */
	static ListView list(Fragment fragment) {
		return (ListView) fragment.getView().findViewById(R.id.pull_mListView);
	}

	/** Taps row i of a fragment's order list; returns the screen it opens. */
	static Activity row(Fragment fragment, int i) {
		ListView list = list(fragment);
		// A fresh row view is built from the adapter rather than taken from the list's children,
		// so the row exists even when the list has laid out none; position and id are both passed
		// as i.
		View row = list.getAdapter().getView(i, null, list);
		drain();
		list.performItemClick(row, i, i);
		return Screens.next(fragment.getActivity());
	}

	/** The texts of row i of a fragment's order list. */
	static String rowText(Fragment fragment, int i) {
		ListView list = list(fragment);
		StringBuilder texts = new StringBuilder();
		// collect walks the row depth-first and appends each TextView's text followed by a space,
		// so a row holding texts "a" and "b" yields "a b ".
		collect(list.getAdapter().getView(i, null, list), texts);
		return texts.toString();
	}

	private static void collect(View view, StringBuilder texts) {
		if (view instanceof TextView) {
			texts.append(((TextView) view).getText()).append(' ');
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}

	/** Posts to the backend stand-in as the app does (for orders a test starts from). */
	static JSONObject api(String path, String... namesAndValues) throws Exception {
		AbRequestParams params = new AbRequestParams();
		// Arguments alternate name and value and must come in pairs; an odd count makes
		// namesAndValues[i + 1] run past the end.
		for (int i = 0; i < namesAndValues.length; i += 2) {
			params.put(namesAndValues[i], namesAndValues[i + 1]);
		}
		final AtomicReference<String> body = new AtomicReference<String>();
		// The body is read as soon as post returns, so the listener must have run by then; if
		// onSuccess never ran, body.get() is null and building the JSONObject fails.
		AbHttpUtil.getInstance(RuntimeEnvironment.getApplication()).post(Contest.URL + path + "?", params,
				new AbStringHttpResponseListener() {
					public void onSuccess(int statusCode, String content) {
						body.set(content);
					}

					// A failed request fails the test at once, with the response content as the
					// message.
					public void onFailure(int statusCode, String content, Throwable error) {
						throw new AssertionError(content, error);
					}

					public void onStart() {
					}

					public void onFinish() {
					}
				});
		return new JSONObject(body.get());
	}

	/** Forgets the screens started so far (Screens.next gives the last one started anywhere in the app). */
	static void drain() {
		// Each call removes one intent from the application's started-activity queue; the loop
		// ends when the queue is empty.
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
		}
	}

	/** Clicks a view; returns the screen that this started, or null when none. */
	static Activity click(Activity screen, int id) {
		drain();
		screen.findViewById(id).performClick();
		return Screens.next(screen);
	}

	static Activity next(Activity from) {
		Activity next = Screens.next(from);
		// The latest toast goes into the message, so a screen that refused the step with a toast
		// explains why nothing opened.
		if (next == null) {
			throw new AssertionError("nothing started from " + from.getClass().getSimpleName() + "; toast: " + toast());
		}
		return next;
	}

	static String started(Activity from) {
		// Consumes the next intent started from this activity and returns its component's short
		// class name.
		return shadowOf(from).getNextStartedActivity().getComponent().getShortClassName();
	}
}
