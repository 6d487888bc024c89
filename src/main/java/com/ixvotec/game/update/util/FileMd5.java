/*
 * Streams a file through MessageDigest in 8 KB blocks and returns its MD5 as lower-case hex; a
 * read or lookup error is logged and gives null.
 */
package com.ixvotec.game.update.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class FileMd5 {
	/** Lower-case hex MD5 of the file, or null if it cannot be read. */
	public static String getMd5(File file) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			InputStream in = new FileInputStream(file);
			try {
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) != -1) {
					digest.update(buffer, 0, n);
				}
			} finally {
				in.close();
			}
			StringBuilder sb = new StringBuilder();
			for (byte b : digest.digest()) {
				// Masking to 0..255 prints each byte as two hex digits, for example -1 as "ff", so
				// the 16-byte digest becomes 32 characters.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (IOException e) {
			UpdateLogger.logError(e);
		} catch (NoSuchAlgorithmException e) {
			UpdateLogger.logError(e);
		}
		return null;
	}
}
