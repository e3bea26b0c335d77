/*
 * Encrypts strings with DES in CBC mode with PKCS5 padding into uppercase hex text, and decrypts
 * that hex text back to a string. Both directions build the same key from the shared secretKey
 * field through getKey and use the same fixed IV, so changing either one changes the output for
 * the same input and stops earlier output from decrypting.
 */
package cn.teltanex.bisdk.util;

import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * DES加密
 */
public class DesCipher {
	/**
	 * getKey reads characters up to index 19 of this value, so it must be at least 20 characters
	 * long; otherwise substring throws and both directions fail.
	 */
	public static String secretKey = "YOUR_DES_SECRET_KEY_HERE";

	/**
	 * DES in CBC mode needs an 8-byte IV, which these 8 single-byte characters supply.
	 */
	public static String getIv() {
		return "12345678";
	}

	/**
	 * DES加密
	 */
	public static String encrypt(String data) {
		if (data == null)
			return null;
		try {
			// getKey returns 9 + 15 = 24 characters, but DESKeySpec uses only the first 8 bytes,
			// so with single-byte characters the effective key is secretKey positions 3 to 10.
			DESKeySpec dks = new DESKeySpec(getKey().getBytes());
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");

			SecretKey secretKey = keyFactory.generateSecret(dks);
			Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, secretKey, new IvParameterSpec(getIv().getBytes()));

			byte encryptedData[] = cipher.doFinal(data.getBytes());
			return toHexString(encryptedData);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return data;

	}

	/**
	 * Each byte becomes two uppercase hex digits; for example byte -1 masks to 255, giving "ff"
	 * and then "FF", and byte 10 gives "a", padded to "0A".
	 */
	private static String toHexString(byte[] bytes) {
		StringBuilder hexString = new StringBuilder();
		for (int i = 0; bytes != null && i < bytes.length; i++) {
			String hex = Integer.toHexString(0xFF & bytes[i]);
			if (hex.length() == 1) {
				hexString.append('0');
			}
			hexString.append(hex);
		}
		return hexString.toString().toUpperCase(Locale.CHINA);
	}

	private static String getKey() {
		return secretKey.substring(3, 12) + secretKey.substring(5, 20);
	}

	/**
	 * DES解密
	 */
	public static String decrypt(String data) {
		if (data == null)
			return null;
		try {
			DESKeySpec dks = new DESKeySpec(getKey().getBytes());
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");

			SecretKey secretKey = keyFactory.generateSecret(dks);
			Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, secretKey, new IvParameterSpec(getIv().getBytes()));

			// Any failure, such as odd-length or non-hex input or a bad final padding block, is
			// caught below, and the method then returns null.
			byte decryptedData[] = cipher.doFinal(hexToBytes(data.getBytes()));
			return new String(decryptedData);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Reads the input as ASCII hex digits, two per output byte, and parseInt accepts either case;
	 * for example "FF" parses to 255, and the cast stores it as -1. Odd length throws before any
	 * parsing.
	 */
	private static byte[] hexToBytes(byte[] b) {
		if ((b.length % 2) != 0)
			throw new IllegalArgumentException();
		byte[] b2 = new byte[b.length / 2];
		for (int n = 0; n < b.length; n += 2) {
			String item = new String(b, n, 2);
			b2[n / 2] = (byte) Integer.parseInt(item, 16);
		}
		return b2;
	}
}
