/*
 * Process-wide handler for uncaught exceptions, created once through a lazily loaded singleton and
 * installed by init, which keeps the previous default handler. On a crash it reports the throwable
 * and a version and device summary to StatService. handleException then gathers package info and
 * Build fields into deviceInfo, appends an encrypted log file on external storage, and shows a
 * toast from a new Looper thread. For a non-null throwable the process then waits, relaunches
 * WelcomeActivity in a fresh task and exits. init must run before any crash, because every step
 * uses its context.
 */
package com.lanneria.athit.app;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.widget.Toast;

import com.lanneria.athit.ui.welcome.WelcomeActivity;
import com.lanneria.athit.ui.widget.ColorToast;
import com.lanneria.athit.util.logger.LoggerFacade;
import com.tencent.stat.StatService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * 未捕捉的异常信息的处理类
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler{
    /**
     * Set by init, and null until then.
     */
    private Context context;
    /**
     * Shared across crashes because the handler is a singleton; later collections overwrite
     * entries that have the same key.
     */
    private Map<String,String> deviceInfo = new HashMap<>();
    @SuppressLint("SimpleDateFormat")
    private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd-HH_mm_ss");
    /**
     * The handler that was in place before init, kept so a refused crash can still reach it.
     */
    private Thread.UncaughtExceptionHandler defaultHandler; // 系统默认的UncaughtExceptionHandler处理类
    private boolean fileCreated;

    //单例模式
    private static class SingletonHolder{
        /**
         * Holder idiom: the JVM creates INSTANCE on the first getInstance call, without explicit
         * locking.
         */
        private static final CrashHandler INSTANCE = new CrashHandler();
    }
    private CrashHandler(){}
    public static CrashHandler getInstance(){
        return SingletonHolder.INSTANCE;
    }
    public void init(Context context) {
        this.context = context;

        // Saved before being replaced, so uncaughtException can delegate to it.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler(); // 获取系统默认的UncaughtException处理器
        Thread.setDefaultUncaughtExceptionHandler(this); // 设置该CrashHandler为程序的默认处理器
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // Runs before handling, so the report is sent even if a later step fails.
        StatService.reportException(context,ex);


        try {
            // Android系统自带的一个用来获取软件信息的类 - PackageManager
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 16384);
            // 当前版本的versionCode
            int currentVersionCode = pi.versionCode;
            // Builds a custom key-value event holding the version code, plus a text with the
            // exception, OS release, and URL-encoded brand and model, where spaces become '+'.
            Properties properties = new Properties();
            properties.setProperty("版本号","版本号为" + currentVersionCode);
            properties.setProperty("错误代码与手机信息", ex.toString() + "\n" + "osVersion:" + android.os.Build.VERSION.RELEASE + "\n" + "mobileBrand="
                    + URLEncoder.encode(android.os.Build.BRAND) + "\n" + "mobileModel=" + URLEncoder.encode(android.os.Build.MODEL));
            StatService.trackCustomKVEvent(context,"APP_Uncaught_KvException",properties);
            LoggerFacade.info("UNHANDLEED EXCEPTION->>>>> " + ((ex.getMessage())));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }


        // 如果自定义的没有处理则让系统默认的异常处理器来处理
        if (!handleException(ex) && defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        } else {
            try {
                // Gives the toast thread time to show its message before the process exits.
                Thread.sleep(1500);
            } catch (InterruptedException e) {
                LoggerFacade.info("CrashHandler","error:",e);
            }
            //重启应用
            Intent intent = new Intent();
            intent.setClass(context, WelcomeActivity.class);
            // NEW_TASK is required to start an activity from a non-activity context, and
            // CLEAR_TASK drops the crashed task's activities.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(intent);
            //退出程序
            System.exit(1);
        }
    }

    /**
     * Returns false only for null. Otherwise it collects device info, writes the log and starts
     * the toast, returning true without waiting for the toast to appear.
     */
    private boolean handleException(final Throwable ex) {
        if (ex == null) {
            return false;
        }
        collectDeviceInfo(context);
        writeCrashLog(ex);

        new Thread(){
            @Override
            public void run(){
                // Toast needs a Looper on the thread that shows it. loop then blocks this thread
                // until the process exits.
                Looper.prepare();
                ColorToast toast = new ColorToast(context);
                toast.showDangerToast(context,toast,"对不起，应用程序发生未知错误，即将退出重启",Toast.LENGTH_LONG);
                Looper.loop();
            }
        }.start();
        return true;
    }


    /**
     * Adds versionName (the text "null" when unset) and versionCode, then every declared field of
     * Build read statically through reflection. A field that cannot be read, or whose value is
     * null, is logged and skipped.
     */
    public void collectDeviceInfo(Context ctx) {
        try {
            PackageManager pm = ctx.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(ctx.getPackageName(), PackageManager.GET_ACTIVITIES);
            if (pi != null) {
                String versionName = pi.versionName == null ? "null" : pi.versionName;
                String versionCode = pi.versionCode + "";
                deviceInfo.put("versionName", versionName);
                deviceInfo.put("versionCode", versionCode);
            }
        } catch (PackageManager.NameNotFoundException e) {
            LoggerFacade.info("CrashHandler","收集安装包信息出错",e);
        }
        Field[] fields = Build.class.getDeclaredFields();
        for (Field field : fields) {
            try{
                field.setAccessible(true);
                deviceInfo.put(field.getName(), field.get(null).toString());
                LoggerFacade.debug("CrashHandler",field.getName() + ":" + field.get(null));
            }catch(Exception e){
                LoggerFacade.info("CrashHandler","收集错误日志错误",e);
            }
        }
    }

    private boolean isExternalStorageMounted() {
        String status = Environment.getExternalStorageState();
        return status.equals(Environment.MEDIA_MOUNTED);
    }


    /**
     * Writes the deviceInfo entries as key=value lines, followed by the stack traces of ex and of
     * each cause in turn, into one text. Returns the file name, or null if writing failed.
     */
    private String writeCrashLog(Throwable ex) {
        // 写入文件
        StringBuffer sb = new StringBuffer();

        for (Map.Entry<String, String> entry : deviceInfo.entrySet()) {
            sb.append(entry.getKey() + "=" + entry.getValue() + "\n");
        }
        StringWriter writer = new StringWriter();
        PrintWriter pw = new PrintWriter(writer);
        ex.printStackTrace(pw);
        Throwable cause = ex.getCause();
        // 循环着把所有的异常信息写入writer中
        while (cause != null) {
            cause.printStackTrace(pw); // 将cause信息写入pw中
            cause = cause.getCause(); // 将cause拿出来,再次执行上面的步骤
        }
        pw.close(); // 最后记得关闭pw
        String result = writer.toString();
        sb.append(result);

        String fileName;
        try{
            fileName = "crash_log_" + dateFormat.format(new Date()) + ".txt";
            // When external storage is not mounted nothing is written, but the file name is still
            // returned.
            if(isExternalStorageMounted()) {
                // The log directory sits under the external storage root and is created with its
                // parents when absent.
                String path =Environment.getExternalStorageDirectory().getPath() + "/athit/exception_log";
                File dir = new File(path);
                if(!dir.isDirectory()){
                    dir.mkdirs();
                }
                fileCreated = dir.createNewFile();
                // Opened in append mode, so a second crash within the same second adds to the same
                // file.
                FileOutputStream fos = new FileOutputStream(path + "/" + fileName,true);
                // The whole text goes through DesCipher.encrypt, and the bytes of the returned
                // string are written in the platform default charset.
                fos.write(com.github.fenlaza.util.DesCipher.encrypt(sb.toString()).getBytes());
                fos.close();
            }
        }catch(Exception e){
            fileName = null;
            LoggerFacade.info("CrashHandler","写入文件出错了",e);
        }

        return fileName;
    }
}
