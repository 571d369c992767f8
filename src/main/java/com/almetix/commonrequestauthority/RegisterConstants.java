/*
 * Shared constants for the registration flow: preference keys for the two passwords, license type
 * strings compared against decrypted fields, server addresses, result codes used as SparseArray
 * keys, and HTTP timeouts.
 */
package com.almetix.commonrequestauthority;

interface RegisterConstants {
	/**
	 * Keys into the inherited preferences: the first holds the request encryption password, the
	 * second the code decryption password.
	 */
	public static final String PASSWORD_KEY = "password";
	public static final String CODE_PASSWORD_KEY = "code_password";
	public static final String DATE_PATTERN = "yyyy/MM/dd";
	public static final String LIC_TYPE_ONE_CODE = "1";
	public static final String SERVER_URL = "http://www.license-host.example:8080/iWebRegister";
	public static final String API_URL="https://api.license-host.example";
	/**
	 * Compared with the first field of the decrypted code and with the license file's own type.
	 */
	public static final String LIC_TYPE_ZERO = "0";
	public static final String LIC_TYPE_ONE = "1";
	public static final String LIC_TYPE_TWO = "2";
	public static final String LIC_TYPE_THREE = "3";
	public static final String LIC_FILE_NAME = "iApp.lic";
	public static final int CODE_100 = 100;
	public static final int CODE_101 = 101;
	public static final int CODE_102 = 102;
	public static final int CODE_103 = 103;
	public static final int CODE_104 = 104;
	public static final int CODE_105 = 105;
	public static final int CODE_106 = 106;
	public static final int CODE_107 = 107;
	public static final int CODE_108 = 108;
	public static final int CODE_109 = 109;
	public static final int CODE_110 = 110;
	public static final int CODE_111 = 111;
	public static final int CODE_112 = 112;
	public static final int CODE_113 = 113;
	public static final int CODE_114 = 114;
	/**
	 * 200 means 1 to 30 days left, and 201 means more days or no expiry. 202 is returned for type
	 * "2", and 300 carries the server's failure text.
	 */
	public static final int CODE_VALID_30_DAYS = 200;
	public static final int CODE_VALID = 201;
	public static final int CODE_TYPE_TWO = 202;
	public static final int CODE_REQUEST_FAILED = 300;
	/**
	 * Milliseconds, applied to connect and read in both the POST and the reachability probe.
	 */
	public static final int CONNECT_TIMEOUT = 3000;
	public static final int READ_TIMEOUT = 5000;

	public static final int CODE_203 = 203;
	public static final int CODE_301 = 301;
	public static final int CODE_400 = 400;
	public static final int CODE_401 = 401;
	public static final int CODE_402 = 402;
	public static final int CODE_403 = 403;
}
