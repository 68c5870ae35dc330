package com.ralsadex.base.utils;

/**
 * 要求退出应用的消息，由 AccountApp 处理
 */
public class ExitEvent {

	/** 退出原因，1：强制更新未完成 */
	public int exitCause;
}
