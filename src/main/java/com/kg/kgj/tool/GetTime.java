/*
 * Gives the current time two ways: as whole Unix seconds in a string, and as a local wall-clock
 * string for display.
 */
package com.kg.kgj.tool;

import java.text.SimpleDateFormat;
import java.util.Date;

public class GetTime {

	// 请求时间（秒），与token一起才有效
	public String gettime() {
		return String.valueOf(System.currentTimeMillis() / 1000);
	}

	// 显示在最新金价旁边的时间
	public String gettimes() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}
}
