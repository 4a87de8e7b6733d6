/*
 * Two unrelated helpers: one adds thousands separators to the integer part of a money string
 * through Maths.addComma, the other clips a bitmap to a rounded rectangle.
 */
package com.kg.kgj.tool;

import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff.Mode;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

public class MathMethod {

	/**
	 * 金额加千分位逗号，小数部分不加，例如12345.67 → 12,345.67（整数部分交给Maths.addComma）
	 */
	public String addComma(String money) {
		int dot = money.indexOf('.');
		if (dot < 0) {
			return new Maths().addComma(money);
		}
		// Only the text before the first dot is grouped; the dot and the fraction are appended
		// unchanged, e.g. "1234.5" splits into "1234" and ".5".
		return new Maths().addComma(money.substring(0, dot)) + money.substring(dot);
	}

	/**
	 * 把图片变成圆角
	 * 
	 * @param bitmap
	 *            原图
	 * @param pixels
	 *            圆角的半径
	 * @return 圆角的新图片
	 */
	public static Bitmap toRoundCorner(Bitmap bitmap, float pixels) {
		// ARGB_8888 keeps an alpha channel, so the cut-away corners can be transparent.
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
				bitmap.getHeight(), Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		final Paint paint = new Paint();
		final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		final RectF rectF = new RectF(rect);
		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		// 先画圆角矩形，再用原图与之相交
		canvas.drawRoundRect(rectF, pixels, pixels, paint);
		// SRC_IN keeps source pixels only where the rounded rectangle was already drawn, so
		// everything outside the corners stays transparent.
		paint.setXfermode(new PorterDuffXfermode(Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}
}
