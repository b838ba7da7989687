package com.braleria.OAM.Payments;

import app.util.codec.text.hex.HexEncoder;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util {
	// Returns the MD5 digest of src as hex text, or null if src is null or MD5 is unavailable.
	public static String md5Hex(final String src) {
		if (src == null) {
			return null;
		}
		String result = null;
		try {
			// A new digest instance is created on every call, so concurrent callers share no
			// digest state.
			final MessageDigest staticDigest = MessageDigest.getInstance("MD5");
			staticDigest.update(src.getBytes());
			final byte[] bs = staticDigest.digest();
			result = new String(HexEncoder.encode(bs));
		} catch (NoSuchAlgorithmException e) {
		}
		return result;
	}
}
