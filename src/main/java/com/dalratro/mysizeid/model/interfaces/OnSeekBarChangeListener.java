/*
 * Adapter over SeekBar.OnSeekBarChangeListener with empty touch-tracking callbacks; subclasses
 * must still implement onProgressChanged.
 */
package com.dalratro.mysizeid.model.interfaces;

import android.widget.SeekBar;

public abstract class OnSeekBarChangeListener implements SeekBar.OnSeekBarChangeListener {

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) { }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) { }

}
