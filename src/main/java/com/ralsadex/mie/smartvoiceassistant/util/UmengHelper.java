/*
 * Records usage events through the Umeng MobclickAgent, each with a count value of 1, using the
 * event ids defined here as constants. FunctionUIAnalytics maps a service descriptor string to one
 * of four UI events, while AnalyticsAction sends whatever id it is given.
 */
package com.ralsadex.mie.smartvoiceassistant.util;

import com.ralsadex.mie.smartvoiceassistant.SHContext;
import com.umeng.analytics.MobclickAgent;

public class UmengHelper {

	public final static String CALL_SESSION = "call_session";
	public final static String CALL_OK = "call_ok";
	public final static String CALL_CANCEL = "call_cancel";
	
	public final static String CALL_COMMAND_OK = "call_command_ok";
	public final static String CALL_COMMAND_CANCEL = "call_command_cancel";
	public final static String CALL_COMMAND_REDIAL = "call_command_redial";
	
	public final static String CALL_UI = "call_ui";

	public final static String WEATHER_SESSION = "weather_session";
	public final static String WEATHER_CITY = "weather_city";
	public final static String WEATHER_UI = "weather_ui";
	
	public final static String MAP_ROUTE_SESSION = "map_route_session";
	public final static String MAP_DIANPING_SESSION = "map_poi_session";
	public final static String MAP_LOC_FAIL = "map_loc_fail";
	public final static String MAP_UI = "map_ui";
	
	public final static String MUSIC_SESSION = "music_session";
	public final static String MUSIC_COMMAND = "music_command";
	public final static String MUSIC_FOUND_PLAY = "music_found_play";
	public final static String MUSIC_GOTO_PLAYER = "music_goto_player";
	public final static String MUSIC_UI = "music_ui";
	
	/*---------other----------*/
	public final static String CHAT_SESSION = "chat_session";
	public final static String OTHER_SESSION = "other_session";
	
	public final static String OTHER_WEBVIEW = "other_webview";

	
	public static void FunctionUIAnalytics(String service) {
		// Matching compares the whole JSON text exactly, so a different field order or extra
		// whitespace matches no branch and nothing is recorded. A null service throws
		// NullPointerException.
		if (service.equals("{\"text\":\"cn.gardario.music\",\"service\":\"cn.gardario.music\"}")) {
			// The application context comes from SHContext rather than from the caller, so events
			// can be sent without passing a context in.
			MobclickAgent.onEventValue(SHContext.getInstance().getApplicationContext(), MUSIC_UI, null, 1);
		} 
		else if (service.equals("{\"text\":\"cn.gardario.call\",\"service\":\"cn.gardario.call\"}")) {
			MobclickAgent.onEventValue(SHContext.getInstance().getApplicationContext(), CALL_UI, null, 1);
		} 
		else if (service.equals("{\"text\":\"cn.gardario.map\",\"service\":\"cn.gardario.map\"}")) {
			MobclickAgent.onEventValue(SHContext.getInstance().getApplicationContext(), MAP_UI, null, 1);
		} 
		else if (service.equals("{\"text\":\"cn.gardario.weather\",\"service\":\"cn.gardario.weather\"}")) {
			MobclickAgent.onEventValue(SHContext.getInstance().getApplicationContext(), WEATHER_UI, null, 1);
		}
	}
	
	public static void AnalyticsAction(String vAction) {
		// Any string is accepted as the event id, including ones not declared above.
		MobclickAgent.onEventValue(SHContext.getInstance().getApplicationContext(), vAction, null, 1);
	}

}
