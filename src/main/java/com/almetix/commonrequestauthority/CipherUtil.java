package com.almetix.commonrequestauthority;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/ECB/PKCS5Padding 加解密，密钥取 UTF-8 字节截断或补零到 16 位，密文为 Base64 文本。
 */
class CipherUtil {

	/**
	 * 加密
	 * 
	 * @param text 明文
	 * @param key 密钥
	 * @param flags android.util.Base64 的标志
	 * @return Base64 密文的字节
	 */
	public static byte[] encrypt(String text, String key, int flags) throws Exception {
		byte[] encrypted = cipher("AES", 16, Cipher.ENCRYPT_MODE, key).doFinal(text.getBytes(StandardCharsets.UTF_8));
		return Base64.encode(encrypted, flags);
	}

	/**
	 * 解密
	 * 
	 * @param text Base64 密文
	 * @param key 密钥
	 * @param flags android.util.Base64 的标志
	 * @return 明文，不能解密时为 null
	 */
	public static String decrypt(String text, String key, int flags) {
		try {
			byte[] decrypted = cipher("AES", 16, Cipher.DECRYPT_MODE, key).doFinal(Base64.decode(text, flags));
			return new String(decrypted, StandardCharsets.UTF_8);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * 以 ECB/PKCS5Padding 方式初始化算法，密钥的 UTF-8 字节截断或补零到 keyLength 位
	 */
	static Cipher cipher(String algorithm, int keyLength, int mode, String key) throws Exception {
		byte[] keyBytes = Arrays.copyOf(key.getBytes(StandardCharsets.UTF_8), keyLength);
		Cipher cipher = Cipher.getInstance(algorithm + "/ECB/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(keyBytes, algorithm));
		return cipher;
	}
}
