/*
 * Checks the update prompts that the main screen shows, using a local stub server that serves APKs
 * from a temp folder. Each test builds an APK of a chosen version and opens the main screen
 * through MainScreen. It then polls with await until the update thread has shown a dialog or
 * finished. setUp points the saved update URL at the server's port and re-inits the singleton
 * UpdateManager; tearDown stops any upgrade before stopping the server. await, awaitDialog and
 * awaitUpdateEnd are shared with UpdateFlowTest.
 */
package com.ralsadex.base.update;

import static com.ralsadex.base.update.UpdateFlowTest.buildApk;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.ralsadex.base.utils.UrlConfig;
import com.ralsadex.framework.util.PrefsUtils;
import com.ralsadex.mie.smartvoiceassistant.MainScreen;
import com.ralsadex.mie.smartvoiceassistant.R;
import com.ralsadex.mie.smartvoiceassistant.activity.MainActivity;
import com.ralsadex.mie.smartvoiceassistant.update.UpdateVersionDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import updateserver.UpdateServer;

/** The update checks with the dialogs the main screen installs, against the stub update server on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenUpdateTest {

	Context app = RuntimeEnvironment.getApplication();
	UpdateServer server;
	File apks;

	@Before
	public void setUp() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		apks = Files.createTempDirectory("apks").toFile();
		// Port 0 is passed here and the port actually used is read back with getPort for the
		// update URL.
		server = new UpdateServer(0, apks);
		server.start();
		// Saved before UrlConfig.init, so init reads this URL.
		PrefsUtils.savePrefString(app, UrlConfig.PREF_UPDATE_URL, "http://127.0.0.1:" + server.getPort() + "/check");
		UrlConfig.init(app);
		// the manager is a process singleton: start it afresh as in a new process of this app
		UpdateManager manager = UpdateManager.getInstance();
		// stopUpgrade ends whatever an earlier test left running in the shared singleton before
		// its context is replaced and init runs again.
		manager.stopUpgrade();
		manager.mContext = app;
		manager.init();
	}

	@After
	public void tearDown() {
		UpdateManager.getInstance().stopUpgrade();
		server.stop();
	}

	/**
	 * Waits for the update thread, running the main looper with the clock moving: the main screen's frames
	 * follow the clock, and a view waiting for its frame holds the looper's plain messages back.
	 */
	static void await(BooleanSupplier condition) throws InterruptedException {
		// A 30 second limit. The condition is checked before each round, and one more idle after
		// it holds lets the UI react to the last change.
		long end = System.currentTimeMillis() + 30000;
		while (!condition.getAsBoolean()) {
			MainScreen.idle(20);
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			Thread.sleep(10);
		}
		MainScreen.idle(20);
	}

	static Dialog awaitDialog() throws InterruptedException {
		// Both checks are needed: the latest dialog may exist but already be dismissed.
		await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		return ShadowDialog.getLatestDialog();
	}

	static void awaitUpdateEnd() throws InterruptedException {
		await(() -> !UpdateManager.getInstance().isUpdating());
	}

	private static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	@Test
	public void theCheckAtStartShowsTheNewVersionAndItsSize() throws Exception {
		// Version 2 is newer than the app's 1.0, so the check at start must offer it; the size
		// text carries the APK's length in bytes.
		File apk = buildApk(apks, 2, "2.0");
		MainScreen.open();
		Dialog dialog = awaitDialog();
		assertTrue(dialog instanceof UpdateVersionDialog);
		assertEquals(app.getString(R.string.update_new_version, "2.0"), text(dialog, R.id.update_version));
		assertEquals(app.getString(R.string.update_size, String.valueOf(apk.length())), text(dialog, R.id.update_size));
		// Cancelling, then waiting for the update to end, leaves no running upgrade behind for
		// tearDown.
		dialog.findViewById(R.id.update_cancel).performClick();
		awaitUpdateEnd();
	}

	@Test
	public void theSettingsRowTipsTheLatestVersionOrShowsTheNewOne() throws Exception {
		// Version 1 is not newer than the installed app, so nothing is offered.
		buildApk(apks, 1, "1.0");
		MainActivity main = MainScreen.open();
		awaitUpdateEnd();	// the check at start finds nothing newer and shows nothing
		View row = MainScreen.settings(main).findViewById(R.id.rl_update_version);
		row.performClick();
		awaitUpdateEnd();
		// A manual check with nothing newer shows a tip dialog, where the check at start stayed
		// silent.
		Dialog latest = awaitDialog();
		assertEquals(app.getString(R.string.update_dlg_new_version), text(latest, R.id.tv_dlg));

		// With version 2 now on the server, the next tap on the same row offers it. The wait is on
		// the dialog's type because the earlier tip is still the latest dialog until then.
		buildApk(apks, 2, "2.0");
		row.performClick();
		await(() -> ShadowDialog.getLatestDialog() instanceof UpdateVersionDialog && ShadowDialog.getLatestDialog().isShowing());
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(app.getString(R.string.update_new_version, "2.0"), text(dialog, R.id.update_version));
		dialog.findViewById(R.id.update_cancel).performClick();
		awaitUpdateEnd();
	}
}
