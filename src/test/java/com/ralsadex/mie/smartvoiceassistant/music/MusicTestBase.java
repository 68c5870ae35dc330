package com.ralsadex.mie.smartvoiceassistant.music;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;

import com.ralsadex.mie.smartvoiceassistant.music.data.MusicDataLoader;
import com.ralsadex.mie.smartvoiceassistant.music.data.PlayList;
import com.ralsadex.mie.smartvoiceassistant.music.data.PlayListDataSingleton;
import com.ralsadex.mie.smartvoiceassistant.music.util.MusicUtils;
import com.ralsadex.mie.smartvoiceassistant.music.util.TrackInfo;
import com.ralsadex.mie.smartvoiceassistant.session.MusicSession;
import com.ralsadex.mie.smartvoiceassistant.view.MusicPlayerView;

import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Songs in a MediaStore audio table (a provider under the "media" authority) with files on disk
 * and media-player info, the music service, and a session-manager handler for the music messages.
 */
public abstract class MusicTestBase {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	protected Activity activity;
	protected ServiceController<MusicService> service;
	protected MediaPlayer player;
	protected ShadowMediaPlayer playerShadow;
	protected final List<Message> messages = new ArrayList<Message>();
	protected MusicPlayerView playerView;
	/** The open music session: SessionManager hands it every later answer until Back. */
	protected MusicSession session;
	private final java.util.Map<String, String> songs = new java.util.HashMap<String, String>();

	/** Stands in for SessionManager: records the messages and does MusicSessionDeal for 1008. */
	protected Handler sessionHandler;

	/** MediaStore's audio table. */
	public static class MediaProvider extends ContentProvider {
		static SQLiteDatabase db;

		@Override
		public boolean onCreate() {
			db = SQLiteDatabase.create(null);
			db.execSQL("create table audio (_id integer primary key, title text, title_key text, album text,"
					+ " album_id integer, artist text, _data text, _size integer, duration integer, _display_name text)");
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			return db.query("audio", projection, selection, args, null, null, sortOrder);
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return Uri.withAppendedPath(uri, String.valueOf(db.insert("audio", null, values)));
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Before
	public void setUpMusic() {
		Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
		MusicUtils.setAppTrack(null);
		PlayListDataSingleton.getInstance().setPlayListLocal((PlayList) null);
		PlayListDataSingleton.getInstance().setMusicListType(PlayList.PLAYLIST_SYSTEM);
		ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
			@Override
			public void onCreate(MediaPlayer mp, ShadowMediaPlayer shadow) {
				player = mp;
				playerShadow = shadow;
			}
		});
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		service = Robolectric.buildService(MusicService.class).create();
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(activity, MusicService.class), service.get().onBind(null));
		sessionHandler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				Message copy = new Message();
				copy.copyFrom(msg);
				messages.add(copy);
				if (msg.what == 1008) {
					if (playerView != msg.obj) {
						playerView = (MusicPlayerView) msg.obj;
						playerView.add();
					}
					Intent intent = MusicService.getServiceIntent(msg.arg1 == 1 ? MusicService.ACTION_PLAY
							: MusicService.ACTION_PAUSE);
					intent.putExtra("request_play_id", MusicUtils.getAppTrack().getId());
					intent.putExtra("click_item_in_list", true);
					intent.putExtra("play_by_keyword", true);
					activity.startService(intent);
				}
			}
		};
	}

	@After
	public void tearDownMusic() {
		service.destroy();
		MediaProvider.db.close();
	}

	/** The music session as SessionManager creates it for a "cn.gardario.music" or "cn.gardario.setting" answer. */
	protected void say(String service, String text, JSONObject intent) throws Exception {
		JSONObject protocol = new JSONObject().put("text", text).put("service", service)
				.put("semantic", new JSONObject().put("intent", intent));
		if (session == null) {
			session = new MusicSession(activity, sessionHandler, new MusicPlayerView(activity));
		}
		session.putProtocol(protocol);
		pump();
	}

	protected void say(String text, String song) throws Exception {
		say("cn.gardario.music", text, new JSONObject().put("song", song));
	}

	/** Adds a song to the MediaStore, with its file and what the media player knows of it. */
	protected void addSong(String title, String artist, int durationMs) throws Exception {
		File file = folder.newFile(title + ".mp3");
		ContentValues values = new ContentValues();
		values.put("title", title);
		values.put("title_key", title);
		values.put("artist", artist);
		values.put("album", artist);
		values.put("album_id", 1);
		values.put("_data", file.getPath());
		values.put("_size", 4096);
		values.put("duration", durationMs);
		values.put("_display_name", file.getName());
		activity.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
		songs.put(title, file.getPath());
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()),
				new ShadowMediaPlayer.MediaInfo(durationMs, 0));
	}

	/** Runs MusicDataLoader as MainActivity does, until it fills the local playlist. */
	protected List<TrackInfo> loadSongs() throws Exception {
		new MusicDataLoader(activity, list -> { }).load();
		for (int i = 0; i < 1500 && PlayListDataSingleton.getInstance().getPlayListLocal() == null; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return PlayListDataSingleton.getInstance().getPlayListLocal().getAllTracks();
	}

	/** Runs the main looper and hands the started service intents to the service, in order. */
	protected void pump() {
		shadowOf(Looper.getMainLooper()).idle();
		Intent intent;
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			if (intent.getAction() != null) {
				service.withIntent(intent).startCommand(0, 1);
			}
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	protected void advance(int ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
		pump();
	}

	protected void command(String action) {
		activity.startService(MusicService.getServiceIntent(action));
		pump();
	}

	/** The title of the song the media player holds (its data source is the song's file). */
	protected String playingTitle() {
		for (java.util.Map.Entry<String, String> song : songs.entrySet()) {
			if (DataSource.toDataSource(song.getValue()).equals(playerShadow.getDataSource())) {
				return song.getKey();
			}
		}
		return null;
	}

	protected Message lastMessage(int what) {
		Message found = null;
		for (Message m : messages) {
			if (m.what == what) {
				found = m;
			}
		}
		return found;
	}

	protected void click(int id) {
		playerView.findViewById(id).performClick();
		pump();
	}

	/** The drawable resource an ImageButton of the player shows. */
	protected int icon(int id) {
		return shadowOf(((android.widget.ImageView) playerView.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	protected String text(int id) {
		View v = playerView.findViewById(id);
		return ((android.widget.TextView) v).getText().toString();
	}
}
