/*
 * Single-action contract for a welcome-back presenter, opening the age screen.
 */
package com.dalratro.mysizeid.presenter.abs

interface WelcomeBackPresenter {

    fun openAgeScreen()

}
