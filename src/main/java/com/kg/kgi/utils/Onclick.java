/*
 * Debounces clicks with one shared static timestamp: a call less than 500 ms after the recorded
 * time counts as a fast click.
 */
package com.kg.kgi.utils;

public class Onclick {
	// 两次点击按钮之间的点击间隔不能少于500毫秒
	private static long lastClickTime;
	public static boolean isFastDoubleClick() {
		long time = System.currentTimeMillis();
		long timeD = time - lastClickTime;
		if ( 0 < timeD && timeD < 500) {
			return true;
		}     
		lastClickTime = time;
		return false;
	}
	
	/**
	 * Unlike isFastDoubleClick, this moves the shared timestamp only when the gap falls inside the
	 * 500 ms window.
	 */
	public static boolean isFastDoubleClick2() {
	    long time = System.currentTimeMillis();
	    long timeD = time - lastClickTime;
	    if ( 0 < timeD && timeD < 500) {
	    	lastClickTime = time;
	        return true;
	    }     
	    return false;
	}
}
