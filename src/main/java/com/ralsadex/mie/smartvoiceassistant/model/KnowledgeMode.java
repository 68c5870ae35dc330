/*
 * Picks or joins phrases from string-array resources read through the KnowledgeBase cache. The
 * arrays are treated as a head entry at index 0 followed by content entries from index 1. The
 * head-string methods return element 0, the content methods skip it, and getRandomString draws
 * from the whole array. The String-action overloads map four fixed action names to their example
 * arrays and return null for any other action.
 */
package com.ralsadex.mie.smartvoiceassistant.model;

import android.content.Context;

import com.ralsadex.mie.smartvoiceassistant.R;

import java.util.Random;

public class KnowledgeMode {
	
	public final static String TAG = KnowledgeMode.class.getSimpleName();

	/**
	 * 下标1为开始位置的数组
	 */
	private static final int KNOWLEDGE_ARRAY_START_INDEX = 1;

	private static Random mRandom = new Random();

	/**
	 * 获取一条随机欢迎语
	 */
	public static String getRandomString(Context context, int res) {
		String[] answerArr = KnowledgeBase.getStringArray(context, res);
		return getRandomItem(answerArr);
	}

	/**
	 * 获取一条头欢迎语
	 */
	public static String getHeadString(Context context, int res) {
		String[] answerArr = KnowledgeBase.getStringArray(context, res);
		return answerArr.length >= 1 ? answerArr[0] : "";
	}
	
	public static String getHeadString(Context context, String action) {
		int res = 0;
		if (action.equals("cn.gardario.call")) {
			res = R.array.function_example_call;
		} else if (action.equals("cn.gardario.music")) {
			res = R.array.function_example_music;
		} else if (action.equals("cn.gardario.map")) {
			res = R.array.function_example_route;
		} else if (action.equals("cn.gardario.weather")) {
			res = R.array.function_example_weather;
		} else {
			return null;
		}
		
		String[] answerArr = KnowledgeBase.getStringArray(context, res);
		return answerArr.length >= 1 ? answerArr[0] : "";
	}
	
	/**
	 * 获取一条随机的内容词汇
	 */
	public static String getRandomContentString(Context context, int res) {
		String[] answerArr = KnowledgeBase.getStringArray(context, res);
		return getRandomItem(answerArr, KNOWLEDGE_ARRAY_START_INDEX);
	}

	/**
	 * 获取所有词汇
	 */
	public static String getAllString(Context context, int res) {
		String[] answerArr = KnowledgeBase.getStringArray(context, res);
		StringBuilder sb = new StringBuilder();
		if (answerArr != null && answerArr.length > 0) {
			// Joins content entries with a blank line between them. For {"head", "a", "b"} the
			// loop runs twice and yields "a\n\nb", and a one-element array gives an empty string.
			for(int i = 0; i < (answerArr.length - KNOWLEDGE_ARRAY_START_INDEX); i++) {
				if (sb.length() > 0) {
					sb.append("\n\n");
				}
				sb.append(answerArr[i + KNOWLEDGE_ARRAY_START_INDEX]);
			}
		}
		return sb.toString();
	}
	
	/**
	 * 获取所有词汇
	 */
	public static String[] getAllString(Context context, String action) {
		int res = 0;
		if (action.equals("cn.gardario.call")) {
			res = R.array.function_example_call;
		} else if (action.equals("cn.gardario.music")) {
			res = R.array.function_example_music;
		} else if (action.equals("cn.gardario.map")) {
			res = R.array.function_example_route;
		} else if (action.equals("cn.gardario.weather")) {
			res = R.array.function_example_weather;
		} else {
			return null;
		}
		
		// Unlike the int overload, this returns the whole array, head entry included.
		return KnowledgeBase.getStringArray(context, res);
	}

	/**
	 * 从数组中获取一条随机词汇
	 * 
	 * @param arr
	 *            字符串数组
	 */
	private static String getRandomItem(String[] arr) {
		if(arr == null || arr.length == 0) {
			return "";
		}
		return arr[mRandom.nextInt(arr.length)];
	}

	/**
	 * 从数组中获取一条随机词汇
	 * 
	 * @param arr
	 *            字符串数组
	 */
	private static String getRandomItem(String[] arr, int startIndex) {	
		if(arr == null || arr.length == 0 || arr.length <= startIndex) {
     		return "";
     	}
		// nextInt(arr.length - startIndex) gives 0 to length-startIndex-1, which is then shifted
		// by startIndex. With length 4 and start 1 that is index 1, 2 or 3, never the head.
		return arr[mRandom.nextInt(arr.length - startIndex) + startIndex];
	}
}
