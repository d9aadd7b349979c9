/*
 * Shows the closing congratulations screen of a flow in one of three variants chosen from intent
 * extras: completed foot flow, created child user, or created main user. Each variant sets its
 * texts, shows either the trophy frame or the other image, and wires the go-shopping button to
 * report an analytics event, set a result code and finish, so the calling screen decides what
 * opens next. Back presses are ignored, which leaves that button as the way out.
 */
package com.dalratro.mysizeid.view.activities;

import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalratro.mysizeid.MySizeIDConstants;
import com.dalratro.mysizeid.MySizeIDSharedPreferences;
import com.dalratro.mysizeid.R;
import com.dalratro.mysizeid.model.managers.ReportManager;
import com.dalratro.mysizeid.model.managers.UserManager;
import com.dalratro.mysizeid.view.activities.abs.BaseActivity;

public class CongratulationsActivity extends BaseActivity {

    private TextView title;
    private TextView subtitle;
    private ImageView trophy;
    private TextView goShoppingButton;
    /**
     * Image shown by the foot-flow and child-user variants and hidden by the main-user one.
     */
    private ImageView childUserCreatedV;
    private View trophyFrame;

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_congratulations;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ReportManager.getInstance().reportEvent(this, "congrts_screen_appear");
        // initUI must run before any load method, since those methods use the view fields it
        // fills.
        initUI();

        // Without extras no variant loads, so the button gets no click listener and the views keep
        // their layout defaults.
        if (getIntent().getExtras() != null) {
            boolean completedAllFootFlow = getIntent().getExtras().getBoolean("completedFavoriteShoe");
            boolean isChildUserCreated = getIntent().getExtras().getBoolean("isChildUserCreated");
            // Missing keys read as false, and completedFavoriteShoe wins over isChildUserCreated;
            // with neither set, the main-user variant loads.
            if (completedAllFootFlow) {
                loadCompletedFootFlowUI();
            } else if (isChildUserCreated) {
                loadChildUserCompleteUI();
            } else {
                loadMainUserCompleteUI();
            }
        }
    }

    private void startTrophyAnimation() {
        // The animation waits 500 ms, runs 1000 ms with an overshoot from the trophy's centre, and
        // fillAfter keeps the trophy at its full size.
        ScaleAnimation scaleAnimation = new ScaleAnimation(0f, 1f, 0f, 1f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

        scaleAnimation.setDuration(MySizeIDConstants.CONGRATULATIONS_TROPHY_ANIMATION_DURATION);
        scaleAnimation.setFillAfter(true);
        scaleAnimation.setInterpolator(new OvershootInterpolator());
        scaleAnimation.setStartOffset(MySizeIDConstants.CONGRATULATIONS_TROPHY_ANIMATION_DELAY);

        trophy.startAnimation(scaleAnimation);
    }

    private void initUI() {
        title = findViewById(R.id.congratulationsActivityTitle);
        subtitle = findViewById(R.id.congratulationsActivitySubtitle);
        trophy = findViewById(R.id.congratulationsActivityTrophy);
        goShoppingButton = findViewById(R.id.congratulationsActivityGoShoppingButton);
        childUserCreatedV = findViewById(R.id.congratulationsActivityVImage);
        trophyFrame = findViewById(R.id.congratulationsActivityTrophyFrame);
    }

    /**
     * Left empty without calling super, so a back press neither finishes the activity nor sets a
     * result.
     */
    @Override
    public void onBackPressed() {
    }

    private void finishAndGoShopping(){
        setResult(MySizeIDConstants.RESULT_COMPLETED_ALL_MEASUREMENTS_OPEN_RETAILERS);
        finish();
    }

    private void completeFootFlow() {
        // Unlike finishAndGoShopping, this resets the stored retailers tab index to 0 and returns
        // a separate result code.
        MySizeIDSharedPreferences.setCurrentRetailersTabIndex(this, 0);
        setResult(MySizeIDConstants.RESULT_FOOT_FLOW_COMPLETED_OPEN_RETAILERS);
        finish();
    }

    private void loadCompletedFootFlowUI() {
        childUserCreatedV.setVisibility(View.VISIBLE);

        title.setText(R.string.mysizeid_congratulations_activity_completed_foot_flow_title_text);
        subtitle.setText(R.string.mysizeid_congratulations_activity_completed_foot_flow_subtitle_text);
        // The foot-flow variant hides the trophy and never starts its animation.
        trophyFrame.setVisibility(View.GONE);

        goShoppingButton.setOnClickListener(v -> {
            ReportManager.getInstance().reportEvent(this, "shoe_goshopping_click");
            completeFootFlow();
        });
    }

    private void loadChildUserCompleteUI() {
        title.setText(getString(R.string.mysizeid_congratulations_activity_child_created_title_text));
        // The subtitle resource is formatted with the name UserManager currently holds.
        subtitle.setText(getString(R.string.mysizeid_congratulations_activity_child_created_subtitle_text, UserManager.getInstance().getUserName()));
        trophyFrame.setVisibility(View.GONE);
        childUserCreatedV.setVisibility(View.VISIBLE);

        // The child and main variants report the same event and return the same result.
        goShoppingButton.setOnClickListener(v -> {
            ReportManager.getInstance().reportEvent(this, "congrts_go_shopping");
            finishAndGoShopping();
        });
    }

    private void loadMainUserCompleteUI () {
        title.setText(getString(R.string.mysizeid_congratulations_activity_title_text));
        subtitle.setText(getString(R.string.mysizeid_congratulations_activity_subtitle_text));
        trophyFrame.setVisibility(View.VISIBLE);
        childUserCreatedV.setVisibility(View.GONE);
        // Only this variant shows the trophy and starts its scale animation.
        startTrophyAnimation();

        goShoppingButton.setOnClickListener(v -> {
            ReportManager.getInstance().reportEvent(this, "congrts_go_shopping");
            finishAndGoShopping();
        });
    }
}
