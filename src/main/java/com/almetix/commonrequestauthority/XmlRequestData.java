/*
 * Holds the element names of the registration XML together with one value slot per name, with
 * defaults filled in at construction. XmlManager.generateXml2 reads both names and values from an
 * instance to write a request. XmlManager.parseToMap makes a fresh instance, matches child
 * elements against the name getters and stores their trimmed text through the value setters. No
 * setter checks its argument. Element names are fixed except the root and rd names, which are the
 * only ones with setters.
 */
package com.almetix.commonrequestauthority;

class XmlRequestData {

	// root元素名称
	private String rootElementName = "ks";

	// k元素名称
	private String kElementName = "k";

	// b元素名称
	private String bElementName = "b";

	// v元素名称
	private String vElementName = "v";

	/**
	 * Sent as the v text by generateXml2; parseToMap overwrites it with any v found under b or rp.
	 */
	private String version = "1.0";

	// csn元素名称
	private String csnElementName = "csn";

	// 公司序列号
	private String companySn = "abcdefghijklmnopqrABCDEFGHIJKLMNOPQRstuvwxyzSTUVWXYZ0123456789+/=TKVx8+vWTKAY4SzCTIFoUW==";

	// hsn元素名称
	private String hsnElementName = "hsn";

	// 硬件序列号
	private String hardSn = "abcdefghij";

	// p元素名称
	private String pElementName = "p";

	// pc元素名称
	private String pcElementName = "pc";

	// 产品编码
	private String productCode = "";

	// pt元素名称
	private String ptElementName = "pt";

	// 产品授权类型
	private String productAuthorityType = "";

	// ed元素名称
	private String edElementName = "ed";

	// 产品过期日期
	private String productExpireDate;

	// rp元素名称
	private String rpElementName = "rp";

	// ac元素名称
	private String acElementName = "ac";

	// 授权码
	private String authCode = "YOUR_AUTH_CODE";

	// hi元素名称
	private String hiElementName = "hi";

	// 硬件信息
	private String hardInfo = "";

	// tid元素名称
	private String tidElementName = "tid";

	// 事务ID
	private String transactionId = "201404140213547";

	// rpc元素名称
	private String rpcElementName = "rpc";

	// 注册产品值
	private String registerProductType = "1";

	// rt元素名称
	private String rtElementName = "rt";

	// 注册值
	private String registerType = "1";

	// er元素名称
	private String erElementName = "er";

	// 注册过期值
	private String expireRegister = "0";

	// rr元素名称
	private String rrElementName = "rr";

	// f元素名称
	private String fElementName = "f";

	// 注册值
	private String flag = "";

	// e元素名称
	private String eElementName = "e";

	// 错误值
	private String error = "";

	// et元素名称
	private String etElementName = "et";

	// 错误类型值
	private String errorType = "1";

	// os元素名称
	private String osElementName = "os";

	// 系统类型
	private String osType = "1";

	// rd元素名称
	private String rdElementName = "rd";

	// 注册日期
	private String registerDate = "";

	public String getRootElementName() {
		return rootElementName;
	}

	/**
	 * Outer element written by generateXml2, and the tag parseToMap looks for below the document
	 * root.
	 */
	public String getKElementName() {
		return kElementName;
	}

	/**
	 * parseToMap reads v, csn, hsn and os under b.
	 */
	public String getBElementName() {
		return bElementName;
	}

	public String getVElementName() {
		return vElementName;
	}

	public String getVersion() {
		return version;
	}

	public String getCsnElementName() {
		return csnElementName;
	}

	public String getCompanySn() {
		return companySn;
	}

	public String getHsnElementName() {
		return hsnElementName;
	}

	public String getHardSn() {
		return hardSn;
	}

	/**
	 * parseToMap reads pc, pt and ed under p; generateXml2 never writes a p element.
	 */
	public String getPElementName() {
		return pElementName;
	}

	public String getPcElementName() {
		return pcElementName;
	}

	public String getProductCode() {
		return productCode;
	}

	public String getPtElementName() {
		return ptElementName;
	}

	public String getProductAuthorityType() {
		return productAuthorityType;
	}

	public String getEdElementName() {
		return edElementName;
	}

	/**
	 * Has no initializer, so it is null until setProductExpireDate runs; parseToMap sets it from
	 * ed under either p or rr.
	 */
	public String getProductExpireDate() {
		return productExpireDate;
	}

	/**
	 * Wraps every value element that generateXml2 writes.
	 */
	public String getRpElementName() {
		return rpElementName;
	}

	public String getAcElementName() {
		return acElementName;
	}

	/**
	 * generateXml2 sends whatever this holds, which is the initial field value unless setAuthCode
	 * ran first.
	 */
	public String getAuthCode() {
		return authCode;
	}

	public String getHiElementName() {
		return hiElementName;
	}

	public String getHardInfo() {
		return hardInfo;
	}

	public String getTidElementName() {
		return tidElementName;
	}

	/**
	 * Sent as tid; it stays at its initial value unless setTransactionId is called.
	 */
	public String getTransactionId() {
		return transactionId;
	}

	public String getRpcElementName() {
		return rpcElementName;
	}

	public String getRegisterProductType() {
		return registerProductType;
	}

	public String getRtElementName() {
		return rtElementName;
	}

	public String getRegisterType() {
		return registerType;
	}

	public String getErElementName() {
		return erElementName;
	}

	/**
	 * Written as the er text, with "0" unless setExpireRegister ran.
	 */
	public String getExpireRegister() {
		return expireRegister;
	}

	/**
	 * parseToMap reads f, e, et and ed under rr.
	 */
	public String getRrElementName() {
		return rrElementName;
	}

	public String getFElementName() {
		return fElementName;
	}

	/**
	 * Set by parseToMap from f under rr; ResponseLicense also reads its result from an f element
	 * under rr.
	 */
	public String getFlag() {
		return flag;
	}

	public String getEElementName() {
		return eElementName;
	}

	/**
	 * Set from e under rr. ResponseLicense Base64-decodes that same element's text, while
	 * parseToMap stores it undecoded.
	 */
	public String getError() {
		return error;
	}

	public String getEtElementName() {
		return etElementName;
	}

	public String getErrorType() {
		return errorType;
	}

	public void setVersion(String versionValue) {
		this.version = versionValue;
	}

	public void setCompanySn(String companySnValue) {
		this.companySn = companySnValue;
	}

	public void setHardSn(String hardSnValue) {
		this.hardSn = hardSnValue;
	}

	public void setProductCode(String productCodeValue) {
		this.productCode = productCodeValue;
	}

	public void setProductAuthorityType(String productAuthorityTypeValue) {
		this.productAuthorityType = productAuthorityTypeValue;
	}

	public void setProductExpireDate(String productExpireDateValue) {
		this.productExpireDate = productExpireDateValue;
	}

	public void setAuthCode(String authCodeValue) {
		this.authCode = authCodeValue;
	}

	public void setHardInfo(String hardInfoValue) {
		this.hardInfo = hardInfoValue;
	}

	public void setTransactionId(String transactionIdValue) {
		this.transactionId = transactionIdValue;
	}

	public void setRegisterProductType(String registerProductTypeValue) {
		this.registerProductType = registerProductTypeValue;
	}

	public void setRegisterType(String registerTypeValue) {
		this.registerType = registerTypeValue;
	}

	public void setExpireRegister(String expireRegisterValue) {
		this.expireRegister = expireRegisterValue;
	}

	public void setFlag(String flagValue) {
		this.flag = flagValue;
	}

	public void setError(String errorValue) {
		this.error = errorValue;
	}

	public void setErrorType(String errorTypeValue) {
		this.errorType = errorTypeValue;
	}

	public String getOsType() {
		return osType;
	}

	public void setOsType(String osTypeValue) {
		this.osType = osTypeValue;
	}

	public String getOsElementName() {
		return osElementName;
	}

	public String getRdElementName() {
		return rdElementName;
	}

	/**
	 * One of only two element-name setters. It changes what getRdElementName returns afterwards,
	 * but ResponseLicense looks for a literal rd and is not affected.
	 */
	public void setRdElementName(String registerDateName) {
		this.rdElementName = registerDateName;
	}

	public String getRegisterDate() {
		return registerDate;
	}

	public void setRegisterDate(String registerDateValue) {
		this.registerDate = registerDateValue;
	}

	public void setRootElementName(String rootNewElementName) {
		this.rootElementName = rootNewElementName;
	}
}
