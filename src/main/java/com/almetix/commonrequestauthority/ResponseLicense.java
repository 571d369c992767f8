/*
 * Turns an encrypted license response into plain string fields, all filled by the constructor. It
 * reads a password from the "AppRegister" shared preferences and decrypts the response with it. It
 * then either walks an XML document parsed by XmlManager, starting at the node for the requested
 * product type, or splits the plaintext on semicolons into positional fields. Any exception is
 * printed and swallowed, so values set before the failure stay and the rest keep their initial
 * values: null, or the empty string for companySn and hardSn.
 */
package com.almetix.commonrequestauthority;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

class ResponseLicense extends AppRegisterUtils {

	/**
	 * Delimiter for the non-XML plaintext; String.split reads it as a regex, where a semicolon
	 * matches itself, and drops trailing empty fields.
	 */
	private static final String SEPARATOR = ";";
	// result flag
	private String result;
	// error message
	private String errorMsg;
	// sn of the company
	private String companySn = "";
	// license code
	private String licCode;
	// hardware serial number
	private String hardSn = "";
	// license type
	private String licType;
	// registration date
	private String regDate;
	// expiration date information
	private String expireDate;
	/**
	 * Filled only in XML mode, from the text of the matched rpc node.
	 */
	private String productType;
	/**
	 * Holds the decrypted plaintext in both modes, whether XML or semicolon-separated.
	 */
	private String xmlContent;

	public ResponseLicense(Context context, String responceLicCode, boolean isXMLMode, String registerProductType) {
		Base64Codec base64 = new Base64Codec();
		base64.setAlphabet("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/=");
		try {
			// Both decrypt calls below take the "password" entry of this file as key, or the empty
			// string when that entry is absent.
			SharedPreferences preferences = context.getSharedPreferences("AppRegister", Context.MODE_PRIVATE);
			if (AppRegister.DEBUG) {
				Log.d("AppRegister", "ResponceLic preferences = " + preferences);
			}
			if (isXMLMode) {
				xmlContent = CipherUtil.decrypt(responceLicCode, preferences.getString("password", ""), 0);
				Document document = XmlManager.getInstance().parseXml(xmlContent);
				// With no node for the product type, nothing below runs and every field keeps its
				// initial value.
				Node node_rpc = XMLNodeUtil.getRpcNode(document, registerProductType);
				boolean exist = false;
				if (node_rpc != null) {
					exist = true;
				}
				if (exist) {
					productType = node_rpc.getFirstChild().getNodeValue();
					// rt, csn and hsn are siblings of the rpc node, while f, e, ed and rd are
					// children of the rr node found beside rpc's parent; an element with no text
					// child yields the empty string.
					Node licTypeNode = XMLNodeUtil.getNodeBySiblingNode(node_rpc, "rt");
					licType = (licTypeNode.getFirstChild() == null ? "" : licTypeNode.getFirstChild().getNodeValue());
					Node companySnNode = XMLNodeUtil.getNodeBySiblingNode(node_rpc, "csn");
					companySn = companySnNode.getFirstChild() == null ? "" : companySnNode.getFirstChild().getNodeValue();
					Node hardSnNode = XMLNodeUtil.getNodeBySiblingNode(node_rpc, "hsn");
					hardSn = hardSnNode.getFirstChild() == null ? "" : hardSnNode.getFirstChild().getNodeValue();
					// hsn and e carry Base64 text, decoded here as UTF-8; the other values are
					// used as they are.
					hardSn = new String(Base64Codec.decode(hardSn), "utf-8");
					Node resultNode = XMLNodeUtil.getNodeByParentNode(XMLNodeUtil.getNodeBySiblingNode(node_rpc.getParentNode(), "rr"), "f");
					result = resultNode.getFirstChild() == null ? "" : resultNode.getFirstChild().getNodeValue();
					Node errorMsgNode = XMLNodeUtil.getNodeByParentNode(XMLNodeUtil.getNodeBySiblingNode(node_rpc.getParentNode(), "rr"), "e");
					errorMsg = errorMsgNode.getFirstChild() == null ? "" : errorMsgNode.getFirstChild().getNodeValue();
					errorMsg = new String(Base64Codec.decode(errorMsg), "utf-8");
					Node expireDateNode = XMLNodeUtil.getNodeByParentNode(XMLNodeUtil.getNodeBySiblingNode(node_rpc.getParentNode(), "rr"), "ed");
					expireDate = expireDateNode.getFirstChild() == null ? "" : expireDateNode.getFirstChild().getNodeValue();
					Node regDateNode = XMLNodeUtil.getNodeByParentNode(XMLNodeUtil.getNodeBySiblingNode(node_rpc.getParentNode(), "rr"), "rd");
					regDate = regDateNode.getFirstChild() == null ? "" : regDateNode.getFirstChild().getNodeValue();
				}
			} else {
				xmlContent = LicenseCipher.decrypt(responceLicCode, preferences.getString("password", ""));
				if (AppRegister.DEBUG) {
					Log.e("wmm", "responceLicCode==" + xmlContent + "==" + xmlContent);
				}
				// Positions are result, Base64 errorMsg, companySn, licCode, Base64 hardSn,
				// licType, regDate and expireDate, and this is the only place licCode is set.
				// Missing positions become empty: a plaintext with only three items leaves licCode
				// through expireDate empty.
				String[] params = xmlContent.split(SEPARATOR);
				result = params.length > 0 ? params[0] : "";
				errorMsg = params.length > 1 ? new String(Base64Codec.decode(params[1])) : "";
				companySn = params.length > 2 ? params[2] : "";
				licCode = params.length > 3 ? params[3] : "";
				hardSn = params.length > 4 ? new String(Base64Codec.decode(params[4])) : "";
				licType = params.length > 5 ? params[5] : "";
				regDate = params.length > 6 ? params[6] : "";
				expireDate = params.length > 7 ? params[7] : "";
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public String getErrorMsg() {
		return errorMsg;
	}

	public void setErrorMsg(String errorMsg) {
		this.errorMsg = errorMsg;
	}

	public String getCompanySn() {
		return companySn;
	}

	public void setCompanySn(String companySn) {
		this.companySn = companySn;
	}

	public String getHardSn() {
		return hardSn;
	}

	public void setHardSn(String hardSn) {
		this.hardSn = hardSn;
	}

	public String getLicCode() {
		return licCode;
	}

	public void setLicCode(String licCode) {
		this.licCode = licCode;
	}

	public String getLicType() {
		return licType;
	}

	public void setLicType(String licType) {
		this.licType = licType;
	}

	public String getRegDate() {
		return regDate;
	}

	public void setRegDate(String regDate) {
		this.regDate = regDate;
	}

	public String getExpireDate() {
		return expireDate;
	}

	public void setExpireDate(String expireDate) {
		this.expireDate = expireDate;
	}

	public String getProductType() {
		return productType;
	}

	public void setProductType(String productType) {
		this.productType = productType;
	}

}
