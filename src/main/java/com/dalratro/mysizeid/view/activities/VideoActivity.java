/*
 * Plays a tutorial video from the app's raw resources, choosing an audio track and subtitles from
 * the device locale. It then reports whether the user completed or skipped it. onCreate reads the
 * tutorial name and measurement type from intent extras. onStart initializes the video view,
 * onResume starts playback and onStop stops it. Tapping the frame toggles between pause and play
 * using the isPlaying flag. Completion, the exit button and the back key each report an event with
 * the measurement's report name and then finish the activity.
 */
package com.dalratro.mysizeid.view.activities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dalratro.mysizeid.R;
import com.dalratro.mysizeid.model.interfaces.OnAnimationFinishedListener;
import com.dalratro.mysizeid.model.managers.LocaleManager;
import com.dalratro.mysizeid.model.managers.MySizeIDSDKFileManager;
import com.dalratro.mysizeid.model.managers.ReportManager;
import com.dalratro.mysizeid.model.managers.SubtitleManager;
import com.dalratro.mysizeid.model.models.MeasurementType;
import com.dalratro.mysizeid.view.activities.abs.BaseActivity;
import com.dalratro.mysizeid.view.custom_views.MySizeIDSubtitleView;
import com.dalratro.mysizeid.view.custom_views.MySizeIDVideoView;

import java.util.HashMap;

public class VideoActivity extends BaseActivity
{
    private MySizeIDSubtitleView subtitleView;
    private MySizeIDVideoView videoView;
    private ImageView exitButton;
    private FrameLayout playVideoButton;
    private FrameLayout pauseVideoButton;

    private String tutorialName;
    private MeasurementType measurementType;
    /**
     * Audio track indexes in the video file, chosen by returnAudioTrackIndexByLanguage; English is
     * the fallback for any other locale.
     */
    private static final int ENGLISH_AUDIO_TRACK_INDEX = 1;
    private static final int TURKISH_AUDIO_TRACK_INDEX = 2;
    private static final int ITALIAN_AUDIO_TRACK_INDEX = 3;
    private static final int RUSSIAN_AUDIO_TRACK_INDEX = 4;

    /**
     * Tracks whether playback was last started or paused. onResume sets it to true and onStop to
     * false, so a tap after returning toggles the right way.
     */
    private boolean isPlaying = false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        initUI();
        // The extras are read after initUI. They are used only once playback starts in onResume or
        // when an event is reported.
        Intent intent = getIntent();

        if(intent != null)
        {
            tutorialName = intent.getStringExtra("tutorialName");
            measurementType = (MeasurementType) intent.getSerializableExtra("measurementTypeName");
        }
    }

    @Override
    protected int getLayoutResourceId()
    {
        return R.layout.activity_video;
    }

    private void initUI()
    {
        subtitleView = findViewById(R.id.videoFragmentSubtitleView);
        videoView = findViewById(R.id.videoFragmentVideoView);
        exitButton = findViewById(R.id.videoFragmentExitButton);
        playVideoButton = findViewById(R.id.videoFragmentPlayFrame);
        pauseVideoButton = findViewById(R.id.videoFragmentPauseFrame);

        findViewById(R.id.videoFragmentFrame).setOnClickListener(v -> showPlayPauseButton());

        exitButton.setOnClickListener(v -> exitVideo());
    }

    private void exitVideo()
    {
        HashMap<String, Object> params = new HashMap<>();
        params.put("measurement", measurementType.getReportName());

        ReportManager.getInstance().report(VideoActivity.this, "measurements_skip_tutorial", params);

        finish();
    }

    @Override
    public void onBackPressed()
    {
        // Back counts as skipping the tutorial and is reported the same way as the exit button.
        exitVideo();
    }

    //Pause_Play button's show/hide scenario
    private void showPlayPauseButton()
    {
        // When playing, this pauses and leaves the pause overlay visible. When paused, it hides
        // the pause overlay, shows the play overlay and fades it out over 500 ms while playback
        // resumes.
        if(isPlaying)
        {
            pauseVideoButton.setVisibility(View.VISIBLE);
            pause();
            isPlaying = false;
        }
        else
        {
            pauseVideoButton.setVisibility(View.GONE);
            playVideoButton.setVisibility(View.VISIBLE);

            AlphaAnimation fadeOut = new AlphaAnimation(1, 0);
            fadeOut.setInterpolator(new AccelerateInterpolator());
            fadeOut.setDuration(500);
            fadeOut.setAnimationListener(new OnAnimationFinishedListener()
            {
                @Override
                public void onAnimationEnd(Animation animation)
                {
                    // The overlay is set to GONE only after the fade ends, so the fade can be seen
                    // before the overlay disappears.
                    playVideoButton.setVisibility(View.GONE);
                }
            });

            playVideoButton.startAnimation(fadeOut);
            start();

            isPlaying = true;
        }
    }

    private void startVideo(String tutorialName)
    {
        // Runs once the media is prepared, which is when a track can be selected and the player
        // can be bound to the subtitle view.
        videoView.setOnPreparedListener(mp ->
        {
            mp.setVolume(100, 100);
            mp.selectTrack(returnAudioTrackIndexByLanguage());

            subtitleView.bindToMediaPlayer(mp);
            subtitleView.setSubtitlePath(
                    MySizeIDSDKFileManager.getSubtitleFileAbsolutePath(this, SubtitleManager.getSubtitleFileName(this, tutorialName)));

        });

        Uri videoUri = Uri.parse(getVideoUriPrefix(videoView.getContext()) + tutorialName);

        videoView.setVideoURI(videoUri);
        videoView.setOnCompletionListener(mp -> onVideoCompleted());
        videoView.start();
    }

    private static String getVideoUriPrefix(Context context)
    {
        return "android.resource://" + context.getPackageName() + "/raw/";
    }

    private int returnAudioTrackIndexByLanguage()
    {
        // Turkish, Italian and Russian are checked in that order; any other locale gets the
        // English track.
        if(LocaleManager.isTurkishLocale(this)){
            return TURKISH_AUDIO_TRACK_INDEX;
        }

        else if(LocaleManager.isItalianLocale(this)){
            return ITALIAN_AUDIO_TRACK_INDEX;
        }

        else if(LocaleManager.isRussianLocale(this)){
            return RUSSIAN_AUDIO_TRACK_INDEX;
        }

        return ENGLISH_AUDIO_TRACK_INDEX;
    }

    private void onVideoCompleted()
    {
        HashMap<String, Object> params = new HashMap<>();
        params.put("measurement", measurementType.getReportName());

        ReportManager.getInstance().report(VideoActivity.this, "measurements_complete_tutorial", params);

        finish();
    }

    @Override
    public void onStart()
    {
        super.onStart();

        // onStart runs before onResume, so the view is initialized before startVideo sets its URI.
        videoView.initialize(this);
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // startVideo runs on every resume and onStop has stopped playback, so returning from the
        // background sets the URI again and plays the video from the start.
        if (videoView != null)
        {
            pauseVideoButton.setVisibility(View.GONE);
            startVideo(tutorialName);
            isPlaying = true;
        }
    }

    @Override
    public void onStop()
    {
        super.onStop();

        if (videoView != null)
        {
            pauseVideoButton.setVisibility(View.VISIBLE);
            stop();
            isPlaying = false;
        }
    }

    private void start()
    {
        videoView.start();
    }

    private void pause()
    {
        videoView.pause();
    }

    private void stop()
    {
        videoView.stopPlayback();
    }
}
