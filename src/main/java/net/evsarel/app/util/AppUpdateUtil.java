/*
 * Checks the server for a newer app build, offers it in a dialog, downloads the APK with the
 * system DownloadManager and launches the installer once the file is complete. update() sends the
 * channel from the manifest meta-data to BbqApi. On an upgrade response the dialog's button calls
 * startDownload, which either installs a file already present or enqueues a download and saves its
 * id and file name in preferences. The constructor restores those values and registers
 * CompleteReceiver, which matches the finished id and calls install. onDestroy must be called to
 * unregister it, and the wait dialog needs an Activity context.
 */
package net.evsarel.app.util;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

import net.evsarel.app.AppContext;
import net.evsarel.app.R;
import net.evsarel.app.api.remote.BbqApi;
import net.evsarel.app.bean.UpdateInfo;
import net.evsarel.app.dialog.DialogHelper;
import net.evsarel.app.dialog.WaitDialog;

import org.apache.http.Header;

public class AppUpdateUtil implements ActivityState {
    public static final String DOWNLOAD_FOLDER_NAME = "biaobaiqinag";
    public static final String KEY_NAME_DOWNLOAD_ID = "downloadId";
    public static final String KEY_NAME_DOWNLOAD_FILE_NAME = "downloadFileName";
    public static final String APK_MIME = "application/vnd.android.package-archive";
    public static final String UMENG_CHANNEL = "UMENG_CHANNEL";
    /**
     * Name of the APK being fetched; restored from preferences at construction, rebuilt by
     * startDownload, and read by CompleteReceiver to locate the file.
     */
    public String DOWNLOAD_FILE_NAME;
    private DownloadManager downloadManager;
    /**
     * Id of the queued download; keeps the restored value until enqueue replaces it, and
     * CompleteReceiver ignores broadcasts carrying any other id.
     */
    private long downloadId = 0;
    private Context context;
    private CompleteReceiver completeReceiver;

    private DownloadManagerPro downloadManagerPro;

    private static final String TAG = "AppUpdateUtil";
    private Dialog dialog;

    public AppUpdateUtil(Context context) {
        this.context = context;
        // Restoring the id and name lets a download started by an earlier instance still be
        // installed when its completion broadcast arrives here.
        downloadId = PreferenceUtil.getInstance().getLong(KEY_NAME_DOWNLOAD_ID);
        DOWNLOAD_FILE_NAME = PreferenceUtil.getInstance().getString(KEY_NAME_DOWNLOAD_FILE_NAME);
        downloadManager = (DownloadManager) this.context.getSystemService(Context.DOWNLOAD_SERVICE);
        downloadManagerPro = new DownloadManagerPro(downloadManager);
        completeReceiver = new CompleteReceiver();
        /** register download success broadcast **/
        context.registerReceiver(completeReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    /**
     * When isAutoCheck is true, no toasts or wait dialog appear for the no-network, failure or
     * already-newest outcomes; only the update dialog can show.
     */
    public void update(final boolean isAutoCheck) {
        if (!TDevice.hasInternet()) {
            if(!isAutoCheck)
                AppContext.showShortToast(context.getString(R.string.net_has_problem_to_upgrade));
            return;
        }
        String UMENG_CHANNEL_VALUE = "";
        try {
            ApplicationInfo app = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = app.metaData;
            // Reads the UMENG_CHANNEL meta-data value; if the package lookup fails, the initial
            // value is sent instead.
            UMENG_CHANNEL_VALUE = bundle.getString(UMENG_CHANNEL);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        BbqApi.checkUpdate(UMENG_CHANNEL_VALUE, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                if(!isAutoCheck)
                    showWaitDialog(context.getString(R.string.checking_version_info));
            }

            @Override
            public void onFinish() {
                hideWaitDialog();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                final UpdateInfo info = JsonUtils.toBean(UpdateInfo.class, responseBody);
                // Only msgCode 1 counts as a valid answer; any other code or an unparseable body
                // does nothing, not even a toast.
                if(info!= null && info.getResult().getMsgCode() == 1) {
                    if (info.getData().isUpgrade()) {
                        // The dialog is kept in the field so both listeners and startDownload can
                        // dismiss it.
                        dialog = showUpdateDialog(context, info.getData().getApkinfo().getVersionname(), info.getData().getApkinfo().getUpdatelog(), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                    }
                                }, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Closing the dialog is left to startDownload, which
                                        // dismisses it only when a new download is enqueued.
                                        startDownload(context, info);
                                    }
                                }, info.getData().getApkinfo().isForceupdate());
                    } else if(!isAutoCheck)
                        AppContext.showShortToast(context.getString(R.string.current_is_newest_version));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                if(!isAutoCheck)
                    AppContext.showShortToast(context.getString(R.string.net_has_problem_to_upgrade));
            }
        });
    }

    private void startDownload(Context context, UpdateInfo info) {
        // For versionname 4.0 the name is <app_name>_4.0.apk, kept under Download/biaobaiqinag/.
        DOWNLOAD_FILE_NAME = context.getString(R.string.app_name) + "_" + info.getData().getApkinfo().getVersionname() + ".apk";
        String filePath = new StringBuilder(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath()).append(File.separator).append(DOWNLOAD_FOLDER_NAME).append(File.separator).append(DOWNLOAD_FILE_NAME).toString();
        // A file with this name left by an earlier download is installed instead of being fetched
        // again. A mismatched file is deleted by install, and the download proceeds.
        if (install(context, filePath)) {
            return;
        }
        AppContext.showShortToast(context.getString(R.string.begin_download));
        dialog.dismiss();
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), DOWNLOAD_FOLDER_NAME);
        if (!folder.exists() || !folder.isDirectory()) {
            folder.mkdirs();
        }
        /** Request download task  **/
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(info.getData().getApkinfo().getDownloadurl()));
        // The destination must match the path built above and in CompleteReceiver, or the
        // completed file will not be found.
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, DOWNLOAD_FOLDER_NAME + File.separator + DOWNLOAD_FILE_NAME);
        request.setTitle(DOWNLOAD_FILE_NAME);
        request.setAllowedOverRoaming(false);
        request.setDescription(context.getString(R.string.downloading));
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setVisibleInDownloadsUi(true);
        request.setMimeType(APK_MIME);
        /** put download task in system download queue and start download  **/
        downloadId = downloadManager.enqueue(request);
        PreferenceUtil.getInstance().put(KEY_NAME_DOWNLOAD_ID, downloadId);
        PreferenceUtil.getInstance().put(KEY_NAME_DOWNLOAD_FILE_NAME, DOWNLOAD_FILE_NAME);
    }

    /**
     * Returns true only when the file exists, carries the same package name and signatures as the
     * running app, and the installer has been started. A mismatched file is deleted and false is
     * returned.
     */
    public boolean install(Context context, String filePath) {
        File file = new File(filePath);
        if (file.exists()) {
            if (!isSignedLikeInstalledApp(context, filePath)) {
                file.delete();
                return false;
            }
            // The int is concatenated as its decimal digits, so the command becomes chmod 644
            // <path>, which chmod reads as octal rw-r--r--.
            int permission = 644;
            setPermissions(permission, filePath);
            Intent i = new Intent();
            // install is also called from CompleteReceiver with the receiver's context, and
            // starting an activity from a non-Activity context requires NEW_TASK.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.setAction(Intent.ACTION_VIEW);
            i.setDataAndType(Uri.fromFile(file), APK_MIME);
            context.startActivity(i);
            return true;
        }
        return false;
    }

    private boolean isSignedLikeInstalledApp(Context context, String filePath) {
        PackageManager pm = context.getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(filePath, PackageManager.GET_SIGNATURES);
        // An archive that cannot be parsed, has no signatures, or names another package is
        // rejected before any comparison.
        if (archive == null || archive.signatures == null || archive.signatures.length == 0
                || !context.getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            // Arrays.equals compares the signature arrays element by element, so count and order
            // must match exactly.
            return Arrays.equals(installed.signatures, archive.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Runs chmod as a separate process and returns without waiting for it; an IOException from
     * starting it is ignored.
     */
    public void setPermissions(int permission, String apkPath) {
        try {
            String command = "chmod " + permission + " " + apkPath;
            Runtime.getRuntime().exec(command);
        } catch (IOException e) {
        }
    }

    public Dialog showUpdateDialog(Context context, String version, String content, View.OnClickListener delListener, View.OnClickListener subListener, boolean isForceUpdate) {
        Dialog dialog = new Dialog(context);
        View updateLayout = View.inflate(context, R.layout.dialog_update_layout, null);
        TextView tvVer = (TextView) updateLayout.findViewById(R.id.tvVer);
        TextView tvContent = (TextView) updateLayout.findViewById(R.id.tvContent);
        TextView btnSubmit = (TextView) updateLayout.findViewById(R.id.btnSubmit);
        ImageView ivDel = (ImageView) updateLayout.findViewById(R.id.ivDel);
        tvVer.setText(context.getResources().getString(R.string.update_ver, version));
        // The update log carries literal backslash-n pairs; turning them into <br/> makes
        // Html.fromHtml show line breaks.
        tvContent.setText(Html.fromHtml(content.replace("\\n", "<br/>")));
        btnSubmit.setOnClickListener(subListener);
        ivDel.setOnClickListener(delListener);
        // A forced update hides the close icon, and the lines below block back-press and
        // outside-touch cancel, so the download button is the only way out.
        if (isForceUpdate) {
            ivDel.setVisibility(View.GONE);
        } else {
            ivDel.setVisibility(View.VISIBLE);
        }
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(updateLayout);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCanceledOnTouchOutside(!isForceUpdate);
        dialog.setCancelable(!isForceUpdate);
        dialog.show();
        // Width is adjusted after show(); 0.85 of a 1080-pixel-wide device gives 918.
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = (int) (TDevice.deviceWidth(context) * 0.85);
        dialog.getWindow().setAttributes(params);
        return dialog;
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    /**
     * Must be called once per instance to balance the registerReceiver in the constructor.
     */
    @Override
    public void onDestroy() {
        /** unregister receiver **/
        context.unregisterReceiver(completeReceiver);
    }

    /**
     * Nothing here sets this to false, so both wait-dialog methods always act.
     */
    private boolean _isVisible = true;
    private WaitDialog _waitDialog;

    /**
     * Reuses one WaitDialog per instance and updates its message each time. The context must be an
     * Activity, or the cast throws.
     */
    public WaitDialog showWaitDialog(String message) {
        if (_isVisible) {
            if (_waitDialog == null) {
                _waitDialog = DialogHelper.getWaitDialog((Activity) context, message);
            }
            if (_waitDialog != null) {
                _waitDialog.setMessage(message);
                _waitDialog.show();
            }

            return _waitDialog;
        }
        return null;
    }

    /**
     * Clearing the reference makes the next showWaitDialog build a fresh dialog.
     */
    public void hideWaitDialog() {
        if (_isVisible && _waitDialog != null) {
            try {
                _waitDialog.dismiss();
                _waitDialog = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads versionCode from the installed package and falls back to 14 if the lookup fails.
     */
    public static int getVersionCode(){
        Context context = AppContext.context();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 14;
        }
    }

    /**
     * Returns a fixed string rather than reading the package.
     */
    public static String getVersionName(){
        return "3.9";
    }

    class CompleteReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            /**
             * get the id of download which have download success, if the id is my id and it's status is successful,
             * then install it
             **/
            long completeDownloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            // The system sends this broadcast for every finished download, so only the id saved by
            // startDownload or restored at construction is handled. A missing extra yields -1.
            if (completeDownloadId == downloadId) {

                // A finished but failed download has another status and is not installed;
                // getStatusById gives -1 if the id is no longer known.
                if (downloadManagerPro.getStatusById(downloadId) == DownloadManager.STATUS_SUCCESSFUL) {
                    String filePath = new StringBuilder(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath()).append(File.separator).append(DOWNLOAD_FOLDER_NAME).append(File.separator).append(DOWNLOAD_FILE_NAME).toString();
                    install(context, filePath);
                }
            }
        }
    }
}
