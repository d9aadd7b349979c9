/*
 * Base for fragments whose layout id comes from getLayoutResource: onCreateView inflates it
 * without attaching it to the container and keeps the root in fragmentView.
 */
package com.dalratro.mysizeid.view.fragments.abs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

public abstract class BaseFragment extends Fragment {

    private View fragmentView;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        fragmentView = inflater.inflate(getLayoutResource(), container, false);
        return fragmentView;
    }


    protected abstract int getLayoutResource();

}
