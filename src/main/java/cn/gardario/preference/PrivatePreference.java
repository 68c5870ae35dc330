/*
 * Captures the package name, version name, device id and files directory from the application
 * context in init(Context), and opens the private SharedPreferences store. Other classes, such as
 * AppConfig.init, read the resulting static fields afterwards. getValue returns the caller's
 * default until init has run.
 */
package cn.gardario.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;

import cn.gardario.common.DeviceTool;

/**
 * 设备和应用信息，以及保存的用户设置。使用前先调用 init(Context)。
 */
public class PrivatePreference {

	private static final String PREFERENCE_NAME = "gardario_private_preference";

	public static String PACKAGE = "";
	public static String VERSION = "";
	public static String IMEI = "";
	/** 本应用不经渠道发布 */
	public static String DISTRIBUTORS = "";

	/** 应用私有文件目录，以 "/" 结尾 */
	static String FILES_DIR = "";

	private static SharedPreferences mPreferences;

	public static void init(Context context) {
		// Prefers the application context so the values come from the app rather than from the
		// component passed in. Falls back to that component when getApplicationContext returns
		// null.
		Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		PACKAGE = app.getPackageName();
		// A missing package or a null versionName leaves VERSION empty instead of failing init.
		try {
			PackageInfo info = app.getPackageManager().getPackageInfo(PACKAGE, 0);
			VERSION = info.versionName == null ? "" : info.versionName;
		} catch (Exception e) {
			VERSION = "";
		}
		IMEI = DeviceTool.getDeviceId(app);
		// The trailing "/" lets AppConfig.init append folder names directly.
		FILES_DIR = app.getFilesDir().getAbsolutePath() + "/";
		mPreferences = app.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
	}

	public static String getValue(String key, String defaultValue) {
		// Before init there is no store, so every key reads as defaultValue.
		if (mPreferences == null) {
			return defaultValue;
		}
		return mPreferences.getString(key, defaultValue);
	}

	/**
	 * The hidden server address is not decoded in this build: AppConfig.domain is null, so the
	 * activation and update centers are never given a domain.
	 */
	public static String decrypt(int[] data) {
		throw new UnsupportedOperationException("no hidden value is decoded here");
	}
}
