/*
 * Declares background image, headline and subtext fields for onboarding fragments, which still
 * name their layout through getLayoutResource.
 */
package com.dalratro.mysizeid.view.fragments.abs;

import android.widget.ImageView;
import android.widget.TextView;

public abstract class OnBoardingBaseFragment extends BaseFragment {

    protected ImageView backgroundImage;
    protected int backgroundImageResource;
    protected TextView headlineTextView;
    protected TextView subtextTextView;
    protected String subtext;

}
