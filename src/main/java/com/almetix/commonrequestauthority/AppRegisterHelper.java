/*
 * Works out a license result code for the app on a background task. doInBackground decrypts the
 * stored code string and splits it into type, code, dates and company serial, then branches on the
 * type. Types "2" and "3" are settled from the code alone, with type "3" judged by the days left
 * until its expiry. Types "0" and "1" use the license file loaded at construction, and fall back
 * to a server request that rewrites that file on success. Each result is a SparseArray holding one
 * RegisterConstants code mapped to a comma-joined text. That text is built from validTime,
 * failMessage and responseLic, which the check methods set as side effects.
 */
package com.almetix.commonrequestauthority;

import static com.almetix.commonrequestauthority.RegisterConstants.*;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import java.io.File;
import java.io.UnsupportedEncodingException;

class AppRegisterHelper extends AppRegister {
	/**
	 * Encrypted registration code shared by all instances; the constructor replaces it only when
	 * given a non-empty value.
	 */
	private static String copyRight;
	/**
	 * Device identity and "IP:" text are captured once per construction and sent Base64-encoded in
	 * every license request.
	 */
	private static String deviceSn;
	private static String ipText;
	/**
	 * Parsed license from the local file or from the latest server response; null while neither
	 * has produced one.
	 */
	private ResponseLicense responseLic;
	/**
	 * Server error text from the last failed request, appended to the value for
	 * CODE_REQUEST_FAILED.
	 */
	private String failMessage;
	private static File licFile;
	/**
	 * Filled from the decrypted code by checkWithLicCode; isCompanyMatch and requestAuthority read
	 * these, so that method must run first.
	 */
	private String companySn;
	private String licType;
	private String licCode;
	private String regDate;
	private String expireDate;
	private String companyName;
	/**
	 * The current time stamp is appended to this for each request.
	 */
	private String registerUrl = "http://www.license-host.example:8080/iWebRegister/AppRegister?AuthCode=YOUR_AUTH_CODE&UUID=";
	private static AppRegisterHelper instance;

	private AppRegisterHelper(Context context, String mCopyRight, String licPath) {
		// licFilePath must be assigned before initRegisterEnvironment runs, because that method
		// opens the file at this path.
		this.context = context;
		deviceSn = AppRegisterUtils.getDeviceSerial(context);
		ipText = AppRegisterUtils.getIpText(context);
		if (!TextUtils.isEmpty(mCopyRight)) {
			copyRight = mCopyRight;
		}
		if (!TextUtils.isEmpty(licPath)) {
			licFilePath = licPath;
		}
		initRegisterEnvironment();
	}

	public static AppRegisterHelper getInstance(Context context, String mCopyRight, String licPath) {
		// Arguments take effect only on the first call; later calls return the existing instance
		// and ignore a new context, code or path.
		if (instance == null) {
			instance = new AppRegisterHelper(context, mCopyRight, licPath);
		}
		return instance;
	}

	private void initRegisterEnvironment() {
		// responseLic stays null when the file is absent or empty, because readResponseLic returns
		// null for empty text.
		licFile = new File(licFilePath);
		if (licFile.exists()) {
			responseLic = AppRegisterUtils.readResponseLic(context, AppRegisterUtils.readFileText(licFile), false, "");
		}
	}

	@Override
	protected SparseArray<String> doInBackground(Void... arg0) {
		if (!TextUtils.isEmpty(copyRight)) {
			if (DEBUG) {
				Log.v("AppRegister", "doAppRegister(...) has licCode");
			}
			return checkWithLicCode(copyRight);
		}
		// With no code string to check, the result is the single entry CODE_107 with an empty
		// value.
		SparseArray<String> doAppRegister_value = new SparseArray<String>();
		doAppRegister_value.put(CODE_107, "");
		return doAppRegister_value;
	}

	/**
	 * 判断所请求的证书的Lic文件是否有效
	 * 
	 * @param onlyNeedTime
	 */
	private boolean isLicenseValid(boolean onlyNeedTime) {
		boolean isValid = false;
		// With onlyNeedTime false, a mismatch in company serial, code or device serial fails the
		// check before any date is looked at.
		if (!onlyNeedTime) {
			if (!isCompanyMatch()) {
				return false;
			}
		}
		if (responseLic != null) {
			String currentTime = AppRegisterUtils.formatCurrentDate("yyyy/MM/dd");
			String xmlTime = AppRegisterUtils.getLicTimeText(responseLic, responseLic.getLicType());
			if (DEBUG) {
				Log.v("AppRegister", "currentTime" + currentTime + "====xmlTime:" + xmlTime);
			}
			// "true" marks a type "0" license with no expiry; validTime -1 then means unlimited to
			// the callers' 30-day test.
			if (xmlTime.equals("true")) {
				isValid = true;
				validTime = -1;
			} else {
				// An expiry ten days after today gives 10 and is valid; expiry today gives 0 and
				// is invalid. The "0" placeholder for a missing expiry fails to parse and also
				// gives 0.
				long validDays = AppRegisterUtils.getDaysBetween(xmlTime, currentTime);
				if (DEBUG) {
					Log.v("AppRegister", "validDays:" + validDays);
				}
				if (validDays >= 1) {
					isValid = true;
					validTime = validDays;
				}
			}
		}
		return isValid;
	}

	private boolean isCompanyMatch() {
		boolean companyIsOK = false;
		if (responseLic != null) {
			// All three comparisons are trimmed. Only the first mismatch is logged, but all three
			// must hold.
			boolean companySNOK = responseLic.getCompanySn().trim().equals(companySn.trim());
			boolean licCodeOK = responseLic.getLicCode().trim().equals(licCode.trim());
			boolean hardSnOK = responseLic.getHardSn().trim().equals(deviceSn.trim());
			if (!companySNOK) {
				Log.v("AppRegister", "File companySn:" + responseLic.getCompanySn().trim() + "==App companySn:" + companySn.trim());
			} else if (!licCodeOK) {
				Log.v("AppRegister", "File licCode:" + responseLic.getLicCode().trim() + "==App licCode:" + licCode.trim());
			} else if (!hardSnOK) {
				Log.v("AppRegister", "File hardSn:" + responseLic.getHardSn().trim() + "==App hardSn:" + deviceSn.trim());
			}
			Log.v("AppRegister", "File companySn:" + companySNOK + licCodeOK + hardSnOK);
			companyIsOK = (companySNOK && licCodeOK && hardSnOK);
		}
		return companyIsOK;
	}

	/**
	 * 证书请求
	 * 
	 * @param exts
	 */
	private String requestAuthority(String... exts) {
		String result = "";
		Base64Codec base64 = new Base64Codec();
		base64.setAlphabet("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/=");
		// Request text is companySn;licCode; followed by the Base64 forms of device serial, IP
		// text, time stamp and each extra, each ending in ";".
		String requestLic = companySn + ";" + licCode + ";";
		try {
			requestLic = requestLic + Base64Codec.encode(deviceSn.getBytes("UTF-8")) + ";";
			requestLic = requestLic + Base64Codec.encode(ipText.getBytes("UTF-8")) + ";";
			requestLic = requestLic + Base64Codec.encode(AppRegisterUtils.formatCurrentDate("yyyyMMddHHmmsss").getBytes("UTF-8")) + ";";

			if (exts != null) {
				for (String ext : exts) {
					requestLic = requestLic + Base64Codec.encode(ext.getBytes("UTF-8")) + ";";
				}
			}

			// The plain text is encrypted with the password stored under PASSWORD_KEY before it is
			// posted.
			String requestStr = LicenseCipher.encrypt(requestLic, preferences.getString(PASSWORD_KEY, ""));
			String requestUrl = registerUrl + AppRegisterUtils.formatCurrentDate("yyyyMMddHHmmsss");
			String returnLic = AppRegisterUtils.postRequest(requestStr, requestUrl, "");

			// A null or empty reply leaves result "", which callers treat as failure.
			if (!TextUtils.isEmpty(returnLic)) {
				// Any non-empty reply replaces responseLic, a rejected one included, so later
				// checks read that reply.
				responseLic = new ResponseLicense(context, returnLic, false, "");
				if (responseLic.getResult().equals("1")) {
					result = "true";
					// Only an accepted reply ("1") is written over the license file, so the next
					// run loads it.
					AppRegisterUtils.writeBytesToFile(licFilePath, returnLic.getBytes("UTF-8"));
				} else {
					result = responseLic.getErrorMsg();
				}
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Returns "true" on success, the server's error text on rejection, and "" when nothing
		// came back or an exception occurred.
		return result;
	}

	/**
	 * 解密并解析授权码，根据证书类型校验
	 * 
	 * @param copyRight
	 */
	private SparseArray<String> checkWithLicCode(String copyRight) {
		SparseArray<String> doAppRegister_hasLicCode_value = new SparseArray<String>();
		int code_key = 0;
		String value = "";
		try {
			// The decrypted code is read by position; missing trailing fields become "".
			String afterDecryptCopyRight = LicenseCipher.decrypt(copyRight, preferences.getString(CODE_PASSWORD_KEY, ""));
			String[] params = afterDecryptCopyRight.split(";");
			licType = params.length > 0 ? params[0] : "";
			licCode = params.length > 1 ? params[1] : "";
			regDate = params.length > 2 ? params[2] : "";
			expireDate = params.length > 3 ? params[3] : "";
			companySn = params.length > 4 ? params[4] : "";
			companyName = AppRegisterUtils.decodeCompanyName(companySn);
			Log.e("AppRegister", "doAppRegister_hasLicCode(...)");
		} catch (Exception e) {
			Log.e("AppRegister", "doAppRegister_hasLicCode(...) error:" + e.toString());
		}
		if (DEBUG) {
			Log.v("AppRegister", "licType:" + licType + ",authCode:" + licCode + ",regDate:" + regDate + ",expireDate:"
					+ expireDate);
		}
		if (!TextUtils.isEmpty(licType)) {
			// Every branch that returns here starts the value with "typeName,companyName,".
			value += getAuthorizationType(licType) + ",";
			value += companyName + ",";
			if (licType.equals(LIC_TYPE_TWO)) {
				code_key = CODE_TYPE_TWO;
			} else if (licType.equals(LIC_TYPE_THREE)) {
				// Dashes become slashes to match yyyy/MM/dd. For example, 45 days left gives
				// CODE_VALID with value ending "45", 30 gives CODE_VALID_30_DAYS, and 0 or fewer
				// gives CODE_100.
				long validDays = AppRegisterUtils.getDaysBetween(expireDate.replaceAll("-", "/"), AppRegisterUtils.formatCurrentDate("yyyy/MM/dd"));
				if (DEBUG) {
					Log.v("AppRegister", "validDays:" + validDays);
				}
				if (validDays >= 1) {
					validTime = validDays;
					code_key = (validTime <= 30 && validTime != -1) ? CODE_VALID_30_DAYS : CODE_VALID;
					value += validTime;
				} else {
					code_key = CODE_100;
				}
			} else if (licType.equals(LIC_TYPE_ONE) || licType.equals(LIC_TYPE_ZERO)) {
				if (DEBUG) {
					Log.v("AppRegister", "file.exists()==" + licFile.exists());
				}
				// Types "1" and "0" hand the whole result, value included, to the file-based or
				// request-based check.
				if (licFile.exists()) {
					return checkWithLicFile();
				} else {
					return checkWithoutLicFile();
				}
			} else {
				code_key = CODE_110;
			}
		} else {
			code_key = CODE_110;
		}
		doAppRegister_hasLicCode_value.put(code_key, value);
		return doAppRegister_hasLicCode_value;
	}

	/**
	 * 有自定义的证书码以及服务端生成的证书文件，先检查本地证书文件是否有效，有效则直接返回验证结果，
	 * 如果本地证书无效先判断是否联网，网络可用则请求证书返回验证结果，网络不可用则直接返回验证结果
	 */
	private SparseArray<String> checkWithLicFile() {
		SparseArray<String> doAppRegister_hasLicCode_and_hasLicFile_value = new SparseArray<String>();
		int code_key = 0;
		String value = "";
		// A file that exists but read as empty leaves responseLic null, so the result is key 0
		// with an empty value.
		if (responseLic != null) {
			String file_licType = responseLic.getLicType();
			// The type written in the file, not the one in the code, chooses the path; a file
			// without a type triggers a server request.
			if (!TextUtils.isEmpty(file_licType)) {
				if (DEBUG) {
					Log.v("AppRegister", "has exts and has file,the licType==" + file_licType);
				}
				code_key = codeForLicType(file_licType);
			} else {
				code_key = checkNetworkAndRequest();
			}
			if (DEBUG) {
				Log.v("AppRegister", "doAppRegister_hasLicCode_and_hasLicFile,code_key==" + code_key);
			}
			switch (code_key) {
			case CODE_VALID_30_DAYS:
				// Value is built from responseLic, which a request in the step above may have
				// replaced.
				value += getAuthorizationType(responseLic.getLicType()) + ",";
				value += AppRegisterUtils.decodeCompanyName(responseLic.getCompanySn()) + ",";
				value += validTime;
				break;
			case CODE_VALID:
				value += getAuthorizationType(responseLic.getLicType()) + ",";
				value += AppRegisterUtils.decodeCompanyName(responseLic.getCompanySn()) + ",";
				value += validTime;
				break;
			case CODE_REQUEST_FAILED:
				value += failMessage;
				break;
			default:
				break;
			}
		} else {
			if (DEBUG) {
				Log.v("AppRegister", "doAppRegister_hasLicCode_and_hasLicFile() responceLic is null");
			}
		}
		doAppRegister_hasLicCode_and_hasLicFile_value.put(code_key, value);
		return doAppRegister_hasLicCode_and_hasLicFile_value;
	}

	private int codeForLicType(String licType) {
		// 有效期证书
		if (licType.equals(LIC_TYPE_ONE)) {
			return checkLicFileThenNetwork();
		}
		// 绑定公司权限证书，先判断证书是否匹配
		else if (licType.equals(LIC_TYPE_ZERO)) {
			return checkCompanyOnly();
		} else {// 未知证书类型
			Log.v("AppRegister", "doAppRegister_hasLicCode_and_hasLicFile_and_hasLicType is other");
		}
		return 0;
	}

	private int requestOrFallback(boolean licFileValid) {
		// Sends "ext1" and "ext2" as extra request fields.
		String returnStr = requestAuthority("ext1", "ext2");
		boolean requestAuthoritySuccess = returnStr.equals("true");
		if (requestAuthoritySuccess) {
			// After success the new license is checked again, with company match; if it still
			// fails, CODE_102 is returned.
			return resultCodeForValidity(false, CODE_102);
		} else if (licFileValid) {
			Log.i("AppRegister", "failed:" + returnStr + ",and read the local file.");
			// Reached only from checkLicFileThenNetwork; responseLic may now hold the rejected
			// reply, and CODE_103 is returned if it is not valid.
			return resultCodeForValidity(false, CODE_103);
		}
		failMessage = returnStr;
		return CODE_REQUEST_FAILED;
	}

	/**
	 * Passes noCompanyCheck on as onlyNeedTime; both callers pass false, so the company match is
	 * always required here.
	 */
	private int resultCodeForValidity(boolean noCompanyCheck, int promptInfo_key) {
		if (isLicenseValid(noCompanyCheck)) {
			// validTime 30 maps to 200 and 31 maps to 201; the -1 of an unlimited license also
			// maps to 201.
			return (validTime <= 30 && validTime != -1) ? CODE_VALID_30_DAYS : CODE_VALID;
		}
		return promptInfo_key;
	}

	/**
	 * 读取本地证书文件有效性
	 */
	private int checkLicFileThenNetwork() {
		// 先检查本地证书文件有效性，无效则去联网验证
		if (isLicenseValid(false)) {
			return (validTime <= 30 && validTime != -1) ? CODE_VALID_30_DAYS : CODE_VALID;
		} else {
			// The server is probed only after the local file fails; if it cannot be reached, the
			// result is CODE_106.
			if (AppRegisterUtils.isNetworkConnected()) {
				return requestOrFallback(true);
			}
		}
		return CODE_106;
	}

	/**
	 * 仅仅检测服务器证书文件中的企业名称是否匹配
	 */
	private int checkCompanyOnly() {
		// 验证证书文件中的公司是否匹配，匹配即拥有权限，否则无权限
		if (isCompanyMatch()) {
			// A company-bound license has no expiry here, so the value ends in "-1".
			validTime = -1;
			return CODE_VALID;
		} else {
			return CODE_105;
		}
	}

	/**
	 * 检查网络并请求证书码
	 */
	private int checkNetworkAndRequest() {
		if (AppRegisterUtils.isNetworkConnected()) {
			return requestOrFallback(false);
		}
		return CODE_106;
	}

	/**
	 * 有自定义的证书码但本地没有证书文件，网络可用则请求证书并返回验证结果，
	 * 网络不可用则返回无网络的结果
	 */
	private SparseArray<String> checkWithoutLicFile() {
		SparseArray<String> doAppRegister_hasLicCode_and_noLicFile_value = new SparseArray<String>();
		int code = 0;
		String value = "";
		// Without a file there is no local fallback: a failed request gives CODE_REQUEST_FAILED,
		// and no connection gives CODE_106.
		if (AppRegisterUtils.isNetworkConnected()) {
			code = requestOrFallback(false);
		} else {
			code = CODE_106;
		}
		// Type and company come from the decrypted code, not from the server reply.
		value += getAuthorizationType(licType) + ",";
		value += companyName + ",";
		switch (code) {
		case CODE_VALID_30_DAYS:
			value += validTime;
			break;
		case CODE_VALID:
			value += validTime;
			break;
		case CODE_REQUEST_FAILED:
			value += failMessage;
			break;
		default:
			break;
		}
		if (DEBUG) {
			Log.v("AppRegister", "doAppRegister_hasLicCode_and_noLicFile(),code==" + code + ",value==" + value);
		}
		doAppRegister_hasLicCode_and_noLicFile_value.put(code, value);
		return doAppRegister_hasLicCode_and_noLicFile_value;
	}

}
