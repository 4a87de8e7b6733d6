/*
 * Hashes a string with MD5 and returns the 16-byte digest as 32 lowercase hex characters, or an
 * empty string if the platform has no MD5.
 */
package com.kg.kgj.tool;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class GetMdfive {

	// MD5，32位小写十六进制
	public String MD5(String str) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			// getBytes() uses the platform default charset, so the digest of non-ASCII text
			// depends on that charset.
			digest.update(str.getBytes());
			byte messageDigest[] = digest.digest();
			StringBuffer hexString = new StringBuffer();
			for (int i = 0; i < messageDigest.length; i++) {
				// Masking with 0xFF reads the byte as unsigned, so -1 gives "ff" rather than
				// "ffffffff". Values below 16, e.g. 0x0a, give one digit and get a leading 0.
				String md5Hex = Integer.toHexString(messageDigest[i] & 0xFF);
				if (md5Hex.length() < 2) {
					hexString.append(0);
				}
				hexString.append(md5Hex);
			}
			return hexString.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return "";
	}
}
