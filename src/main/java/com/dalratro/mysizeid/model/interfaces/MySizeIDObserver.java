/*
 * Observer contract with two callbacks: refresh the view and refresh the ruler ranges.
 */
package com.dalratro.mysizeid.model.interfaces;

public interface MySizeIDObserver {

    void updateView();

    void updateRulerRanges();

}
