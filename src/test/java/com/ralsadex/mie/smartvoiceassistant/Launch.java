/*
 * Launches the app from its LAUNCHER entry and follows each activity started by the one in front
 * until none starts another. It then prints the visible texts and renders the decor view into a
 * PNG. Output goes to standard out with the "LAUNCH:" prefix.
 */
package com.ralsadex.mie.smartvoiceassistant;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app under Robolectric, its host here: launches the manifest's LAUNCHER activity, runs the
 * main looper, follows the activities it starts, then prints the activity in front with the text of its
 * visible views and saves a PNG of its window as target/launch.png.
 * Run with: mvn test -Dtest=Launch -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

	@Test
	public void launch() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Activity front = null;
		// The loop ends when the activity in front starts nothing after two seconds of looper
		// time; the last one built is the one reported.
		while (intent != null) {
			Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			front = Robolectric.buildActivity(type, intent).setup().get();
			// Two seconds let delayed posts, such as a timer that opens the next screen, fire
			// before the started-activity queue is read.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
			// getNextStartedActivity consumes the intent, so each started activity is followed
			// once.
			intent = shadowOf(front).getNextStartedActivity();
		}
		System.out.println("LAUNCH: in front: " + front.getClass().getName());
		View root = front.getWindow().getDecorView();
		printTexts(root);
		// A decor view that was never laid out has zero size, which createBitmap rejects, so
		// 480×800 is used instead.
		int width = root.getWidth() > 0 ? root.getWidth() : 480, height = root.getHeight() > 0 ? root.getHeight() : 800;
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		// Real pixels come out only because the class runs in NATIVE graphics mode.
		root.draw(new Canvas(bitmap));
		// The path is relative to the working directory, which under Maven is the module
		// directory.
		File png = new File("target/launch.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("LAUNCH: window saved to " + png.getAbsolutePath());
	}

	private static void printTexts(View view) {
		// A hidden view hides its whole subtree, so nothing under it is printed.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("LAUNCH: text: " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
