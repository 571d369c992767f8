package com.almetix.commonrequestauthority;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * 授权封装类
 *
 * @category 用于初始化授权服务的类
 * @see KGUtil
 * @see SAXXMLParser
 */
@SuppressLint("NewApi")
public class AppRegister extends AsyncTask<Void, Integer, SparseArray<String>> implements RegisterConstants {

    public final static String TAG = "AppRegister";

    /**
     * 注册结果返回异步调用
     */
    public interface ProgressDialogListener {
        /**
         * 点击退出按钮时回调。
         */
        void onExitDialog();
    }

    /**
     * 显示调试信息。
     */
    public static boolean DEBUG = true;

    /**
     * 上下文
     */
    protected Context context;

    /**
     * 对话框
     */
    protected AlertDialog alertDialog;

    /**
     * 注册结果回调
     */
    protected ProgressDialogListener progressDialogListener;

    /**
     * 错误信息
     */
    protected SparseArray<String> error_info;

    /**
     * 是否检测手机状态
     */
    public static boolean isCheckPhoneState = true;

    /**
     * HTTP请求头信息
     */
    public static HashMap<Object, Object> heads = new HashMap<Object, Object>();

    /**
     * 是否启用OFD功能校验
     */
    public static boolean requestCheckOfdType = false;

    /**
     * 授权文件路径
     */
    protected static String licFilePath;

    /**
     * Delegate that does the real background work; it must be assigned before execute() runs,
     * which happens only on the non-empty, exception-free path of the six-argument constructor.
     */
    private AppRegister registerTask;

    /**
     * Days left until expiry, parsed from the result in onPostExecute for the reminder codes and
     * set nowhere else.
     */
    protected long validTime;

    private String registerExtsInfo;

    private String offLineUrl;

    /**
     * 配置存储
     */
    protected static SharedPreferences preferences;

    /**
     * 是否验证网络状态
     */
    public static boolean isCheckNet = true;

    /**
     * Leaves every instance field unset and skips initRegisterEnvironment, so the static path and
     * preferences keep whatever an earlier instance stored.
     */
    public AppRegister() {
    }

    /**
     * 构造方法，初始化并调用授权
     *
     * @param context                   上下文
     * @param mCopyRight                授权信息
     * @param mRegisterProductTypeValue 产品类型
     * @param mRegisterTypeValue        授权类型
     * @param extsInfo                  扩展信息
     */
    public AppRegister(Context context, String mCopyRight,
                       String mRegisterProductTypeValue, String mRegisterTypeValue, String extsInfo) {
        // Delegates with an empty offline authorization address.
        this(context, mCopyRight, mRegisterProductTypeValue, mRegisterTypeValue, extsInfo, "");
    }

    /**
     * 构造方法，初始化并调用授权
     *
     * @param context                   上下文
     * @param mCopyRight                授权信息
     * @param mRegisterProductTypeValue 产品类型
     * @param mRegisterTypeValue        授权类型
     * @param extsInfo                  扩展信息
     * @param offLineAuthUrl            离线授权地址
     */
    public AppRegister(Context context, String mCopyRight,
                       String mRegisterProductTypeValue, String mRegisterTypeValue, String extsInfo, String offLineAuthUrl) {
        // context must be assigned first because initRegisterEnvironment reads the package name
        // and preferences from it.
        this.context = context;
        // Must precede the decrypt below, which reads code_password from the preferences this call
        // creates and fills.
        initRegisterEnvironment();
        if (!TextUtils.isEmpty(mCopyRight)) {
            try {
                // 授权信息能解密则使用新的注册流程
                boolean isNewRegister = CipherUtil.decrypt(mCopyRight, preferences.getString("code_password", ""), 0) != null;
                Log.d(TAG, "preferences1 = " + preferences);
                if (isNewRegister) {
                    Log.v(TAG, "AppRegisterTask");
                    registerTask = AppRegisterTask.getInstance(context, mCopyRight, licFilePath, mRegisterProductTypeValue, mRegisterTypeValue, extsInfo, offLineAuthUrl);
                } else {
                    Log.v(TAG, "AlmeTixPermitManage");
                    registerTask = AppRegisterHelper.getInstance(context, mCopyRight, licFilePath);
                }
                // Starts the AsyncTask, whose doInBackground works through registerTask on a
                // worker thread. An exception from decryption or from building the delegate skips
                // this call and shows a dialog with an exit button instead.
                execute();
            } catch (Exception e) {
                Log.e(TAG, "AppRegister Exception=" + e.toString());
                showRegisterDialog("提示", "注册异常：" + e.toString(), true, false);
            }
        } else {
            showRegisterDialog("提示", "注册授权信息为空！", true, false);
        }
    }

    /**
     * 初始化注册环境
     */
    private void initRegisterEnvironment() {
        String path = "/sdcard/Android/data/" + context.getPackageName();
        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }
        // For a package com.x the license file becomes /sdcard/Android/data/com.x/iApp.lic.
        licFilePath = path + File.separator + "iApp.lic";
        // Message table read by onPostExecute; the entries for CODE_104, CODE_REQUEST_FAILED and
        // CODE_301 are prefixes onto which the server's reason is appended.
        error_info = new SparseArray<String>();
        error_info.put(CODE_101, "授权文件时间无效，且网络异常！");
        error_info.put(CODE_102, "期限许可已到期，请联系供应商！");
        error_info.put(CODE_103, "授权文件时间无效！");
        error_info.put(CODE_104, "注册失败，原因：");
        error_info.put(CODE_105, "单位名称、授权码、设备唯一号匹配不成功！");
        error_info.put(CODE_106, "由于网络异常，注册失败！");
        error_info.put(CODE_107, "注册授权信息为空！");
        error_info.put(CODE_110, "注册授权信息异常！");

        error_info.put(CODE_100, "产品使用已到期，请联系供应商！");
        error_info.put(CODE_108, "产品不匹配！");
        error_info.put(CODE_109, "本地授权文件异常，请手动删除后再操作！");
        error_info.put(CODE_REQUEST_FAILED, "注册失败，原因：");
        error_info.put(CODE_301, "授权失败：");
        error_info.put(CODE_111, "期限许可未生效，请联系供应商！");
        error_info.put(CODE_112, "期限许可已到期，因网络异常，期限许可续期时间获取失败！");
        error_info.put(CODE_114, "OFD功能未启用！");
        // Mode 0 keeps the file private to the app; KGSealAuth and KGUtil open the same
        // "AppRegister" file to read code_password.
        preferences = context.getSharedPreferences("AppRegister", 0);
        // commit writes synchronously, so code_password is already stored when the constructor
        // reads it back right after this method returns.
        preferences.edit().putString("password", "PASSWORD_PLACEHOLDER").putString("code_password", "CODE_PASSWORD_PLACEHOLDER").commit();
        Log.d(TAG, "new app register");
    }

    @Override
    protected SparseArray<String> doInBackground(Void... arg0) {
        // Runs on the worker thread; the delegate's result map becomes the argument of
        // onPostExecute on the UI thread.
        return registerTask.doInBackground(arg0);
    }

    /**
     * 设置传入注册回调接口监听。
     *
     * @param progressDialogListener 回调接口监听
     */
    public void setDialogListener(
            ProgressDialogListener progressDialogListener) {
        this.progressDialogListener = progressDialogListener;
    }

    /**
     * 关闭对话框
     *
     * @param activity Activity
     */
    public void closeDialog(Activity activity) {
        closeDialog(activity, true);
    }

    /**
     * 关闭对话框
     *
     * @param activity Activity
     * @param isFinish 是否关闭窗口
     */
    public void closeDialog(Activity activity, boolean isFinish) {
        // alertDialog is set only by showRegisterDialog, so it stays null if no dialog was ever
        // shown; activity is used only when isFinish is true.
        if (alertDialog != null) {
            alertDialog.dismiss();
        }
        if (isFinish) {
            activity.finish();
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(SparseArray<String> result) {
        super.onPostExecute(result);
        // Only the first entry of the map is read, so the delegate must return at least one; its
        // key picks the branch below and its value is a comma-separated string.
        int register_result_key = result.keyAt(0);
        String register_result_value = result.valueAt(0);
        String[] arrays = register_result_value.split(",");
        // The payload is the third field when there are more than two, else the first: "a,b,15"
        // gives "15", "15" gives "15", and "x,y" gives "x".
        String res = arrays.length > 2 ? arrays[2] : arrays[0];
        if (DEBUG) {
            Log.v(TAG, "test register_result_key:" + register_result_key + ",register_result_value==" + register_result_value);
        }
        boolean showRegistrationFailedDialog = true;
        String alertDialogTitle = "";
        String alertDialogMessage = "";
        boolean cancelable = false;
        boolean needAddExitBtn = false;
        // Success codes show nothing; reminder codes give a cancelable notice without an exit
        // button; the three failure codes and every other key give a non-cancelable notice with an
        // exit button.
        switch (register_result_key) {
            case CODE_VALID:
            case CODE_TYPE_TWO:
            case CODE_203:
                showRegistrationFailedDialog = false;
                break;
            case CODE_VALID_30_DAYS:
            case CODE_113:
                // 期限许可，执行到期提醒操作
                validTime = Long.parseLong(res);
                alertDialogTitle = "温馨提示";
                Date d = new Date();
                SimpleDateFormat df = new SimpleDateFormat("yyyy年MM月dd日");
                if (DEBUG) {
                    Log.i(TAG, "今天的日期：" + df.format(d));
                }
                // validTime counts days: with 7 the expiry is now plus 7*24*60*60*1000 =
                // 604,800,000 ms. The product is computed in long because validTime is long, so
                // large day counts do not wrap at int range. res must be numeric here or parseLong
                // throws.
                String expire_time = df.format(new Date(d.getTime() + validTime * 24 * 60 * 60 * 1000));
                if (register_result_key == CODE_113) {
                    alertDialogMessage = "您的产品使用期限即将到期，因网络异常，期限许可续期时间获取失败,到期日仍为" + expire_time + "！";
                } else {
                    alertDialogMessage = "您的产品使用期限即将到期，到期日为" + expire_time + "，请您及时联系供应商！";
                }
                cancelable = true;
                needAddExitBtn = false;
                break;
            case CODE_104:
            case CODE_REQUEST_FAILED:
            case CODE_301:
                alertDialogTitle = "注册失败";
                // The table prefix is joined with the server payload, so the message reads the
                // prefix followed by res.
                alertDialogMessage = error_info.get(register_result_key) + res;
                cancelable = false;
                needAddExitBtn = true;
                break;
            default:
                alertDialogTitle = "提示";
                // Keys missing from error_info, including unknown codes, fall back to a generic
                // message.
                if (!TextUtils.isEmpty(error_info.get(register_result_key))) {
                    alertDialogMessage = error_info.get(register_result_key);
                } else {
                    alertDialogMessage = "未知异常";
                }
                cancelable = false;
                needAddExitBtn = true;
                break;
        }
        if (showRegistrationFailedDialog) {
            showRegisterDialog(alertDialogTitle, alertDialogMessage, needAddExitBtn, cancelable);
        }
    }

    /**
     * 显示注册结果。
     *
     * @param title           标题
     * @param msg             消息
     * @param needAddExitBtn  是否添加退出按钮
     * @param setCancelable   是否可取消
     */
    private void showRegisterDialog(String title, String msg, boolean needAddExitBtn, boolean setCancelable) {
        // Built on the stored context, which must be able to host a dialog, normally an Activity.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(msg);
        builder.setTitle(title);
        if (needAddExitBtn) {
            // The button gets a null listener here and its real handler after show below.
            builder.setPositiveButton("退出", null);
        }
        alertDialog = builder.create();
        alertDialog.setCancelable(setCancelable);
        alertDialog.show();
        // Setting the listener on the button after show replaces the dialog's default handler, so
        // pressing exit does not dismiss the dialog. It only notifies progressDialogListener,
        // which decides what happens next, for example by calling closeDialog.
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (progressDialogListener != null) {
                            progressDialogListener.onExitDialog();
                        }
                    }
                });
    }

    private boolean isAppInForeground(Context ctx) {
        // Returns true on the first running task whose base activity belongs to this package,
        // comparing names case-insensitively, and false when none match.
        ActivityManager activityManager = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(Integer.MAX_VALUE);
        for (ActivityManager.RunningTaskInfo task : tasks) {
            if (ctx.getPackageName().equalsIgnoreCase(task.baseActivity.getPackageName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * 根据授权类型返回授权信息。
     *
     * @param licType 授权类型
     * @return 授权信息
     */
    protected String getAuthorizationType(String licType) {
        String type = "";
        // Unknown types yield an empty string; licType must be non-null since equals is called on
        // it.
        if (licType.equals(LIC_TYPE_ZERO)) {
            type = "永久许可";
        } else if (licType.equals(LIC_TYPE_ONE)) {
            type = "期限许可";
        } else if (licType.equals(LIC_TYPE_TWO)) {
            type = "无限许可";
        } else if (licType.equals(LIC_TYPE_THREE)) {
            type = "试用许可";
        }
        return type;
    }
}
