/*
 * Decrypts a license string with the stored code password and reads one product's expiry date from
 * the resulting XML. The result is coded: null when decryption yields nothing, when the product
 * has no license type, or when any step throws. It is "-1" for license type "0" and "-2" for type
 * "2". Otherwise it is the ed text of the matching product block, which can be null if that block
 * has none.
 */
package com.almetix.commonrequestauthority;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import java.io.StringReader;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * 实用类
 */
public class KGUtil implements RegisterConstants {
    private static final String logTag = KGUtil.class.getName();

    /**
     * 获取产品使用期限
     *
     * @param context     上下文
     * @param copyRight   授权信息
     * @param productType 产品ID
     * @return 期限信息
     */
    public static String getExpireDate(Context context, String copyRight, String productType) {
        try {
            // Opens the preferences file written by AppRegister, so code_password must already be
            // stored there for decryption to succeed.
            SharedPreferences preferences = context.getSharedPreferences("AppRegister", 0);
            // 解密授权信息还原明文
            String afterDecryptCopyRight = CipherUtil.decrypt(copyRight, preferences.getString("code_password", ""), 0);
            Log.d(logTag, "getExpireDate decrypt success!");
            if (TextUtils.isEmpty(afterDecryptCopyRight)) {
                // 解密出来的明文为空
                return null;
            }
            SAXParserFactory saxParserFactory = SAXParserFactory.newInstance();
            saxParserFactory.setNamespaceAware(true);
            XMLReader xmlReader = saxParserFactory.newSAXParser().getXMLReader();
            // SAXXMLParser继承自DefaultHandler类
            SAXXMLParser handler = new SAXXMLParser(productType);
            // 自定义的SAXXMLParser被设置为XMLReader的内容处理器
            xmlReader.setContentHandler(handler);
            // 开始解析XML内容
            xmlReader.parse(new InputSource(new StringReader(afterDecryptCopyRight)));
            // 认证类型
            String licType = handler.getLicType();
            if (TextUtils.isEmpty(licType)) {
                return null;
            }
            // 永久期限直接返回-1
            if ("0".equals(licType)) {
                return "-1";
            }
            // 无限期限返回-2
            if ("2".equals(licType)){
                return "-2";
            }
            String expirDate = handler.getExpireDate();
            return expirDate;
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d(logTag, "getExpireDate fail, occur exception!");
        return null;
    }

}
