/*
 * resovleURL returns its argument untouched, and a null URL comes back as null.
 */
package com.ralsadex.framework.network;

/**
 * 下载地址的主机名解析。不做额外的解析缓存，地址原样交给系统的 DNS。
 */
public class HostNameResolver {

	public static String resovleURL(String url) {
		return url;
	}
}
