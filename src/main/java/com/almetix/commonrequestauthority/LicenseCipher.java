/*
 * Encrypts and decrypts registration text with DES through CipherUtil.cipher, which cuts or
 * zero-pads the key's UTF-8 bytes to 8; encrypt emits Base64 without line breaks.
 */
package com.almetix.commonrequestauthority;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;

/**
 * 注册码与注册结果的 DES/ECB/PKCS5Padding 加解密，密钥取 UTF-8 字节的前 8 位（不足补零），密文为 Base64 文本。
 */
class LicenseCipher {

	public static String encrypt(String text, String key) throws Exception {
		byte[] encrypted = CipherUtil.cipher("DES", 8, Cipher.ENCRYPT_MODE, key).doFinal(text.getBytes(StandardCharsets.UTF_8));
		return Base64.encodeToString(encrypted, Base64.NO_WRAP);
	}

	/**
	 * Unlike CipherUtil.decrypt, a bad key or bad ciphertext throws here instead of returning
	 * null.
	 */
	public static String decrypt(String text, String key) throws Exception {
		byte[] decrypted = CipherUtil.cipher("DES", 8, Cipher.DECRYPT_MODE, key).doFinal(Base64.decode(text, Base64.DEFAULT));
		return new String(decrypted, StandardCharsets.UTF_8);
	}
}
