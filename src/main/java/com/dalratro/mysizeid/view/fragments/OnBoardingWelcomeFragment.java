/*
 * The welcome onboarding page: a subtext and an image passed as arguments by newInstance, read in
 * onCreate and bound in onCreateView to the views of fragment_on_boarding_welcome. Unlike
 * OnBoardingFragment it has no headline and always sets the picture as image content, never as a
 * stretched background.
 */
package com.dalratro.mysizeid.view.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalratro.mysizeid.R;
import com.dalratro.mysizeid.view.fragments.abs.OnBoardingBaseFragment;

public class OnBoardingWelcomeFragment extends OnBoardingBaseFragment
    {
        public static OnBoardingWelcomeFragment newInstance(final String subtext, final int backgroundImageResource)
            {
                OnBoardingWelcomeFragment fragment = new OnBoardingWelcomeFragment();
                Bundle args = new Bundle();
                args.putString("subtext", subtext);
                args.putInt("backgroundImageResource", backgroundImageResource);
                fragment.setArguments(args);
                return fragment;
            }

        @Override
        public void onCreate(Bundle savedInstanceState)
            {
                super.onCreate(savedInstanceState);
                // Both values go into inherited fields; when no arguments were set, they keep
                // whatever the base class gives them.
                if (getArguments() != null)
                    {
                        subtext = getArguments().getString("subtext");
                        backgroundImageResource = getArguments().getInt("backgroundImageResource");
                    }
            }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
            {
                final View view = super.onCreateView(inflater, container, savedInstanceState);
                subtextTextView = view.findViewById(R.id.onBoardingWelcomeFragmentSubtext);
                backgroundImage = view.findViewById(R.id.onBoardingWelcomeFragmentBackgroundImage);

                subtextTextView.setText(subtext);
                // The resource is shown as the ImageView's image, so its scaling follows the
                // view's scale type rather than filling the bounds as a background would.
                backgroundImage.setImageResource(backgroundImageResource);

                return view;
            }

        @Override
        public int getLayoutResource()
            {
                return R.layout.fragment_on_boarding_welcome;
            }
    }
