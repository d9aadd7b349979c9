/*
 * Welcome-back view contract that adds only the move to the age screen.
 */
package com.dalratro.mysizeid.view.abs

internal interface WelcomeBackViewInterface : BaseViewInterface {
    fun openAgeScreen()
}
