/*
 * Runs the UpdateManager flow end to end against a local stub server. It covers the check, the
 * offer, the download with its notifications, the install intent, a retry after failure through
 * UpdateService, declining, and resuming a download that an earlier process left behind. APKs are
 * real packages built by aapt into a temp folder that the server serves. Tests call startUpgrade
 * with an action and wait with MainScreenUpdateTest's polling helpers. Results are read from the
 * update notification's RemoteViews, its pending intents, and the activity and service starts that
 * Robolectric records.
 */
package com.ralsadex.base.update;

import static com.ralsadex.base.update.MainScreenUpdateTest.await;
import static com.ralsadex.base.update.MainScreenUpdateTest.awaitDialog;
import static com.ralsadex.base.update.MainScreenUpdateTest.awaitUpdateEnd;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.ralsadex.account.AccountApp;
import com.ralsadex.base.BaseActivity;
import com.ralsadex.base.CustomAlertDialog;
import com.ralsadex.base.UpdateNotifyController;
import com.ralsadex.base.UpdateService;
import com.ralsadex.base.utils.DirType;
import com.ralsadex.base.utils.ServiceContext;
import com.ralsadex.base.utils.UrlConfig;
import com.ralsadex.framework.fs.DirectoryManager;
import com.ralsadex.framework.notification.NotificationCenter;
import com.ralsadex.framework.notification.Subscriber;
import com.ralsadex.framework.util.PrefsUtils;
import com.ralsadex.update.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.text.NumberFormat;
import java.util.Random;

import updateserver.UpdateServer;

/** The update flow end to end against the stub update server on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AccountApp.class)
public class UpdateFlowTest {

	Context app;
	UpdateServer server;
	File apks;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		apks = Files.createTempDirectory("apks").toFile();
		server = new UpdateServer(0, apks);
		server.start();
		PrefsUtils.savePrefString(app, UrlConfig.PREF_UPDATE_URL, "http://127.0.0.1:" + server.getPort() + "/check");
		UrlConfig.init(app);
		// the manager is a process singleton: start it afresh as in a new process of this app
		UpdateManager manager = UpdateManager.getInstance();
		manager.mContext = app;
		manager.init();
		Robolectric.buildActivity(BaseActivity.class).setup();
	}

	@After
	public void tearDown() {
		UpdateManager.getInstance().stopUpgrade();
		server.stop();
	}

	/** An APK of this app's package built with aapt, padded past the downloader's 200 KB minimum. */
	static File buildApk(File dir, int versionCode, String versionName) throws Exception {
		// Each call works in its own temp folder, so builds of different versions never share a
		// manifest or pad file.
		File work = Files.createTempDirectory("apk").toFile();
		File assets = new File(work, "assets");
		assets.mkdirs();
		// 300 KB of random bytes, i.e. 307,200, seeded by the version code: the same version
		// always gives the same bytes, and different versions give different files.
		byte[] pad = new byte[300 * 1024];
		new Random(versionCode).nextBytes(pad);
		try (FileOutputStream out = new FileOutputStream(new File(assets, "pad.bin"))) {
			out.write(pad);
		}
		File manifest = new File(work, "AndroidManifest.xml");
		Files.write(manifest.toPath(), ("<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\""
				+ " package=\"com.ralsadex.mie.smartvoiceassistant\" android:versionCode=\"" + versionCode
				+ "\" android:versionName=\"" + versionName + "\"><application/></manifest>").getBytes("UTF-8"));
		// Named after the version code inside the served folder, so version 1 and version 2 can
		// both be there; tests rename this file to take it from the server.
		File apk = new File(dir, "app-" + versionCode + ".apk");
		// Needs aapt on the PATH and the framework resource APK at this fixed path; a non-zero
		// exit fails the test at once.
		Process p = new ProcessBuilder("aapt", "package", "-f", "-M", manifest.getPath(), "-A", assets.getPath(),
				"-I", "/usr/share/android-framework-res/framework-res.apk", "-F", apk.getPath()).inheritIO().start();
		assertEquals(0, p.waitFor());
		return apk;
	}

	/**
	 * Null when no update notification is posted, which the declining test checks.
	 */
	Notification notification() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getNotification(UpdateNotifyController.UPDATE_NOTIFY_ID);
	}

	String text(Notification n) {
		return text(n.contentView);
	}

	/**
	 * Inflates the RemoteViews into a throwaway parent so the text view can be read.
	 */
	String text(RemoteViews views) {
		View v = views.apply(app, new FrameLayout(app));
		return ((TextView) v.findViewById(R.id.text)).getText().toString();
	}

	/**
	 * Takes the next recorded activity start, so each call uses up one start. The file at path
	 * must match the APK byte for byte; Files.mismatch returns -1 when there is no difference.
	 */
	void assertInstalled(File apk, String path) throws Exception {
		Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(path, install.getData().getPath());
		assertEquals(-1, Files.mismatch(apk.toPath(), new File(path).toPath()));
	}

	@Test
	public void autoCheckShowsNewVersionAndSizeAndAcceptingDownloadsAndInstalls() throws Exception {
		File apk = buildApk(apks, 2, "2.0");
		// A one-slot array, so the lambda can store the views it captures.
		RemoteViews[] beforeFinish = new RemoteViews[1];
		Subscriber<DownloadEvent> watcher = event -> {
			// Captured on the completion event, before the manager rewrites the notification for
			// the finished state; by then the notification still shows the downloading text.
			if (event.event == DownloadEvent.DE_COMPLETE) {
				beforeFinish[0] = notification().contentView;	// the builder reuses its Notification
			}
		};
		NotificationCenter.defaultCenter().subscriber(DownloadEvent.class, watcher);
		try {
			// 0 means the check was started.
			assertEquals(0, UpdateManager.getInstance().startUpgrade(UpdateManager.ACTION_AUTO));
			Dialog dialog = awaitDialog();
			NumberFormat mb = NumberFormat.getNumberInstance();
			mb.setMaximumFractionDigits(2);
			// The offer gives the size in megabytes, with at most two decimals, in the default
			// locale; for example, 307,400 bytes / 1,048,576 = 0.293, which shows as 0.29.
			String size = mb.format(apk.length() / 1024f / 1024f);
			// The tip's question mark is replaced by the version and the size, so the expected
			// text is built the same way.
			assertEquals(app.getString(R.string.update_ask_tip).replace("?", "2.0(" + size + "M)?"),
					((TextView) dialog.findViewById(R.id.dialog_content_message)).getText().toString());
			// Button 2 accepts; the declining test uses button 1.
			dialog.findViewById(R.id.dialog_button2).performClick();
			awaitUpdateEnd();
		} finally {
			NotificationCenter.defaultCenter().unsubscribe(DownloadEvent.class, watcher);
		}
		assertEquals(app.getString(R.string.notification_downloading), text(beforeFinish[0]));
		Notification finish = notification();
		assertEquals(app.getString(R.string.downloaded_finish), text(finish));
		// The finished notification carries the completion action and the APK's path, and the
		// install intent must use that path.
		Intent complete = shadowOf(finish.contentIntent).getSavedIntent();
		assertEquals("com.ralsadex.account.intent.action.DOWNLOAD_COMPLETE", complete.getAction());
		assertInstalled(apk, complete.getStringExtra("path"));
	}

	@Test
	public void manualCheckTipsLatestVersionAndNetworkError() throws Exception {
		buildApk(apks, 1, "1.0");
		// Version 1 is not newer, so the manual check ends with a no-update tip.
		assertEquals(0, UpdateManager.getInstance().startUpgrade(UpdateManager.ACTION_MANUAL));
		awaitUpdateEnd();
		Dialog latest = awaitDialog();
		assertEquals(app.getString(R.string.update_no_need), ((TextView) latest.findViewById(R.id.tv_msg)).getText().toString());
		latest.findViewById(R.id.dialog_button2).performClick();
		assertFalse(latest.isShowing());

		// With no active network, the manual check returns -6 at once and shows the network tip.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertEquals(-6, UpdateManager.getInstance().startUpgrade(UpdateManager.ACTION_MANUAL));
		Dialog tip = awaitDialog();
		assertEquals(app.getString(R.string.tip_network_error), ((TextView) tip.findViewById(R.id.tv_msg)).getText().toString());
	}

	@Test
	public void failedDownloadNotifiesAndItsBroadcastResumesThroughTheService() throws Exception {
		File apk = buildApk(apks, 2, "2.0");
		File away = new File(apk.getPath() + ".away");
		UpdateManager.getInstance().startUpgrade(UpdateManager.ACTION_AUTO);
		Dialog dialog = awaitDialog();
		// Renamed after the offer: the check succeeded, but the download finds nothing.
		assertTrue(apk.renameTo(away));	// the server loses the file after the check
		dialog.findViewById(R.id.dialog_button2).performClick();
		awaitUpdateEnd();
		Notification failed = notification();
		assertEquals(app.getString(R.string.update_download_fail), text(failed));
		// A failed download starts no install.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		assertTrue(away.renameTo(apk));
		// Sending the failure notification's intent, then idling the main looper, leads to an
		// UpdateService start. Robolectric only records that start, so the service is built and
		// started by hand below.
		failed.contentIntent.send();
		shadowOf(Looper.getMainLooper()).idle();
		Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(UpdateService.class.getName(), start.getComponent().getClassName());
		ServiceController<UpdateService> service = Robolectric.buildService(UpdateService.class, start).create().startCommand(0, 1);
		awaitUpdateEnd();
		Intent complete = shadowOf(notification().contentIntent).getSavedIntent();
		assertEquals("com.ralsadex.account.intent.action.DOWNLOAD_COMPLETE", complete.getAction());
		assertInstalled(apk, complete.getStringExtra("path"));
		await(() -> shadowOf(service.get()).isStoppedBySelf());	// on the UpdateEvent after the upgrade
		// Destroyed only after it has stopped itself.
		service.destroy();
	}

	@Test
	public void decliningLeavesTheAppAndTheNextAutoCheckThatDayDoesNotAskButAManualOneDoes() throws Exception {
		buildApk(apks, 2, "2.0");
		UpdateManager.getInstance().startUpgrade(UpdateManager.ACTION_AUTO);
		Dialog asked = awaitDialog();
		// Button 1 declines.
		asked.findViewById(R.id.dialog_button1).performClick();
		awaitUpdateEnd();
		// Declining downloads nothing, so no notification is posted and no install starts.
		assertNull(notification());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		UpdateManager.getInstance().init();	// a restart reads the answer back from the cache file
		// The call still returns 0 but asks nothing: the latest dialog is still the declined one.
		assertEquals(0, UpdateManager.getInstance().startUpgrade(UpdateManager.ACTION_AUTO));
		awaitUpdateEnd();
		assertEquals(asked, ShadowDialog.getLatestDialog());
		// A manual check ignores the answer given that day and asks again, which shows up as a new
		// CustomAlertDialog.
		UpdateManager.getInstance().startUpgrade(UpdateManager.ACTION_MANUAL);
		await(() -> ShadowDialog.getLatestDialog() instanceof CustomAlertDialog && ShadowDialog.getLatestDialog() != asked);
		Dialog again = ShadowDialog.getLatestDialog();
		again.findViewById(R.id.dialog_button1).performClick();
		awaitUpdateEnd();
	}

	/** The cached version info of a download of apk into the cache folder's fileName, as a run before a restart left it. */
	NewVersionInfo version2(File apk, String fileName) {
		// Filled in by hand the way the manager saves it. The APK path lies in the directory
		// manager's cache folder, and the download URL points at the server's copy.
		NewVersionInfo info = new NewVersionInfo();
		info.packageName = app.getPackageName();
		info.versionCode = 2;
		info.versionName = "2.0";
		info.downloadUrl = "http://127.0.0.1:" + server.getPort() + "/apk/" + apk.getName();
		String dir = ((DirectoryManager) ServiceContext.getInstance().getSystemObject("dir")).getDirPath(DirType.cache.value());
		info.apkPath = new File(dir, fileName).getPath();
		return info;
	}

	@Test
	public void aDownloadFinishedBeforeARestartIsInstalledOnResumeWithoutFetchingAgain() throws Exception {
		File apk = buildApk(apks, 2, "2.0");
		UpdateManager manager = UpdateManager.getInstance();
		NewVersionInfo info = version2(apk, "done.apk");
		// A full copy, with currentSize equal to totalSize, marks the download as finished.
		Files.copy(apk.toPath(), new File(info.apkPath).toPath());
		info.totalSize = info.currentSize = apk.length();
		assertTrue(manager.saveNewVersionInfo(info));
		// The server is stopped before the resume, so any fetch would fail; the install has to
		// come from the cached file.
		server.stop();
		manager.init();
		manager.setUpdateNotify(new UpdateNotifyController(app));	// no notification shown yet in this process

		assertEquals(0, manager.startUpgrade(UpdateManager.ACTION_RESUME));
		awaitUpdateEnd();
		assertEquals(app.getString(R.string.downloaded_finish), text(notification()));
		assertInstalled(apk, info.apkPath);
	}

	@Test
	public void aResumeOverAPartOfAnEarlierBuildFailsAndTheNextResumeFetchesTheWholeApk() throws Exception {
		File apk = buildApk(apks, 2, "2.0");
		UpdateManager manager = UpdateManager.getInstance();
		NewVersionInfo info = version2(apk, "part.apk");
		info.totalSize = apk.length() + 4096;	// the server's file has changed since
		// Half of a total that no longer matches the server's file; the part file is all zero
		// bytes, at that total length.
		info.currentSize = info.totalSize / 2;
		Files.write(new File(info.apkPath).toPath(), new byte[(int) info.totalSize]);
		assertTrue(manager.saveNewVersionInfo(info));
		manager.init();

		assertEquals(0, manager.startUpgrade(UpdateManager.ACTION_RESUME));
		awaitUpdateEnd();
		// The first resume fails: it shows the failure notification and installs nothing.
		assertEquals(app.getString(R.string.update_download_fail), text(notification()));
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		// The second resume fetches the whole APK again into the same path and installs it.
		assertEquals(0, manager.startUpgrade(UpdateManager.ACTION_RESUME));
		awaitUpdateEnd();
		assertInstalled(apk, info.apkPath);
	}
}
