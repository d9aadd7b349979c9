/*
 * Keeps the user on this screen until the media volume is raised to at least 10, then returns
 * RESULT_CORRECT_VOLUME with a "volumeSetFromVolumeConfig" flag. The seek bar and the hardware
 * volume keys both set the music stream and the tracked mediaVolume. A sound plays when the volume
 * rises to 10, so the user can hear the level. The back key is consumed, so back does not close
 * this screen.
 */
package com.dalratro.mysizeid.view.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dalratro.mysizeid.MySizeIDConstants;
import com.dalratro.mysizeid.R;
import com.dalratro.mysizeid.model.interfaces.OnSeekBarChangeListener;
import com.dalratro.mysizeid.view.activities.abs.BaseActivity;

public class VolumeConfigActivity extends BaseActivity
{
    private AudioManager audioManager;

    private SeekBar volumeSeekBar;
    private TextView okButton;

    /**
     * Last known volume of the music stream. The seek bar listener, the key handler and the OK
     * button all read or write it, and 10 is the threshold for continuing.
     */
    private int mediaVolume;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        initUI();
    }

    @Override
    protected int getLayoutResourceId()
    {
        return R.layout.activity_volume_config;
    }

    private void initUI()
    {
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        mediaVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        volumeSeekBar = findViewById(R.id.volume_seek_bar);
        okButton = findViewById(R.id.ok_Sound_Btn);

        okButton.setOnClickListener(v ->
        {
            // Checked again here, so a tap below 10 does nothing whatever the button's current
            // style.
            if(mediaVolume >= 10)
            {
                Intent intent = new Intent();
                intent.putExtra("volumeSetFromVolumeConfig", true);
                setResult(MySizeIDConstants.RESULT_CORRECT_VOLUME, intent);
                finish();
            }
        });

        // Set before the listener is attached, so this first value neither sets the stream volume
        // nor plays the sound.
        volumeSeekBar.setProgress(mediaVolume);

        volumeSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener()
        {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {
                if(mediaVolume != progress)
                {
                    // Plays only when the volume crosses 10 going up. For example, 9 to 12 plays,
                    // but 12 to 14 or 11 to 9 does not.
                    if(progress >= 10 && mediaVolume < 10)
                    {
                        playSound();
                    }

                    // FLAG_REMOVE_SOUND_AND_VIBRATE keeps the system from sounding or vibrating on
                    // each change.
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress,
                            AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);

                    mediaVolume = progress;
                }
                updateOkButtonStyle();
            }
        });
    }

    private void updateOkButtonStyle()
    {
        if(mediaVolume >= 10)
        {
            okButton.setEnabled(true);
            okButton.setTextColor(Color.WHITE);
        }
        else
        {
            okButton.setEnabled(false);
            okButton.setTextColor(Color.GRAY);
        }
    }

    private void playSound()
    {
        MediaPlayer sound = MediaPlayer.create(VolumeConfigActivity.this, R.raw.shake);
        sound.setOnCompletionListener(MediaPlayer::release);
        sound.start();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {
        int action = event.getAction();
        int keyCode = event.getKeyCode();

        if (action == KeyEvent.ACTION_DOWN)
        {
            if (keyCode == KeyEvent.KEYCODE_VOLUME_UP)
            {
                // The key is handled here so the change goes to the music stream and the seek bar
                // follows it. Returning true consumes the key.
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, ++mediaVolume,
                        AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
                // The stream stops at its maximum, and so does the tracked volume.
                mediaVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

                volumeSeekBar.setProgress(mediaVolume);

                // For example, from 9 one press gives 10 and plays the sound. setProgress(10) then
                // matches mediaVolume, so the listener does not play the sound again.
                if(mediaVolume == 10)
                {
                    playSound();
                }
                return true;
            }
            else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)
            {
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, --mediaVolume,
                        AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
                // The stream stops at zero, and so does the tracked volume.
                mediaVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

                volumeSeekBar.setProgress(mediaVolume);
                return true;
            }
            // Reached only for other keys on key down, because the volume branches return earlier.
            // For those, the seek bar listener restyles the button whenever progress changes.
            updateOkButtonStyle();
        }

        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if((keyCode == KeyEvent.KEYCODE_BACK))
        {
            // Consumes back so it does not close this screen.
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

}
