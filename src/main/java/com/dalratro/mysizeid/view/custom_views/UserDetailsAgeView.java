/*
 * Shows an age ruler under a title and preselects the age stored in shared preferences. It keeps a
 * list of observers that notifyObservers asks to update their ruler ranges. The ruler's navigation
 * buttons are wired to the hosting context only when that context implements ButtonListener.
 */
package com.dalratro.mysizeid.view.custom_views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalratro.mysizeid.MySizeIDSharedPreferences;
import com.dalratro.mysizeid.R;
import com.dalratro.mysizeid.model.interfaces.ButtonListener;
import com.dalratro.mysizeid.model.interfaces.MySizeIDObserver;
import com.dalratro.mysizeid.view.custom_views.rulers.AgeRuler;

import java.util.ArrayList;
import java.util.List;

public class UserDetailsAgeView extends RelativeLayout {

    private TextView title;
    private AgeRuler ageRuler;

    /**
     * Created at the start of initUI, so addObserver works as soon as construction finishes.
     */
    private List<MySizeIDObserver> observers;

    public UserDetailsAgeView(Context context) {
        super(context);
        initUI(context);
    }

    public UserDetailsAgeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initUI(context);
    }

    public UserDetailsAgeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initUI(context);
    }

    private void initUI(Context context){

        observers = new ArrayList<>();

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rootView = inflater.inflate(R.layout.view_user_details_age, this);

        title = (TextView)rootView.findViewById(R.id.userDetailsAgeViewTitle);
        ageRuler = (AgeRuler)rootView.findViewById(R.id.userDetailsAgeViewRuler);

        if(context instanceof ButtonListener){
            ageRuler.setNavigationButtonsListener((ButtonListener)context);
        }

        // -1 means no age is stored, and in that case the ruler keeps its own initial value.
        int previousAge = MySizeIDSharedPreferences.getPreviousAge(getContext());
        Log.d("DEFVAL_TEST", "initUI: previous age = " + previousAge);
        if(previousAge!=-1){
            ageRuler.selectValue(previousAge);
        }

    }

    public int getRulerCurrentValue(){
        return ageRuler.getCurrentValue();
    }

    public void addObserver(MySizeIDObserver observer){
        observers.add(observer);
    }

    /**
     * Observers are called in the order they were added. This view never calls the method itself,
     * so its owner decides when the ranges should change.
     */
    public void notifyObservers(){
        for(MySizeIDObserver observer : observers){
            observer.updateRulerRanges();
        }
    }
}
