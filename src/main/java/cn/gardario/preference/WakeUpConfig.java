/*
 * Keeps the wake-up settings as mutable statics and offers helpers for naming and opening
 * recording files. init(Context) puts the model folder under the app's files directory.
 * openRecordFile writes into recordingDataDir, which init does not set, so it must be assigned
 * before any recording file is opened.
 */
package cn.gardario.preference;

import android.content.Context;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 唤醒配置：唤醒词、置信度和模型、录音目录。
 */
public class WakeUpConfig {

	public static double benchmark = 0;
	public static float scoreThreshold = 0;
	public static List commandList = new ArrayList();
	public static List grammarNames = new ArrayList();
	public static String grammar = "";
	public static String modelDir = "";
	public static String recordingDataDir = "";
	public static boolean debug = false;
	public static boolean debugLog = false;
	public static boolean engineReady = false;

	private static String mFileName = null;

	public static void init(Context context) {
		modelDir = context.getFilesDir().getAbsolutePath() + "/GardaRio/wakeup/";
		// grammar starts out as the model folder path itself.
		grammar = modelDir;
	}

	public static List getCommandList() {
		return commandList;
	}

	public static void setCommandList(List list) {
		commandList = list;
	}

	public static String getTimeStamp() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
	}

	/**
	 * @return 本次录音文件名，整个进程内不变
	 */
	public static String newFileName() {
		// Lazy and unsynchronized: the first call fixes the name from the clock in yyyyMMdd_HHmmss
		// form, and later calls reuse it. All recordings in the process therefore share one base
		// name and differ only by ext.
		if (mFileName == null) {
			mFileName = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
		}
		return mFileName;
	}

	public static FileOutputStream openRecordFile(String name, String ext, boolean append) {
		return openOutputFile(recordingDataDir, name, ext, append);
	}

	public static FileOutputStream openOutputFile(String dir, String name, String ext, boolean append) {
		try {
			File folder = new File(dir);
			// The result of mkdirs is ignored. If the folder cannot be made, the stream
			// constructor fails below and null is returned.
			folder.mkdirs();
			// name and ext are joined as given, so ext must carry its own dot, e.g. ".pcm"; with
			// "pcm" the file would be named namepcm.
			return new FileOutputStream(new File(folder, name + ext), append);
		} catch (FileNotFoundException e) {
			// Callers get null, not an exception, when the file cannot be opened.
			return null;
		}
	}
}
