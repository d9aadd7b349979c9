/*
 * One onboarding page with a headline, a subtext and a background picture, all passed as arguments
 * by newInstance and read back in onCreate. onCreateView binds the three views from
 * fragment_on_boarding and shows the picture either stretched as the view's background or as its
 * image content.
 */
package com.dalratro.mysizeid.view.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalratro.mysizeid.R;
import com.dalratro.mysizeid.view.fragments.abs.OnBoardingBaseFragment;

public class OnBoardingFragment extends OnBoardingBaseFragment
    {
        private String headlineText;
        /**
         * Chooses how the picture is drawn; it stays false when no arguments were set.
         */
        private boolean isStretched;

        public static OnBoardingFragment newInstance(final String headlineText, final String subtext, final int backgroundImageResource, final boolean isStretched)
            {
                OnBoardingFragment fragment = new OnBoardingFragment();
                Bundle args = new Bundle();
                args.putString("headlineText", headlineText);
                args.putString("subtext", subtext);
                args.putInt("backgroundImageResource", backgroundImageResource);
                args.putBoolean("isStretched", isStretched);
                fragment.setArguments(args);
                return fragment;
            }

        @Override
        public void onCreate(Bundle savedInstanceState)
            {
                super.onCreate(savedInstanceState);
                // Without arguments, headlineText stays null and isStretched stays false, while
                // the inherited subtext and backgroundImageResource keep whatever the base class
                // gives them.
                if (getArguments() != null)
                    {
                        headlineText = getArguments().getString("headlineText");
                        subtext = getArguments().getString("subtext");
                        backgroundImageResource = getArguments().getInt("backgroundImageResource");
                        isStretched = getArguments().getBoolean("isStretched");
                    }
            }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
            {
                View view = super.onCreateView(inflater, container, savedInstanceState);
                headlineTextView = view.findViewById(R.id.onBoardingFragmentHeadline);
                subtextTextView = view.findViewById(R.id.onBoardingFragmentSubtext);
                backgroundImage = view.findViewById(R.id.onBoardingFragmentBackgroundImage);

                subtextTextView.setText(subtext);
                headlineTextView.setText(headlineText);

                // A background drawable is scaled to fill the view's bounds, so the stretched mode
                // uses it and clears the image with resource 0. The other mode drops the
                // background and shows the resource as the image content. Clearing the unused slot
                // keeps the picture from being drawn twice.
                if (isStretched)
                    {
                        backgroundImage.setBackground(getResources().getDrawable(backgroundImageResource));
                        backgroundImage.setImageResource(0);
                    }
                else
                    {
                        backgroundImage.setBackground(null);
                        backgroundImage.setImageResource(backgroundImageResource);
                    }

                return view;
            }

        @Override
        public int getLayoutResource()
            {
                return R.layout.fragment_on_boarding;
            }
    }
