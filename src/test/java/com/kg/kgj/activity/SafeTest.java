/*
 * Tests for setting, changing and resetting the payment password, changing the bound phone number,
 * and viewing or setting the real name. The happy-path tests walk from the safe centre or the
 * asset screen through each step, checking which screen opens, the toast, and the member's stored
 * fields. The check tests open later steps directly, with the intent extras earlier steps would
 * pass, so each refusal is reached on its own. Member records from backend.State are read after
 * each flow to show whether a change was stored.
 */
package com.kg.kgj.activity;

import static com.kg.kgj.activity.AccountSteps.assertScreen;
import static com.kg.kgj.activity.AccountSteps.click;
import static com.kg.kgj.activity.AccountSteps.member;
import static com.kg.kgj.activity.AccountSteps.pref;
import static com.kg.kgj.activity.AccountSteps.safeCentre;
import static com.kg.kgj.activity.AccountSteps.toast;
import static com.kg.kgj.activity.AccountSteps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.kg.kgj.R;
import com.kg.kgj.Screens;

import backend.Member;
import backend.State;

/** The payment password (set, change, reset), the bound phone number and the real name. */
@RunWith(RobolectricTestRunner.class)
public class SafeTest {

	@Before
	public void setUp() throws Exception {
		// Runs before every test; each test then adds members with its own mobile numbers, so no
		// two tests share a member.
		Screens.backend();
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void setThePaymentPassword() {
		Member member = Screens.member("13600060060");
		Activity safe = safeCentre();
		// A member with no payment password sees only the set entry; the modify entry is hidden.
		assertEquals(View.GONE, safe.findViewById(R.id.layout_modify_payment).getVisibility());
		Activity first = click(safe, R.id.layout_set_payment);
		assertScreen(SetPaymentFirst.class, first);
		// The first screen passes the typed digits on to the second, which compares the two
		// entries.
		Screens.keypad(first, "135790");
		Activity complete = click(first, R.id.set_payment_first_btn);
		assertScreen(SetPaymentComplete.class, complete);
		Screens.keypad(complete, "135790");
		complete.findViewById(R.id.set_payment_complete_btn).performClick();
		assertEquals("设置成功", toast());
		// On success the second screen finishes itself, and the stored password equals the typed
		// digits.
		assertTrue(complete.isFinishing());
		assertEquals("135790", member.payment);
		// 更新广播刷新了会员信息：安全中心改为显示修改、找回支付密码
		Screens.idle(0);
		// Once idling has run the refresh, the userinfor preference flag payment becomes "1". A
		// newly opened safe centre then hides the set entry and shows the find entry.
		assertEquals("1", pref("userinfor", "payment"));
		safe = Screens.open(SafeCentrl.class);
		assertEquals(View.GONE, safe.findViewById(R.id.layout_set_payment).getVisibility());
		assertEquals(View.VISIBLE, safe.findViewById(R.id.layout_find_payment).getVisibility());
	}

	/** An empty entry on either screen is refused; then the two entries compared. */
	@Test
	public void paymentKeypadInputAndTheTwoEntries() throws Exception {
		Screens.member("13600060061");
		Activity first = Screens.open(SetPaymentFirst.class);
		first.findViewById(R.id.set_payment_first_btn).performClick();
		assertEquals("支付密码不能为空", toast());
		Screens.keypad(first, "134567");
		Activity complete = click(first, R.id.set_payment_first_btn);
		// An empty first entry gets a toast and no new screen; a filled one reaches the second
		// screen as the "payment" string extra.
		assertEquals("134567", complete.getIntent().getStringExtra("payment"));
		complete.findViewById(R.id.set_payment_complete_btn).performClick();
		assertEquals("支付密码不能为空", toast());
		Screens.keypad(complete, "134568");
		complete.findViewById(R.id.set_payment_complete_btn).performClick();
		// Entries 134567 and 134568 differ only in the last digit, so the mismatch toast appears
		// and the stored password stays the empty string.
		assertEquals("两次输入的内容不一致", toast());
		assertEquals("", State.byMobile("13600060061").payment);
	}

	@Test
	public void changeThePaymentPassword() {
		// The member starts with payment password 111111, so the safe centre hides the set entry.
		Member member = member("13600060062", "111111", "", "");
		Activity safe = safeCentre();
		assertEquals(View.GONE, safe.findViewById(R.id.layout_set_payment).getVisibility());
		Activity old = click(safe, R.id.layout_modify_payment);
		assertScreen(ModifyPayment.class, old);
		Screens.keypad(old, "111111");
		// On ModifyPayment and ModifyPaymentNext, six typed digits move on by themselves, so
		// Screens.next is read without a button click.
		Activity next = Screens.next(old);
		assertScreen(ModifyPaymentNext.class, next);
		Screens.keypad(next, "222222");
		Activity complete = Screens.next(next);
		assertScreen(ModifyPaymentComplete.class, complete);
		Screens.keypad(complete, "222222");
		// Only the last screen has a button; success opens AssetManager and stores 222222.
		assertScreen(AssetManager.class, click(complete, R.id.modify_payment_complete_btn));
		assertEquals("修改成功", toast());
		assertEquals("222222", member.payment);
	}

	@Test
	public void changeThePaymentPasswordChecksTheEntriesAndTheOldPassword() {
		Member member = member("13600060063", "111111", "", "");
		// Opening ModifyPaymentComplete directly, with old_payment 999999 and payment 222222,
		// reaches the last screen's checks one at a time.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ModifyPaymentComplete.class)
				.putExtra("old_payment", "999999").putExtra("payment", "222222");
		Activity complete = Screens.open(intent);
		View btn = complete.findViewById(R.id.modify_payment_complete_btn);
		btn.performClick();
		assertEquals("密码不能为空", toast());
		Screens.keypad(complete, "222223");
		btn.performClick();
		assertEquals("两次输入的密码不一致", toast());
		complete = Screens.open(intent);
		Screens.keypad(complete, "222222");
		// With both entries matching, only the old password is left to check. 999999 is not the
		// stored 111111, so the error toast appears and the password is unchanged.
		complete.findViewById(R.id.modify_payment_complete_btn).performClick();
		assertEquals("支付密码错误", toast());
		assertEquals("111111", member.payment);
	}

	@Test
	public void resetAForgottenPaymentPassword() {
		Member member = member("13600060065", "111111", "", "");
		Activity find = click(safeCentre(), R.id.layout_find_payment);
		assertScreen(FindPayment.class, find);
		// The bound mobile is shown masked, keeping the first three and last four digits.
		assertEquals("136****0065", text(find, R.id.find_payment_tv));
		find.findViewById(R.id.find_payment_sendcode_btn).performClick();
		// State.smsCodes holds the code issued for that mobile after the send button, so the test
		// types the real code.
		type(find, R.id.find_payment_code_et, State.smsCodes.get("13600060065"));
		// FindAndSetPayment takes the first entry and FindAndSetpwd the repeat. Confirming the
		// repeat stores 333333 and opens AssetManager.
		Activity set = click(find, R.id.find_payment_btn);
		assertScreen(FindAndSetPayment.class, set);
		Screens.keypad(set, "333333");
		Activity again = click(set, R.id.set_payment_btn);
		assertScreen(FindAndSetpwd.class, again);
		Screens.keypad(again, "333333");
		assertScreen(AssetManager.class, click(again, R.id.set_payment_btn_once_more));
		assertEquals("修改成功", toast());
		assertEquals("333333", member.payment);
	}

	@Test
	public void resetThePaymentPasswordChecksTheCodeAndTheEntries() {
		Member member = member("13600060066", "111111", "", "");
		Activity find = Screens.open(FindPayment.class);
		View next = find.findViewById(R.id.find_payment_btn);
		next.performClick();
		assertEquals("验证码不能为空", toast());
		find.findViewById(R.id.find_payment_sendcode_btn).performClick();
		type(find, R.id.find_payment_code_et, "000000");
		next.performClick();
		assertEquals("验证码错误", toast());
		// The later screens are opened directly, with code "000000" and the first entry as extras,
		// so their own empty and mismatch checks run.
		Activity set = Screens.open(new Intent(find, FindAndSetPayment.class).putExtra("code", "000000"));
		set.findViewById(R.id.set_payment_btn).performClick();
		assertEquals("支付密码不能为空", toast());
		Activity again = Screens.open(new Intent(find, FindAndSetpwd.class).putExtra("code", "000000").putExtra("payment", "333333"));
		View done = again.findViewById(R.id.set_payment_btn_once_more);
		done.performClick();
		assertEquals("支付密码不能为空", toast());
		Screens.keypad(again, "333334");
		done.performClick();
		assertEquals("两次输入的内容不一致", toast());
		again = Screens.open(new Intent(find, FindAndSetpwd.class).putExtra("code", "000000").putExtra("payment", "333333"));
		Screens.keypad(again, "333333");
		// With matching entries, the wrong code is refused at the final step as well, and the
		// password stays 111111.
		again.findViewById(R.id.set_payment_btn_once_more).performClick();
		assertEquals("验证码错误", toast());
		assertEquals("111111", member.payment);
	}

	@Test
	public void changeTheBoundPhoneNumber() {
		Member member = Screens.member("13600060070");
		// This member has no real name, so IndentityValidate hides the name fields and asks only
		// for the login password.
		Activity identity = click(Screens.open(AssetManager.class), R.id.layout_asset_manager_phone);
		assertScreen(IndentityValidate.class, identity);
		assertEquals(View.GONE, identity.findViewById(R.id.change_name).getVisibility());
		type(identity, R.id.identy_pwd_et, "abc123");
		Activity change = click(identity, R.id.identity_btn);
		assertScreen(ChangePhone.class, change);
		assertEquals("136****0070", text(change, R.id.new_phone_tv));
		// One code goes to the old number on ChangePhone and another to the new number on
		// ChangePhoneComplete. Each is read from State.smsCodes under its own number.
		type(change, R.id.new_phones_code_et, State.smsCodes.get("13600060070"));
		type(change, R.id.new_phones_et, "13600069070");
		type(change, R.id.new_phones__re_et, "13600069070");
		Activity complete = click(change, R.id.new_phones_btn);
		assertScreen(ChangePhoneComplete.class, complete);
		assertEquals("136****9070", text(complete, R.id.new_phone_tv2));
		type(complete, R.id.new_phones_code_complete_et, State.smsCodes.get("13600069070"));
		// Success ends at the login screen, the member's mobile is replaced, and the new number
		// logs in with the old login password.
		assertScreen(LoginActivity.class, click(complete, R.id.new_phones_complete_btn));
		assertEquals("认证成功", toast());
		assertEquals("13600069070", member.mobile);
		Screens.login("13600069070", "abc123");
		assertEquals("登录成功", toast());
	}

	@Test
	public void changeThePhoneChecksIdentityCodesAndNumbers() {
		// The first member has a real name and ID number, so the identity screen asks for both.
		// The second exists only so that its number counts as already registered.
		member("13600060071", "", "张三", "110101199001011234");
		member("13600060072", "", "", "");
		Screens.login("13600060071", "abc123");
		Activity identity = Screens.open(IndentityValidate.class);
		assertEquals(View.VISIBLE, identity.findViewById(R.id.change_name).getVisibility());
		View btn = identity.findViewById(R.id.identity_btn);
		// Each click reports the first field still missing or wrong, in this order: name, ID
		// number, password, then whether name and ID match, then the login password.
		btn.performClick();
		assertEquals("姓名不能为空", toast());
		type(identity, R.id.identy_name_et, "李四");
		btn.performClick();
		assertEquals("身份证号不能为空", toast());
		type(identity, R.id.identy_idcard_et, "110101199001011234");
		btn.performClick();
		assertEquals("密码不能为空", toast());
		type(identity, R.id.identy_pwd_et, "abc123");
		btn.performClick();
		assertEquals("姓名或身份证号不正确", toast());
		type(identity, R.id.identy_name_et, "张三");
		type(identity, R.id.identy_pwd_et, "bad");
		btn.performClick();
		assertEquals("登录密码错误", toast());
		type(identity, R.id.identy_pwd_et, "abc123");
		Activity change = click(identity, R.id.identity_btn);
		View next = change.findViewById(R.id.new_phones_btn);
		next.performClick();
		assertEquals("验证码不能为空", toast());
		type(change, R.id.new_phones_code_et, "000000");
		next.performClick();
		assertEquals("手机号不能为空", toast());
		// A seven-digit number fails the format check before the two numbers are compared.
		type(change, R.id.new_phones_et, "1360006");
		type(change, R.id.new_phones__re_et, "1360006");
		next.performClick();
		assertEquals("手机号格式不正确", toast());
		type(change, R.id.new_phones__re_et, "13600069071");
		type(change, R.id.new_phones_et, "13600069079");
		next.performClick();
		assertEquals("两次输入的手机号不一致", toast());
		// The second member's number passes the format and match checks but is refused as already
		// registered.
		type(change, R.id.new_phones_et, "13600060072");
		type(change, R.id.new_phones__re_et, "13600060072");
		next.performClick();
		assertEquals("该手机号已注册", toast());
		type(change, R.id.new_phones_et, "13600069071");
		type(change, R.id.new_phones__re_et, "13600069071");
		next.performClick();
		// A free number passes every local check, so the wrong code is what gets refused.
		assertEquals("验证码错误", toast());
		// Opening ChangePhoneComplete directly skips the old-number step. The last step refuses
		// this, and the first member's mobile stays as it was.
		Activity complete = Screens.open(new Intent(change, ChangePhoneComplete.class).putExtra("phone", "13600069071"));
		complete.findViewById(R.id.new_phones_complete_btn).performClick();
		assertEquals("验证码不能为空", toast());
		type(complete, R.id.new_phones_code_complete_et, "000000");
		complete.findViewById(R.id.new_phones_complete_btn).performClick();
		assertEquals("请先验证原手机号", toast());
		assertEquals("13600060071", State.byMobile("13600060071").mobile);
	}

	@Test
	public void viewOrSetTheRealName() {
		Screens.member("13600060075");
		Activity asset = Screens.open(AssetManager.class);
		asset.findViewById(R.id.layout_asset_manager_name).performClick();
		// Without a real name, the name row shows a dialog. Its ok button starts AddbankFirst with
		// flag "0" and dismisses the dialog.
		ShadowDialog.getLatestDialog().findViewById(R.id.ok_btn).performClick();
		Intent bind = shadowOf(asset).getNextStartedActivity();
		assertEquals(AddbankFirst.class.getName(), bind.getComponent().getClassName());
		assertEquals("0", bind.getStringExtra("flag"));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		// With a real name set, the row opens RealnameAuthentication read-only. The name's first
		// character is replaced by an asterisk, the ID keeps its first three and last four
		// characters, and the button is disabled.
		member("13600060076", "", "王小明", "110101199001011234");
		Activity real = click(Screens.open(AssetManager.class), R.id.layout_asset_manager_name);
		assertScreen(RealnameAuthentication.class, real);
		assertEquals("*小明", text(real, R.id.realname_name_et));
		assertEquals("110****1234", text(real, R.id.realname_idcard_et));
		assertFalse(real.findViewById(R.id.realname_authen_btn).isEnabled());
	}
}
