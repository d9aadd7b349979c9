/*
 * TextWatcher adapter that stores the text as it was just before each edit, which subclasses can
 * read through getPreviousText. onTextChanged and afterTextChanged do nothing unless they are
 * overridden, and the stored value is null until the first edit.
 */
package com.dalratro.mysizeid.model.interfaces;

import android.text.Editable;
import android.text.TextWatcher;

public abstract class TextChangeListener implements TextWatcher {

    private String previousText;

    public String getPreviousText() {
        return previousText;
    }

    public void setPreviousText(String previousText) {
        this.previousText = previousText;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // toString takes a snapshot, because s can be the live buffer that the edit changes right
        // after this call.
        setPreviousText(s.toString());
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) { }

    @Override
    public void afterTextChanged(Editable s) { }

}
