/*
 * Tests of registration rules: company-name decoding with a custom alphabet, day counting between
 * slash dates, and reading encrypted replies into ResponseLicense, either as AES-encrypted XML or
 * as DES-encrypted semicolon fields, using a password stored in preferences.
 */
package com.almetix.commonrequestauthority;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.util.Base64;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RegistrationRulesTest {

	private static final String STANDARD = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/=";

	private static String base64(String text) {
		return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
	}

	private static Context contextWithPassword(String password) {
		Context context = RuntimeEnvironment.getApplication();
		// commit writes synchronously, so the password is stored before ResponseLicense reads it.
		context.getSharedPreferences("AppRegister", 0).edit().putString("password", password).commit();
		return context;
	}

	@Test
	public void decodeCompanyNameReadsANameEncodedWithTheSerialsAlphabet() {
		String alphabet = "abcdefghijklmnopqrABCDEFGHIJKLMNOPQRstuvwxyzSTUVWXYZ0123456789+/=";
		String standard = Base64.encodeToString("测试单位".getBytes(Charset.forName("GBK")), Base64.NO_WRAP);
		StringBuilder encoded = new StringBuilder();
		// Each standard Base64 character is replaced by the character at the same position in the
		// custom alphabet; the name bytes are GBK.
		for (char c : standard.toCharArray()) {
			encoded.append(alphabet.charAt(STANDARD.indexOf(c)));
		}

		// decodeCompanyName takes the 65-character alphabet followed by the encoded text; the
		// alphabet alone decodes to an empty string.
		assertEquals("测试单位", AppRegisterUtils.decodeCompanyName(alphabet + encoded));
		assertEquals("", AppRegisterUtils.decodeCompanyName(alphabet));
	}

	@Test
	public void daysAreCountedToTheExpiryDate() {
		assertEquals(10, AppRegisterUtils.getDaysBetween("2027/01/11", "2027/01/01"));
		// From 2027/01/01 to 2027/02/10 is 31 + 9 = 40 days.
		assertEquals(40, AppRegisterUtils.getRemainingDays("2027/02/10", "2027/01/01", "2026/06/01"));
	}

	@Test
	public void registrationDateAfterTodayGivesTheNotYetValidMark() {
		// When the third date is one day after the second, the mark -10000 is returned; when the
		// second date is two days past the first, the result is -2.
		assertEquals(-10000, AppRegisterUtils.getRemainingDays("2030/01/01", "2027/01/01", "2027/01/02"));
		assertEquals(-2, AppRegisterUtils.getRemainingDays("2030/01/01", "2030/01/03", "2029/12/01"));
	}

	@Test
	public void xmlRefusalIsReadForTheAskedProduct() throws Exception {
		String xml = "<ks><k><rp><v>2.0</v><ac>A</ac><csn>CSN</csn><os>1</os><hsn>" + base64("HSN")
				+ "</hsn><hi></hi><tid>1</tid><rpc>5</rpc><rt>1</rt><er>0</er></rp>"
				+ "<rr><f>0</f><e>" + base64("授权数已满") + "</e><et>1</et><ed>2027-01-01</ed><rd>2026-01-01</rd></rr></k></ks>";
		// Encrypted with AES through CipherUtil with flags 0, which is the form read when the true
		// argument below is passed.
		String reply = new String(CipherUtil.encrypt(xml, "test-password", 0), StandardCharsets.UTF_8);

		ResponseLicense licence = new ResponseLicense(contextWithPassword("test-password"), reply, true, "5");

		assertEquals("0", licence.getResult());
		assertEquals("授权数已满", licence.getErrorMsg());
		assertEquals("5", licence.getProductType());
		assertEquals("1", licence.getLicType());
		assertEquals("CSN", licence.getCompanySn());
		assertEquals("HSN", licence.getHardSn());
		assertEquals("2027-01-01", licence.getExpireDate());
		assertEquals("2026-01-01", licence.getRegDate());
	}

	@Test
	public void semicolonRefusalIsRead() throws Exception {
		// Fields checked below: result first, the Base64 error message second, the code fourth,
		// the Base64 hardware serial fifth, and the expiry eighth.
		String text = "0;" + base64("设备不匹配") + ";CSN;CODE;" + base64("HSN") + ";1;2026/01/01;2027/01/01";
		String reply = LicenseCipher.encrypt(text, "test-password");

		ResponseLicense licence = new ResponseLicense(contextWithPassword("test-password"), reply, false, "");

		assertEquals("0", licence.getResult());
		assertEquals("设备不匹配", licence.getErrorMsg());
		assertEquals("CODE", licence.getLicCode());
		assertEquals("HSN", licence.getHardSn());
		assertEquals("2027/01/01", licence.getExpireDate());
	}
}
