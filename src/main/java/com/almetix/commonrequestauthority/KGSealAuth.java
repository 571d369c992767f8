package com.almetix.commonrequestauthority;

import android.annotation.TargetApi;
import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;

import java.io.StringReader;

import javax.xml.parsers.SAXParserFactory;

import org.json.JSONObject;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * 印章授权封装类
 *
 * @category 用于印章授权的类
 */
public class KGSealAuth implements RegisterConstants {
    public final static String TAG = "KGSealAuth";

    /**
     * 公司序列号
     */
    private String companySn;

    /**
     * 扩展信息
     */
    private String extContent;

    /**
     * 印章授权方式。
     */
    private int sealAuthType = -1;

    /**
     * 授权错误码。
     */
    private int errorCode = -1;

    /**
     * 获取错误码数据。
     *
     * @return 错误信息
     */
    public int getErrorCode() {
        // Holds 401 to 403 after a failed reply with a known errcode, and -1 after success, after
        // an unknown errcode, or before any reply; an unparseable reply leaves it unchanged.
        return errorCode;
    }

    /**
     * 印章授权接口。
     *
     * @param context     上下文
     * @param copyRight   印章授权
     * @param keysn       加密狗序列号
     * @param millisecond 授权时间
     * @param signname    印章名称
     * @param times       印章使用次数
     * @return 是否授权成功
     */
    @TargetApi(3)
    public boolean auth(Context context, String copyRight,
                        String keysn, long millisecond, String signname, int times) {
        try {
            // Reads code_password from the preferences file AppRegister fills, so the empty
            // default is used if AppRegister has not yet run in this app.
            String afterDecryptCopyRight = CipherUtil.decrypt(copyRight, context.getSharedPreferences("AppRegister", 0).getString("code_password", ""), 0);
            if (!TextUtils.isEmpty(afterDecryptCopyRight)) {
                SAXParserFactory saxParserFactory = SAXParserFactory.newInstance();
                saxParserFactory.setNamespaceAware(true);
                XMLReader xmlReader = saxParserFactory.newSAXParser().getXMLReader();
                // Product "1" is passed because SAXXMLParser keeps ext content only from the pc
                // "1" block.
                SAXXMLParser handler = new SAXXMLParser("1");
                xmlReader.setContentHandler(handler);
                xmlReader.parse(new InputSource(new StringReader(afterDecryptCopyRight)));
                companySn = handler.getCompanySn();
                extContent = handler.getExtContent();
                parseExtInfo(extContent);
            }
            // When decryption yields nothing, sealAuthType keeps its previous value, -1 on a fresh
            // object, so the check passes.
            if (sealAuthType != 1) {
                // 授权方式不为1时直接授权通过
                return true;
            }
            if (TextUtils.isEmpty(keysn)) {
                // 没有序列号，校验失败
                return false;
            }
            // millisecond is an epoch time formatted in the device's time zone; for example, 0
            // gives 1970-01-01 00:00:00 in UTC.
            String signdate = DateFormat.format("yyyy-MM-dd HH:mm:ss", millisecond).toString();
            // The login IP is sent as an empty string.
            String result = requestSignatureLicense(times, companySn, keysn, signdate, signname, "");
            return parseAuthResult(result);
        } catch (Exception e) {
            Log.e(TAG , "auth(...) error:" + e.toString());
            // Any exception, including a missing or non-numeric sealAuthType value thrown from
            // parseExtInfo, makes the check fail.
            return false;
        }
    }

    /**
     * 签名次数请求地址
     */
    private String signatureTimesUrl = "http://register.example:8080/iWebRegister/register/buildSigignatureTimes.htm";

    /**
     * 请求签名。
     *
     * @param times   签名次数
     * @param value   公司序列号、加密狗序列号、签名日期、印章名称、登录IP
     * @return 请求信息
     */
    private String requestSignatureLicense(int times, String... value) {
        Base64Codec base64 = new Base64Codec();
        base64.setAlphabet("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789@*-");
        try {
            JSONObject root = new JSONObject();
            root.put("csn", value[0]);
            root.put("keysn", value[1]);
            root.put("signdate", value[2]);
            root.put("signname", value[3]);
            root.put("times", times);
            root.put("logip", value[4]);
            Log.d(TAG, "json = " + root.toString());
            // The UTF-8 JSON is Base64-encoded and posted as the requestStr form field; an
            // exception at any step makes the method return null.
            String requestStr = Base64Codec.encode(root.toString().getBytes("UTF-8"));
            String returnLic = AppRegisterUtils.postRequest(requestStr, signatureTimesUrl, "requestStr=");
            return returnLic;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 解析授权结果。
     *
     * @param result 授权请求结果
     * @return 是否授权成功
     */
    private boolean parseAuthResult(String result) {
        try {
            // A null or non-JSON reply throws here and yields false, leaving errorCode as it was.
            JSONObject root = new JSONObject(result);
            boolean success = root.getBoolean("result");
            String error = null;
            if (!success) {
                // errcode is read only on failure, so a success reply sets errorCode to -1.
                error = root.getString("errcode");
            }
            Log.d(TAG, "success = " + success + ", error = " + error);
            errorCode = mapErrorCode(error);
            return success;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 解析错误码数据。
     *
     * @param error 错误码信息
     * @return 转化后错误码
     */
    private int mapErrorCode(String error){
        if (!TextUtils.isEmpty(error)) {
            // For example "02" maps to 402, while null, empty or any other string maps to -1.
            if (error.equals("01")) {
                return 401;
            } else if (error.equals("02")) {
                return 402;
            } else if (error.equals("03")) {
                return 403;
            }
        }
        return -1;
    }

    /**
     * 解析扩展信息
     *
     * @param ext 扩展信息
     */
    private void parseExtInfo(String ext) {
        if (!TextUtils.isEmpty(ext)) {
            // Entries are key=value pairs separated by semicolons: "a=2;sealAuthType=1" sets
            // sealAuthType to 1. A later sealAuthType entry overrides an earlier one, and a
            // missing or non-numeric value throws to the caller.
            String[] infos = ext.split(";");
            for (int i = 0; i < infos.length; i++) {
                String info = infos[i];
                String[] type = info.split("=");
                if (!TextUtils.isEmpty(type[0]) && type[0].equals("sealAuthType")) {
                    sealAuthType = Integer.parseInt(type[1]);
                }
            }
        }
    }
}
