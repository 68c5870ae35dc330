/*
 * Gives the music tests a library, a service and a screen. MediaProvider is an in-memory SQLite
 * audio table under the MediaStore authority. addSong writes a row and an empty file and records
 * the song's duration for the media-player shadow. setUpMusic clears shared state and binds the
 * app to a created MusicService, and open starts the main screen and waits for the play list. pump
 * and advance run the looper and hand started intents to the service, while music, playing and
 * playingTitle pick the song player out of all created players.
 */
package com.ralsadex.mie.smartvoiceassistant.music;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import com.ralsadex.mie.smartvoiceassistant.MainScreen;
import com.ralsadex.mie.smartvoiceassistant.activity.MainActivity;
import com.ralsadex.mie.smartvoiceassistant.music.data.PlayList;
import com.ralsadex.mie.smartvoiceassistant.music.data.PlayListDataSingleton;
import com.ralsadex.mie.smartvoiceassistant.music.util.MusicUtils;
import com.ralsadex.mie.smartvoiceassistant.music.util.TrackInfo;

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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Songs in a MediaStore audio table (a provider under the "media" authority) with files on disk and
 * media-player info, the music service the app starts and binds, and the main screen that plays them.
 */
public abstract class MusicTestBase {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	protected MainActivity main;
	protected ServiceController<MusicService> service;
	/**
	 * Every media player shadow created in the test, in order, including those playing the app's
	 * tones.
	 */
	private final List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
	/**
	 * Song title to file path; a second song with the same title would replace the first.
	 */
	private final Map<String, String> songs = new HashMap<String, String>();
	private final Map<DataSource, Integer> durations = new HashMap<DataSource, Integer>();

	/** MediaStore's audio table. */
	public static class MediaProvider extends ContentProvider {
		/**
		 * Static so setup and teardown can reach it; each onCreate replaces it with a new
		 * in-memory database.
		 */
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
			// Ignores the uri and reads the single audio table, passing projection, selection and
			// order through.
			return db.query("audio", projection, selection, args, null, null, sortOrder);
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// Appends the new row id to the uri; the first insert appends 1.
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
		// MusicUtils and PlayListDataSingleton keep state between tests, so both are reset; open
		// then waits for the play list to be set again.
		MusicUtils.setAppTrack(null);
		PlayListDataSingleton.getInstance().setPlayListLocal((PlayList) null);
		PlayListDataSingleton.getInstance().setMusicListType(PlayList.PLAYLIST_SYSTEM);
		// songs last as added, the app's tones are short
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(durations.getOrDefault(ds, 100), 0));
		// Collects shadows as they are created, so music can later find the song player.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		service = Robolectric.buildService(MusicService.class).create();
		// Hands this created service's binder to the app's bindService for MusicService.
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(RuntimeEnvironment.getApplication(), MusicService.class), service.get().onBind(null));
	}

	@After
	public void tearDownMusic() {
		service.destroy();
		// The database is static, so it is closed after each test.
		MediaProvider.db.close();
	}

	/** Opens the main screen, which loads the song list as it resumes. */
	protected List<TrackInfo> open() throws Exception {
		main = MainScreen.start();
		// Polls up to 1500 times, sleeping 10 ms of real time and running the looper 10 ms each
		// round; if the list is still null afterwards, the return line throws
		// NullPointerException.
		for (int i = 0; i < 1500 && PlayListDataSingleton.getInstance().getPlayListLocal() == null; i++) {
			Thread.sleep(10);
			MainScreen.idle(10);
		}
		pump();
		return PlayListDataSingleton.getInstance().getPlayListLocal().getAllTracks();
	}

	/** Says it on the main screen: the semantic server answers with the service and intent. */
	protected void say(String service, String text, JSONObject intent) throws Exception {
		MainScreen.say(main, new JSONObject().put("text", text).put("service", service)
				.put("semantic", new JSONObject().put("intent", intent)).toString());
		pump();
	}

	protected void say(String text, String song) throws Exception {
		// The song name goes into the intent's song field under the music service.
		say("cn.gardario.music", text, new JSONObject().put("song", song));
	}

	/** Adds a song to the MediaStore, with its file and what the media player knows of it. */
	protected void addSong(String title, String artist, int durationMs) throws Exception {
		// newFile throws if the file already exists, so titles must be unique within a test.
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
		RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
		songs.put(title, file.getPath());
		// Keyed by DataSource so the info provider reports this length and music can tell the song
		// player from tone players.
		durations.put(DataSource.toDataSource(file.getPath()), durationMs);
	}

	/**
	 * Runs the main looper and hands the service intents the app started to the service, in order. The
	 * clock moves on a little each time: the animated screen holds plain messages behind the next frame.
	 */
	protected void pump() {
		MainScreen.idle(50);
		Intent intent;
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			// Only intents with an action reach the service, each with flags 0 and start id 1.
			if (intent.getAction() != null) {
				service.withIntent(intent).startCommand(0, 1);
			}
			// Running the looper after each command can start more intents, which the loop keeps
			// taking until none remain.
			MainScreen.idle(50);
		}
	}

	protected void advance(int ms) {
		MainScreen.idle(ms);
		pump();
	}

	/** The service's media player: the one that has held a song. */
	protected ShadowMediaPlayer music() {
		for (ShadowMediaPlayer p : players) {
			// The first player whose source is a registered song; tone players fail this check.
			if (p.getDataSource() != null && durations.containsKey(p.getDataSource())) {
				return p;
			}
		}
		return null;
	}

	protected boolean playing() {
		return music() != null && music().isReallyPlaying();
	}

	/** The title of the song the media player holds (its data source is the song's file). */
	protected String playingTitle() {
		for (Map.Entry<String, String> song : songs.entrySet()) {
			// Compares through DataSource so a stored path matches the player's source; returns
			// null when no known song is held.
			if (music() != null && DataSource.toDataSource(song.getValue()).equals(music().getDataSource())) {
				return song.getKey();
			}
		}
		return null;
	}

	/** Taps a view of the main screen (the player's buttons). */
	protected void click(int id) {
		main.findViewById(id).performClick();
		pump();
	}

	/** The drawable resource an ImageButton of the player shows. */
	protected int icon(int id) {
		// The resource id the drawable was created from, compared against R.drawable values.
		return shadowOf(((android.widget.ImageView) main.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	protected String text(int id) {
		View v = main.findViewById(id);
		return ((android.widget.TextView) v).getText().toString();
	}
}
