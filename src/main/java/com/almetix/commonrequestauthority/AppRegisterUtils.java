/*
 * Static helpers behind the registration flow. They cover date formatting and whole-day arithmetic
 * in yyyy/MM/dd, turning license text into a ResponseLicense, reading and writing the license
 * file, and an HTTP POST with a reachability probe. The rest collect device identity and the Wi-Fi
 * IP. Both network calls apply the headers in AppRegister.heads and the RegisterConstants
 * timeouts. Most failures are logged and turned into null, "", 0 or false rather than thrown;
 * readStream is the exception and passes its IOException on.
 */
package com.almetix.commonrequestauthority;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.NetworkInterface;
import java.net.URL;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

class AppRegisterUtils implements RegisterConstants {
	/**
	 * 按指定格式格式化当前时间
	 */
	@SuppressLint("SimpleDateFormat")
	public static String formatCurrentDate(String myDateFormat) {
		Date date = new Date();
		// Uses the default time zone; callers pass yyyy/MM/dd for comparisons and yyyyMMddHHmmsss
		// for request stamps.
		SimpleDateFormat dateFormat = new SimpleDateFormat(myDateFormat);
		return dateFormat.format(date);
	}

	public static String getLicTimeText(ResponseLicense responceLic, String licType) {
		String xmlTime = "";
		if (licType.equals(LIC_TYPE_ZERO)) {
			// Type "0" yields the sentinel "true" rather than a date, which isLicenseValid tests
			// for.
			xmlTime = "true";
		} else {
			xmlTime = responceLic.getExpireDate();
		}
		// Empty text becomes "0", which fails to parse later and counts as zero days; dashes
		// become slashes to match yyyy/MM/dd.
		return TextUtils.isEmpty(xmlTime) ? "0" : xmlTime.replaceAll("-", "/");
	}

	public static String getRegTimeText(ResponseLicense responceLic, String licType) {
		String regTime = responceLic.getRegDate();
		return TextUtils.isEmpty(regTime) ? "0" : regTime.replaceAll("-", "/");
	}

	@SuppressLint("SimpleDateFormat")
	public static long getRemainingDays(String toTime, String currentTime, String regTime) {
		long days = 0;
		SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd");
		try {
			Date date1 = format.parse(regTime);
			Date date2 = format.parse(currentTime);
			days = date2.getTime() - date1.getTime();
			if (days < 0) {
				return -10000;
			}
			Date date3 = format.parse(toTime);
			long diff = date3.getTime() - date2.getTime();
			days = diff / 1000 / 60 / 60 / 24;
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return days;
	}

	/**
	 * 计算两个时间差，返回相差的天数
	 */
	@SuppressLint("SimpleDateFormat")
	public static long getDaysBetween(String toTime, String currentTime) {
		long days = 0;
		SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd");
		try {
			Date date1 = format.parse(toTime);
			Date date2 = format.parse(currentTime);
			// The millisecond gap is truncated to whole days: a toTime ten days ahead gives 10,
			// the same day gives 0, and an earlier day gives a negative number. A parse failure
			// leaves 0.
			long diff = date1.getTime() - date2.getTime();
			days = diff / 1000 / 60 / 60 / 24;

		} catch (ParseException e) {
			e.printStackTrace();
		}

		return days;
	}

	/**
	 * 解析本地xml文件或服务器返回的文件
	 * 
	 * @param context
	 * @param fileLic
	 * @param isXMLMode
	 * @param registerProductTypeValue
	 */
	public static ResponseLicense readResponseLic(Context context, String fileLic, boolean isXMLMode,
			String registerProductTypeValue) {
		if (AppRegister.DEBUG) {
			Log.d("AppRegister", "getXMLResponceLic fileLic == " + fileLic);
		}
		// Null or empty text returns null instead of a parsed object.
		if (!TextUtils.isEmpty(fileLic)) {
			ResponseLicense responceLic = new ResponseLicense(context, fileLic, isXMLMode, registerProductTypeValue);
			return responceLic;
		}
		return null;
	}

	public static String readStream(InputStream inputStream) throws IOException {
		String result = "";
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int i = -1;
		// Reads byte by byte until end of stream and decodes with the platform charset; the input
		// stream is left open.
		while ((i = inputStream.read()) != -1) {
			baos.write(i);
		}
		result = baos.toString();
		baos.close();
		return result;
	}

	/**
	 * 将字节写入文件
	 * 
	 * @param path
	 * @param data
	 */
	public static void writeBytesToFile(String path, byte[] data) {
		try {
			// Replaces any existing file content; write errors are only logged.
			OutputStream fos = new FileOutputStream(path);
			OutputStream os = new BufferedOutputStream(fos);
			os.write(data);
			os.close();
		} catch (Exception e) {
			Log.e("AppRegister", "writeBytes2File(...) error:" + e.toString());
		}
	}

	public static String postRequest(String requestStr, String strURL, String head) {
		String result = null;
		try {
			URL url = new URL(strURL);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.setUseCaches(false);
			// Extra headers must be set before the output stream is opened, so they come first.
			if (AppRegister.heads != null && !AppRegister.heads.isEmpty()) {
				for (Object key : AppRegister.heads.keySet()) {
					conn.setRequestProperty((String) key, (String) AppRegister.heads.get(key));
				}
			}
			conn.setRequestMethod("POST");
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			// Body is head followed by the URL-encoded request, sent as UTF-8 bytes in 8 KB
			// chunks.
			ByteArrayInputStream bb = new ByteArrayInputStream((head + URLEncoder.encode(requestStr, "UTF-8"))
					.getBytes("utf-8"));
			OutputStream out = conn.getOutputStream();
			int bytesOut = 0;
			byte[] bufferOut = new byte[8192];
			while ((bytesOut = bb.read(bufferOut, 0, bufferOut.length)) != -1) {
				out.write(bufferOut, 0, bytesOut);
			}
			out.flush();
			out.close();
			InputStream isResult = conn.getInputStream();
			result = AppRegisterUtils.readStream(isResult);
		} catch (Exception e) {
			Log.e("AppRegister", "requestAuthority(...) error:" + e.toString());
		}
		// Null on any failure, including timeouts and non-success responses that make
		// getInputStream throw.
		return result;
	}
	
	/**
	 * 读取文件内容
	 * 
	 * @param file
	 */
	public static String readFileText(File file) {
		if (file.exists()) {
			String content;
			try {
				BufferedReader bufferedReader = new BufferedReader(new FileReader(file));
				StringBuilder stringBuilder = new StringBuilder();
				while ((content = bufferedReader.readLine()) != null) {
					// Lines are joined without separators; a missing or unreadable file gives
					// null.
					stringBuilder.append(content);
				}
				bufferedReader.close();
				return stringBuilder.toString();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	
	/**
	 * 解析用户使用的 KeyCode 中的公司名称
	 * 
	 * @param companySn
	 */
	public static String decodeCompanyName(String companySn) {
		String decodeUnitName = "";
		// The first 65 characters go to setAlphabet and the remainder is decoded and read as GBK;
		// strings of 65 characters or fewer give "". companySn must not be null.
		if (companySn.length() > 65) {
			String baseStr = companySn.substring(0, 65);
			String baseUnitNamee = companySn.substring(65, companySn.length());
			Base64Codec bb = new Base64Codec();
			bb.setAlphabet(baseStr);
			try {
				decodeUnitName = new String(Base64Codec.decode(baseUnitNamee), "GBK");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return decodeUnitName;
	}
	
	/**
	 * 获取设备的SN
	 * 
	 * @param context
	 */
	@SuppressLint("NewApi")
	public static String getDeviceSerial(Context context) {
		String device = Build.MODEL.toUpperCase(Locale.ENGLISH);
		Log.d("AppRegister", "deivce is " + device);
		String androidId = null;
		// Identity falls back in order. Models containing "EBEN" try a system property first. On
		// SDK below 29, when isCheckPhoneState is set, the IMEI is tried next, then the wlan0 MAC.
		// The Android ID is the last resort.
		if (device != null && device.contains("EBEN")) {
			androidId = getSystemSerial();
			Log.v("AppRegister", "deivce is eben, android sn==" + androidId);
		}
		if (Build.VERSION.SDK_INT < 29 && AppRegister.isCheckPhoneState) {
			if (androidId == null) {
				androidId = getImei(context);
			}
			if (androidId == null) {
				androidId = getMacAddress(context);
			}
		}
		if (androidId == null) {
			androidId = getAndroidId(context);
		}
		Log.d("AppRegister", "getIMEI:" + androidId);
		return androidId;
	}

	/**
	 * 获取移动设备串号
	 */
	public static String getImei(Context mContext) {
		// May return null, in which case getDeviceSerial moves on to the next source.
		return ((TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
	}

	/**
	 * 获取安卓标志符
	 * 
	 * @param mContext
	 */
	@SuppressLint("NewApi")
	public static String getAndroidId(Context mContext) {
		return Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/**
	 * 获取Mac地址
	 */
	@SuppressLint("NewApi")
	public static String getMacAddress(Context mContext) {
		String macAddress = null;
		StringBuffer buffer = new StringBuffer();
		NetworkInterface netWorkInterface = null;
		try {
			netWorkInterface = NetworkInterface.getByName("wlan0");
			if (netWorkInterface == null) {
				return null;
			}

			byte[] addr = netWorkInterface.getHardwareAddress();
			// Six bytes 0A 1B 2C 3D 4E 5F become "0A:1B:2C:3D:4E:5F" once the trailing colon is
			// dropped; a null address ends in the catch and returns null.
			for (byte b : addr) {
				buffer.append(String.format("%02X:", b));
			}
			if (buffer.length() > 0) {
				buffer.deleteCharAt(buffer.length() - 1);
			}
			macAddress = buffer.toString();

		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
		Log.d("AppRegister", "getMacAddress:" + macAddress);
		return macAddress;
	}

	/**
	 * 获取当前ip地址
	 * 
	 * @param context
	 */
	public static String getIpText(Context context) {
		String ip = "IP:" + getWifiIp(context);
		return ip;
	}

	private static String getWifiIp(Context context) {
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		int ipAddress = wifiInfo.getIpAddress();
		return ipToString(ipAddress);
	}

	private static String ipToString(int i) {
		// Bytes are taken from low to high, so bytes b0, b1, b2 and b3 give "b0.b1.b2.b3".
		return (i & 0xFF) + "." + ((i >> 8) & 0xFF) + "." + ((i >> 16) & 0xFF) + "." + (i >> 24 & 0xFF);
	}
	
	/**
	 * 检测注册服务器是否可以连接
	 * 
	 * @return boolean
	 */
	public static boolean isNetworkConnected() {
		// Probes SERVER_URL, since null falls through to the default address.
		return canReachServer((String)null);
	}

	public static boolean canReachServer(String url) {
		boolean isConn = false;
		HttpURLConnection urlConn = null;
		URL objUrl = null;
		try {
			if (!TextUtils.isEmpty(url)) {
				objUrl = new URL(url);
			} else {
				objUrl = new URL(SERVER_URL);
			}
			urlConn = (HttpURLConnection) objUrl.openConnection();
			urlConn.setRequestMethod("POST");
			if (AppRegister.heads != null && !AppRegister.heads.isEmpty()) {
				for (Object key : AppRegister.heads.keySet()) {
					urlConn.setRequestProperty((String) key, (String) AppRegister.heads.get(key));
				}
			}
			urlConn.setConnectTimeout(CONNECT_TIMEOUT);
			urlConn.setReadTimeout(READ_TIMEOUT);

			if (AppRegister.DEBUG) {
				Log.d("AppRegister", "checkNetConnected start connect!");
			}
			// Only HTTP 200 counts as reachable; any other status or an exception returns false.
			// The POST carries no body.
			if (urlConn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				isConn = true;
			}
		} catch (Exception e) {
			if (AppRegister.DEBUG) {
				Log.d("AppRegister", "checkNetConnected catch exception!");
			}
			e.printStackTrace();
		}
		return isConn;
	}
	
	/**
	 * 获取系统序列号
	 */
	public static String getSystemSerial() {
		String serial = null;
		try {
			// Reads a hidden platform class through reflection; the second property is tried when
			// the first is null or blank, and failure gives null.
			Class<?> c = Class.forName("android.os.SystemProperties");
			Method get = c.getMethod("get", String.class);
			serial = (String) get.invoke(c, "persist.sys.sn");
			if (serial == null || serial.trim().equals("")) {
				serial = (String) get.invoke(c, "gsm.scril.sn");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return serial;
	}
}
