/*
 * Hashes a string's bytes with MD5 and returns the 16-byte digest as 32 lowercase hex characters,
 * or an empty string if MD5 is unavailable.
 */
package hu.jalmetra.EContentViewer.db.Bean;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class EncodingUtil {

	public static String md5(String word) {

		MessageDigest md;

		try {
			md = MessageDigest.getInstance("MD5");
			md.update(word.getBytes());

			byte digest[] = md.digest();

			StringBuffer buffer = new StringBuffer();
			for (int i = 0; i < digest.length; i++) {
				// Pads bytes below 0x10 to two characters, e.g. 0x0A gives "a", written as "0a".
				if (Integer.toHexString(0xFF & digest[i]).length() == 1) {
					buffer.append('0');
				}
				buffer.append(Integer.toHexString(0xFF & digest[i]));
			}

			return buffer.toString();

		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}

		return "";
	}

}
