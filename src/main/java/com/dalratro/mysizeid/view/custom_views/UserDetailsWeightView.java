/*
 * Shows the user's weight on a ruler with a unit selector, and keeps both in step with the user's
 * unit setting as a MySizeIDObserver. Construction inflates the layout, disables the selector so
 * it only reflects the unit, and restores any stored weight. updateView reads the metric flag from
 * UserManager to pick the selector option and convert the ruler. updateRulerRanges rebuilds the
 * ruler and selects either the stored weight or the ruler's default.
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
import com.dalratro.mysizeid.model.interfaces.MySizeIDObserver;
import com.dalratro.mysizeid.model.managers.UserManager;
import com.dalratro.mysizeid.view.custom_views.rulers.WeightRuler;
import com.dalratro.mysizeid.view.custom_views.unitSelector.WeightUnitSelector;

public class UserDetailsWeightView extends RelativeLayout implements MySizeIDObserver {


    private TextView title;
    private WeightRuler weightRuler;
    private WeightUnitSelector weightUnitSelector;
    private BeAccurateView beAccurateView;
    /**
     * Read once from shared preferences when the view is built, where -1 marks that no weight was
     * stored; it is not refreshed afterwards.
     */
    private int previousWeight;

    public UserDetailsWeightView(Context context) {
        super(context);
        initUI(context);
    }

    public UserDetailsWeightView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initUI(context);
    }

    public UserDetailsWeightView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initUI(context);
    }

    private void initUI(Context context){

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.view_user_details_weight,this);

        title = view.findViewById(R.id.userDetailsWeightViewTitle);
        weightRuler = view.findViewById(R.id.userDetailsWeightViewRuler);
        weightUnitSelector = view.findViewById(R.id.userDetailsWeightUnitSelector);
        beAccurateView = view.findViewById(R.id.userDetailsWeightViewBeAccurateView);

        weightUnitSelector.disable();

        previousWeight = MySizeIDSharedPreferences.getPreviousWeight(getContext());
        Log.d("DEFVAL_TEST","initUI: previous weight = " + previousWeight);
        // Selected only when a stored value exists; updateRulerRanges selects it again after the
        // ruler is re-initialized.
        if(previousWeight != -1)
            weightRuler.selectValue(previousWeight);

    }

    public WeightRuler getRuler() {
        return weightRuler;
    }

    @Override
    public void updateView() {
        // The left option stands for metric and the right for imperial, and the ruler is converted
        // to match.
        if(UserManager.getInstance().isMetric()){
            weightUnitSelector.selectLeftOption();
            weightRuler.toMetricRuler();
        }
        else{
            weightUnitSelector.selectRightOption();
            weightRuler.toImperialRuler();
        }
    }

    @Override
    public void updateRulerRanges() {
        weightRuler.initializeRuler();
        // When no weight is stored, the ruler's own default is used, so a first-time user starts
        // at that value.
        if(previousWeight == -1)
            weightRuler.selectValue(weightRuler.getRulerDefaultValue());
        else {
           weightRuler.selectValue(previousWeight);
        }
    }
}
