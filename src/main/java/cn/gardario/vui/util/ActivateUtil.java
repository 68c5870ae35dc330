/*
 * Date helpers for the activation file: formats today's date as yyyy-MM-dd and counts whole days
 * between two dates.
 */
package cn.gardario.vui.util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 激活文件的日期工具：激活文件内容为 "日期;标志"。
 */
public class ActivateUtil {

	/**
	 * 激活文件内容的格式：{0} 日期，{1} 激活标志
	 */
	public static final String ACTIVATE_DATA_FORMAT = "{0};{1}";

	public static DateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

	/**
	 * Milliseconds in one day: 86,400,000.
	 */
	private static final long DAY = 24L * 60 * 60 * 1000;

	/**
	 * @return 今天的日期
	 */
	public static String generateDate() {
		return mDateFormat.format(new Date());
	}

	/**
	 * @return 从 from 到 to 相隔的天数
	 */
	public static long getLimitDate(Date from, Date to) {
		// Rounds rather than truncates, so a 23-hour gap across a clock shift still counts as 1.
		// From midnight to midnight ten days later gives 10, and a to that lies before from gives
		// a negative count.
		return Math.round((double) (to.getTime() - from.getTime()) / DAY);
	}
}
