/*
 * Exercises the about page, the explore tab, the version check with its update download and
 * install, and the crash dialog under Robolectric. The default stub server reports version 14
 * named 3.9. Tests that need another answer restart it on the same port through restartServer, and
 * the @After hook brings the default back. Update tests drive AppUpdateUtil against shadowed
 * DownloadManager, PackageManager and ConnectivityManager, with archive faking the package and
 * signature read from a downloaded apk. Crash tests throw on a background thread and answer the
 * dialog that follows.
 */
package net.evsarel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Process;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.ThreadPoolExecutor;

import net.evsarel.app.api.ApiHttpClient;
import net.evsarel.app.ui.MainActivity;
import net.evsarel.app.ui.SimpleBackActivity;
import net.evsarel.app.util.AppUpdateUtil;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import stubserver.BbqServer;

/** Jobs 22-25: about page, explore tab, app update, crash report. */
public class AppTest extends AppTestBase {

    /**
     * Set whenever a test stopped or replaced the default server, so restoreServer knows to
     * rebuild it.
     */
    private boolean serverRestarted;
    /**
     * Kept so the install test can later destroy the activity that queued the download.
     */
    private ActivityController<MainActivity> updating;

    /** Puts back the server of AppTestBase (latest version 14) after a test changed it. */
    @After
    public void restoreServer() throws Exception {
        if (serverRestarted)
            restartServer(14, "3.9");
    }

    private void restartServer(int latestCode, String latestName) throws Exception {
        // Reuses the old port, so the address the app already uses reaches the new instance.
        int port = server.port();
        server.stop();
        server = BbqServer.start(port, latestCode, latestName);
        serverRestarted = true;
    }

    /** True when the app's HTTP client has no request running. */
    private static boolean httpIdle() {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) ApiHttpClient.getHttpClient().getThreadPool();
        // Idle means no busy thread and every submitted task finished; the active count alone
        // would miss tasks still queued.
        return pool.getActiveCount() == 0 && pool.getCompletedTaskCount() == pool.getTaskCount();
    }

    /** The update dialog on screen, or null. */
    private static Dialog updateDialog() {
        // Any showing dialog that contains a tvVer view counts as the update dialog.
        return ShadowDialog.getShownDialogs().stream()
                .filter(d -> d.isShowing() && d.findViewById(R.id.tvVer) != null).findFirst().orElse(null);
    }

    private static MainActivity startMain(String tab, int viewId) {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((FragmentTabHost) activity.findViewById(android.R.id.tabhost)).setCurrentTabByTag(tab);
        // Waits until the tab's content view exists before returning.
        waitFor(() -> activity.findViewById(viewId) != null);
        return activity;
    }

    private static String nextStartedUrl(android.app.Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getDataString();
    }

    @Test
    public void settingsRowShowsAboutWithVersionAndLinksOpenTheBrowser() {
        MainActivity main = startMain("my", R.id.rl_setting);
        main.findViewById(R.id.rl_setting).performClick();
        Intent page = shadowOf(main).getNextStartedActivity();
        assertEquals(SimpleBackActivity.class.getName(), page.getComponent().getClassName());

        SimpleBackActivity about = Robolectric.buildActivity(SimpleBackActivity.class, page).setup().get();
        assertEquals(about.getString(R.string.actionbar_title_setting), about.getTitle());
        // The version text is "V " followed by the version name.
        assertEquals("V 3.9", ((TextView) about.findViewById(R.id.tv_version_info)).getText().toString());
        about.findViewById(R.id.tv_bbqsite).performClick();
        Intent site = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        assertEquals("http://www.appsite.example", site.getDataString());
        about.findViewById(R.id.tv_bbq_weibo).performClick();
        assertEquals(about.getString(R.string.bbqweibosite), nextStartedUrl(about));
    }

    @Test
    public void everyExploreEntrySaysTheModuleIsBeingBuilt() {
        MainActivity main = startMain("explore", R.id.rl_shop);
        String building = main.getString(R.string.module_buliding);
        int[] entries = {R.id.rl_neighbouring, R.id.rl_scan, R.id.rl_shake, R.id.rl_shop};
        for (int i = 0; i < entries.length; i++) {
            // Reset before each click, so a toast left by the previous entry cannot satisfy the
            // check.
            ShadowToast.reset();
            main.findViewById(entries[i]).performClick();
            assertEquals("entry " + i, building, ShadowToast.getTextOfLatestToast());
        }
    }

    /** Starts the app against a server with version 15 and presses the update dialog's button. */
    private DownloadManager.Request queueUpdate(MainActivity[] started) throws Exception {
        // The server now reports 15 / 4.0, newer than the app, so start-up offers an update.
        restartServer(15, "4.0");
        updating = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = updating.get();
        started[0] = main;
        waitFor(() -> updateDialog() != null);
        Dialog dialog = updateDialog();
        assertEquals("发现新版本：V 4.0", ((TextView) dialog.findViewById(R.id.tvVer)).getText().toString());
        assertEquals("版本 4.0 (15)", ((TextView) dialog.findViewById(R.id.tvContent)).getText().toString());
        // The close icon is visible, marking an optional update; the forced-update test expects it
        // gone.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.ivDel).getVisibility());
        dialog.findViewById(R.id.btnSubmit).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(main.getString(R.string.begin_download), ShadowToast.getTextOfLatestToast());
        ShadowDownloadManager downloads = shadowOf((DownloadManager) main.getSystemService(Context.DOWNLOAD_SERVICE));
        // Pressing the button queued exactly one download.
        assertEquals(1, downloads.getRequestCount());
        return downloads.getRequest(0); // Robolectric numbers downloads from 0
    }

    /** Where the update's apk is downloaded and installed from. */
    private static File apk() {
        // The public Downloads folder, an app subfolder, and a file name built from the app name
        // and version 4.0.
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "biaobaiqinag/表白墙_4.0.apk");
    }

    @Test
    public void newerVersionShowsTheUpdateDialogAndQueuesTheDownload() throws Exception {
        DownloadManager.Request request = queueUpdate(new MainActivity[1]);
        ShadowDownloadManager.ShadowRequest queued = Shadow.extract(request);
        // The apk address is built from the server port and version code 15.
        assertEquals("http://localhost:" + server.port() + "/files/app-15.apk", queued.getUri().toString());
        assertEquals(apk().getPath(), queued.getDestination().getPath());
        assertEquals(AppUpdateUtil.APK_MIME, queued.getMimeType());
        assertEquals("表白墙_4.0.apk", queued.getTitle());
    }

    @Test
    public void completedDownloadIsInstalledOnlyWhenSignedLikeTheApp() throws Exception {
        MainActivity[] main = new MainActivity[1];
        DownloadManager.Request request = queueUpdate(main);
        ((ShadowDownloadManager.ShadowRequest) Shadow.extract(request)).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        File apk = apk();
        // One placeholder byte; only the faked archive info decides whether the file passes.
        Files.write(apk.toPath(), new byte[] {1});
        String pkg = main[0].getPackageName();
        // Gives the installed app a signature. An apk is installed only when archive reports this
        // package with this same signature.
        shadowOf(main[0].getPackageManager()).getInternalMutablePackageInfo(pkg).signatures =
                new Signature[] {new Signature("0a0b")};
        Intent done = new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE);

        // another download's completion is not ours
        archive(apk, pkg, "0a0b");
        // Download id 1 is not the queued download 0, so nothing is installed.
        main[0].sendBroadcast(new Intent(done).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 1L));
        // Lets pending work settle before the result is checked.
        waitFor(() -> true);
        assertNull(shadowOf(main[0]).getNextStartedActivity());

        main[0].sendBroadcast(new Intent(done).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L));
        waitFor(() -> true);
        Intent install = shadowOf(main[0]).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(AppUpdateUtil.APK_MIME, install.getType());
        assertEquals(apk.getPath(), install.getData().getPath());

        // the apk is already there: the update button installs it without a new download
        AppUpdateUtil again = new AppUpdateUtil(main[0]);
        // The automatic form of the check; it shows the dialog because an update exists.
        again.update(true);
        waitFor(() -> updateDialog() != null);
        updateDialog().findViewById(R.id.btnSubmit).performClick();
        assertEquals(apk.getPath(), shadowOf(main[0]).getNextStartedActivity().getData().getPath());
        again.onDestroy();

        // First the right package with a wrong signature, then the right signature with another
        // package: each apk is refused and deleted.
        String[][] strangers = {{pkg, "0c0d"}, {"other.app", "0a0b"}};
        for (String[] stranger : strangers) {
            Files.write(apk.toPath(), new byte[] {1});
            archive(apk, stranger[0], stranger[1]);
            main[0].sendBroadcast(new Intent(done).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L));
            waitFor(() -> true);
            assertNull(stranger[0], shadowOf(main[0]).getNextStartedActivity());
            assertFalse(stranger[0], apk.exists());
        }

        // the app started again while the download ran: the new start installs what it finished
        updating.destroy();
        Application app = RuntimeEnvironment.getApplication();
        // The instance is created only for what its constructor sets up; the broadcast below must
        // still lead to the install.
        new AppUpdateUtil(app);
        Files.write(apk.toPath(), new byte[] {1});
        archive(apk, pkg, "0a0b");
        app.sendBroadcast(new Intent(done).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L));
        waitFor(() -> true);
        assertEquals(apk.getPath(), shadowOf(app).getNextStartedActivity().getData().getPath());
    }

    /**
     * Sets the archive info the package manager returns for this path, which the app's signature
     * check then reads.
     */
    private static void archive(File apk, String pkg, String signature) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.signatures = new Signature[] {new Signature(signature)};
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setPackageArchiveInfo(apk.getPath(), info);
    }

    @Test
    public void sameVersionShowsNothingAutomaticallyAndToastsOnRequest() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits for the start-up version check to finish before asserting it showed nothing.
        waitFor(AppTest::httpIdle);
        assertNull(updateDialog());
        assertEquals(0, ShadowToast.shownToastCount());

        // update(false) is a check the user asked for, so it reports even "already newest" by
        // toast; update(true) stays silent unless an update exists.
        new AppUpdateUtil(main).update(false);
        waitFor(() -> main.getString(R.string.current_is_newest_version).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(updateDialog());

        // an older install is offered the update
        shadowOf(main.getPackageManager()).getInternalMutablePackageInfo(main.getPackageName()).versionCode = 13;
        new AppUpdateUtil(main).update(true);
        waitFor(() -> updateDialog() != null);

        // With the server down, a requested check reports a network problem.
        server.stop();
        serverRestarted = true;
        new AppUpdateUtil(main).update(false);
        waitFor(() -> main.getString(R.string.net_has_problem_to_upgrade).equals(ShadowToast.getTextOfLatestToast()));

        ShadowToast.reset();
        // With no active network, the automatic check shows nothing and the requested one toasts
        // at once, without a wait.
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        new AppUpdateUtil(main).update(true);
        assertEquals(0, ShadowToast.shownToastCount());
        new AppUpdateUtil(main).update(false);
        assertEquals(main.getString(R.string.net_has_problem_to_upgrade), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void forcedUpdateDialogCannotBeClosed() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The final true asks for a forced update, whose dialog has no close icon and cannot be
        // cancelled.
        Dialog dialog = new AppUpdateUtil(main).showUpdateDialog(main, "4.0", "log", null, null, true);
        assertEquals(View.GONE, dialog.findViewById(R.id.ivDel).getVisibility());
        assertFalse(shadowOf(dialog).isCancelable());
    }

    /** Crashes a background thread while the activity is resumed; returns the crash dialog. */
    private static AlertDialog crash(String message) throws Exception {
        // The exception is uncaught on its own thread, so it reaches the app's uncaught-exception
        // handling, which shows the dialog.
        Thread thread = new Thread(() -> {
            throw new IllegalStateException(message);
        });
        thread.start();
        // join makes sure the exception has been thrown before the test waits for the dialog.
        thread.join();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.app_error),
                shadowOf(dialog).getTitle().toString());
        return dialog;
    }

    @Test
    public void crashReportMailsTheTraceAndEndsTheApp() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AlertDialog dialog = crash("boom in background");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> true);
        Intent mail = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // The report goes out as a mailto URI, with the stack trace as body text.
        assertEquals("mailto:crash-report@mail.example", mail.getDataString());
        String trace = mail.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(trace, trace.contains("IllegalStateException: boom in background"));
        assertTrue(main.isFinishing());
        // Robolectric's killProcess only records the pid
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void cancelledCrashReportSendsNothingAndEndsTheApp() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Declining sends nothing, yet the app is still finished and its process killed.
        crash("boom").getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        waitFor(() -> true);
        assertNull(shadowOf(main).getNextStartedActivity());
        assertTrue(main.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
