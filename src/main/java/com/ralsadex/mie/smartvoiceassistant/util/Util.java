/*
 * Static helpers for the app: default preferences, a three-pass box blur of a bitmap, the package
 * version name, a digits-only check, a network check, and a BD-09 to GCJ-02 coordinate conversion.
 * None of them keep state between calls.
 */
package com.ralsadex.mie.smartvoiceassistant.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.text.TextUtils;

public class Util {

	private static final double X_PI = Math.PI * 3000.0 / 180.0;

	public static SharedPreferences getDefaultSharedPreferences(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	/**
	 * A blurred copy of the bitmap: a box blur of the given radius, run three times over the
	 * rows and then the columns, which comes close to a Gaussian blur.
	 */
	public static Bitmap fastblur(Context context, Bitmap sentBitmap, int radius) {
		// Copies into a mutable ARGB_8888 bitmap, so the caller's bitmap is never changed and
		// setPixels can write the copy; a radius below 1 returns that copy unblurred.
		Bitmap bitmap = sentBitmap.copy(Bitmap.Config.ARGB_8888, true);
		if (radius < 1) {
			return bitmap;
		}
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int[] pix = new int[w * h];
		bitmap.getPixels(pix, 0, w, 0, 0, w, h);
		int[] tmp = new int[w * h];
		// Each pass blurs rows from pix into tmp, then columns from tmp back into pix, so the
		// result is always in pix after the loop.
		for (int pass = 0; pass < 3; pass++) {
			boxBlur(pix, tmp, w, h, radius, true);
			boxBlur(tmp, pix, w, h, radius, false);
		}
		bitmap.setPixels(pix, 0, w, 0, 0, w, h);
		return bitmap;
	}

	/** Averages each pixel with its neighbours up to radius away along rows or columns. */
	private static void boxBlur(int[] src, int[] dst, int w, int h, int radius, boolean rows) {
		int lines = rows ? h : w;
		int len = rows ? w : h;
		for (int line = 0; line < lines; line++) {
			for (int i = 0; i < len; i++) {
				int a = 0, r = 0, g = 0, b = 0, n = 0;
				// At the edges the window is cut short instead of padded. With radius 2 and len
				// 10, pixel 0 averages pixels 0 to 2 (n = 3), while pixel 5 averages pixels 3 to 7
				// (n = 5).
				for (int k = Math.max(0, i - radius); k <= Math.min(len - 1, i + radius); k++) {
					int p = rows ? src[line * w + k] : src[k * w + line];
					// The alpha channel is read with >>> so the sign bit does not spread into it.
					a += (p >>> 24) & 0xff;
					r += (p >> 16) & 0xff;
					g += (p >> 8) & 0xff;
					b += p & 0xff;
					n++;
				}
				// Integer division rounds each channel average down, and every channel stays
				// within 0 to 255, so the shifts never overlap.
				int v = ((a / n) << 24) | ((r / n) << 16) | ((g / n) << 8) | (b / n);
				if (rows) {
					dst[line * w + i] = v;
				} else {
					dst[i * w + line] = v;
				}
			}
		}
	}

	/**
	 * Throws NameNotFoundException for the caller to handle instead of returning a default.
	 */
	public static String getVersionName(Context context) throws PackageManager.NameNotFoundException {
		return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
	}

	/** True when the text is made of digits only. */
	public static boolean isNumber(String text) {
		if (TextUtils.isEmpty(text)) {
			return false;
		}
		for (int i = 0; i < text.length(); i++) {
			// Character.isDigit accepts any Unicode digit, so fullwidth or Arabic-Indic digits
			// also pass, and null or empty text is false.
			if (!Character.isDigit(text.charAt(i))) {
				return false;
			}
		}
		return true;
	}

	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing service or no active network both count as not connected.
		if (cm == null) {
			return false;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * Converts BD-09 coordinates (the map SDK's) to GCJ-02.
	 *
	 * @return {lat, lng}
	 */
	public static double[] bdToGCJ(double lat, double lng) {
		double x = lng - 0.0065;
		double y = lat - 0.006;
		double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * X_PI);
		double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * X_PI);
		// Returns z*sin(theta) first as the latitude and z*cos(theta) second as the longitude,
		// matching the documented {lat, lng} order.
		return new double[] { z * Math.sin(theta), z * Math.cos(theta) };
	}
}
