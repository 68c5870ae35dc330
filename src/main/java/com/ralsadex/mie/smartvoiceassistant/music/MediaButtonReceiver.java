/*
 * Handles hardware media-button key events. onReceive takes the KeyEvent out of a media-button
 * broadcast and passes it to processKey. processKey turns play/pause-style keys into a "key_play"
 * notification and next/previous keys into MusicService start requests. processKey acts only while
 * the phone's call state is idle. When processKey reports the key as consumed and the broadcast is
 * ordered, the broadcast is aborted. registerMediaButton and unregisterMediaButton attach this
 * receiver class to AudioManager and detach it again.
 */
package com.ralsadex.mie.smartvoiceassistant.music;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;

import com.ralsadex.framework.log.NLog;
import com.ralsadex.framework.notification.NotificationCenter;

public class MediaButtonReceiver extends BroadcastReceiver {

    private static String TAG = MediaButtonReceiver.class.getSimpleName();

    /**
     * Window in milliseconds for the gap between two play-key releases, measured on the uptime
     * clock.
     */
    private static final int DOUBLE_CLICK_DELAY = 1000;

    /**
     * Uptime of the last play-key release that fell outside the window. It is static, so every
     * call shares it. It is reset to 0 after a release inside the window, so a third press starts
     * a new pair: releases at 5000, 5600 and 5900 store 5000, then 0, then 5900.
     */
    private static long sLastClickTime = 0;

    /**
     * Returns false for a null event, and false for an unlisted key while the call state is idle.
     * It returns true for the six listed keys while idle, and for every key while the call state
     * is not idle. The context must provide TELEPHONY_SERVICE.
     */
    public static boolean processKey(Context context, KeyEvent event) {

        boolean isHandle = false;

        if (event != null) {

            final int keyCode = event.getKeyCode();
            final int action = event.getAction();
            NLog.v(TAG, "code:%d,action:%d", event.getKeyCode(), event.getAction());
            TelephonyManager telephonyManager = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager.getCallState() == TelephonyManager.CALL_STATE_IDLE) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_HEADSETHOOK:
                    case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                    case KeyEvent.KEYCODE_MEDIA_PLAY:
                    case KeyEvent.KEYCODE_MEDIA_PAUSE:
                        // Acting only on ACTION_UP makes one press fire once; the matching
                        // ACTION_DOWN is still reported as handled.
                        if (action == KeyEvent.ACTION_UP) {
                            NLog.e(TAG, "KEYCODE_MEDIA_PLAY");
                            // Publishing comes before the timing check, so every release
                            // publishes, including the second click of a pair.
                            NotificationCenter.defaultCenter().publish("key_play", null);
                            // Uptime counts from boot and is not moved by wall-clock changes, so
                            // the gap cannot go negative from a clock change.
                            long now = SystemClock.uptimeMillis();
                            NLog.e(TAG, "spantime:%d", now - sLastClickTime);
                            if (now - sLastClickTime < DOUBLE_CLICK_DELAY) {
                                NLog.e(TAG, "KEYCODE_MEDIA_PLAY-DOUBLE_CLICK_DELAY");
                                sLastClickTime = 0;

                            } else {
                                sLastClickTime = now;
                            }
                        }

                        break;
                    case KeyEvent.KEYCODE_MEDIA_NEXT:
                        // Next and previous act on key down, unlike the play keys, which act on
                        // key up.
                        if (action == KeyEvent.ACTION_DOWN) {
                            Intent intent = MusicService
                                    .getServiceIntent("com.ralsadex.mie.smartvoiceassistant.music.action.NEXT");
                            context.startService(intent);
                        }
                        break;
                    case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                        if (action == KeyEvent.ACTION_DOWN) {
                            Intent intent = MusicService
                                    .getServiceIntent("com.ralsadex.mie.smartvoiceassistant.music.action.PREVIOUS");
                            context.startService(intent);
                        }
                        break;
                    default:
                        // isHandle is still false here, so an ordered broadcast goes on to other
                        // receivers.
                        return isHandle;
                }
            }

            // Key events arriving while a call is active are consumed too.
            return true;
        }

        return false;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String intentAction = intent.getAction();
        if (!Intent.ACTION_MEDIA_BUTTON.equals(intentAction)) {
            return;
        }

        // If the extra is missing this is null, and processKey then returns false.
        KeyEvent event =
                intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);

        boolean isHandle = processKey(context, event);
        // Only ordered broadcasts can be aborted, hence the isOrderedBroadcast check before
        // aborting.
        if (isHandle && isOrderedBroadcast()) {
            abortBroadcast();
        }
    }

    /**
     * Names this class by package and class name so AudioManager routes media buttons to it. Below
     * API level 8 it returns without doing anything.
     */
    public static void registerMediaButton(Context context) {
        if (!(Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)) {
            return;
        }
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        ComponentName cm = new ComponentName(context.getPackageName(),
                MediaButtonReceiver.class.getName());
        am.registerMediaButtonEventReceiver(cm);
    }

    /**
     * Mirror of registerMediaButton: builds the same ComponentName and removes it, with the same
     * API level 8 guard.
     */
    public static void unregisterMediaButton(Context context) {
        if (!(Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)) {
            return;
        }
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        ComponentName cm = new ComponentName(context.getPackageName(),
                MediaButtonReceiver.class.getName());
        am.unregisterMediaButtonEventReceiver(cm);
    }
}
