/*
 * Video view that sizes itself to a stored aspect ratio and can play a separate audio track in
 * step with the video. initialize takes the display size of the hosting Activity as that ratio;
 * onMeasure then shrinks one measured side so the view keeps it. A second MediaPlayer follows
 * start, pause and stopPlayback, and is released when the view leaves the window.
 */
package com.dalratro.mysizeid.view.custom_views;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.VideoView;

import java.io.IOException;

public class MySizeIDVideoView extends VideoView {

    /**
     * Both stay 0 until initialize runs; while either is 0 onMeasure keeps the default measured
     * size.
     */
    private int mVideoWidth;
    private int mVideoHeight;
    private MediaPlayer audioPlayer;

    public MySizeIDVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MySizeIDVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public MySizeIDVideoView(Context context) {
        super(context);
    }

    private void setVideoSize(int width, int height) {
        mVideoWidth = width;
        mVideoHeight = height;
    }

    /**
     * Any earlier player is released before being replaced. MediaPlayer.create returns null when
     * it cannot create a player, and the null checks below then skip the audio.
     */
    public void setAudioTrackResourceId(Context context, int audioResourceId) {
        if (audioPlayer != null) {
            audioPlayer.release();
        }

        audioPlayer = MediaPlayer.create(context, audioResourceId);
    }


    /**
     * Scales the VideoView to full screen without losing proportion.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // Example: after initialize on a 1080x1920 display, specs of 1080 by 1600 give 1080*1600 <
        // 1080*1920, so width becomes 1600*1080/1920 = 900 and the view measures 900x1600.
        int width = getDefaultSize(mVideoWidth, widthMeasureSpec);
        int height = getDefaultSize(mVideoHeight, heightMeasureSpec);
        if (mVideoWidth > 0 && mVideoHeight > 0)
        {

            // The ratios are compared by cross-multiplying, which avoids division and its
            // rounding; whichever side is too long relative to the stored ratio is the one
            // shortened.
            if ( mVideoWidth * height  > width * mVideoHeight )
            {
                height = width * mVideoHeight / mVideoWidth;
            }
            else if ( mVideoWidth * height  < width * mVideoHeight )
            {
                width = height * mVideoWidth / mVideoHeight;
            }
            else
            {
                Log.i("@@@", "aspect ratio is correct: " +
                        width+"/"+height+"="+
                        mVideoWidth+"/"+mVideoHeight);
            }
        }
        setMeasuredDimension(width, height);
    }

    /**
     * Must be called with an Activity as context, since setFullscreen casts it to read the display
     * metrics.
     */
    public void initialize(Context context) {
        setFullscreen(context);
    }

    private void setFullscreen(Context context) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        int videoWidth = displayMetrics.widthPixels;
        int videoHeight = displayMetrics.heightPixels;

        setVideoSize(videoWidth, videoHeight);
    }

    @Override
    public void start() {
        super.start();

        // Audio starts after the video so both begin together; with no track set only the video
        // plays.
        if (audioPlayer != null) {
            audioPlayer.start();
        }
    }

    @Override
    public void pause() {
        super.pause();

        if (audioPlayer != null) {
            audioPlayer.pause();
        }
    }

    @Override
    public void stopPlayback() {
        super.stopPlayback();

        // The audio player is stopped and prepared again, so a later start plays it from the
        // beginning; it is released when the view is detached.
        if (audioPlayer != null) {
            audioPlayer.stop();
            try {
                audioPlayer.prepare();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // The reference is cleared after release so later start, pause or stop calls skip the
        // released player.
        if (audioPlayer != null) {
            audioPlayer.release();
            audioPlayer = null;
        }
    }

}
