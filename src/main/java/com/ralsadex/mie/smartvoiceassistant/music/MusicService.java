/*
 * Keeps one MediaPlayer and a state machine (stopped, buffering, playing, paused) driven by
 * start-intent actions, prepare and completion callbacks, and audio focus changes. Every new song
 * goes through playTrack, which resets the player, records the track as the app's track and
 * prepares it asynchronously; onPrepared then starts it unless a pause came first. Next, previous
 * and end-of-song choices come from the current playlist and the play mode. State changes and a
 * once-a-second progress tick go out to bound listeners, and the static flags let other code read
 * the state without binding.
 */
package com.ralsadex.mie.smartvoiceassistant.music;

import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.widget.Toast;

import com.ralsadex.framework.log.NLog;
import com.ralsadex.mie.smartvoiceassistant.R;
import com.ralsadex.mie.smartvoiceassistant.SHContext;
import com.ralsadex.mie.smartvoiceassistant.music.data.PlayList;
import com.ralsadex.mie.smartvoiceassistant.music.data.PlayListDataSingleton;
import com.ralsadex.mie.smartvoiceassistant.music.util.MusicUtils;
import com.ralsadex.mie.smartvoiceassistant.music.util.TrackInfo;

import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Plays the current playlist (the local MediaStore list) with one MediaPlayer. Commands arrive as
 * start intents (getServiceIntent); views bind to follow the playback state.
 */
public class MusicService extends Service implements MediaPlayer.OnPreparedListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
		AudioManager.OnAudioFocusChangeListener {

	private static final String TAG = MusicService.class.getSimpleName();

	public static final String ACTION_PLAY = "com.ralsadex.mie.smartvoiceassistant.music.action.PLAY";
	public static final String ACTION_PAUSE = "com.ralsadex.mie.smartvoiceassistant.music.action.PAUSE";
	public static final String ACTION_NEXT = "com.ralsadex.mie.smartvoiceassistant.music.action.NEXT";
	public static final String ACTION_PREVIOUS = "com.ralsadex.mie.smartvoiceassistant.music.action.PREVIOUS";

	/** Play modes, in the order changePlayMode cycles them (MusicPlayerView.setPlayModeImage). */
	public static final int MODE_REPEAT_ONE = 0;
	public static final int MODE_REPEAT_ALL = 1;
	public static final int MODE_SEQUENTIAL = 2;
	public static final int MODE_SHUFFLE = 3;

	/** "playing_state" values (MusicPlayerView.initCurrentPlayInfo). */
	public static final int STATE_STOPPED = 0;
	public static final int STATE_BUFFERING = 1;
	public static final int STATE_PLAYING = 2;
	public static final int STATE_PAUSED = 3;

	private static final int PROGRESS_INTERVAL = 1000;

	private static final int EVENT_NEW_SONG = 0;
	private static final int EVENT_PROGRESS = 1;
	private static final int EVENT_PAUSED = 2;
	private static final int EVENT_PLAYED = 3;
	private static final int EVENT_STOPPED = 4;
	private static final int EVENT_PLAY_MODE = 5;

	/**
	 * Static so callers can check playback without a binding; every method that changes mState
	 * also sets this flag.
	 */
	private static boolean sPlaying = false;
	private static boolean sLostFocus = false;

	private final IBinder mBinder = new MusicPlaybackLocalBinder();
	/**
	 * Copy-on-write: notifyListeners iterates a snapshot, so a listener may unregister itself
	 * during a callback.
	 */
	private final List<OnPlaybackStateChangeListener> mListeners = new CopyOnWriteArrayList<OnPlaybackStateChangeListener>();
	private final Random mRandom = new Random();
	private Handler mHandler;
	private AudioManager mAudioManager;
	private MediaPlayer mPlayer;
	/**
	 * True only between onPrepared and the next reset; it decides whether the player may be
	 * started or asked for its position.
	 */
	private boolean mPrepared = false;
	private TrackInfo mCurrentTrack;
	private int mState = STATE_STOPPED;
	/**
	 * Playback starts in repeat-all mode.
	 */
	private int mPlayMode = MODE_REPEAT_ALL;

	/**
	 * Reposts itself every second while playing; once the state leaves STATE_PLAYING, the next run
	 * sends nothing and the loop ends.
	 */
	private final Runnable mProgressTask = new Runnable() {
		@Override
		public void run() {
			if (mState == STATE_PLAYING && mPlayer != null) {
				notifyListeners(EVENT_PROGRESS, null, mPlayer.getCurrentPosition(), mPlayer.getDuration());
				mHandler.postDelayed(this, PROGRESS_INTERVAL);
			}
		}
	};

	/**
	 * True while a song plays or is being prepared to play.
	 */
	public static boolean isPlaying() {
		return sPlaying;
	}

	/**
	 * True while playback is paused by a passing loss of audio focus; it resumes when focus returns.
	 */
	public static boolean isLostFocus() {
		return sLostFocus;
	}

	public static Intent getServiceIntent(String action) {
		Intent intent = new Intent(action);
		intent.setClass(SHContext.getInstance().getApplicationContext(), MusicService.class);
		return intent;
	}

	public class MusicPlaybackLocalBinder extends Binder {

		public void registerOnPlaybackStateChangeListener(OnPlaybackStateChangeListener listener) {
			if (listener != null && !mListeners.contains(listener)) {
				mListeners.add(listener);
			}
		}

		public void unregisterOnPlaybackStateChangeListener(OnPlaybackStateChangeListener listener) {
			mListeners.remove(listener);
		}

		public Bundle getCurrentPlayInfo() {
			Bundle info = new Bundle();
			info.putInt("play_mode", mPlayMode);
			info.putInt("playing_state", mState);
			// The position is read only from a prepared player; otherwise it is 0.
			info.putInt("current_play_position", mPrepared ? mPlayer.getCurrentPosition() : 0);
			if (mCurrentTrack != null) {
				info.putParcelable("playing_music_item", mCurrentTrack);
				info.putString("music_name", mCurrentTrack.getTitle());
				info.putString("music_singer", mCurrentTrack.getArtist());
			}
			return info;
		}

		/**
		 * Repeat one, repeat all, sequential, shuffle, then repeat one again.
		 */
		public void changePlayMode() {
			// For example, shuffle (3) wraps to (3 + 1) % 4 = 0, repeat one.
			mPlayMode = (mPlayMode + 1) % 4;
			notifyListeners(EVENT_PLAY_MODE, null, mPlayMode, 0);
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// The main-looper handler runs the progress ticks, and with them the listener calls, on
		// the UI thread.
		mHandler = new Handler(Looper.getMainLooper());
		mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent or an unknown action does nothing but return.
		String action = intent == null ? null : intent.getAction();
		NLog.d(TAG, "onStartCommand:%s", action);
		if (ACTION_PLAY.equals(action)) {
			// A song found by a spoken keyword comes from the local list, which next and
			// previous then follow.
			if (intent.getBooleanExtra("play_by_keyword", false)) {
				PlayListDataSingleton.getInstance().setMusicListType(PlayList.PLAYLIST_SYSTEM);
			}
			// request_play_id names the item picked from the list; without it the loaded song goes on.
			if (intent.getBooleanExtra("click_item_in_list", false) && intent.hasExtra("request_play_id")) {
				// Without a real id, -1 will match no track, so playById ends up calling play().
				playById(intent.getLongExtra("request_play_id", -1));
			} else {
				play();
			}
		} else if (ACTION_PAUSE.equals(action)) {
			// A user pause clears the focus flag first, so a later focus gain does not resume the
			// song.
			sLostFocus = false;
			pause();
		} else if (ACTION_NEXT.equals(action)) {
			// Next and previous start the chosen song even when paused; with no playlist,
			// playTrack gets null and nothing changes.
			playTrack(pickNext(false));
		} else if (ACTION_PREVIOUS.equals(action)) {
			playTrack(pickPrevious());
		}
		// The system does not recreate the service after killing it unless start intents are still
		// pending.
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		// Stopping first lets listeners hear the stop and gives up audio focus; release then frees
		// the player for good.
		stop();
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
		mListeners.clear();
		super.onDestroy();
	}

	/**
	 * Resumes or keeps the loaded song; with none loaded, plays the app's track or the first one.
	 */
	private void play() {
		// A song already playing or preparing is left alone.
		if (mState == STATE_PLAYING || mState == STATE_BUFFERING) {
			return;
		}
		if (mState == STATE_PAUSED) {
			if (mPrepared) {
				start();
			} else {
				// Paused while still preparing: marking it buffering again lets onPrepared start
				// it.
				mState = STATE_BUFFERING;
				sPlaying = true;
			}
			return;
		}
		// Nothing is loaded (stopped): take the service's last song, then the app's track, then
		// the first song of the playlist.
		TrackInfo track = mCurrentTrack != null ? mCurrentTrack : MusicUtils.getAppTrack();
		if (track == null) {
			List<TrackInfo> tracks = getTracks();
			track = tracks == null || tracks.isEmpty() ? null : tracks.get(0);
		}
		playTrack(track);
	}

	/**
	 * The id is the app's track when the request was made. If the app's track has changed since
	 * (next or previous came first), the request is stale and the current song just goes on.
	 */
	private void playById(long id) {
		TrackInfo appTrack = MusicUtils.getAppTrack();
		// Two cases just resume: the id is already the loaded song, or the app's track has since
		// moved on. For example, with a request for id 7 and the app's track now 8, song 8 goes
		// on.
		if ((mCurrentTrack != null && mCurrentTrack.getId() == id && mState != STATE_STOPPED)
				|| (appTrack != null && appTrack.getId() != id)) {
			play();
			return;
		}
		// Here appTrack is either null or has this id, so a non-null appTrack is used directly and
		// the playlist is searched only otherwise.
		TrackInfo track = appTrack;
		List<TrackInfo> tracks = getTracks();
		for (int i = 0; track == null && tracks != null && i < tracks.size(); i++) {
			if (tracks.get(i).getId() == id) {
				track = tracks.get(i);
			}
		}
		if (track == null) {
			play();
		} else {
			playTrack(track);
		}
	}

	private void playTrack(TrackInfo track) {
		if (track == null) {
			NLog.w(TAG, "no song to play");
			return;
		}
		// Stops the old song's progress ticks before the player is reset.
		mHandler.removeCallbacks(mProgressTask);
		mCurrentTrack = track;
		MusicUtils.setAppTrack(track);
		if (mPlayer == null) {
			mPlayer = new MediaPlayer();
			mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mPlayer.setOnPreparedListener(this);
			mPlayer.setOnCompletionListener(this);
			mPlayer.setOnErrorListener(this);
		} else {
			// reset returns a reused player to idle, where setDataSource is allowed again.
			mPlayer.reset();
		}
		mPrepared = false;
		mState = STATE_BUFFERING;
		sPlaying = true;
		// Listeners learn of the new song while it is still buffering, before it can play.
		notifyListeners(EVENT_NEW_SONG, track, 0, 0);
		try {
			mPlayer.setDataSource(track.getData());
			mPlayer.prepareAsync();
		} catch (Exception e) {
			NLog.e(TAG, "cannot play %s: %s", track.getData(), e.toString());
			// A failure to set the source goes down the same path as a player error: stop and a
			// toast.
			onError(mPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		mPrepared = true;
		// A pause during preparation leaves the song loaded but silent.
		if (mState == STATE_BUFFERING) {
			start();
		}
	}

	private void start() {
		// Playback starts only with focus granted; a denied request leaves the song loaded and
		// paused.
		if (mAudioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC,
				AudioManager.AUDIOFOCUS_GAIN) != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
			NLog.w(TAG, "no audio focus");
			mState = STATE_PAUSED;
			sPlaying = false;
			notifyListeners(EVENT_PAUSED, null, 0, 0);
			return;
		}
		mPlayer.start();
		mState = STATE_PLAYING;
		sPlaying = true;
		sLostFocus = false;
		notifyListeners(EVENT_PLAYED, null, 0, 0);
		// Removing before posting keeps a single tick loop running.
		mHandler.removeCallbacks(mProgressTask);
		mHandler.post(mProgressTask);
	}

	private void pause() {
		// While buffering the player has not started yet, so only the state changes, and
		// onPrepared then leaves the song silent.
		if (mState == STATE_PLAYING) {
			mPlayer.pause();
		} else if (mState != STATE_BUFFERING) {
			return;
		}
		mHandler.removeCallbacks(mProgressTask);
		mState = STATE_PAUSED;
		sPlaying = false;
		notifyListeners(EVENT_PAUSED, null, 0, 0);
	}

	private void stop() {
		mHandler.removeCallbacks(mProgressTask);
		if (mPlayer != null) {
			mPlayer.reset();
		}
		mPrepared = false;
		mState = STATE_STOPPED;
		sPlaying = false;
		sLostFocus = false;
		// Stopping gives audio focus up, so no focus change arrives for a stopped song.
		mAudioManager.abandonAudioFocus(this);
		notifyListeners(EVENT_STOPPED, null, 0, 0);
	}

	/**
	 * At the end of a song: repeat one plays it again, sequential stops after the last song.
	 */
	@Override
	public void onCompletion(MediaPlayer mp) {
		TrackInfo next = pickNext(true);
		if (next == null) {
			// No next song (an empty playlist, or the end of a sequential run) stops playback.
			stop();
		} else {
			playTrack(next);
		}
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		NLog.e(TAG, "play error:%d,%d", what, extra);
		stop();
		Toast.makeText(this, R.string.music_play_error, Toast.LENGTH_SHORT).show();
		// Returning true marks the error as handled, so MediaPlayer does not also call
		// onCompletion.
		return true;
	}

	@Override
	public void onAudioFocusChange(int focusChange) {
		NLog.d(TAG, "onAudioFocusChange:%d", focusChange);
		switch (focusChange) {
			case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
			case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
				// Only a song that is playing or buffering is paused and marked to resume when
				// focus comes back.
				if (sPlaying) {
					pause();
					sLostFocus = true;
				}
				break;
			case AudioManager.AUDIOFOCUS_GAIN:
				if (sLostFocus) {
					sLostFocus = false;
					// play() restarts a prepared song or marks an unprepared one to start when
					// ready.
					play();
				}
				break;
			case AudioManager.AUDIOFOCUS_LOSS:
				// A permanent loss pauses without marking for resume and gives focus up.
				sLostFocus = false;
				pause();
				mAudioManager.abandonAudioFocus(this);
				break;
		}
	}

	private List<TrackInfo> getTracks() {
		PlayList playList = PlayListDataSingleton.getInstance().getCurrentPlayList();
		return playList == null ? null : playList.getAllTracks();
	}

	private int indexOfCurrent(List<TrackInfo> tracks) {
		// Tracks are matched by id; the result is -1 when there is no current track or it is not
		// in this list.
		for (int i = 0; mCurrentTrack != null && i < tracks.size(); i++) {
			if (tracks.get(i).getId() == mCurrentTrack.getId()) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * The song after the current one by the play mode. Shuffle picks another song at random; at the
	 * end of a song (auto) repeat one keeps it and sequential gives null after the last song.
	 * Asked for by the user, the others take the following song, wrapping round.
	 */
	private TrackInfo pickNext(boolean auto) {
		List<TrackInfo> tracks = getTracks();
		if (tracks == null || tracks.isEmpty()) {
			return null;
		}
		int index = indexOfCurrent(tracks);
		if (mPlayMode == MODE_SHUFFLE) {
			return pickRandom(tracks, index);
		}
		if (auto && mPlayMode == MODE_REPEAT_ONE && index >= 0) {
			return tracks.get(index);
		}
		// Stopping after the last song happens only at the end of a song; a user's next wraps to
		// the first.
		if (auto && mPlayMode == MODE_SEQUENTIAL && index == tracks.size() - 1) {
			return null;
		}
		// For example, with 5 songs, index 4 gives 0; index -1 (current not listed) also gives 0,
		// the first song.
		return tracks.get((index + 1) % tracks.size());
	}

	private TrackInfo pickPrevious() {
		List<TrackInfo> tracks = getTracks();
		if (tracks == null || tracks.isEmpty()) {
			return null;
		}
		int index = indexOfCurrent(tracks);
		if (mPlayMode == MODE_SHUFFLE) {
			return pickRandom(tracks, index);
		}
		// Index 0 or -1 goes to the last song: with 5 songs, index 0 gives 4.
		return tracks.get(index <= 0 ? tracks.size() - 1 : index - 1);
	}

	private TrackInfo pickRandom(List<TrackInfo> tracks, int current) {
		// With one song, or with the current song not in the list, any song may be picked.
		if (tracks.size() == 1 || current < 0) {
			return tracks.get(mRandom.nextInt(tracks.size()));
		}
		// Drawing from size - 1 values and shifting past the current index never repeats the
		// current song: with 4 songs and current 2, a pick of 2 becomes 3.
		int pick = mRandom.nextInt(tracks.size() - 1);
		return tracks.get(pick >= current ? pick + 1 : pick);
	}

	/**
	 * Listeners touch views: every caller is on the main thread.
	 */
	private void notifyListeners(int event, TrackInfo track, int arg1, int arg2) {
		for (OnPlaybackStateChangeListener listener : mListeners) {
			switch (event) {
				case EVENT_NEW_SONG:
					listener.onPlayNewSong(track);
					break;
				case EVENT_PROGRESS:
					listener.onPlayProgressUpdate(arg1, arg2);
					break;
				case EVENT_PAUSED:
					listener.onMusicPaused();
					break;
				case EVENT_PLAYED:
					listener.onMusicPlayed();
					break;
				case EVENT_STOPPED:
					listener.onMusicStopped();
					break;
				case EVENT_PLAY_MODE:
					listener.onPlayModeChanged(arg1);
					break;
			}
		}
	}
}
