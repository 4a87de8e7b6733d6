package com.kg.kgi.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {

	/**
	 * 显示提示
	 * 
	 * @param context
	 *            上下文
	 * @param text
	 *            提示内容
	 * @param duration
	 *            Toast.LENGTH_SHORT 或 Toast.LENGTH_LONG
	 */
	public static void show(Context context, String text, int duration) {
		Toast.makeText(context, text, duration).show();
	}
}
