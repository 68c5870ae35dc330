/*
 * Holds one shared string constant, DIR_MANAGER, whose value is "dir".
 */
package com.ralsadex.mie.smartvoiceassistant;

public class ServiceName {
	public static final String DIR_MANAGER = "dir";
	
}
