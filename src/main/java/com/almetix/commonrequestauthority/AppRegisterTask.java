/*
 * Decides an app's license state from an encrypted authorization code and returns one result code
 * with a comma-separated message in a SparseArray. getInstance builds or reuses a single instance
 * whose constructor gathers device identifiers and parses any local license file. doInBackground
 * then decrypts the code, reads the company serial, license type, expiry and offline id, and
 * branches on the license type. Types "1" and "0" either check the local license file or register
 * with the server, which rewrites that file; type "0" with an offline id asks an offline server
 * instead. Fields such as licType, companySn, responceLic and the inherited validTime carry state
 * between steps, so doAppRegister_hasLicCode must parse the code before the other checks run.
 */
package com.almetix.commonrequestauthority;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import java.io.File;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.Node;

class AppRegisterTask extends AppRegister
{
	/**
	 * Company serial read from /k/b/csn of the decrypted code; sent in every request and compared
	 * with the license file's serial in checkCompanyIsOK.
	 */
	private String companySn = "";

	/**
	 * License type for the requested product, taken from the code; "0", "1", "2" and "3" select
	 * branches, and empty or any other value yields 110.
	 */
	private String licType = "";

	/**
	 * Set to the requested product type once the code parses; used to find that product's node
	 * inside an existing license file.
	 */
	private String productTypeFromCopyRight = "";

	private String expireDate = "";

	private String companyName = "";

	private String hardwareSN;

	private String hardwareInfo;

	/**
	 * Sent as the expire-register field of each request; the shown code does not change it.
	 */
	private String expireRegisterValue = "0";

	/**
	 * Registration endpoint; the current timestamp is appended as the UUID value. V_URL below is
	 * used instead for the check-only request.
	 */
	private String URL = "http://license.example:8080/iWebRegister/register/app2Register.htm?os=1&UUID=";

	private String V_URL = "http://license.example:8080/iWebRegister/register/app2RegisterVerify.htm?os=1&UUID=";

	/**
	 * Parsed license, loaded from the local file in init and replaced by every server response;
	 * stays null when the file is missing or does not parse.
	 */
	private ResponseLicense responceLic;

	/**
	 * These two flags hold the last checkCompanyIsOK results and start true, so doLicTypeIsLimit
	 * reads true when no license was there to compare.
	 */
	private boolean companySNOK = true;

	private boolean hardSnOK = true;

	private static AppRegisterTask appRegisterTask;

	private String deviceId;

	private String macAddress;

	private String androidId;

	/**
	 * Static so that getInstance can compare new arguments with those the current instance was
	 * built from.
	 */
	private static String copyRight;

	private static String registerProductTypeValue;

	private static String registerTypeValue;

	/**
	 * Server error text from a failed registration, appended to the message for code 300.
	 */
	private String register_failed_reason;
	
	private String offlineAuthUrl="";//离线授权地址

	private String offLineId;//保存授权码中的唯一码
	/**
	 * Static handle on licFilePath; several checks delete it when the license is invalid, which
	 * forces a server registration on the next run.
	 */
	private static File file;

	private AppRegisterTask(Context context, String mCopyRight, String licPath, String mRegisterProductTypeValue,
			String mRegisterTypeValue, String extsInfo,String authUrl)
	{
		this.context = context;
		// 硬件ID
		hardwareSN = AppRegisterUtils.getDeviceSerial(context);

		deviceId = AppRegisterUtils.getImei(context);

		macAddress = AppRegisterUtils.getMacAddress(context);

		androidId = AppRegisterUtils.getAndroidId(context);

		hardwareInfo = extsInfo;

		// Empty arguments leave the static values from an earlier instance in place.
		if (!TextUtils.isEmpty(mCopyRight))
			copyRight = mCopyRight;

		if (!TextUtils.isEmpty(licPath))
			licFilePath = licPath;

		if (!TextUtils.isEmpty(mRegisterProductTypeValue))
			registerProductTypeValue = mRegisterProductTypeValue;

		if (!TextUtils.isEmpty(mRegisterTypeValue))
			registerTypeValue = mRegisterTypeValue;
		
		if (!TextUtils.isEmpty(authUrl))
			offlineAuthUrl = authUrl;

		// Runs last because it needs licFilePath set just above.
		init();
	}

	public static AppRegisterTask getInstance(Context context, String mCopyRight, String licPath,
			String mRegisterProductTypeValue, String mRegisterTypeValue, String extsInfo,String offLineAuthUrl)
	{
		if (appRegisterTask == null || !copyRight.equals(mCopyRight)
				|| !registerProductTypeValue.equals(mRegisterProductTypeValue))
		{
			appRegisterTask = new AppRegisterTask(context, mCopyRight, licPath, mRegisterProductTypeValue,
					mRegisterTypeValue, extsInfo,offLineAuthUrl);
		}
		return appRegisterTask;
	}

	private void init()
	{
		// A missing file leaves responceLic null, which later sends doLimitOrForeverCode to the
		// server.
		file = new File(licFilePath);
		if (file.exists())
			responceLic = AppRegisterUtils.readResponseLic(context, AppRegisterUtils.readFileText(file), true, registerProductTypeValue);

	}

	// 一步步的验证
	@Override
	protected SparseArray<String> doInBackground(Void... params)
	{
		// 0 第一种情况，有授权码
		if (!TextUtils.isEmpty(copyRight))
		{
			if (DEBUG)
				Log.v("AppRegister", "doAppRegister(...) has licCode");
			return doAppRegister_hasLicCode(copyRight);
		}
		else
		{
			// Without an authorization code the result is 107 with an empty message.
			SparseArray<String> doAppRegister_value = new SparseArray<String>();
			doAppRegister_value.put(107, "");
			return doAppRegister_value;
		}
	}
	/*
	 * 判断本地License码文件是否与授权码匹配，不匹配则从服务器获取
	 */
	private SparseArray<String> doLimitOrForeverCode()
	{
		//* 14.	判断本地是否有授权License码文件
		if(DEBUG)
			Log.v("AppRegister", "file.exists()=="+file.exists());
		// The local license is used only when its product type matches (ignoring case) and its
		// license type equals the code's; every other case registers with the server.
		if (file.exists())
		{
			//      * 15.	解析该License码
			if (responceLic != null)
			{
				//          * 16.	判断License码是否与授权码中授权信息（产品类型，授权码）匹配
				if (registerProductTypeValue.equalsIgnoreCase(responceLic.getProductType()) && licType.equals(responceLic.getLicType()))
				{
					if (DEBUG)
						Log.v("AppRegister", "解码成功:" + registerProductTypeValue + "---" + responceLic.getProductType() + ",and licType is "
								+ licType + "---" + responceLic.getLicType());
					//              * 17.	判断该授权是否过期
					return doAppRegister_hasLicCode_and_hasLicFile();
				}
				else
				{
					if (DEBUG)
					{
						Log.v("AppRegister", "file.exists,and responceLic is not null,but match failed: productTypeValue is "
								+ registerProductTypeValue + "---" + responceLic.getProductType() + ",and licType is " + licType + "---"
								+ responceLic.getLicType());
					}
				}
			}
			else
			{
				if (DEBUG)
					Log.v("AppRegister", "file.exists,but responceLic is null ");
			}

			//          * 20.	从服务器获取License码
			return doAppRegister_hasLicCode_and_noLicFile();
		}
		else{
			//          * 20.	从服务器获取License码
			return doAppRegister_hasLicCode_and_noLicFile();
		}
	}
	/**
	 * 说明：解码授权码，判断授权码的有效性
	 */
	private SparseArray<String> doAppRegister_hasLicCode(String copyRight)
	{
		SparseArray<String> doAppRegister_hasLicCode_value = new SparseArray<String>();
		int code_key = 0;
		String value = "";
		//        * 7.	解码授权码CopyRight，判断授权码是否有效
		try
		{
			// Decrypted with the key stored in preferences under CODE_PASSWORD_KEY; an empty
			// result leaves licType empty and gives 110 below.
			String afterDecryptCopyRight = CipherUtil.decrypt(copyRight, preferences.getString(CODE_PASSWORD_KEY, ""), 0);
			if (!TextUtils.isEmpty(afterDecryptCopyRight))
			{
				// 解析授权码
				//              * 8.	从该授权码获取序列号
				//              * 9.	从该授权码获取授权类型
				//              * 10.	从该授权码获取过期时间，授权方式信息
				Document document = XmlManager.getInstance().getDocumentFromString(afterDecryptCopyRight);
				if (document != null)
				{
					// dom4j returns null for a missing node, so getText throws into the catch
					// below, keeping the fields already set and leaving the rest unchanged.
					companySn = document.selectSingleNode("/k/b/csn").getText();
					companyName = AppRegisterUtils.decodeCompanyName(companySn);
					licType = document.selectSingleNode("/k/p[pc=" + registerProductTypeValue + "]/pt").getText();
					expireDate = document.selectSingleNode("/k/p[pc=" + registerProductTypeValue + "]/ed").getText();
					productTypeFromCopyRight = registerProductTypeValue;
					// Later requests send the license type taken from the code rather than the one
					// passed in.
					registerTypeValue = licType;
					offLineId=document.selectSingleNode("/k/p[pc=" + registerProductTypeValue + "]/ssn").getText();
				}
			}
		}
		catch (Exception e)
		{
			Log.e("AppRegister", "doAppRegister_hasLicCode(...) error:" + e.toString());
		}
		
		if (DEBUG)
			Log.v("AppRegister", "licType:" + licType + ",expireDate:" + expireDate + ",companyName:" + companyName);

		// The message is built as "authorization type,company name,days"; some branches below
		// append no days.
		if (!TextUtils.isEmpty(licType))
		{
			//          * 11.	添加授权方式
			value += getAuthorizationType(licType) + ",";
			//         * 12.	添加单位名
			value += companyName + ",";

			//           * 13.	添加有效时间
			if (licType.equals("2"))
			{
				// Type "2" gives 202 with no day count appended.
				code_key = 202;
			}
			// 计算授权码剩余有效天数
			else if (licType.equals("3"))
			{
				// Dashes become slashes so the expiry matches the yyyy/MM/dd format of today's
				// date.
				long validDays = AppRegisterUtils.getDaysBetween(expireDate.replaceAll("-", "/"), AppRegisterUtils.formatCurrentDate("yyyy/MM/dd"));
				if (DEBUG)
					Log.v("AppRegister", "validDays:" + validDays);
				// Example: 15 days left sets validTime to 15 and gives 200 with "...,15"; 90 days
				// gives 201; 0 days gives 100 unless validTime already holds -1.
				if (validDays < 1 && validTime != -1) // return 100:授权码无效
				{
					code_key = 100;
				}
				else
				{
					validTime = validDays;
					if (validTime <= 30 && validTime != -1)
					{
						code_key = 200;
					}
					else
					{
						code_key = 201;
					}
					value += validTime;
				}
			}
			else if (licType.equals("1"))
			{
				return doLimitOrForeverCode();
			}
			else if (licType.equals("0"))
			{
				// 唯一码不为空则进行离线授权，否则走永久许可注册
				if(!TextUtils.isEmpty(offLineId)){
					if(DEBUG)
						Log.i("AppRegister", "唯一码不为空，可能执行离线授权");
					// A type "0" code carrying an offline id is checked only against the offline
					// server, never the local file.
					return doOffLineAuth(offLineId,companyName);
				}else{
					if(DEBUG)
						Log.i("AppRegister", "永久许可，唯一码为空，走正常授权流程");
					return doLimitOrForeverCode();
				}
		
			}
			else
			{
				// 未知的授权类型
				code_key = 110;
			}
		}
		else
		{
			// Reached when decryption or parsing yielded no license type.
			code_key = 110;
		}
		doAppRegister_hasLicCode_value.put(code_key, value);
		return doAppRegister_hasLicCode_value;
	}

	/**
	 * 说明：从服务器获取License码并生成结果
	 */
	private SparseArray<String> doAppRegister_hasLicCode_and_noLicFile()
	{
		// Results: 106 with no network, otherwise the code from excuteRegister.
		SparseArray<String> doAppRegister_hasLicCode_and_noLicFile_value = new SparseArray<String>();
		int code = 0;
		String value = "";
		//       * 2.	从服务器获取License码
		if (AppRegisterUtils.isNetworkConnected())
			code = excuteRegister(false);
		else
			code = 106;
		
		value += getAuthorizationType(licType) + ",";
		value += companyName + ",";
		//错误码 200 201为成功；其他为失败
		switch (code)
		{
		case 200:
		case 201:
			// Only success appends days and only 300 appends the server reason; other codes carry
			// just the type and company prefix.
			value += validTime;
			break;
		case 300:
			value += register_failed_reason;
			break;
		}
		if (DEBUG)
			Log.v("AppRegister", "doAppRegister_hasLicCode_and_noLicFile(),code==" + code + ",value==" + value);
		doAppRegister_hasLicCode_and_noLicFile_value.put(code, value);
		return doAppRegister_hasLicCode_and_noLicFile_value;
	}

	/**
	 * 说明：当 有授权码 有License码文件能解码
	 */
	private SparseArray<String> doAppRegister_hasLicCode_and_hasLicFile()
	{
		SparseArray<String> doAppRegister_hasLicCode_and_hasLicFile_value = new SparseArray<String>();
		int code_key = 0;
		String value = "";
		//          * 17.	判断该授权是否过期
		if (responceLic != null)
		{
			code_key = doAppRegister_hasLicCode_and_hasLicFile_and_hasLicType(licType);
			if (DEBUG)
				Log.v("AppRegister", "doAppRegister_hasLicCode_and_hasLicFile,code_key==" + code_key);
			switch (code_key)
			{
			case 200:
			case 201:
				value += getAuthorizationType(licType) + ",";
				// The company name comes from the license file's serial rather than the one
				// decoded from the code.
				value += AppRegisterUtils.decodeCompanyName(responceLic.getCompanySn()) + ",";
				value += validTime;
				break;
			case 300:
				// For 300 the message is the reason alone, with no prefix; codes other than 200,
				// 201 and 300 keep an empty message.
				value = register_failed_reason;
				break;
			}
		}
		else
		{
			if (DEBUG)
				Log.v("AppRegister", "doAppRegister_hasLicCode_and_hasLicFile() responceLic is null");
			// 109 asks the user to delete the unreadable local license file.
			code_key = 109;
			value = "本地授权文件异常，请手动删除后再操作！";
		}
		doAppRegister_hasLicCode_and_hasLicFile_value.put(code_key, value);
		return doAppRegister_hasLicCode_and_hasLicFile_value;
	}
	
	/**
	 * 完成离线授权流程
	 * @param deviceId  授权码中的唯一码
	 * @param companyName 单位名
	 */
	private SparseArray<String> doOffLineAuth(String deviceId,String companyName)
	{
		//创建一个SparseArray来存放code码和value
		SparseArray<String> doOffLineAuthResult=new SparseArray<String>();
		int code_key=0;
		String value="";
		//1.判断唯一码是否为空
		if(!TextUtils.isEmpty(deviceId))
		{
			//2.判断授权服务器地址是否为空
			if(!TextUtils.isEmpty(offlineAuthUrl))
			{
				
				String serverDevId="";
				try {                                                                    
				    // NO_WRAP keeps the Base64 name on one line so it can sit in the query string.
				    String requestCompanyName = android.util.Base64.encodeToString(companyName.getBytes("UTF-8"),android.util.Base64.NO_WRAP);  
					//拼接服务器地址
					String url=offlineAuthUrl+"?username="+requestCompanyName;
					//向后台发送请求，获取服务器返回的唯一码
					serverDevId=excuteOffLineRegister(url);
				}catch (UnsupportedEncodingException e) {
					Log.e("AppRegister", "doOffLineAuth:" + e.toString());
				}
				//判断后台返回的唯一码是否为空
				if(!TextUtils.isEmpty(serverDevId))
				{
					//判断唯一码是否匹配
					if(deviceId.equals(serverDevId))
					{   //匹配成功
						// A matching id gives 203 with an empty message.
						code_key=203;
					}
					else
					{
						//deviceId和请求回来的唯一码不相等
						if(DEBUG)
							Log.i("AppRegister", "不匹配:"+deviceId+"==="+serverDevId);
						code_key=301;
						value="离线授权检测不通过";
					}
					
				}
				else{
					// Also reached when the request failed, since excuteOffLineRegister then
					// returns null.
					code_key=301;
					value="离线授权服务器返回数据为空，请检查网络后重试";
				}
			}else{
				code_key=301;
				value="离线授权服务器地址为空";
			}
		}else
		{
			code_key=301;
			value="离线授权唯一码为空";
		}
		
		doOffLineAuthResult.put(code_key, value);
		return doOffLineAuthResult;
		
	}
	

	/**
	 * 方法说明：向后台发送请求
	 * @param strURL
	 * @return --接收的请求数据
	 */
	private String excuteOffLineRegister(String strURL)
	{
		HttpURLConnection conn = null;

		String result = null;
		try
		{
			URL url = new URL(strURL);
			// 将request发送到服务器;
			conn = (HttpURLConnection) url.openConnection();
			// POST with no body; connect and read timeouts are 3 and 5 seconds. Any exception is
			// logged and null is returned.
			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setConnectTimeout(3 * 1000);
			conn.setReadTimeout(5 * 1000);

			// 获取服务器返回结果;
			InputStream isResult;
			isResult = conn.getInputStream();
			result = AppRegisterUtils.readStream(isResult);
			return result;
		}
		catch (Exception e)
		{
			Log.e("AppRegister", "requestAuthority(...) error:" + e.toString());
		}
		return result;
	}

	/**
	 * 说明：从服务器端获取License码
	 */
	private int excuteRegister(boolean licFileValid)
	{
		if (DEBUG)
			Log.d("AppRegister", "hardSn = " + hardwareSN + ", androidId = " + androidId);
		
		String returnStr = null;

		// First call: a check-only request to V_URL, using androidId as the hardware serial. Its
		// answer chooses the second call: already registered re-registers with androidId,
		// otherwise with the device serial.
		String result = resultForRequestAuthority("true", "false");

		if (DEBUG)
			Log.i("AppRegister", "判断是否注册过，result = " + result);

		if (result.equals("true"))
		{
			returnStr = resultForRequestAuthority("false", "true");
		}
		else
		{
			returnStr = resultForRequestAuthority("false", "false");
		}

		// Any answer other than "true" is error text.
		boolean requestAuthoritySuccess = returnStr.equals("true");

		if (requestAuthoritySuccess)
		{
			// 102 is the fallback code if the fresh license fails the time or company check.
			return checkTimeAndCompanyIsValid(false, 102);
		}
		else
		{
			// The only caller in this class passes false, so a failed request gives 300 with the
			// reason saved.
			if (licFileValid)
			{
				Log.i("AppRegister", "failed:" + returnStr + ",and read the local file.");
				return checkTimeAndCompanyIsValid(false, 103);
			}
			else
			{
				register_failed_reason = returnStr;
				return 300;
			}
		}

	}

	/**
	 * Method: resultForRequestAuthority
	 * 
	 * @param exts exts[0]为"true"时只校验是否注册过；exts[0]或exts[1]为"true"时以androidId作为硬件序列号
	 * @return 成功为"true"，否则为错误信息
	 */
	private String resultForRequestAuthority(String... exts)
	{
		String result = "";

		// Reached with arguments ("true","false") for the check-only call, or ("false","true") or
		// ("false","false") for registration.
		Base64Codec base64 = new Base64Codec();
		base64.setAlphabet("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/=");
		String returnLicFromNet;
		try
		{

			XmlRequestData xmlNote = new XmlRequestData();
			xmlNote.setVersion("2.0");
			xmlNote.setAuthCode("YOUR_AUTH_CODE");
			xmlNote.setCompanySn(companySn);

			if (exts[0].equals("true") || exts[1].equals("true"))
			{
				xmlNote.setHardSn(Base64Codec.encode(androidId.getBytes("UTF-8")));
			}
			else
			{
				xmlNote.setHardSn(Base64Codec.encode(hardwareSN.getBytes("UTF-8")));
			}

			xmlNote.setOsType("1");
			xmlNote.setHardInfo(Base64Codec.encode(hardwareInfo.getBytes("UTF-8")));
			xmlNote.setTransactionId(AppRegisterUtils.formatCurrentDate("yyyyMMddHHmmsss"));
			xmlNote.setRegisterProductType(registerProductTypeValue);
			xmlNote.setRegisterType(registerTypeValue);
			xmlNote.setExpireRegister(expireRegisterValue);
			String requestLic = XmlManager.getInstance().generateXml2(xmlNote);

			// The request XML is encrypted with the key stored under PASSWORD_KEY, the same key
			// used below for the license file.
			String requestStr = new String(CipherUtil.encrypt(requestLic, preferences.getString(PASSWORD_KEY, ""), 0), "UTF-8");

			String requestUrl = (exts[0].equals("true") ? V_URL : URL) + AppRegisterUtils.formatCurrentDate("yyyyMMddHHmmsss");

			returnLicFromNet = AppRegisterUtils.postRequest(requestStr, requestUrl, "requestStr=");

			// After the first post, an empty answer is retried up to 10 times, sleeping one second
			// after each retry; an interrupt stops the retries.
			int i = 0;
			while (i < 10 && TextUtils.isEmpty(returnLicFromNet))
			{
				returnLicFromNet = AppRegisterUtils.postRequest(requestStr, requestUrl, "requestStr=");
				try
				{
					Thread.sleep(1000);
					i++;
				}
				catch (InterruptedException e)
				{
					break;
				}
			}

			if (!TextUtils.isEmpty(returnLicFromNet))
			{
				// responceLic is replaced even when the server reports failure, so later checks
				// see the failed response.
				responceLic = new ResponseLicense(context, returnLicFromNet, true, registerProductTypeValue);
				if (responceLic.getResult().equals("1"))
				{
					if (DEBUG)
						Log.v("AppRegister", "注册成功！过期日期:" + responceLic.getExpireDate());
					result = "true";

					// Check-only requests never touch the local file.
					if (exts[0].equals("false"))
					{
						File file = new File(licFilePath);
						if (!file.exists())
						{
							// With no file yet, the raw server response is written as is.
							AppRegisterUtils.writeBytesToFile(licFilePath, returnLicFromNet.getBytes("UTF-8"));
						}
						else
						{
							String oldLic = CipherUtil.decrypt(AppRegisterUtils.readFileText(new File(licFilePath)), preferences.getString(PASSWORD_KEY, ""), 0);
							if (oldLic == null)
							{
								AppRegisterUtils.writeBytesToFile(licFilePath, returnLicFromNet.getBytes("UTF-8"));
							}
							else
							{
								Document oldDoc = XmlManager.getInstance().getDocumentFromString(oldLic);
								// An existing entry for this product gets its type, registration
								// date and expiry updated; otherwise the new response's /ks/k
								// element is cloned into the old document before it is
								// re-encrypted and written back.
								Node node = oldDoc.selectSingleNode("/ks/k/rp[rpc=" + productTypeFromCopyRight + "]");
								boolean exist = node != null;
								if (exist)
								{
									node.selectSingleNode("rt").setText(responceLic.getLicType());
									node.getParent().selectSingleNode("rr/rd").setText(responceLic.getRegDate());
									node.getParent().selectSingleNode("rr/ed").setText(responceLic.getExpireDate());
								}
								else
								{
									String newLic = CipherUtil.decrypt(returnLicFromNet, preferences.getString(PASSWORD_KEY, ""), 0);
									Document newDoc = XmlManager.getInstance().getDocumentFromString(newLic);
									Node k_node = newDoc.selectSingleNode("/ks/k");
									oldDoc.getRootElement().add((Element) (k_node.clone()));
								}
								AppRegisterUtils.writeBytesToFile(licFilePath,
										CipherUtil.encrypt(oldDoc.asXML(), preferences.getString(PASSWORD_KEY, ""), 0));
							}
						}
					}
				}
				else
				{
					// The server's error message becomes the result returned to excuteRegister.
					result = responceLic.getErrorMsg();
					Log.e("AppRegister", "注册失败！错误信息:" + responceLic.getErrorMsg());
				}
			}
			else
			{
				result = "服务器返回注册数据为空";
			}
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		// If an exception is thrown before success, the result stays empty.
		return result;
	}

	/**
	 * 判断当前时间距离到期时间还有几天
	 */
	private int checkTimeAndCompanyIsValid(boolean noCompanyCheck, int promptInfo_key)
	{
		// noCompanyCheck skips the company and hardware comparison. Example: 20 days left gives
		// 200, 45 gives 201, and no expiry (validTime -1) gives 201.
		if (checkTimeIsValid(noCompanyCheck))
		{
			if (validTime <= 30 && validTime != -1)
			{
				return 200;
			}
			return 201;
		}
		else
		{
			// Failure deletes the local file; -2 marks a hardware-limit breach and gives 111,
			// otherwise the caller's code is returned.
			if (file.exists())
				file.delete();
			if (validTime == -2)
				return 111;
			return promptInfo_key;
		}
	}

	/**
	 * 判断时间是否合法
	 */
	private boolean checkTimeIsValid(boolean onlyNeedTime)
	{
		boolean isValid = false;

		if (onlyNeedTime || checkCompanyIsOK())
		{
			// 返回的授权数据可以解析成功
			if (responceLic != null)
			{
				// 获取当前时间
				String currentTime = AppRegisterUtils.formatCurrentDate("yyyy/MM/dd");
				// 获取licence文件中的有效日期
				String xmlTime = AppRegisterUtils.getLicTimeText(responceLic, licType);
				// 获取licence文件中的注册日期

				String regTime = AppRegisterUtils.getRegTimeText(responceLic, licType);

				if (DEBUG)
					Log.v("AppRegister", "currentTime" + currentTime + "====xmlTime:" + xmlTime);

				// An expiry text of "true" means no expiry, recorded as validTime -1.
				if (xmlTime.equals("true"))
				{
					isValid = true;
					validTime = -1;
				}
				else
				{
					long validDays = AppRegisterUtils.getRemainingDays(xmlTime, currentTime, regTime);
					// -10000 from getRemainingDays is mapped to validTime -2, which callers turn
					// into 111.
					if (validDays == -10000)
					{
						validTime = -2;
					}
					if (DEBUG)
						Log.v("AppRegister", "validDays:" + validDays);
					// At least one whole day must remain; otherwise validTime keeps its earlier
					// value.
					if (validDays >= 1)
					{
						isValid = true;
						validTime = validDays;
					}

				}
			}
		}
		return isValid;
	}

	/**
	 * 判断硬件序列号是否合法
	 * 
	 * @param file_hardSN
	 * @return
	 */
	private boolean checkHardwareSN(String file_hardSN)
	{
		boolean result = false;

		if (file_hardSN != null)
		{
			// The file's serial is accepted if it equals the IMEI, the MAC address or the Android
			// id; a null serial never matches.
			result = file_hardSN.equals(deviceId);

			if (!result)
			{
				result = file_hardSN.equals(macAddress);
			}

			if (!result)
			{
				result = file_hardSN.equals(androidId);
			}
		}

		return result;
	}

	/**
	 * 说明：对比 当前单位和本地文件信息是否一致
	 */
	private boolean checkCompanyIsOK()
	{
		boolean companyIsOK = false;
		// 根据当前的授权码解析其公司信息
		if (responceLic != null)
		{
			try
			{
				// A null serial throws and is caught below, counting as a mismatch.
				companySNOK = responceLic.getCompanySn().trim().equals(companySn.trim());
				// 对比硬件信息
				hardSnOK = checkHardwareSN(responceLic.getHardSn().trim());
				if (!companySNOK)
				{
					Log.v("AppRegister", "File companySn:" + responceLic.getCompanySn().trim()
							+ "==App companySn:" + companySn.trim());
				}
				else if (!hardSnOK)
				{
					Log.v("AppRegister", "File hardSn:" + responceLic.getHardSn().trim() + "==App hardSn:"
							+ hardwareSN.trim());
				}
				companyIsOK = companySNOK && hardSnOK;
			}
			catch (Exception e)
			{
				Log.v("AppRegister", "checkCompanyIsOK failed,error info:" + e.toString());
				companyIsOK = false;
			}
		}
		// 公司标识或硬件标识不正确时删除本地文件，需要重新联网注册
		if (!companyIsOK && file.exists())
			file.delete();

		return companyIsOK;
	}

	/**
	 * 根据授权类型继续判断当前状态
	 * 
	 * @param licType
	 * @return 200、201 授权有效；111 授权码超出硬件限制；102 本地文件无效；
	 *         105 单位或硬件序列号不一致；0 其他授权类型
	 */
	private int doAppRegister_hasLicCode_and_hasLicFile_and_hasLicType(String licType)
	{
		if (licType.equals("1"))
		{
			return doLicTypeIsLimit();
		}
		else if (licType.equals("0"))
		{
			return doLicTypeIsForever();
		}
		else
		{
			if (DEBUG)
				Log.v("AppRegister", "doAppRegister_hasLicCode_and_hasLicFile_and_hasLicType is other");

			// 0 matches no case in the caller, so the message stays empty.
			return 0;
		}
	}

	/**
	 * 临时许可的有效期
	 */
	private int doLicTypeIsLimit()
	{
		if (checkTimeIsValid(false))
		{
			if (validTime <= 30 && validTime != -1)
			{
				return 200;
			}
			else
			{
				return 201;
			}
		}
		else
		{
			// A hardware-limit breach deletes the file and gives 111; an expired but matching
			// license deletes it and gives 102; a mismatch gives 105 (checkCompanyIsOK has already
			// deleted the file).
			if (validTime == -2)
			{
				if (file.exists())
					file.delete();
				return 111;
			}

			else if (companySNOK && hardSnOK)
			{
				if (file.exists())
					file.delete();
				return 102;
			}
			else
			{
				return 105;
			}
		}
	}

	/**
	 * 永久码的有效期
	 */
	private int doLicTypeIsForever()
	{
		// Permanent licenses skip the date check; only the company and hardware match matters, and
		// success records validTime as -1.
		if (checkCompanyIsOK())
		{
			validTime = -1;
			return 201;
		}
		else
		{
			return 105;
		}
	}
}
