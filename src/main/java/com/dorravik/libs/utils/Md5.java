/*
 * Returns the MD5 digest of the string's default-charset bytes as 32 lowercase hex digits, or
 * returns the input unchanged if MD5 is unavailable.
 */
package com.dorravik.libs.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5 {
	public static String Md5(String s) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			digest.update(s.getBytes());
			byte messageDigest[] = digest.digest();
			StringBuffer hexString = new StringBuffer("");
			for (int i = 0; i < messageDigest.length; i++) {
				int b = messageDigest[i];
				// For example, byte -1 becomes 255 and gives "ff", while 10 gets a leading zero
				// and gives "0a".
				if (b < 0)
					b = b + 256;
				if (b < 16)
					hexString.append("0");
				hexString.append(Integer.toHexString(b));

			}
			s = hexString.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return s;
	}

}
