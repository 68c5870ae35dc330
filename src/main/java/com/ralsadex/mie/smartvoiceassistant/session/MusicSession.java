/*
 * Turns a parsed music request into playback from the local playlist. putProtocol lets the base
 * class fill mText, mService and mSemantic, then picks the song to search for and shows the
 * question. It passes transport words or setting operators to isMusicControl, which starts
 * MusicService actions. It then looks the song up in the local playlist, sets the current track
 * through MusicUtils, and either posts the player view to the session manager handler or adds a
 * text answer or the empty-library view. The song field is shared between putProtocol and
 * isMusicControl, which clears it so that a command falls through to the current track instead of
 * a search.
 */
package com.ralsadex.mie.smartvoiceassistant.session;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.ralsadex.framework.log.NLog;
import com.ralsadex.mie.smartvoiceassistant.R;
import com.ralsadex.mie.smartvoiceassistant.SHContext;
import com.ralsadex.mie.smartvoiceassistant.model.KnowledgeMode;
import com.ralsadex.mie.smartvoiceassistant.music.MusicService;
import com.ralsadex.mie.smartvoiceassistant.music.data.PlayList;
import com.ralsadex.mie.smartvoiceassistant.music.data.PlayListDataSingleton;
import com.ralsadex.mie.smartvoiceassistant.music.util.MusicUtils;
import com.ralsadex.mie.smartvoiceassistant.music.util.TrackInfo;
import com.ralsadex.mie.smartvoiceassistant.talk.RecognizeEngine;
import com.ralsadex.mie.smartvoiceassistant.util.UmengHelper;
import com.ralsadex.mie.smartvoiceassistant.view.ButtonView;
import com.ralsadex.mie.smartvoiceassistant.view.MusicPlayerView;
import com.ralsadex.mie.smartvoiceassistant.view.SessionContainer;

import java.util.List;

import org.json.JSONObject;

public class MusicSession extends SingleBaseSession {
	
	/**
	 * Search key for the playlist lookup; an empty value means no specific song was asked for.
	 */
	private String song;
	
    private MusicPlayerView mMusicView;
    
    public MusicSession(Context context, Handler handler, MusicPlayerView musicView) {
        super(context, handler);
        TAG = MusicSession.class.getSimpleName();
        mMusicView = musicView;
    }
    
    public MusicPlayerView getPlayerView() {
        return mMusicView;
    }

    @Override
    public void putProtocol(JSONObject protocol) {
        super.putProtocol(protocol );
        // When the recognized text is exactly the music service id, only the help hint is shown
        // and no lookup happens.
        if(mText.equals("cn.gardario.music")){
	    		addHelpHintView(mService);  //直接跳转到帮助用户反馈用户故意跳转到帮助页面
        }else{
    		UmengHelper.AnalyticsAction("music_session");
    	    // Outside the music service the whole recognized text is the search key, or the
    	    // knowledge head string when the text is empty; inside it the key is the intent's song
    	    // slot, or empty if that slot is absent.
    	    if(!mService.equals("cn.gardario.music")) {
    	        song = mText;	
    	        if(TextUtils.isEmpty(mText)){
    	        		song = KnowledgeMode.getHeadString(mContext,"cn.gardario.music");
    	        }else{
    	        		song = mText;	
    	        }
    	    } else {
    	    		JSONObject intent = getJSONObject(mSemantic, "intent");
    	    		
    	    	    song = getJsonValue(intent, "song", "");
    	    }
    	    
    		if(TextUtils.isEmpty(mText)){
    			addQuestionViewText(KnowledgeMode.getHeadString(mContext,"cn.gardario.music"));
    		}else{
    			addQuestionViewText(mText);
    		}
    	    
    	    // 如果是暂停命令，则直接退出
    	    boolean pause = isMusicControl();
    	    // Only pause stops here; next, previous and play have already started their service
    	    // action and cleared song, so they go on to show the player.
    	    if(pause){
    	    		return;
    	    }
    	    // 文本是通用的音乐请求词时，不按歌名查找
    	    for (int i = 0; i < RecognizeEngine.mMusicList.size(); i++) {
				if (mText.equalsIgnoreCase(RecognizeEngine.mMusicList.get(i))) {
					song = "";
					break;
				}
			}
    	    PlayList playList = PlayListDataSingleton.getInstance().getPlayListLocal();
    	    if(playList == null){
    	    		NLog.e(TAG, "playlist is null");
    	    		addEmptyMusicView();
    	    		return;
    	    }
    	    List<TrackInfo> trackList = playList.getAllTracks();
    	    if(trackList!= null){
    	    		// 如果界面被释放，则退出
    	    		if(mContext == null){
    	    			NLog.e(TAG, "musicview is release");
    	    			return;
    	    		}
    	    		boolean play = false;
    	    		// For example, with song "" and a non-empty list, if no track matches, the
    	    		// second branch plays the current app track, or the first track when none is
    	    		// set.
    	    		TrackInfo track = MusicUtils.findMusicByKey(song, trackList);
    	    		if(track != null){
    	    			//找到并且播放音乐
    	    			UmengHelper.AnalyticsAction("music_found_play");
    	    			NLog.e(TAG, "findplay");
    	    			play = true;
    	    			MusicUtils.setAppTrack(track);
    	    			addAnswerViewText(SHContext.getInstance().getApplicationContext().getString(R.string.session_music));
    	    		}else{
    	    			if(TextUtils.isEmpty(song) && trackList.size() != 0){
    	    				//没找到并且播放音乐
    	    				NLog.e(TAG, "nofindplay");
    	    				play = true;
    	    				// An already selected track is kept, so a bare play request continues
    	    				// with it rather than jumping to the first entry.
    	    				if(MusicUtils.getAppTrack() == null){
    	    					MusicUtils.setAppTrack(trackList.get(0));
    	    				}
    	    				addAnswerViewText(SHContext.getInstance().getApplicationContext().getString(R.string.session_music));
    	    			}else{
    	    				//没找到并且不播放音乐
    	    				NLog.e(TAG, "nofindnoplay");
    	    				// A current track is still chosen here, even though this branch never
    	    				// sends the player message.
    	    				if(MusicUtils.getAppTrack() == null && trackList.size() != 0){
    	    					MusicUtils.setAppTrack(trackList.get(0));
    	    				}
    	    				// An empty library gets the empty view; a non-empty one gets the
    	    				// not-found answer and no player view.
    	    				if(trackList.size() == 0){
    	    					addEmptyMusicView();
    	    					return;
    	    				}
    	    				addAnswerViewText(SHContext.getInstance().getApplicationContext().getString(R.string.session_music_error));
    	    				return;
    	    			}
    	    		}
    	    		
    	    		mMusicView.setPlayList(trackList);
    	    		// The view's hash code is registered with SessionContainer before message 1008
    	    		// carries the view to the session manager handler.
    	    		SessionContainer.addViewNow(mMusicView.hashCode());
    	    		Message msg = new Message();
    	    		msg.what = 1008;
    	    		msg.obj = mMusicView;
    	    		// The handler receives the play decision as 1 or 0 in arg1.
    	    		msg.arg1 = play ? 1 : 0;
    	    		mSessionManagerHandler.sendMessage(msg);
    	    		
    	    }else{
    	    		//音乐列表为空
    	    		addEmptyMusicView();
    	    }	
        }
    }
    
    /**
     * Runs a transport command by starting MusicService with the matching action intent. It
     * responds to one of four fixed command words, compared ignoring case, or to an ACT_ operator
     * when the service is the settings service. It returns true only for pause, from either
     * source. Every other outcome returns false, including unmatched text, which changes nothing.
     */
    private boolean  isMusicControl(){
    		boolean ret = false;
    		if(mText.equalsIgnoreCase("下一首")){
    			UmengHelper.AnalyticsAction("music_command");
    			song = "";
	    		// 下一首
	    		mContext.startService(MusicService.getServiceIntent("com.ralsadex.mie.smartvoiceassistant.music.action.NEXT"));
	    	} else if(mText.equalsIgnoreCase("上一首")){
	    		UmengHelper.AnalyticsAction("music_command");
	    		song = "";
	    		// 上一首
	    		mContext.startService(MusicService.getServiceIntent("com.ralsadex.mie.smartvoiceassistant.music.action.PREVIOUS"));
	    	} else if(mText.equalsIgnoreCase("播放")){
	    		// 播放音乐
	    		UmengHelper.AnalyticsAction("music_command");
	    		song = "";
	    		mContext.startService(MusicService.getServiceIntent("com.ralsadex.mie.smartvoiceassistant.music.action.PLAY"));
	    	} else if(mText.equalsIgnoreCase("暂停")){
	    		// 暂停播放音乐
	    		UmengHelper.AnalyticsAction("music_command");
	    		song = "";
	    		mContext.startService(MusicService.getServiceIntent("com.ralsadex.mie.smartvoiceassistant.music.action.PAUSE"));
	    		ret = true;
	    	} else if (mService.equals("cn.gardario.setting")){
	    		JSONObject intent = getJSONObject(mSemantic, "intent");
	    		// The operator comes from the semantic intent; a missing operator yields the empty
	    		// default, which matches no branch.
	    		String operator = getJsonValue(intent, "operator", "");
	    		if(operator.equals("ACT_PREV")){
	    			UmengHelper.AnalyticsAction("music_command");
	    			song = "";
	    			// 上一首
		    		mContext.startService(MusicService.getServiceIntent("com.ralsadex.mie.smartvoiceassistant.music.action.PREVIOUS"));
	    		} else if(operator.equals("ACT_PLAY")){
		    		// 播放音乐
	    			UmengHelper.AnalyticsAction("music_command");
		    		song = "";
		    		mContext.startService(MusicService.getServiceIntent("com.ralsadex.mie.smartvoiceassistant.music.action.PLAY"));
		    	} else if(operator.equals("ACT_PAUSE")){
		    		// 暂停播放音乐
		    		UmengHelper.AnalyticsAction("music_command");
		    		mContext.startService(MusicService.getServiceIntent("com.ralsadex.mie.smartvoiceassistant.music.action.PAUSE"));
		    		ret = true;
		    	} else if(operator.equals("ACT_NEXT")){
		    		// 下一首
		    		UmengHelper.AnalyticsAction("music_command");
		    		song = "";
		    		mContext.startService(MusicService.getServiceIntent("com.ralsadex.mie.smartvoiceassistant.music.action.NEXT"));
		    	} 
	    	}
    		return ret;
    }
    
    /**
     * Shows the empty-library answer plus a button that opens an external audio player, and adds
     * nothing if the context has been released.
     */
    private void addEmptyMusicView(){
		if(mContext == null){
			NLog.e(TAG, "musicview is release");
			return;
    		}
		addAnswerViewText(SHContext.getInstance().getApplicationContext().getString(R.string.session_music_empty));
		ButtonView gotoView = new ButtonView(mContext);
		gotoView.setButtonContent(R.drawable.button_goto_anim, R.string.session_music_goto);
		gotoView.setListener(new ButtonView.IButtonContentViewListener() {
			@Override
			public void onClick() {
				UmengHelper.AnalyticsAction("music_goto_player");
				// 打开播放器
                Intent intent = new Intent(Intent.ACTION_VIEW);  
                Uri uri = Uri.parse("file://test.mp3"); //即使该文件是不存在的,当文件类型正确就OK
                intent.setDataAndType(uri, "audio/*");  //指定文件类型
                // Checking for a handling activity first keeps startActivity from throwing
                // ActivityNotFoundException when no audio player is installed; the toast reports
                // that case instead.
                List<ResolveInfo> apps = mContext.getPackageManager().queryIntentActivities(intent, 0);
                if(apps.size() > 0){
                    mContext.startActivity(intent);  //跳转到系统的播放管理器
                } else {
                	Toast.makeText(SHContext.getInstance().getApplicationContext(), SHContext.getInstance().getApplicationContext().getString(R.string.session_music_goto_error), Toast.LENGTH_SHORT).show();
                }
			}
		});
		addAnswerView(gotoView);
    }
    
	
	@Override
	public void resume() {
		super.resume();
	}


	@Override
	public void pause() {
		super.pause();
	}
    
 
}
