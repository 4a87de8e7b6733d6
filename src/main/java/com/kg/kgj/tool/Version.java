/*
 * Reads this app's versionName from the PackageManager and returns an empty string if the lookup
 * of its own package fails.
 */
package com.kg.kgj.tool;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;

public class Version {

	/**
	 * 获取当前应用的版本名称（versionName）
	 */
	public static String getVersion(Context context) {
		try {
			PackageManager manager = context.getPackageManager();
			// Flag 0 asks for basic PackageInfo only, which already includes versionName.
			PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
			return info.versionName;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
			return "";
		}
	}
}
