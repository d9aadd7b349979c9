/*
 * Holds one process-wide set of MediaPlayer objects for two beeps and a tick, reached through
 * getInstance. loadDefaultSounds must run first: each load method returns early while its player
 * is still null, and each play method does nothing then. The load methods replace a player with a
 * raw resource looked up by name in the app's own package.
 */
package com.dalratro.basesdk.managers;

import android.content.Context;
import android.media.MediaPlayer;

import com.dalratro.basesdk.R;

public class MeasureSoundPlayer {
    private static MeasureSoundPlayer instance = null;

    private MediaPlayer beepPlayer;
    private MediaPlayer secondBeepPlayer;
    private MediaPlayer tickPlayer;

    private MeasureSoundPlayer() {
    }

    public static MeasureSoundPlayer getInstance() {
        if (instance == null) {
            instance = new MeasureSoundPlayer();
        }
        return instance;
    }

    public void loadDefaultSounds(Context context) {
        beepPlayer = MediaPlayer.create(context, R.raw.measure_beep);
        // A second player built from the same beep resource lets the second beep start
        // independently of the first.
        secondBeepPlayer = MediaPlayer.create(context, R.raw.measure_beep);
        tickPlayer = MediaPlayer.create(context, R.raw.measure_tick);
    }

    public void loadBeep(Context context, String resPath) {
        if (beepPlayer == null || context == null)
            return;
        // The old player is released before it is replaced. If the name is not found,
        // getIdentifier gives 0 and MediaPlayer.create returns null, so playBeep stays silent and
        // later loadBeep calls return early.
        beepPlayer.release();
        int id = context.getResources().getIdentifier(resPath, "raw", context.getPackageName());
        beepPlayer = MediaPlayer.create(context, id);
    }

    public void loadSecondBeep(Context context, String resPath) {
        if (secondBeepPlayer == null || context == null)
            return;
        secondBeepPlayer.release();
        int id = context.getResources().getIdentifier(resPath, "raw", context.getPackageName());
        secondBeepPlayer = MediaPlayer.create(context, id);
    }

    public void loadTick(Context context, String resPath) {
        if (tickPlayer == null || context == null)
            return;
        tickPlayer.release();
        int id = context.getResources().getIdentifier(resPath, "raw", context.getPackageName());
        tickPlayer = MediaPlayer.create(context, id);
    }

    public void playBeep() {
        if (beepPlayer != null) {
            beepPlayer.start();
        }
    }

    public void playSecondBeep() {
        if (secondBeepPlayer != null) {
            secondBeepPlayer.start();
        }
    }

    public void playTick() {
        if (tickPlayer != null) {
            tickPlayer.start();
        }
    }
}
