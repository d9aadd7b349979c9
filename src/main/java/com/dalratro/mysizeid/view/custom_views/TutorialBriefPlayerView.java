/*
 * Cycles through an array of image resources using two ImageViews: image1 shows the entry at start
 * and image2 the entry at end, which is one step ahead, while image1 repeatedly fades from opaque
 * to transparent. On every repeat of that fade both indexes advance by one modulo the array
 * length, both images load the new pair and their image alpha is set back to full.
 * startTutorialBrief must be called after construction to begin playback, and the array needs at
 * least two entries because end starts at 1.
 */
package com.dalratro.mysizeid.view.custom_views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dalratro.mysizeid.MySizeIDConstants;
import com.dalratro.mysizeid.R;
import com.dalratro.mysizeid.model.interfaces.OnAnimationRepeat;

public class TutorialBriefPlayerView extends FrameLayout{

    private ImageView image1;
    private ImageView image2;

    private int[] imageResources;

    /**
     * Indexes of the resources shown in image1 and image2; end stays one step ahead of start and
     * both wrap around the array length.
     */
    private int start = 0;
    private int end = 1;

    public TutorialBriefPlayerView(Context context) {
        super(context);
        initUI(context);
    }

    public TutorialBriefPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initUI(context);
    }

    public TutorialBriefPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initUI(context);
    }

    private void initUI(Context context){
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View frame = inflater.inflate(R.layout.view_tutorial_brief_player, this);

        image1 = (ImageView)frame.findViewById(R.id.tutorialBriefPlayerViewImage1);
        image2 = (ImageView)frame.findViewById(R.id.tutorialBriefPlayerViewImage2);
    }

    public void startTutorialBrief(int[] imageResources){

        this.imageResources = imageResources;

        initImages(imageResources);

        // Fades from alpha 1 to 0, keeps the final value after each run and repeats without end,
        // so the repeat listener below is the only place the slideshow advances.
        AlphaAnimation animation = new AlphaAnimation(1, 0);
        animation.setDuration(MySizeIDConstants.BRIEF_IMAGE_ANIMATION_DURATION);
        animation.setStartOffset(MySizeIDConstants.BRIEF_IMAGE_ANIMATION_DELAY);
        animation.setFillAfter(true);
        animation.setRepeatCount(Animation.INFINITE);

        animation.setAnimationListener(new OnAnimationRepeat() {
            @Override
            public void onAnimationRepeat(Animation animation) {

                // With three resources the pair goes (0,1), then (1,2), then (2,0), then back to
                // (0,1) on successive repeats.
                incrementStart();
                incrementEnd();

                image1.setImageResource(0);
                image1.setImageResource(imageResources[start]);

                image2.setImageResource(0);
                image2.setImageResource(imageResources[end]);

                image1.setImageAlpha(255);
                image2.setImageAlpha(255);
            }
        });

        image1.startAnimation(animation);

    }

    public void initImages(int[] imageResources){
        image1.setImageResource(imageResources[start]);
        image2.setImageResource(imageResources[end]);
    }

    /**
     * Only the indexes are reset; the images keep their current content until initImages or the
     * next repeat loads them.
     */
    public void resetIndexes(){
        start = 0;
        end = 1;
    }

    private void incrementStart(){
        // Increments and then wraps, so with a length of 3, start 2 becomes 3 % 3 = 0.
        start = ++start % imageResources.length;
    }

    private void incrementEnd(){
        end = ++end % imageResources.length;
    }
}
