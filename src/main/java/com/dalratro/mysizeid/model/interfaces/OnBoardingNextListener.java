/*
 * Two callbacks that let an implementer enable or disable its next button.
 */
package com.dalratro.mysizeid.model.interfaces;

public interface OnBoardingNextListener {

    void enableNextBtn();

    void disableNextBtn();

}
