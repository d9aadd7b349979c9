package com.dalratro.mysizeid.view.custom_views.rulers;

/**
 * Both calls carry ruler values, not tick offsets.
 */
public interface RulerValuePickerListener {

    /**
     * The ruler came to rest on this value.
     */
    void onValueChange(int selectedValue);

    /**
     * The value under the indicator changed while the ruler is still moving.
     */
    void onIntermediateValueChange(int paintedValue);
}
