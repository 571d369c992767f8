/*
 * Collects license fields from an XML document during SAX parsing, keeping per-product values only
 * for the product passed to the constructor. startElement records the current element's local
 * name, characters stores its text in the matching field, and endElement clears the name so text
 * between elements is ignored. pc text updates pcValue, which then gates later pt, ed, ssn and ext
 * values, so a pc element must come before those in each product block. Callers read the getters
 * after parse returns.
 */
package com.almetix.commonrequestauthority;

import android.util.Log;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * XML解析类
 */
public class SAXXMLParser extends DefaultHandler {
    /**
     * 公司序列号
     */
    String companySn;

    /**
     * 授权类型
     */
    String licType;

    /**
     * 过期时间
     */
    String expireDate;

    /**
     * 离线验证标识
     */
    String offLineId;

    /**
     * 扩展信息
     */
    String extContent;

    /**
     * 当前产品编码
     */
    String pcValue;

    /**
     * 产品ID
     */
    String productType;

    /**
     * v5授权信息
     */
    String v5Auth;

    /**
     * 当前标签
     */
    String currentTag;

    /**
     * productType is compared case-insensitively with each pc value: with "2", the input
     * <pc>1</pc><pt>0</pt><pc>2</pc><pt>1</pt> keeps only licType "1".
     */
    public SAXXMLParser(String productType) {
        this.productType = productType;
    }

    @Override
    public void startDocument() throws SAXException {
        super.startDocument();
    }

    @Override
    public void endDocument() throws SAXException {
        super.endDocument();
    }

    @Override
    public void startElement(String uri, String localName, String qName,
                             Attributes attributes) throws SAXException {
        // localName is filled because the callers enable namespace awareness; without it SAX
        // parsers may pass an empty local name here.
        super.startElement(uri, localName, qName, attributes);
        // 记录当前节点名
        currentTag = localName;
    }

    @Override
    public void endElement(String uri, String localName, String qName)
            throws SAXException {
        super.endElement(uri, localName, qName);
        // 处理过后将当前标记置空，以便下次处理
        currentTag = "";
    }

    @Override
    public void characters(char[] ch, int start, int length)
            throws SAXException {
        super.characters(ch, start, length);
        String content = new String(ch, start, length);
        if (AppRegister.DEBUG) {
            Log.v("AppRegister", "tagName:" + currentTag + ", tempPc:" + pcValue + ", content:" + content);
        }
        // csn and v5 are taken from any block, with the last occurrence winning; ext is kept only
        // from the block whose pc is "1", whatever productType is.
        if (currentTag.equalsIgnoreCase("csn")) {
            // 公司序列号
            companySn = content;
        } else if (currentTag.equalsIgnoreCase("pc")) {
            // 产品编码
            pcValue = content;
        } else if (currentTag.equalsIgnoreCase("pt")) {
            // 授权类型
            if (pcValue.equalsIgnoreCase(productType)) {
                licType = content;
            }
        } else if (currentTag.equalsIgnoreCase("ed")) {
            // 过期时间
            if (pcValue.equalsIgnoreCase(productType)) {
                expireDate = content;
            }
        } else if (currentTag.equalsIgnoreCase("ssn")) {
            // 离线验证
            if (pcValue.equalsIgnoreCase(productType)) {
                offLineId = content;
            }
        } else if (currentTag.equalsIgnoreCase("ext")) {
            // 扩展信息
            if (pcValue.equalsIgnoreCase("1")) {
                extContent = content;
            }
        } else if (currentTag.equalsIgnoreCase("v5")) {
            // v5授权
            v5Auth = content;
        }
    }

    public String getCompanySn() {
        return companySn;
    }

    public String getLicType() {
        return licType;
    }

    public String getExpireDate() {
        return expireDate;
    }

    public String getOffLineId() {
        return offLineId;
    }

    public String getExtContent() {
        return extContent;
    }

    public String getV5Auth() {
        return v5Auth;
    }

}
