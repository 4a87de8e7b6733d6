/*
 * Tests the gesture lock through SafeCentrl, SetHandPwdActivity, HandLoginActivity, the launcher
 * and LockScreenService. The stored gesture is read from the "handXML" preferences, where a
 * drawing is kept as its dot indexes joined by commas. The "confition" extra sets
 * HandLoginActivity's mode: 103 confirms a new gesture, 100 checks the old one before a change,
 * 101 checks it before removal, and 2 is the screen-off lock. MyApplication's hand flag decides
 * where the back key leads, so tests set it before pressing back.
 */
package com.kg.kgj.lock;

import static com.kg.kgj.activity.AccountSteps.assertScreen;
import static com.kg.kgj.activity.AccountSteps.click;
import static com.kg.kgj.activity.AccountSteps.draw;
import static com.kg.kgj.activity.AccountSteps.pref;
import static com.kg.kgj.activity.AccountSteps.safeCentre;
import static com.kg.kgj.activity.AccountSteps.setPref;
import static com.kg.kgj.activity.AccountSteps.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.kg.kgj.R;
import com.kg.kgj.Screens;
import com.kg.kgj.activity.LauncherActivity;
import com.kg.kgj.activity.LoginActivity;
import com.kg.kgj.activity.MainActivity;
import com.kg.kgj.activity.SafeCentrl;
import com.kg.kgj.application.MyApplication;
import com.kg.kgj.service.LockScreenService;

/** The gesture lock: on, change, off, unlock at launch, and on the screen going off (LockScreenService). */
@RunWith(RobolectricTestRunner.class)
public class GestureTest {

	/**
	 * Read for started services and activities, and used to send broadcasts.
	 */
	private Application app;

	@Before
	public void setUp() throws Exception {
		Screens.backend();
		app = RuntimeEnvironment.getApplication();
	}

	private static String head(Activity hand) {
		// The header where the lock screen shows its prompt and the tries-left message.
		return ((TextView) hand.findViewById(R.id.hand_forget_tv)).getText().toString();
	}

	private void pressBack(Activity screen) {
		// Calls onKeyDown directly with a back key-down event instead of dispatching it through
		// the window.
		screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void turnTheGestureLockOn() {
		Screens.member("13600060080");
		Activity safe = safeCentre();
		assertEquals(View.GONE, safe.findViewById(R.id.layout_modify_handpwd).getVisibility());
		Activity set = click(safe, R.id.mSliderBtn);
		assertScreen(SetHandPwdActivity.class, set);
		// Dots are numbered 0 to 8; this drawing is passed on to the confirmation screen.
		draw(set, 0, 1, 2, 5, 8);
		Activity confirm = Screens.next(set);
		assertScreen(HandLoginActivity.class, confirm);
		assertEquals(103, confirm.getIntent().getIntExtra("confition", 0));
		draw(confirm, 0, 1, 2, 5, 8);
		assertEquals("设置成功", toast());
		assertEquals("0,1,2,5,8", pref("handXML", "password"));
		// Saving a gesture also starts LockScreenService.
		assertEquals(LockScreenService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		safe = Screens.next(confirm);
		assertScreen(SafeCentrl.class, safe);
		// The change-gesture row shows only while a gesture is stored.
		assertEquals(View.VISIBLE, safe.findViewById(R.id.layout_modify_handpwd).getVisibility());
	}

	/** The drawing rules (LocusPassWordView): a dot drawn twice counts once; confirming compares. */
	@Test
	public void aDrawingIsItsDotsInOrderAndTheConfirmationMustMatch() {
		Activity set = Screens.open(SetHandPwdActivity.class);
		draw(set, 0, 1, 2, 1, 4);
		Intent confirm = shadowOf(set).getNextStartedActivity();
		// The repeated dot 1 is dropped, so 0,1,2,1,4 is passed on as 0,1,2,4.
		assertEquals("0,1,2,4", confirm.getStringExtra("password"));
		Activity hand = Screens.open(confirm);
		// The same dots in reverse order do not match, which costs a try and stores nothing.
		draw(hand, 4, 2, 1, 0);
		assertEquals("密码错误，还可以再输入4次", head(hand));
		assertEquals("", pref("handXML", "password"));
		// 标题栏和返回键回到安全中心
		MyApplication.getinstance().setHandFlag("0");
		pressBack(hand);
		assertScreen(SafeCentrl.class, Screens.next(hand));
	}

	@Test
	public void changeTheGesture() {
		Screens.member("13600060081");
		setPref("handXML", "password", "0,1,2");
		// 启动时的手势锁把handFlag置为"1"；从安全中心进入时返回键应回到安全中心，而不是退出应用
		MyApplication.getinstance().setHandFlag("1");
		Activity safe = safeCentre();
		Activity hand = click(safe, R.id.layout_modify_handpwd);
		// Mode 100 asks for the old gesture first; back from it returns to the safe centre.
		assertEquals(100, hand.getIntent().getIntExtra("confition", 0));
		assertEquals("请输入原手势密码", head(hand));
		pressBack(hand);
		assertScreen(SafeCentrl.class, Screens.next(hand));
		hand = click(safe, R.id.layout_modify_handpwd);
		draw(hand, 3, 4, 5);
		// A wrong old gesture leaves four of five tries; the right one leads to drawing a new
		// gesture, which is saved once confirmed.
		assertEquals("密码错误，还可以再输入4次", head(hand));
		draw(hand, 0, 1, 2);
		Activity set = Screens.next(hand);
		assertScreen(SetHandPwdActivity.class, set);
		draw(set, 6, 7, 8, 5);
		Activity confirm = Screens.next(set);
		draw(confirm, 6, 7, 8, 5);
		assertEquals("6,7,8,5", pref("handXML", "password"));
		assertScreen(SafeCentrl.class, Screens.next(confirm));
	}

	@Test
	public void turnTheGestureLockOff() {
		Screens.member("13600060082");
		setPref("handXML", "password", "0,3,6");
		Activity hand = click(safeCentre(), R.id.mSliderBtn);
		assertScreen(HandLoginActivity.class, hand);
		assertEquals(101, hand.getIntent().getIntExtra("confition", 0));
		draw(hand, 0, 3, 6);
		// Drawing the stored gesture in mode 101 deletes it, and the change row is hidden again.
		assertEquals("删除成功", toast());
		assertEquals("", pref("handXML", "password"));
		Activity safe = Screens.next(hand);
		assertScreen(SafeCentrl.class, safe);
		assertEquals(View.GONE, safe.findViewById(R.id.layout_modify_handpwd).getVisibility());
	}

	private Activity launch() {
		// Marks the app as already used so the launcher's next screen depends on the stored
		// gesture; that screen is read after 3000 ms of idle time.
		app.getSharedPreferences("user", Context.MODE_PRIVATE).edit().putBoolean("FirstUse", false).commit();
		Activity launcher = Screens.open(LauncherActivity.class);
		Screens.idle(3000);
		return Screens.next(launcher);
	}

	@Test
	public void unlockAtLaunch() {
		setPref("phoneXml", "phone", "13600060083");
		setPref("handXML", "password", "2,4,6");
		Activity hand = launch();
		assertScreen(HandLoginActivity.class, hand);
		// The stored phone is shown masked, keeping the first three and last four digits.
		assertEquals("136****0083", ((TextView) hand.findViewById(R.id.hand_phone_tv)).getText().toString());
		assertEquals(LockScreenService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		draw(hand, 2, 4, 6);
		// The right drawing at launch goes on to the main screen.
		assertScreen(MainActivity.class, Screens.next(hand));
	}

	@Test
	public void fiveMissesOrForgettingLeadToLoginAndBackLeaves() {
		setPref("loginStatus", "status", "true");
		setPref("handXML", "password", "2,4,6");
		Activity hand = launch();
		// Each miss lowers the count from 4 to 1; the fifth sends the user to login, clears the
		// gesture and sets the login status to "false".
		for (int i = 4; i > 0; i--) {
			draw(hand, 0, 1);
			assertEquals("密码错误，还可以再输入" + i + "次", head(hand));
		}
		draw(hand, 0, 1);
		assertScreen(LoginActivity.class, Screens.next(hand));
		assertEquals("", pref("handXML", "password"));
		assertEquals("false", pref("loginStatus", "status"));

		setPref("handXML", "password", "2,4,6");
		hand = launch();
		hand.findViewById(R.id.forget_hand_pwd).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Confirming the forgot dialog also clears the gesture and goes to login.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Screens.idle(0);
		assertScreen(LoginActivity.class, Screens.next(hand));
		assertEquals("", pref("handXML", "password"));

		setPref("handXML", "password", "2,4,6");
		hand = launch();
		// Back on the launch lock finishes the activity.
		pressBack(hand);
		assertTrue(hand.isFinishing());
	}

	/** With a gesture set, the screen going off opens the lock (confition 2), which a correct drawing closes. */
	@Test
	public void lockScreenServiceLocksWhenTheScreenGoesOff() {
		setPref("handXML", "password", "1,4,7");
		// The service is created and started before the broadcast it has to react to.
		ServiceController<LockScreenService> service = Robolectric.buildService(LockScreenService.class).create().startCommand(0, 1);
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		Screens.idle(0);
		Intent lock = shadowOf(app).getNextStartedActivity();
		// With a gesture stored, screen off starts the lock in mode 2 and sets the hand flag to
		// "1".
		assertEquals(2, lock.getIntExtra("confition", 0));
		assertEquals("1", MyApplication.getinstance().getHandFlag());
		Activity hand = Screens.open(lock);
		assertTrue(Screens.texts(hand).contains("请输入手势密码"));
		draw(hand, 1, 4, 7);
		// In mode 2 the correct drawing only closes the lock, starting nothing after it.
		assertTrue(hand.isFinishing());
		assertNull(shadowOf(hand).getNextStartedActivity());
		// 手势密码删除后不再锁屏，服务自行停止
		setPref("handXML", "password", "");
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		Screens.idle(0);
		assertNull(shadowOf(app).getNextStartedActivity());
		assertTrue(shadowOf(service.get()).isStoppedBySelf());
	}
}
