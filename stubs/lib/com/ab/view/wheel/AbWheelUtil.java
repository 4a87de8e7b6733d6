// Stand-in for AndBase's com.ab.view.wheel.AbWheelUtil (no registry serves AndBase): fills three AbWheelViews with a
// date-time picker (day / hour / minute). OK writes "yyyy-MM-dd HH:mm" into the TextView and removes the dialog
// holding the wheels; cancel only removes it.
package com.ab.view.wheel;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import android.view.View;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.TextView;

import com.ab.activity.AbActivity;
import com.ab.util.AbDialogUtil;

public class AbWheelUtil {

	private static final int DAYS = 366;

	// The date wheel lists DAYS days from the given date, or from today when initStart is true; the hour and minute
	// wheels start at the given hour and minute.
	public static void initWheelTimePicker(AbActivity activity, final TextView textView,
			final AbWheelView dayWheel, final AbWheelView hourWheel, final AbWheelView minuteWheel,
			final Button okBtn, Button cancelBtn, int defaultYear, int defaultMonth, int defaultDay,
			int defaultHour, int defaultMinute, boolean initStart) {
		final Calendar start = Calendar.getInstance();
		if (!initStart) {
			start.set(defaultYear, defaultMonth - 1, defaultDay);
		}
		final List<String> days = new ArrayList<String>();
		Calendar day = (Calendar) start.clone();
		for (int i = 0; i < DAYS; i++) {
			days.add(String.format(Locale.US, "%04d-%02d-%02d", day.get(Calendar.YEAR), day.get(Calendar.MONTH) + 1,
					day.get(Calendar.DAY_OF_MONTH)));
			day.add(Calendar.DAY_OF_MONTH, 1);
		}
		dayWheel.setItems(days, 0);
		hourWheel.setItems(numbers(24), defaultHour);
		minuteWheel.setItems(numbers(60), defaultMinute);

		okBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				textView.setText(dayWheel.getCurrentItemText() + " " + hourWheel.getCurrentItemText() + ":"
						+ minuteWheel.getCurrentItemText());
				removeDialogOf(v);
			}
		});
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				removeDialogOf(v);
			}
		});
	}

	private static List<String> numbers(int count) {
		List<String> list = new ArrayList<String>();
		for (int i = 0; i < count; i++) {
			list.add(String.format(Locale.US, "%02d", i));
		}
		return list;
	}

	// Removes the dialog showing the view that holds this button (the topmost view of its dialog window).
	private static void removeDialogOf(View button) {
		View view = button;
		while (view != null) {
			AbDialogUtil.removeDialog(view);
			ViewParent parent = view.getParent();
			view = parent instanceof View ? (View) parent : null;
		}
	}
}
