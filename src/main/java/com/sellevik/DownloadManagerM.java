/*
 * Downloads an app update package through the platform DownloadManager and installs it when it
 * finishes, but only if its package name and signatures match the running app. The constructor
 * stores the url in a static field, registers CompleteReceiver for completion broadcasts and
 * restores the last download id saved in preferences; startUpdate enqueues a new request and saves
 * its id. updateView asks DownloadManagerPro for bytes and status and posts them to MyHandler,
 * which logs progress. CompleteReceiver matches the broadcast id against downloadId, unregisters
 * itself, and on success checks the file with hasSameSigner before calling install.
 */
package com.sellevik;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.File;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.HashSet;

/**
 * 版本升级下载
 */
public class DownloadManagerM
{
    /**
     * The constructor registers completeReceiver on this Activity, so each instance stays tied to
     * it until its download completes.
     */
    private Activity activity;

    /**
     * Created with the constructing thread's looper, so the constructor must run on a thread that
     * has one, such as the main thread.
     */
    private MyHandler handler;

    private DownloadManager downloadManager;

    private DownloadManagerPro downloadManagerPro;

    private DownloadChangeObserver downloadObserver;

    private CompleteReceiver completeReceiver;

    public static final int KB_2_BYTE = 1024;

    public static final int MB_2_BYTE = 1024 * 1024;

    private String tag = "DownloadManagerDemo";

    /**
     * Zero until initData reads the saved id; CompleteReceiver ignores any completion that carries
     * a different id.
     */
    private long downloadId = 0;

    /**
     * 下载文件夹名字
     */
    public static final String DOWNLOAD_FOLDER_NAME = Environment.DIRECTORY_DOWNLOADS;

    /**
     * 下载文件名字
     */
    public static final String DOWNLOAD_FILE_NAME = "xufangbao.apk";

    /**
     * 保存下载id时使用的键
     */
    public static final String KEY_NAME_DOWNLOAD_ID = "downloadId";

    /**
     * 下载地址
     */
    public static String APK_URL = "";

    /**
     * double类型的数据，并对小数点的第二位进行四舍五入。
     */
    static final DecimalFormat DOUBLE_DECIMAL_FORMAT = new DecimalFormat("0.##");

    /**
     * DownloadManagerDemo 构造函数 初始化各个类以及数据
     * 
     * @param context
     * @param APK_URL
     */
    public DownloadManagerM(Activity context, String APK_URL)
    {
        this.activity = context;
        // Static, so each new instance replaces the url that startUpdate on any existing instance
        // will request.
        DownloadManagerM.APK_URL = APK_URL;
        this.handler = new MyHandler();
        this.downloadManager =
                (DownloadManager)activity.getSystemService(Context.DOWNLOAD_SERVICE);
        this.downloadManagerPro = new DownloadManagerPro(downloadManager);
        
        this.completeReceiver = new CompleteReceiver();
        // The receiver stays registered on this activity until a completion broadcast carries the
        // matching id; if none arrives, this code never unregisters it.
        activity.registerReceiver(completeReceiver, new IntentFilter(
                DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        this.downloadObserver = new DownloadChangeObserver();
        // Restores the id of the last enqueued download, so a completion for a request made by an
        // earlier instance is still matched.
        initData();
    }

    /**
     * 开始下载事件
     */
    public void startUpdate()
    {
        File folder = Environment.getExternalStoragePublicDirectory(DOWNLOAD_FOLDER_NAME);

        // Creates the public downloads folder, with any missing parents, before the request names
        // it as the destination.
        if (!folder.exists() || !folder.isDirectory())
        {
            folder.mkdirs();
        }
        // An earlier download left in place would make the download manager save under another
        // name than the one CompleteReceiver installs.
        new File(folder, DOWNLOAD_FILE_NAME).delete();

        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(APK_URL));
        // The destination matches the path CompleteReceiver rebuilds from the external storage
        // root, DOWNLOAD_FOLDER_NAME and DOWNLOAD_FILE_NAME.
        request.setDestinationInExternalPublicDir(DOWNLOAD_FOLDER_NAME,
                DOWNLOAD_FILE_NAME);
        request.setTitle("续方宝");
        request.setDescription("正在下载");
        // 设置下载将显示在通知栏中
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setVisibleInDownloadsUi(false);

        request.setMimeType("application/cn.trinea.download.file");

        // enqueue puts the download request in the queue.
        downloadId = downloadManager.enqueue(request);
        // Saving the id lets initData in a later instance find this download again.
        PreferencesUtils.putLong(activity, KEY_NAME_DOWNLOAD_ID, downloadId);
        updateView();
    }

    /**
     * 获取上次下载的数据用来显示状态
     */
    private void initData()
    {
        downloadId = PreferencesUtils.getLong(activity, KEY_NAME_DOWNLOAD_ID);
        
        updateView();
    }

    /**
     * 启动安装
     * 
     * @param filePath
     * @return
     */
    public static boolean install(Context context, String filePath)
    {
        boolean result = false;
        Intent i = new Intent(Intent.ACTION_VIEW);
        File file = new File(filePath);
        // Rejects a path that is missing, empty or not a regular file; in those cases the method
        // returns false without starting anything.
        if ((file == null) || (file.length() <= 0) || !file.exists()
                || !file.isFile())
        {
            return result;
        }
        result = true;
        // Opens the file as a package archive; FLAG_ACTIVITY_NEW_TASK lets this start from a
        // context that is not an activity, such as the receiver's.
        i.setDataAndType(Uri.parse("file://" + filePath),
                "application/vnd.android.package-archive");
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
        return result;
    }

    /**
     * 判断安装包与当前应用的包名和签名是否一致
     * 
     * @param context
     * @param apkFilePath
     * @return
     */
    private static boolean hasSameSigner(Context context, String apkFilePath)
    {
        try
        {
            PackageManager pm = context.getPackageManager();
            PackageInfo archive =
                    pm.getPackageArchiveInfo(apkFilePath, PackageManager.GET_SIGNATURES);
            // Returns false for an unreadable archive, one without signatures, or one whose
            // package name differs from this app's.
            if (archive == null || archive.signatures == null
                    || archive.signatures.length == 0
                    || !context.getPackageName().equals(archive.packageName))
            {
                return false;
            }
            PackageInfo installed =
                    pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            if (installed.signatures == null || installed.signatures.length == 0)
            {
                return false;
            }
            // Compares signatures as sets, so order does not matter but every signature must be
            // present on both sides; e.g. an archive signed by one key matches an app signed by
            // that key alone.
            return new HashSet<Signature>(Arrays.asList(archive.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(installed.signatures)));
        }
        catch (PackageManager.NameNotFoundException e)
        {
            // Reached if this app's own package info cannot be found; treated as a mismatch.
            return false;
        }
    }

    /**
     * 根据返回的下载状态进行更新
     */
    public void updateView()
    {
        // MyHandler treats arg1 as bytes so far, arg2 as total bytes and obj as the status, so the
        // array must come back in that order.
        int[] bytesAndStatus = downloadManagerPro.getBytesAndStatus(downloadId);
        handler.sendMessage(handler.obtainMessage(0, bytesAndStatus[0],
                bytesAndStatus[1], bytesAndStatus[2]));
    }

    /**
     * 下载中..0.00MB/0.00MB格式化文件大小,并返回
     * 
     * @param size
     * @return
     */
    public static CharSequence getAppSize(long size)
    {

        if (size <= 0)
        {
            return "0M";
        }

        // Uses binary units and at most two decimals; e.g. 1572864 bytes gives 1.5M, 1536 gives
        // 1.5K and 500 gives 500B.
        if (size >= MB_2_BYTE)
        {
            return new StringBuilder(16).append(
                    DOUBLE_DECIMAL_FORMAT.format((double)size / MB_2_BYTE))
                    .append("M");
        }
        else if (size >= KB_2_BYTE)
        {
            return new StringBuilder(16).append(
                    DOUBLE_DECIMAL_FORMAT.format((double)size / KB_2_BYTE))
                    .append("K");
        }
        else
        {
            return new StringBuilder(String.valueOf(size)).append("B").toString();
        }

    }

    /**
     * 下载中...10%的百分比数字,并返回
     * 
     * @param bytes_so_far
     * @param bytes_total
     * @return
     */
    public static String getNotiPercent(long bytes_so_far, long bytes_total)
    {
        int rate = 0;
        // A zero or negative count on either side gives 0%.
        if (bytes_so_far > 0 && bytes_total > 0)
        {
            // Clamps to 100 when more bytes than the total are reported.
            if (bytes_so_far > bytes_total)
            {
                rate = 100;
            }
            else
            {
                // Truncates rather than rounds; e.g. 512 of 2048 gives 25, and 1 of 3 gives 33.
                rate = (int)((double)bytes_so_far / (double)bytes_total * 100);
            }
        }
        return new StringBuilder(16).append(rate).append("%").toString();
    }

    /**
     * 下载中的工具方法
     * 
     * @param downloadManagerStatus
     * @return
     */
    public static boolean isDownloading(int downloadManagerStatus)
    {
        // Running, paused and pending count as in progress; successful and failed do not.
        return downloadManagerStatus == DownloadManager.STATUS_RUNNING
                || downloadManagerStatus == DownloadManager.STATUS_PAUSED
                || downloadManagerStatus == DownloadManager.STATUS_PENDING;
    }

    /**
     * 服务完成的时候接受到的广播
     * 
     */
    class CompleteReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            /**
             * get the id of download which have download success, if the id is
             * my id and it's status is successful, then install it
             **/
            long completeDownloadId =
                    intent.getLongExtra(
                            DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            // Broadcasts for other downloads, or without the id extra (read as -1), are ignored
            // and leave the receiver registered.
            if (completeDownloadId == downloadId)
            {
                // Unregisters first, so a later broadcast for the same id cannot install twice.
                activity.unregisterReceiver(this);
                initData();// 服务完成的时候进行显示数据的初始化
                updateView();// 显示数据的处理
                // if download successful, install apk
                if (downloadManagerPro.getStatusById(downloadId) == DownloadManager.STATUS_SUCCESSFUL)
                {
                    // Rebuilds the destination path set in startUpdate from the external storage
                    // root, since the request only named a public folder and file.
                    String apkFilePath =
                            new StringBuilder(Environment
                                    .getExternalStorageDirectory()
                                    .getAbsolutePath()
                                    + File.separator
                                    + DOWNLOAD_FOLDER_NAME
                                    + File.separator + DOWNLOAD_FILE_NAME)
                                    .toString();
                    // Installs only when package name and signatures match the running app;
                    // otherwise the file is left in place and nothing is shown.
                    if (hasSameSigner(context, apkFilePath))
                    {
                        install(context, apkFilePath);
                    }
                }
            }
        }
    }

    /**
     * 下载状态改变,改变显示数据的处理
     * 
     * @type DownloadChangeObserver
     */
    class DownloadChangeObserver extends ContentObserver
    {

        public DownloadChangeObserver()
        {
            super(handler);
        }

        /*
         * 当所监控的Uri发生改变时，就会回调此方法
         * @see android.database.ContentObserver#onChange(boolean)
         */
        @Override
        public void onChange(boolean selfChange)
        {
            updateView();
        }
    }

    /**
     * 下载的时候显示给用户的下载信息
     * 
     * @type MyHandler
     */
    @SuppressLint("HandlerLeak")
    private class MyHandler extends Handler
    {
        /*
         * 处理新消息的方法
         */
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            switch (msg.what)
            {
                case 0:// 下载的数据
                    // The status arrives boxed in obj; only in-progress states are logged, so
                    // finished or failed downloads produce no output here.
                    Integer gressState = (Integer)msg.obj;
                    if (isDownloading(gressState))
                    {
                        // A negative total means the size is not known yet, so zeros are logged
                        // instead of a percentage.
                        if (msg.arg2 < 0)
                        {
                            Log.i(tag, "downloadPrecent=" + 0 + "%");
                            Log.i(tag, "downloadSize=" + 0 + "M/" + 0 + "M");
                        }
                        else
                        {
                            Log.i(tag,
                                    "downloadPrecent="
                                            + getNotiPercent(msg.arg1, msg.arg2));
                            Log.i(tag,
                                    "downloadSize=" + getAppSize(msg.arg1) + "/"
                                            + getAppSize(msg.arg2));
                        }
                    }
                    break;

            }
        }
    }

}
