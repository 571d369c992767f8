package com.almetix.iappoffice;

/**
 * Fields of an interface are implicitly public, static and final, so the fields near the end that
 * omit static are still static constants, read without any instance.
 */
public interface Constant {
	public static final int TRANSMODE_DEFAULT = 0;
	public static final int TRANSMODE_ZHIYUAN = 1;

	// 默认编码表
	public static final String TABLE_DEFAULT = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";

	/*******************************************************************************************
	 * 名称：初始化指示
	 *******************************************************************************************/
	// 初始化失败
	public static final int INIT_FAIL = 0;
	// 初始化成功
	public static final int INIT_SUCCESS = 1;

	/*******************************************************************************************
	 * 名称：版权验证指示
	 *******************************************************************************************/
	public static final int COPYRIGHT_VALUE_NULL = 1000;
	public static final int COPYRIGHT_RESULT_FAIL = 1001;
	public static final int COPYRIGHT_RESULT_SUCCESS = 1002;

	/*******************************************************************************************
	 * 名称：试用期时间
	 *******************************************************************************************/
	public static final int PROBATION_TIME_YEAR = 2014;
	/**
	 * Month half of the trial-period limit whose year is declared just above.
	 */
	public static final int PROBATION_TIME_MONTH = 12;

	/*******************************************************************************************
	 * 名称：广播
	 *******************************************************************************************/
	public static final String BROADCAST_SIGN_IMG_PATH = "com.almetix.signimgpath";
	/**
	 * These two codes differ from every other integer constant in this interface, so each can be
	 * matched on its own without ambiguity.
	 */
	public static final int FOR_RESULT_HANDWRITE = 2006;
	public static final int FOR_RESULT_PENSET = 2007;
	/**
	 * This action string does not share the package prefix of the other broadcast names, so a
	 * receiver must register exactly this text.
	 */
	public static final String BROADCAST_VIS_IMG = "cn.kg.broadcast.visibleimg";
	public static final String BROADCAST_IMG_PATH = "com.almetix.imgpath";

	/*******************************************************************************************
	 * 名称：常量
	 *******************************************************************************************/
	public static final int MIDDLE_PAGE_NUMBER = 1;
	/**
	 * Every value from -1 to 13 appears once in this group, which keeps the cases of a single
	 * switch distinct. The values still overlap other groups: LOAD_IMAGE_FAIL and FILE_TYPE_WORD
	 * are both 0.
	 */
	public static final int INIT_REGISTER_FAIL = -1;
	public static final int LOAD_IMAGE_FAIL = 0;
	public static final int PROGRESS_DIALOG_SHOW = 1;
	public static final int PROGRESS_DIALOG_HIDE = 2;
	public static final int SIGNATURE_DIALOG_SHOW = 3;
	public static final int HANDWRITE_DIALOG_SHOW_PLUG = 4;
	public static final int SIGNATURE_DIALOG_SHOW_PLUG = 5;
	public static final int DOCUMENT_PROTECTED = 6;
	public static final int SIGNATURE_VERIFY_SUCCESS = 7;
	public static final int SIGNATURE_VERIFY_FAIL = 8;
	public static final int SHOWCERTINFODIALOG = 9;
	public static final int WPS_NOT_INSTALL = 10;
	public static final int WPS_START_FAIL = 11;
	public static final int WPS_RESTART = 12;
	public static final int FILE_NOT_EXISTS = 13;
	/**
	 * Download and upload results are kept as display texts rather than numeric codes.
	 */
	public static final String DOWNLOAD_FAIL = "下载失败";
	public static final String UPLOAD_FAIL = "上传失败";
	public static final String DOWNLOAD_SUCCESS = "下载成功";
	public static final String UPLOAD_SUCCESS = "上传成功";

	/*******************************************************************************************
	 * 名称：文件签批类型
	 *******************************************************************************************/
	public static final int FILE_EDITTYPE_DEFAULT = 0;
	/**
	 * Edit-type codes are not declared in numeric order: default is 0, full signature 1,
	 * revision-yes 2 and revision-no 3.
	 */
	public static final int FILE_EDITTYPE_REVISION_NO = 3;
	public static final int FILE_EDITTYPE_REVISION_YES = 2;
	public static final int FILE_EDITTYPE_FULLSIGNATURE = 1;

	/*******************************************************************************************
	 * 名称：文件类型
	 *******************************************************************************************/
	public static final int FILE_TYPE_WORD = 0;
	/**
	 * File-type codes run from 0 to 3 with no gaps, so they can index a four-element array.
	 */
	public static final int FILE_TYPE_EXCEL = 1;
	public static final int FILE_TYPE_PPT = 2;
	public static final int FILE_TYPE_PDF = 3;

	/*******************************************************************************************
	 * 名称：按键监控
	 *******************************************************************************************/
	// wps 返回键
	public static final String WPS_BACK_KEY_DOWN = "com.kingsoft.back.key.down";
	// Home按键
	public static final String WPS_HOME_KEY_DOWN = "com.kingsoft.home.key.down";
	// 保存按键
	public static final String WPS_SAVE_KEY_DOWN = "cn.wps.moffice.file.save";
	// 文件关闭广播
	public static final String WPS_CLOSE_KEY_DOWN = "cn.wps.moffice.file.close";
	// 另存为按键
	public static final String WPS_SAVE_AS_KEY_DOWN = "cn.wps.moffice.broadcast.AfterSaved";
	/**
	 * This action name uses this package's own namespace, like the BROADCAST_* names below,
	 * whereas the key-monitoring names above it use other prefixes.
	 */
	public static final String FULLSIGNATURE_SAVE = "com.almetix.iappoffice.fullsignature.save";

	// WPS返回键
	public static final String BROADCAST_BACK_DOWN = "com.almetix.iappoffice.back";
	// Home按键
	public static final String BROADCAST_HOME_DOWN = "com.almetix.iappoffice.home";
	// 保存
	public static final String BROADCAST_FILE_SAVE = "com.almetix.iappoffice.save";
	// 文件关闭
	public static final String BROADCAST_FILE_CLOSE = "com.almetix.iappoffice.close";
	// 文件另存为
	public static final String BROADCAST_FILE_SAVEAS = "com.almetix.iappoffice.saveas";

	// 错误提示
	public static final String PROBATION_TIME_OUT = "试用期已过";
	/**
	 * Display strings for trial-period, registration, network and license errors, each one a
	 * distinct text.
	 */
	public static final String PROBATION_TIME_INVALID = "试用期时间无效";
	public static final String NET_ERROR_AND_TIME_INVALID = "网络错误和时间无效";
	public static final String AFTER_REGISTER_TIME_INVALID = "注册时间无效后";
	public static final String FILE_TIME_INVALID = "文件时间无效";
	public static final String REGISTER_FAILED = "注册失败";
	public static final String COMPANY_ERROR = "公司错误";
	public static final String NET_ERROR = "网络错误";
	public static final String COPYRIGHTISNULL = "授权码为空";
	public static final String UNKNOWN_ERROR = "未知错误";
	// 校验根据授权码值返回
	public static final String SUCCESS_VALIDTIMEANDCOMPANY = "需要获取有效时间和公司名称";
	/**
	 * Texts saying what a successful check still requires, plus one for a failure that needs a
	 * reason.
	 */
	public static final String SUCCESS_COMPANY = "需要获取公司名称";
	public static final String SUCCESS_UNLIMIT_TYPE = "无限许可";
	public static final String FAILED_REASON = "注册失败，需要原因";

	// 默认密钥
	public static final String DEFAULT_SECRET = "YOUR_DEFAULT_SECRET";

    public final String IAPPOFFICE_VERSION = "V3.2.0.286_20210910";
    public final String SUPPORTWPS_VERSION = "moffice_13.6_default_ProCn00731_multidex_52aedd80f6";
}
