/*
 * Holds no state and passes openAgeScreen straight through to its view.
 */
package com.dalratro.mysizeid.presenter.activities

import com.dalratro.mysizeid.presenter.abs.BasePresenter
import com.dalratro.mysizeid.presenter.abs.WelcomeBackPresenter
import com.dalratro.mysizeid.view.abs.WelcomeBackViewInterface

internal class WelcomeBackActivityPresenter(private val view: WelcomeBackViewInterface) : BasePresenter(),WelcomeBackPresenter{
    override fun openAgeScreen() {
        view.openAgeScreen()
    }
}
