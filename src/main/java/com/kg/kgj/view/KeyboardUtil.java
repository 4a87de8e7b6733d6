/*
 * Drives six-digit PIN entry. The activity's KeyboardView sends key codes to keyActionListener,
 * which edits the password buffer, refreshes the six cells through showPassword, and passes the
 * digits to the InputFinishListener when the sixth arrives. Digits past six are ignored until one
 * is deleted, and nothing here empties the buffer after completion. showKeyboard and hideKeyboard
 * only toggle the keyboard's visibility.
 */
package com.kg.kgj.view;

import android.app.Activity;
import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.inputmethodservice.KeyboardView.OnKeyboardActionListener;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kg.kgj.R;

/**
 * 六位数字支付密码键盘。键盘是界面里id为keyboard_view的KeyboardView，
 * 输入框layout_input里是六个显示密码的格子（pwd_one到pwd_six），每输入一位显示一个圆点。
 */
public class KeyboardUtil {

	// 密码位数
	private static final int PASSWORD_LENGTH = 6;
	// 已输入的位显示的圆点
	private static final String DOT = "●";

	private KeyboardView keyboardView;
	private Keyboard keyboard;
	private TextView[] cells;
	/**
	 * The digits typed so far, 0 to 6 characters; the cells never show them, only one dot per
	 * digit.
	 */
	private StringBuilder password = new StringBuilder();
	private InputFinishListener inputOver;

	/**
	 * 输完六位密码时调用
	 */
	public interface InputFinishListener {
		public void inputHasOver(String text);
	}

	public KeyboardUtil(Activity act, Context ctx, LinearLayout layout_input,
			InputFinishListener listener) {
		this.inputOver = listener;
		// Array order is display order: cell i shows a dot once at least i+1 digits are typed.
		cells = new TextView[] {
				(TextView) layout_input.findViewById(R.id.pwd_one),
				(TextView) layout_input.findViewById(R.id.pwd_two),
				(TextView) layout_input.findViewById(R.id.pwd_three),
				(TextView) layout_input.findViewById(R.id.pwd_four),
				(TextView) layout_input.findViewById(R.id.pwd_five),
				(TextView) layout_input.findViewById(R.id.pwd_six) };
		// Key codes come from the symbols_num XML; onKey acts only on the delete code and the
		// codes of '0' to '9'.
		keyboard = new Keyboard(ctx, R.xml.symbols_num);
		keyboardView = (KeyboardView) act.findViewById(R.id.keyboard_view);
		keyboardView.setKeyboard(keyboard);
		keyboardView.setEnabled(true);
		// 不显示按键放大预览，密码不外露
		keyboardView.setPreviewEnabled(false);
		// keyActionListener is set by a field initializer, which runs before the constructor body,
		// so it is already non-null here.
		keyboardView.setOnKeyboardActionListener(keyActionListener);
		// The buffer starts empty, so this blanks all six cells.
		showPassword();
	}

	private OnKeyboardActionListener keyActionListener = new OnKeyboardActionListener() {

		@Override
		public void onKey(int primaryCode, int[] keyCodes) {
			// Delete on an empty buffer does nothing; codes that are neither delete nor a digit
			// fall through and are ignored.
			if (primaryCode == Keyboard.KEYCODE_DELETE) {
				// 删除一位
				if (password.length() > 0) {
					password.deleteCharAt(password.length() - 1);
					showPassword();
				}
			} else if (primaryCode >= '0' && primaryCode <= '9') {
				if (password.length() < PASSWORD_LENGTH) {
					// Casting the code to char stores the digit character itself, e.g. code 55
					// appends '7'.
					password.append((char) primaryCode);
					showPassword();
					// 输满六位
					if (password.length() == PASSWORD_LENGTH) {
						// Fires when the length reaches six. A seventh digit is rejected by the
						// check above, while deleting and re-entering the sixth digit fires it
						// again. The listener must not be null.
						inputOver.inputHasOver(password.toString());
					}
				}
			}
		}

		// These callbacks are left empty: presses, text input and swipes change nothing.
		@Override
		public void onPress(int primaryCode) {
		}

		@Override
		public void onRelease(int primaryCode) {
		}

		@Override
		public void onText(CharSequence text) {
		}

		@Override
		public void swipeLeft() {
		}

		@Override
		public void swipeRight() {
		}

		@Override
		public void swipeDown() {
		}

		@Override
		public void swipeUp() {
		}
	};

	// 刷新六个格子
	private void showPassword() {
		for (int i = 0; i < cells.length; i++) {
			// Cells past the typed length are blanked, so a delete removes its dot.
			cells[i].setText(i < password.length() ? DOT : "");
		}
	}

	public void showKeyboard() {
		keyboardView.setVisibility(View.VISIBLE);
	}

	public void hideKeyboard() {
		keyboardView.setVisibility(View.GONE);
	}
}
