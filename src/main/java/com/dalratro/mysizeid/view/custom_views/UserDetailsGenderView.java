/*
 * Lets the user pick female or male by tapping one of two option views. Each pick restyles both
 * options, giving the chosen one the pink background with white text and sign and the other the
 * white background with grey. isMaleSelected is the only state: selectMale and selectFemale return
 * early when it already matches, and the public getter exposes it. The initial choice comes from
 * the gender saved in shared preferences.
 */
package com.dalratro.mysizeid.view.custom_views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalratro.mysizeid.MySizeIDSharedPreferences;
import com.dalratro.mysizeid.R;

public class UserDetailsGenderView extends RelativeLayout{

    private TextView title;

    private View femaleOption;
    private View maleOption;

    private TextView femaleText;
    private TextView maleText;

    private ImageView femaleSign;
    private ImageView maleSign;

    /**
     * These are resolved in field initializers, which run after the RelativeLayout constructor and
     * before initUI, so they are ready when initUI first selects an option. The same Drawable
     * instance is set on whichever option is currently selected.
     */
    private final Drawable OPTION_SELECTED_BACKGROUND = getResources().getDrawable(R.drawable.pink_female_male_option_background);
    private final Drawable OPTION_UNSELECTED_BACKGROUND = getResources().getDrawable(R.drawable.white_female_male_option_background);

    private final int OPTION_SELECTED_TEXT_COLOR = getResources().getColor(R.color.white);
    private final int OPTION_UNSELECTED_TEXT_COLOR = getResources().getColor(R.color.grey);

    /**
     * Starts false, so the early-return checks treat the view as being in the female state from
     * the start.
     */
    private boolean isMaleSelected = false;

    public UserDetailsGenderView(Context context) {
        super(context);
        initUI(context);
    }

    public UserDetailsGenderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initUI(context);
    }

    public UserDetailsGenderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initUI(context);
    }

    private void initUI(Context context){

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rootView = inflater.inflate(R.layout.view_user_details_gender, this);

        title = (TextView) rootView.findViewById(R.id.userDetailsGenderViewTitle);
        femaleOption = rootView.findViewById(R.id.userDetailsGenderViewFemaleOption);
        maleOption = rootView.findViewById(R.id.userDetailsGenderViewMaleOption);
        femaleText = (TextView) rootView.findViewById(R.id.userDetailsGenderViewFemaleText);
        maleText = (TextView) rootView.findViewById(R.id.userDetailsGenderViewMaleText);
        femaleSign = (ImageView) rootView.findViewById(R.id.userDetailsGenderViewFemaleSign);
        maleSign = (ImageView) rootView.findViewById(R.id.userDetailsGenderViewMaleSign);

        femaleOption.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectFemale();
            }
        });

        maleOption.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
               selectMale();
            }
        });

        // A stored "male" selects male, while "default" and any other value lead to female.
        // Because isMaleSelected starts false, those female calls return at once and the female
        // option keeps the styling from the inflated layout.
        String previousGender = MySizeIDSharedPreferences.getPreviousGender(getContext());
        Log.d("DEFVAL_TEST", "initUI: previous gender = " + previousGender);
        if(!previousGender.equals("default")){
            if(previousGender.equals("male")){
                selectMale();
            } else {
                selectFemale();
            }
        } else {
            selectFemale();
        }

    }

    private void selectMale(){

        // if already selected do nothing
        if(isMaleSelected){
            return;
        }

        isMaleSelected = true;

        femaleOption.setBackground(OPTION_UNSELECTED_BACKGROUND);
        femaleText.setTextColor(OPTION_UNSELECTED_TEXT_COLOR);
        // The sign icon is tinted with the same colour as its text, so the icon and the label
        // match in both states.
        femaleSign.setColorFilter(OPTION_UNSELECTED_TEXT_COLOR);

        maleOption.setBackground(OPTION_SELECTED_BACKGROUND);
        maleText.setTextColor(OPTION_SELECTED_TEXT_COLOR);
        maleSign.setColorFilter(OPTION_SELECTED_TEXT_COLOR);

    }

    private void selectFemale(){

        // if already selected do nothing
        if(!isMaleSelected){
            return;
        }

        isMaleSelected = false;

        femaleOption.setBackground(OPTION_SELECTED_BACKGROUND);
        femaleText.setTextColor(OPTION_SELECTED_TEXT_COLOR);
        femaleSign.setColorFilter(OPTION_SELECTED_TEXT_COLOR);

        maleOption.setBackground(OPTION_UNSELECTED_BACKGROUND);
        maleText.setTextColor(OPTION_UNSELECTED_TEXT_COLOR);
        maleSign.setColorFilter(OPTION_UNSELECTED_TEXT_COLOR);

    }

    /**
     * Reflects the last tap, or the saved gender chosen at start-up; female is reported as false.
     */
    public boolean isMaleSelected(){
        return isMaleSelected;
    }


}
