/*
 * Shows a height ruler with a unit selector and preselects the height saved in shared preferences.
 * It also implements MySizeIDObserver, so another view can make it rebuild its ruler through
 * updateRulerRanges. The selector's left button switches the ruler to metric and the right button
 * to imperial. Each then calls updateView on the observer set through setObserver, if there is
 * one.
 */
package com.dalratro.mysizeid.view.custom_views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.dalratro.mysizeid.MySizeIDSharedPreferences;
import com.dalratro.mysizeid.R;
import com.dalratro.mysizeid.model.interfaces.ButtonListener;
import com.dalratro.mysizeid.model.interfaces.MySizeIDObserver;
import com.dalratro.mysizeid.view.custom_views.rulers.HeightRuler;
import com.dalratro.mysizeid.view.custom_views.unitSelector.HeightUnitSelector;

public class UserDetailsHeightView extends RelativeLayout implements MySizeIDObserver {

    private HeightRuler heightRuler;
    private HeightUnitSelector heightUnitSelector;

    private MySizeIDObserver observer;

    /**
     * Read once in initUI, where -1 means no saved height, and used again each time
     * updateRulerRanges runs.
     */
    private int previousHeight;

    public UserDetailsHeightView(Context context) {
        super(context);
        initUI(context);
    }

    public UserDetailsHeightView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initUI(context);
    }

    public UserDetailsHeightView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initUI(context);
    }

    private void initUI(Context context){

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rootView = inflater.inflate(R.layout.view_user_details_height, this);

        heightRuler = (HeightRuler)rootView.findViewById(R.id.userDetailsHeightViewRuler);
        heightUnitSelector = (HeightUnitSelector) rootView.findViewById(R.id.userDetailsHeightViewUnitSelector);

        heightUnitSelector.setLeftButtonListener(() -> {
            heightRuler.toMetricRuler();
            if(observer!=null){
                observer.updateView();
            }
        });

        heightUnitSelector.setRightButtonListener(() -> {
            heightRuler.toImperialRuler();
            if(observer!=null){
                observer.updateView();
            }
        });

        if(context instanceof ButtonListener){
            heightRuler.setNavigationButtonsListener((ButtonListener)context);
        }

        // The ruler receives the unit selector as its unit button listener.
        heightRuler.setUnitSelectorButtonListener(heightUnitSelector);

        previousHeight = MySizeIDSharedPreferences.getPreviousHeight(getContext());
        if(previousHeight!=-1){
            heightRuler.selectValue(previousHeight);
        }

    }

    public void setObserver(MySizeIDObserver observer){
        this.observer = observer;
    }

    public HeightRuler getRuler(){
        return heightRuler;
    }


    @Override
    public void updateView() {
        // intentionally empty
    }

    @Override
    public void updateRulerRanges() {
        // The ruler is rebuilt before a value is selected. With no saved height the ruler's own
        // default value is chosen, otherwise the saved height, so a saved value takes precedence
        // over the default.
        heightRuler.initializeRuler();
        if(previousHeight==-1){
            heightRuler.selectValue(heightRuler.getRulerDefaultValue());
        } else {
            heightRuler.selectValue(previousHeight);
        }
    }
}
