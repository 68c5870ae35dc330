/*
 * Shows the currently playing track and drives playback from a LinearLayout session view. The view
 * inflates a player layout, binds to MusicService in add(), and copies the service's state into
 * the title, artist, times, progress ring, album art and play and mode icons. It gets an initial
 * snapshot when the service connects, then updates through a playback listener. Most buttons send
 * action intents through startService; the mode button calls the bound binder instead. The mute
 * flag and currentVolume are shared by the "vol" topic subscriber and the volume button, and
 * release() undoes what the constructor and add() set up.
 */
package com.ralsadex.mie.smartvoiceassistant.view;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralsadex.framework.log.NLog;
import com.ralsadex.framework.notification.NotificationCenter;
import com.ralsadex.framework.notification.TopicSubscriber;
import com.ralsadex.mie.smartvoiceassistant.R;
import com.ralsadex.mie.smartvoiceassistant.music.MusicService;
import com.ralsadex.mie.smartvoiceassistant.music.OnPlaybackStateChangeListener;
import com.ralsadex.mie.smartvoiceassistant.music.util.MusicUtils;
import com.ralsadex.mie.smartvoiceassistant.music.util.TimeHelper;
import com.ralsadex.mie.smartvoiceassistant.music.util.TrackInfo;

import java.util.List;

public class MusicPlayerView extends LinearLayout implements ISessionView {

    public static final String TAG = MusicPlayerView.class.getSimpleName();

    private LayoutInflater mLayoutInflater = null;

    /**
     * Holds the context only when it is an Activity, otherwise null; initViewsSetting, add and
     * release use it without a null check, so this view must be built from an Activity context.
     */
    private Activity act;

    private AudioManager audioManager;
    /**
     * Last non-zero STREAM_MUSIC level seen, restored when the volume button unmutes; it can be 0
     * only if the stream was already silent when initViewsSetting first read it.
     */
    int currentVolume;

    /**
     * Bottom part of the inflated layout; it slides and fades in together with the previous and
     * next buttons.
     */
    RelativeLayout rl_down;

    /**
     * A true event clears mute and shows the volume icon, while false sets mute and shows the
     * silent icon; only the flag and the icon change, never the stream volume.
     */
    TopicSubscriber<Boolean> mVolControlTopicSubscriber = new TopicSubscriber<Boolean>() {

        @Override
        public void onEvent(String topic, Boolean event) {
            setVolControlMute(!event);
        }
    };

    public MusicPlayerView(Context context) {
        super(context);

        // observe vol control event
        NotificationCenter.defaultCenter().subscriber("vol", mVolControlTopicSubscriber);

        // The Activity is kept for binding, starting the service, audio access and the loader
        // manager, so it must be set before the views are initialised below.
        if (context instanceof Activity) {
            act = (Activity) context;
        } else {
            act = null;
        }

        // The inflater must exist before initMusicPlayerViews, and the views must exist before
        // initAnim; the animations themselves only start in add().
        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        setOrientation(LinearLayout.VERTICAL);
        initMusicPlayerViews();
        playList = null;
        initAnim();
    }

    // 动画
    private static final int ANIM_DURATION = 500;

    private RotateAnimation mRotateAnimation;

    private TranslateAnimation mTranslateAnimation;

    private AlphaAnimation mAlphaAnimation;

    private AlphaAnimation mAlphaAnimation2;

    private TranslateAnimation mTranslateAnimationPic;

    /**
     * Builds the entry animations once so that every add() replays the same objects; all of them
     * take ANIM_DURATION except the late fade.
     */
    private void initAnim() {
        // Turns from -100 degrees back to 0 around the view's own centre, because both pivots are
        // 0.5 relative to self.
        mRotateAnimation = new RotateAnimation(-100f, 0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        mRotateAnimation.setDuration(ANIM_DURATION);
        mRotateAnimation.setInterpolator(new LinearInterpolator());

        // Moves from 50 px below the final position up to it; ABSOLUTE makes the values pixel
        // deltas, not fractions.
        mTranslateAnimation = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 50,
                Animation.ABSOLUTE, 0);
        mTranslateAnimation.setDuration(ANIM_DURATION);

        mAlphaAnimation = new AlphaAnimation(0, 1);
        mAlphaAnimation.setDuration(ANIM_DURATION);
        mAlphaAnimation.setStartOffset(0);

        // Fades in only over the last fifth: with 500 ms, the offset is 400 ms and the duration
        // 100 ms, so it ends at 500 ms together with the other animations.
        mAlphaAnimation2 = new AlphaAnimation(0, 1);
        mAlphaAnimation2.setDuration(ANIM_DURATION / 5);
        mAlphaAnimation2.setStartOffset(ANIM_DURATION * 4 / 5);

        // Starts 30 px left of and 30 px above the final spot and moves diagonally into place.
        mTranslateAnimationPic = new TranslateAnimation(Animation.ABSOLUTE, -30, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, -30,
                Animation.ABSOLUTE, 0);
        mTranslateAnimationPic.setDuration(ANIM_DURATION);
    }

    /**
     * The album image spins, slides and fades in together, while the ring and the play button
     * appear near the end. The previous and next buttons and the bottom bar rise and fade in.
     */
    private void startAnim() {
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.addAnimation(mRotateAnimation);
        animationSet.addAnimation(mTranslateAnimationPic);
        animationSet.addAnimation(mAlphaAnimation);
        animationSet.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }
        });
        mCircleView.startAnimation(mAlphaAnimation2);
        mSongImage.startAnimation(animationSet);
        mView_ib_play_or_pause.startAnimation(mAlphaAnimation2);

        // A single set instance is started on all three views below.
        AnimationSet animationSet1 = new AnimationSet(true);
        animationSet1.addAnimation(mTranslateAnimation);
        animationSet1.addAnimation(mAlphaAnimation);
        mView_ib_play_next.startAnimation(animationSet1);
        mView_ib_play_previous.startAnimation(animationSet1);
        rl_down.startAnimation(animationSet1);
    }

    /**
     * Stops any entry animation still running on the animated views; release() calls it.
     */
    private void clearAnim() {
        mSongImage.clearAnimation();
        mView_ib_play_or_pause.clearAnimation();
        mCircleView.clearAnimation();
        mView_ib_play_next.clearAnimation();
        mView_ib_play_previous.clearAnimation();
        rl_down.clearAnimation();

    }

    private TextView mView_tv_songtitle = null;
    private TextView mView_tv_singer = null;
    private TextView mView_tv_current_time = null;
    private TextView mView_tv_total_time = null;

    private ImageButton mView_ib_play_mode = null;
    private ImageButton mView_ib_play_previous = null;
    private ImageButton mView_ib_play_or_pause = null;
    private ImageButton mView_ib_play_next = null;
    private ImageButton mView_vol_control = null;

    private CircleImageView mSongImage = null;
    private CircleView mCircleView = null;

    /**
     * Inflates without attaching so that the layout root can be added as this view's child
     * explicitly. The lookups must come before initViewsSetting, which dereferences every button
     * and text field found here.
     */
    public void initMusicPlayerViews() {
        View view = mLayoutInflater.inflate(R.layout.musicplay_view, this, false);
        rl_down = (RelativeLayout) view.findViewById(R.id.rl_down);
        mView_ib_play_mode = (ImageButton) view.findViewById(R.id.play_mode);
        mView_ib_play_next = (ImageButton) view.findViewById(R.id.play_playnext);
        mView_ib_play_previous = (ImageButton) view.findViewById(R.id.play_playprevious);
        mView_ib_play_or_pause = (ImageButton) view.findViewById(R.id.play_playbutton);
        mView_tv_current_time = (TextView) view.findViewById(R.id.play_current_time);
        mView_tv_total_time = (TextView) view.findViewById(R.id.play_song_total_time);
        mView_tv_songtitle = (TextView) view.findViewById(R.id.play_song_title);
        mView_tv_singer = (TextView) view.findViewById(R.id.tv_singer);
        mView_vol_control = (ImageButton) view.findViewById(R.id.vol_control);
        mSongImage = (CircleImageView) view.findViewById(R.id.song_img);
        mCircleView = (CircleView) view.findViewById(R.id.song_circle);

        addView(view);

        initViewsSetting();
    }

    /**
     * Null until onServiceConnected and again after release(); the play-mode click handler checks
     * it, while the action-intent buttons do not need it.
     */
    private MusicService.MusicPlaybackLocalBinder mMusicServiceBinder = null;
    /**
     * Decides whether the play/pause button sends PAUSE or PLAY; set by the listener callbacks and
     * by initCurrentPlayInfo.
     */
    private boolean mIsPlay = false;

    private ServiceConnection mServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            NLog.i(TAG, "onServiceConnected");

            // Registers the listener first and then pulls a snapshot, so the view shows the
            // current state right away instead of waiting for the next callback.
            mMusicServiceBinder = (MusicService.MusicPlaybackLocalBinder) service;
            mMusicServiceBinder.registerOnPlaybackStateChangeListener(mOnPlaybackStateChangeListener);
            initCurrentPlayInfo(mMusicServiceBinder.getCurrentPlayInfo());
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            NLog.i(TAG, "onServiceDisconnected");
            // The binder field is not cleared here, so a later release() still unregisters through
            // it.
            if (mMusicServiceBinder != null) {
                mMusicServiceBinder.unregisterOnPlaybackStateChangeListener(mOnPlaybackStateChangeListener);
            }
        }
    };

    /**
     * Each callback null-checks the widgets it touches before updating them from the service's
     * events.
     */
    private OnPlaybackStateChangeListener mOnPlaybackStateChangeListener = new OnPlaybackStateChangeListener() {

        @Override
        public void onMusicPlayed() {
            mIsPlay = true;
            if (mView_ib_play_or_pause != null) {
                mView_ib_play_or_pause.setImageResource(R.drawable.button_pause_anim);
            }
        }

        @Override
        public void onMusicPaused() {
            mIsPlay = false;
            if (mView_ib_play_or_pause != null) {
                mView_ib_play_or_pause.setImageResource(R.drawable.button_play_anim);
            }
        }

        @Override
        public void onMusicStopped() {

            // A stop resets the view to an empty track: play icon, blank title and artist, zero
            // times and an empty ring.
            mIsPlay = false;
            if (mView_ib_play_or_pause != null) {
                mView_ib_play_or_pause.setImageResource(R.drawable.button_play_anim);
            }

            if (mView_tv_total_time != null) {
                mView_tv_total_time.setText(TimeHelper.milliSecondsToFormatTimeString(0L));
            }
            if (mView_tv_songtitle != null) {
                mView_tv_songtitle.setText("");
            }
            if (mView_tv_singer != null) {
                mView_tv_singer.setText("");
            }
            if (mView_tv_current_time != null) {
                mView_tv_current_time.setText(TimeHelper.milliSecondsToFormatTimeString(0L));
            }

            if (mCircleView != null) {
                mCircleView.setProgress(0);
            }

        }

        @Override
        public void onPlayNewSong(TrackInfo playingSong) {
            if (playingSong != null) {
                if (mView_tv_total_time != null) {
                    mView_tv_total_time.setText(TimeHelper.milliSecondsToFormatTimeString(playingSong.getDuration()));
                }
                if (mView_tv_songtitle != null) {
                    mView_tv_songtitle.setText(playingSong.getTitle());
                }
                if (mView_tv_singer != null) {
                    mView_tv_singer.setText(playingSong.getArtist());
                }
                if (mView_tv_current_time != null) {
                    mView_tv_current_time.setText(TimeHelper.milliSecondsToFormatTimeString(0L));
                }

                if (mSongImage != null) {
                    
                    if (mCircleView != null) {
                        mCircleView.setProgress(0);
                    }
                    // When no album bitmap comes back, the default song image is shown instead.
                    Bitmap bm = MusicUtils.getAlbumBitmap(act, mSongImage, playingSong.getAlbumID());
                    if (bm != null) {
                        mSongImage.setImageBitmap(bm);
                    } else {
                        mSongImage.setImageResource(R.drawable.song_img_default);
                    }
                }
            }
        }

        @Override
        public void onPlayModeChanged(int playMode) {
            setPlayModeImage(playMode);
        }

        @Override
        public void onPlayProgressUpdate(int currenPlayPosition, int duration) {
            if (mView_tv_current_time != null) {
                mView_tv_current_time.setText(TimeHelper.milliSecondsToFormatTimeString(currenPlayPosition));
                mView_tv_total_time.setText(TimeHelper.milliSecondsToFormatTimeString(duration));
            }
            if (mCircleView != null) {
                // A zero duration is handled apart to avoid dividing by zero.
                if (duration == 0) {
                    mCircleView.setProgress(0);
                } else {
                    // Multiplying before dividing keeps integer division from truncating to 0;
                    // with a max of 100, position 30000 and duration 120000, this gives
                    // 100*30000/120000 = 25.
                    mCircleView.setProgress(mCircleView.getMax() * currenPlayPosition / duration);
                }
            }
        }
    };

    /**
     * Tracks whether the volume icon is in the silent state; the volume button toggles it, and the
     * "vol" topic and initViewsSetting set it.
     */
    boolean mute = false;

    @Override
    public boolean isTemporary() {
        return false;
    }

    @Override
    public void release() {
        NLog.e(TAG, "release");

        removeAllViews();
        act.unbindService(mServiceConnection);
        if (mMusicServiceBinder != null) {
            mMusicServiceBinder.unregisterOnPlaybackStateChangeListener(mOnPlaybackStateChangeListener);
            mMusicServiceBinder = null;
        }

        // stop receive vol control event
        NotificationCenter.defaultCenter().unsubscribe("vol", mVolControlTopicSubscriber);

        clearAnim();

        // Destroying a loader id that does not exist does nothing, so this call is harmless when
        // no loader 0 was started.
        act.getLoaderManager().destroyLoader(0);

    }

    @Override
    public boolean isOnly() {
        return true;
    }

    @Override
    public void add() {
        Intent intent = new Intent(act, MusicService.class);
        act.bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
        // The volume is read again on every add so unmuting restores the level current at that
        // time; a muted stream (0) keeps the level saved before.
        int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        if (volume != 0) {
            currentVolume = volume;
        }
        
        // The entry animation replays on every add.
        startAnim();

    }

    List<TrackInfo> playList;

    public void setPlayList(List<TrackInfo> list) {
        playList = list;
    }

    /**
     * The bundle must be non-null. Missing int keys read as 0, and missing strings or the
     * parcelable track read as null. The title string is applied first and then overwritten by the
     * track's title when a track is present, and the buffering text is likewise replaced by the
     * track's times.
     */
    private void initCurrentPlayInfo(Bundle currentPlayInfo) {
        int playMode = currentPlayInfo.getInt("play_mode");
        int currentPlayerState = currentPlayInfo.getInt("playing_state");
        int currenPlayPosition = currentPlayInfo.getInt("current_play_position", 0);
        TrackInfo playingSong = currentPlayInfo.getParcelable("playing_music_item");

        String songTitle = currentPlayInfo.getString("music_name");
        String songSinger = currentPlayInfo.getString("music_singer");

        NLog.e(TAG, "initCurrentPlayInfo:%s", songTitle);
        if (songTitle != null) {
            mView_tv_songtitle.setText(songTitle);
        }
        if (songSinger != null) {
            mView_tv_singer.setText(songSinger);
        }
        // state 1: buffering
        if(currentPlayerState == MusicService.STATE_BUFFERING){
            mView_tv_current_time.setText("缓冲中");
            mView_tv_total_time.setText("");
        }
            

        // Buffering counts as playing, so the button shows pause and a click sends PAUSE.
        if (currentPlayerState == MusicService.STATE_PLAYING || currentPlayerState == MusicService.STATE_BUFFERING) {
            mIsPlay = true;
            mView_ib_play_or_pause.setImageResource(R.drawable.button_pause_anim);
        } else {
            mIsPlay = false;
            mView_ib_play_or_pause.setImageResource(R.drawable.button_play_anim);
        }

        // The bitmap stays null when there is no track, which selects the default image below.
        Bitmap bm = null;
        if (playingSong != null) {
            mView_tv_total_time.setText(TimeHelper.milliSecondsToFormatTimeString(playingSong.getDuration()));
            mView_tv_songtitle.setText(playingSong.getTitle());
            mView_tv_current_time.setText(TimeHelper.milliSecondsToFormatTimeString(currenPlayPosition));
            if (playingSong.getDuration() == 0) {
                mCircleView.setProgress(0);
            } else {
                // For a track with a duration of 200000, position 50000 and a max of 100, the ring
                // is set to 25.
                mCircleView.setProgress(mCircleView.getMax() * currenPlayPosition / (int) playingSong.getDuration());
            }
            bm = MusicUtils.getAlbumBitmap(act, mSongImage, playingSong.getAlbumID());
        }

        if (bm != null) {
            mSongImage.setImageBitmap(bm);
        } else {
            mSongImage.setImageResource(R.drawable.song_img_default);
        }

        setPlayModeImage(playMode);

    }

    /**
     * An unrecognised mode leaves the current icon unchanged; a missing play_mode key reads as 0
     * and only matches if one mode constant equals 0.
     */
    private void setPlayModeImage(int mode) {
        if (mView_ib_play_mode != null) {
            switch (mode) {
                case MusicService.MODE_REPEAT_ONE:
                    mView_ib_play_mode.setImageResource(R.drawable.button_playmode_repeat_single_anim);
                    break;
                case MusicService.MODE_REPEAT_ALL:
                    mView_ib_play_mode.setImageResource(R.drawable.button_playmode_repeat_anim);
                    break;
                case MusicService.MODE_SEQUENTIAL:
                    mView_ib_play_mode.setImageResource(R.drawable.button_playmode_sequential_anim);
                    break;
                case MusicService.MODE_SHUFFLE:
                    mView_ib_play_mode.setImageResource(R.drawable.button_playmode_shuffle_anim);
                    break;
            }
        }
    }

    /**
     * Changes only the flag and the icon, not the stream volume.
     */
    private void setVolControlMute(boolean flag) {
        if (flag == true) {
            mute = true;
            mView_vol_control.setImageResource(R.drawable.button_silent_anim);
        } else {
            mute = false;
            mView_vol_control.setImageResource(R.drawable.button_vol_anim);
        }
    }

    private void initViewsSetting() {

        // The initial icon follows the real stream level, so a music stream that is already silent
        // starts out showing the silent icon.
        audioManager = (AudioManager) act.getSystemService(Context.AUDIO_SERVICE);
        currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        if (currentVolume == 0) {
            setVolControlMute(true);
        } else {
            setVolControlMute(false);
        }

        mView_tv_current_time.setText(TimeHelper.milliSecondsToFormatTimeString(0L));
        mView_tv_total_time.setText(TimeHelper.milliSecondsToFormatTimeString(0L));

        // Only this button goes through the binder, so it does nothing before the service connects
        // or after release().
        mView_ib_play_mode.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mMusicServiceBinder != null) {
                    mMusicServiceBinder.changePlayMode();
                }
            }
        });
        mView_ib_play_previous.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Service actions are sent as start intents, which work whether or not the view is
                // bound.
                act.startService(MusicService.getServiceIntent(MusicService.ACTION_PREVIOUS));
            }
        });
        mView_ib_play_or_pause.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The icon is not changed here; it switches only when the service reports
                // onMusicPlayed or onMusicPaused.
                if (mIsPlay) {
                    act.startService(MusicService.getServiceIntent(MusicService.ACTION_PAUSE));
                } else {
                    act.startService(MusicService.getServiceIntent(MusicService.ACTION_PLAY));
                }
            }
        });
        mView_ib_play_next.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                act.startService(MusicService.getServiceIntent(MusicService.ACTION_NEXT));
            }
        });
        mView_vol_control.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                int tmpVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                // remember the last non-zero volume so unmuting can restore it
                if (tmpVolume != 0) {
                    currentVolume = tmpVolume;
                }
                // Example: at volume 7, a click stores 7 and sets the volume to 0; a second click
                // reads 0, keeps 7 and restores 7.
                mute = !mute;
                if (mute) {
                    // Flags 0 change the volume without showing the system volume UI.
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
                    mView_vol_control.setImageResource(R.drawable.button_silent_anim);
                } else {
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume, 0);
                    mView_vol_control.setImageResource(R.drawable.button_vol_anim);
                }
            }
        });
    }

}
