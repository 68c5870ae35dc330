/*
 * Wraps a RecognizerTalk speech recognizer: the constructor configures it once, and the other
 * methods pass start, stop, cancel, release and user-data calls straight through to it. The class
 * also holds the command words and slot tags used elsewhere, with two static lists that are filled
 * when the class loads.
 */
package com.ralsadex.mie.smartvoiceassistant.talk;

import android.content.Context;

import cn.gardario.vui.recognizer.IRecognizerTalkListener;
import cn.gardario.vui.recognizer.RecognizerTalk;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RecognizeEngine {
	
	private RecognizerTalk mRecognizer;
	
	public static final String CMD_PAUSE = "暂停";
	public static final String CMD_PLAY = "播放";
	public static final String CMD_NEXT = "下一首";
	public static final String CMD_PRE = "上一首";

	public static final String MUSIC_1 = "听歌";
	public static final String MUSIC_2 = "音乐";
	
	public static final String TAG_CONTACT = "Contact";
	public static final String TAG_SONG = "Song";
	public static final String TAG_SINGER = "Singer";
	
	//控制命令词，暂停、上一首、下一首
	public static List<String> mControlList = new ArrayList<String>();
	
	public static final String TAG_CHANNEL = "Channel";
	public static final String TAG_APPS = "Apps";
	public static final String TAG_SETTING = "Setting";
	public static final String TAG_VIDEO = "Video";
	
	//点歌命令词，听歌、音乐、播放
	public static List<String> mMusicList = new ArrayList<String>();
	
	static{
		// The lists are static and mutable, so every instance shares them. The control list holds
		// pause, previous and next in that order, while CMD_PLAY goes into the music list.
		mControlList.add(CMD_PAUSE);
		mControlList.add(CMD_PRE);
		mControlList.add(CMD_NEXT);
		
		mMusicList.add(MUSIC_1);
		mMusicList.add(MUSIC_2);
		mMusicList.add(CMD_PLAY);
	}
	public RecognizeEngine(Context context, IRecognizerTalkListener listener){
		// The listener is attached before init, and user data is cleared to null, so each engine
		// starts with no custom vocabulary until setUserData is called. The recording timeout is
		// passed as 5*1000, that is 5000.
		mRecognizer = new RecognizerTalk(context);
		mRecognizer.setListener(listener);
		mRecognizer.init();
		mRecognizer.setUserData(null);
		mRecognizer.setRecordingTimeout(5*1000);
		mRecognizer.setNetMode("DEFAULT");
	}
	
	public void setUserData(Map<String,List<String>> userdata){
		mRecognizer.setUserData(userdata);
	}
	public void start(){
		mRecognizer.start();
	}
	public void release(){
		mRecognizer.release();
	}
	public void stop(){
		mRecognizer.stop();
	}
	public void cancel(){
		mRecognizer.cancel();
	}
}
