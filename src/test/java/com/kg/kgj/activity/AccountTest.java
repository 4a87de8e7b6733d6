/*
 * Runs the account flows end to end: login, registration, the forgotten-password reset, changing
 * the login password, logging out, and the two ways the app logs in again without the user. Each
 * test seeds the backend State with a member under a number of its own and drives the real screens
 * through AccountSteps and Screens. It then checks the toast, the screen that opened, the member's
 * fields in State and the values saved in shared preferences. Validation tests fill one field per
 * click, so each toast proves the order in which the screen checks its fields.
 */
package com.kg.kgj.activity;

import static com.kg.kgj.activity.AccountSteps.assertScreen;
import static com.kg.kgj.activity.AccountSteps.click;
import static com.kg.kgj.activity.AccountSteps.pref;
import static com.kg.kgj.activity.AccountSteps.setPref;
import static com.kg.kgj.activity.AccountSteps.toast;
import static com.kg.kgj.activity.AccountSteps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.kg.kgj.R;
import com.kg.kgj.Screens;
import com.kg.kgj.application.MyApplication;

import backend.Member;
import backend.State;

/** Log in, register, reset and change the login password, log out, and the two silent logins again. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	@Before
	public void setUp() throws Exception {
		Screens.backend();
	}

	@Test
	public void logIn() {
		// A known amount lets the test see it copied into the userinfor preferences as "250".
		State.addMember("13600060001", "pw0001").money = 250;
		Activity login = Screens.login("13600060001", "pw0001");
		assertEquals("登录成功", toast());
		// A successful login must both start MainActivity and finish LoginActivity.
		assertScreen(MainActivity.class, Screens.next(login));
		assertTrue(login.isFinishing());
		// The login writes three preference files: the login flag, the password as typed, and the
		// member data. In the member data, payment reads "0" here because this member has no
		// payment password; the broadcast test below shows "1" once one is set.
		assertEquals("true", pref("loginStatus", "status"));
		assertEquals("pw0001", pref("phoneXml", "pwd"));
		assertEquals("250", pref("userinfor", "amount"));
		assertEquals("0", pref("userinfor", "payment"));
	}

	@Test
	public void logInChecksTheFieldsAndShowsTheRefusal() {
		State.addMember("13600060002", "pw0002");
		Activity login = Screens.open(LoginActivity.class);
		// Each click checks one more field than before: an empty phone is reported first, then an
		// empty password, and only then does the backend refuse the wrong password.
		login.findViewById(R.id.login_btn).performClick();
		assertEquals("手机号码不能为空", toast());
		type(login, R.id.et_phone, "13600060002");
		login.findViewById(R.id.login_btn).performClick();
		assertEquals("密码不能为空", toast());
		type(login, R.id.et_phone_pwd, "wrong");
		login.findViewById(R.id.login_btn).performClick();
		assertEquals("手机号或密码错误", toast());
		// A refused login keeps the screen open for another try.
		assertFalse(login.isFinishing());
		// 返回：未登录，回到主界面的"我的资产"
		login.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// After Back the user is logged out, the phone flag is left at "3" and MainActivity is the
		// next screen.
		assertEquals("false", pref("loginStatus", "status"));
		assertEquals("3", MyApplication.getinstance().getPhoneFlag());
		assertScreen(MainActivity.class, Screens.next(login));
	}

	@Test
	public void registerThenLogIn() {
		Activity login = Screens.open(LoginActivity.class);
		// The register link is followed through click, so the test gets RegisterActivity as the
		// app starts it.
		Activity register = click(login, R.id.register_login_tv);
		assertScreen(RegisterActivity.class, register);
		type(register, R.id.et_phone, "13600060010");
		register.findViewById(R.id.get_code_btn).performClick();
		// Sending a code records it in State.smsCodes under the phone number, which lets the test
		// type the code a user would receive.
		String code = State.smsCodes.get("13600060010");
		assertNotNull(code);
		type(register, R.id.et_phone_code, code);
		type(register, R.id.et_phone_pwd, "reg010");
		register.findViewById(R.id.register_btn).performClick();
		assertEquals("注册成功", toast());
		// Registration finishes the screen and stores the typed password on the new member; the
		// login below uses it.
		assertTrue(register.isFinishing());
		assertEquals("reg010", State.byMobile("13600060010").password);
		Screens.login("13600060010", "reg010");
		assertEquals("登录成功", toast());
	}

	@Test
	public void registerChecksTheFieldsTheCodeAndTheNumber() {
		State.addMember("13600060011", "pw0011");
		Activity register = Screens.open(RegisterActivity.class);
		View send = register.findViewById(R.id.get_code_btn);
		View btn = register.findViewById(R.id.register_btn);
		send.performClick();
		assertEquals("手机号不能为空", toast());
		// A ten-digit number fails the format check both when sending a code and when registering.
		type(register, R.id.et_phone, "1360006001");
		send.performClick();
		assertEquals("手机号格式不正确", toast());
		btn.performClick();
		assertEquals("手机号格式不正确", toast());
		type(register, R.id.et_phone, "13600060011");
		send.performClick();
		// An already registered number is refused when sending the code.
		assertEquals("该手机号已注册", toast());
		type(register, R.id.et_phone, "13600060012");
		// The checks run in field order: first the code, then the password. Only after both are
		// filled is the code compared; none was ever sent to this number, so it fails and no
		// member is created.
		btn.performClick();
		assertEquals("验证码不能为空", toast());
		type(register, R.id.et_phone_code, "000000");
		btn.performClick();
		assertEquals("密码不能为空", toast());
		type(register, R.id.et_phone_pwd, "reg012");
		btn.performClick();
		assertEquals("验证码错误", toast());
		assertEquals(null, State.byMobile("13600060012"));
		// 不同意协议时不能注册
		((CheckBox) register.findViewById(R.id.reight_checkbox)).setChecked(false);
		// Unchecking the agreement box disables the register button instead of showing a toast.
		assertFalse(btn.isEnabled());
	}

	@Test
	public void resetAForgottenLoginPassword() {
		Member member = State.addMember("13600060020", "old020");
		// The forgotten-password link opens ForgetLoginPwd; the code it sends is read back from
		// State.smsCodes.
		Activity forget = click(Screens.open(LoginActivity.class), R.id.layout_forget_pwd);
		assertScreen(ForgetLoginPwd.class, forget);
		type(forget, R.id.et_forget_phone, "13600060020");
		forget.findViewById(R.id.get_code_btn).performClick();
		type(forget, R.id.et_phone_code, State.smsCodes.get("13600060020"));
		// A correct code moves on to ForgetLoginPwdComplete, whose confirm button returns to
		// LoginActivity.
		Activity complete = click(forget, R.id.forget_pwd_btn);
		assertScreen(ForgetLoginPwdComplete.class, complete);
		type(complete, R.id.et_forget_pwd, "new020");
		type(complete, R.id.et_forget_pwd_complete, "new020");
		assertScreen(LoginActivity.class, click(complete, R.id.forget_pwd_btn_complete));
		// The test holds the same Member object that State updates, so its password shows the
		// reset.
		assertEquals("new020", member.password);
		Screens.login("13600060020", "new020");
		assertEquals("登录成功", toast());
	}

	@Test
	public void forgottenPasswordChecksTheFieldsAndTheCode() {
		State.addMember("13600060021", "old021");
		Activity forget = Screens.open(ForgetLoginPwd.class);
		View send = forget.findViewById(R.id.get_code_btn);
		View next = forget.findViewById(R.id.forget_pwd_btn);
		send.performClick();
		assertEquals("手机号不能为空", toast());
		// A three-digit number fails the format check on the next button as well.
		type(forget, R.id.et_forget_phone, "136");
		next.performClick();
		assertEquals("手机号格式不正确", toast());
		type(forget, R.id.et_forget_phone, "13600060029");
		// A number no member has is refused at the send step.
		send.performClick();
		assertEquals("该手机号未注册", toast());
		type(forget, R.id.et_forget_phone, "13600060021");
		next.performClick();
		assertEquals("验证码不能为空", toast());
		// This time a code is sent, so the typed 000000 is compared with it and refused.
		send.performClick();
		type(forget, R.id.et_phone_code, "000000");
		next.performClick();
		assertEquals("验证码错误", toast());
		// 第二步：密码为空、两次不一致；未验证过验证码的号码不能设置
		Activity complete = Screens.open(new Intent(forget, ForgetLoginPwdComplete.class).putExtra("phone", "13600060021"));
		View done = complete.findViewById(R.id.forget_pwd_btn_complete);
		done.performClick();
		assertEquals("密码不能为空", toast());
		type(complete, R.id.et_forget_pwd, "new021");
		type(complete, R.id.et_forget_pwd_complete, "new02");
		done.performClick();
		assertEquals("密码不一致", toast());
		type(complete, R.id.et_forget_pwd_complete, "new021");
		done.performClick();
		// The unverified number is refused only after the empty and mismatch checks, and the old
		// password stays in State.
		assertEquals("请先验证手机号", toast());
		assertEquals("old021", State.byMobile("13600060021").password);
	}

	@Test
	public void changeTheLoginPassword() {
		// The member is logged in with password abc123, which is why abc123 is typed as the old
		// password.
		Member member = Screens.member("13600060030");
		Activity modify = click(AccountSteps.safeCentre(), R.id.layout_modify_pwd);
		assertScreen(ModifyLoginPwd.class, modify);
		type(modify, R.id.modify_login_oldpwd_et, "abc123");
		type(modify, R.id.modify_login_setpwd_et, "xyz030");
		type(modify, R.id.modify_login_resetpwd_et, "xyz030");
		// A successful change logs the user out and returns to LoginActivity, so the new password
		// is used from then on.
		assertScreen(LoginActivity.class, click(modify, R.id.modify_login_pwd_btn));
		assertEquals("修改成功", toast());
		assertEquals("false", pref("loginStatus", "status"));
		assertEquals("xyz030", member.password);
	}

	@Test
	public void changeTheLoginPasswordChecksTheFieldsAndTheOldPassword() {
		Screens.member("13600060031");
		Activity modify = Screens.open(ModifyLoginPwd.class);
		View btn = modify.findViewById(R.id.modify_login_pwd_btn);
		btn.performClick();
		assertEquals("原密码不能为空", toast());
		// A wrong old password is typed first, yet the empty new fields are reported before it.
		// The old password is compared only after every field is filled and the two new ones
		// match.
		type(modify, R.id.modify_login_oldpwd_et, "bad031");
		btn.performClick();
		assertEquals("新密码不能为空", toast());
		type(modify, R.id.modify_login_setpwd_et, "xyz031");
		// An empty confirmation field gives the same message as an empty new field.
		btn.performClick();
		assertEquals("新密码不能为空", toast());
		type(modify, R.id.modify_login_resetpwd_et, "xyz03");
		btn.performClick();
		assertEquals("两次密码不一致", toast());
		type(modify, R.id.modify_login_resetpwd_et, "xyz031");
		btn.performClick();
		assertEquals("原密码错误", toast());
		assertEquals("abc123", State.byMobile("13600060031").password);
	}

	@Test
	public void logOut() {
		Screens.member("13600060040");
		// A gesture password is saved before logging out, to show that logging out keeps it and
		// the phone number while it clears uid and the login flag.
		setPref("handXML", "password", "0,1,2");
		Activity main = click(Screens.open(AssetManager.class), R.id.asset_manager_quit_login);
		assertScreen(MainActivity.class, main);
		assertEquals("false", pref("loginStatus", "status"));
		assertEquals("", pref("userinfor", "uid"));
		assertEquals("13600060040", pref("phoneXml", "phone"));
		assertEquals("0,1,2", pref("handXML", "password"));
		// 主界面打开在"我的资产"，只显示登录入口
		assertEquals(View.VISIBLE, main.findViewById(R.id.layout_no_login).getVisibility());
	}

	/** FrageMyAsset's pull-down logs in again with the saved phone and password and refills the views. */
	@Test
	public void pullDownOnMyAssetsLogsInAgain() {
		Member member = Screens.member("13600060050");
		MyApplication.getinstance().setPhoneFlag("3");
		Activity main = Screens.open(MainActivity.class);
		// Gold changes in State after the screen has shown the old value, so only the pull's fresh
		// login can bring 1500 in.
		member.gold = 1500;
		pull(main.findViewById(R.id.message_abpulllistview));
		// The 1500 in State shows on screen as "1.500" but is stored in userinfor as "1500".
		assertEquals("1.500", ((TextView) main.findViewById(R.id.kg_account_tv)).getText().toString());
		assertEquals("1500", pref("userinfor", "gold"));
		// 密码已在别处修改：登录失败，提示原因并退出登录状态
		member.password = "changed";
		// The second pull logs in with the saved password, which no longer matches, so the refusal
		// is shown and the login flag cleared.
		pull(main.findViewById(R.id.message_abpulllistview));
		assertEquals("手机号或密码错误", toast());
		assertEquals("false", pref("loginStatus", "status"));
	}

	private static void pull(View view) {
		// All events share one time. The finger goes down at y=10, drags 490 pixels down in two
		// moves and lifts, which is enough for the list's pull-to-refresh to fire its login.
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 200, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 500, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 500, 0));
		// Idles so the refresh's login reply is handled before the test reads the views.
		Screens.idle(0);
	}

	/** The update broadcast reaches service.Reciver (registered by the manifest), which logs in again with the saved number and refreshes userinfor. */
	@Test
	public void updateBroadcastRefreshesTheMemberData() {
		Member member = State.addMember("13600060051", "abc123");
		// The later broadcast logs in with whatever this login saved, so its success shows the
		// dashed input was saved in a usable form.
		Screens.login("136-0006-0051", "abc123"); // 带"-"输入的号码：保存登录用的号码
		member.money = 8800;
		member.payment = "123456";
		// The broadcast goes through the application, so the receiver runs with no screen
		// involved; idling lets its login reply arrive before the checks.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.kg.kgj.update"));
		Screens.idle(0);
		assertEquals("8800", pref("userinfor", "amount"));
		// payment now reads "1" because the member has a payment password; logIn saw "0" without
		// one.
		assertEquals("1", pref("userinfor", "payment"));
		member.password = "changed";
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.kg.kgj.update"));
		Screens.idle(0);
		// A changed password makes the broadcast's login fail, with the same toast and logout as a
		// failed pull-down.
		assertEquals("手机号或密码错误", toast());
		assertEquals("false", pref("loginStatus", "status"));
	}
}
