/*
 * Encrypt's output is the IV followed by the ciphertext. Padding rounds a 100-byte input up to 112
 * bytes, so the result is 16 + 112 = 128 bytes. Decrypt expects exactly that layout and throws on
 * input shorter than 16 bytes.
 */
package com.cynotro.rf.code.Data.Help;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the project file with AES. The AES key is the SHA-256 digest of the given key string,
 * and each result starts with its random 16-byte IV.
 */
public class DataCrypt {
	private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
	private static final int IV_LENGTH = 16;

	public static byte[] Encrypt(String key, byte[] data) throws Exception {
		byte[] iv = new byte[IV_LENGTH];
		new SecureRandom().nextBytes(iv);
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.ENCRYPT_MODE, secretKey(key), new IvParameterSpec(iv));
		byte[] body = cipher.doFinal(data);
		// copyOf zero-fills the array past the IV; the ciphertext then fills everything after the
		// first 16 bytes.
		byte[] result = Arrays.copyOf(iv, IV_LENGTH + body.length);
		System.arraycopy(body, 0, result, IV_LENGTH, body.length);
		return result;
	}

	public static byte[] Decrypt(String key, byte[] data) throws Exception {
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.DECRYPT_MODE, secretKey(key), new IvParameterSpec(data, 0, IV_LENGTH));
		return cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH);
	}

	private static SecretKeySpec secretKey(String key) throws Exception {
		// SHA-256 yields 32 bytes, so AES runs with a 256-bit key whatever the length of the
		// string.
		byte[] digest = MessageDigest.getInstance("SHA-256").digest(key.getBytes("UTF-8"));
		return new SecretKeySpec(digest, "AES");
	}
}
