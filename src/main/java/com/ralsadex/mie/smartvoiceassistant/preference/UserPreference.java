/*
 * Holds shared string constants only: key names, JSON payloads pairing a text and a service field,
 * and a search address prefix, with no state or behavior.
 */
package com.ralsadex.mie.smartvoiceassistant.preference;

public class UserPreference {
    public static final String TAG = UserPreference.class.getSimpleName();

    public static final String THREAD_INIT_PHONE = "thread_initphone";
    public static final String ALLOW_ACCESS = "allow_access";

    public static final String KEY_CALL_NUMBER = "key_call_number";
    public static final String KEY_USED = "key_used";
    public static final String NOTIF_KEY_PLAY = "key_play";
    public static final String NOTIF_VOL = "vol";
    public static final String KEY_ENABLE_TTS = "Key_Enable_TTS";


    /**
     * Each hint payload repeats one name in both its text and service fields, one per domain:
     * call, music, weather, map.
     */
    public static final String PROTOCAL_CALL_HINT = "{\"text\":\"cn.gardario.call\",\"service\":\"cn.gardario.call\"}";
    public static final String PROTOCAL_MUSIC_HINT = "{\"text\":\"cn.gardario.music\",\"service\":\"cn.gardario.music\"}";
    public static final String PROTOCAL_WEATHER_HINT = "{\"text\":\"cn.gardario.weather\",\"service\":\"cn.gardario.weather\"}";
    public static final String PROTOCAL_MAP_HINT = "{\"text\":\"cn.gardario.map\",\"service\":\"cn.gardario.map\"}";

    /**
     * Unlike the hints, this payload has a Chinese text value and a semantic object whose intent
     * is empty.
     */
    public static final String PROTOCAL_SONG_DEF = "{\"text\":\"音乐\",\"service\":\"cn.gardario.music\",\"semantic\":{\"intent\":{}}}";

    /**
     * Ends at the empty word= query parameter, so text appended to it becomes the search term.
     */
    public static final String SEARCH_URL = "http://m.baidu.com/s?word=";

}
