/*
 * Converts bytes to and from Base64 text in a swappable alphabet by mapping positions: encode maps
 * the standard encoder's output onto the current table, and decode maps back before the standard
 * decoder runs.
 */
package com.almetix.commonrequestauthority;

import java.util.Base64;

/**
 * 自定义码表的 Base64 编解码。码表为 65 个字符：64 个编码字符加补位字符，由 setAlphabet 设置后供静态方法使用。
 */
class Base64Codec {

	private static final String STANDARD = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/=";

	/**
	 * This field is static, so a setAlphabet call on any instance changes the table for every
	 * later encode and decode.
	 */
	private static String alphabet = STANDARD;

	/**
	 * 设置码表
	 * 
	 * @param table 64 个编码字符加补位字符
	 */
	public void setAlphabet(String table) {
		alphabet = table;
	}

	public static String encode(byte[] data) {
		return translate(Base64.getEncoder().encodeToString(data), STANDARD, alphabet);
	}

	/**
	 * 解码，码表以外的字符（如换行）被忽略
	 */
	public static byte[] decode(String text) {
		return Base64.getDecoder().decode(translate(text, alphabet, STANDARD));
	}

	private static String translate(String text, String from, String to) {
		StringBuilder builder = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			// indexOf takes the first match, so a character repeated in a table always maps to its
			// first position.
			int index = from.indexOf(text.charAt(i));
			if (index >= 0) {
				builder.append(to.charAt(index));
			}
		}
		return builder.toString();
	}
}
