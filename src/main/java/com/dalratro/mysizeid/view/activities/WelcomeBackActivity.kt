/*
 * Shows a welcome back screen whose one button leads to returning RESULT_ADD_AGE to the caller.
 * The presenter is created after initUI, which is enough because the listener reads it only on a
 * tap. The loader callbacks do nothing on this screen.
 */
package com.dalratro.mysizeid.view.activities

import android.os.Bundle
import android.widget.TextView
import com.dalratro.mysizeid.MySizeIDConstants
import com.dalratro.mysizeid.R
import com.dalratro.mysizeid.presenter.activities.WelcomeBackActivityPresenter
import com.dalratro.mysizeid.view.abs.BaseViewInterface
import com.dalratro.mysizeid.view.abs.WelcomeBackViewInterface
import com.dalratro.mysizeid.view.activities.abs.BaseActivity

class WelcomeBackActivity: BaseActivity(), WelcomeBackViewInterface, BaseViewInterface {

    private lateinit var presenter: WelcomeBackActivityPresenter

    override fun getLayoutResourceId(): Int {
        return R.layout.activity_welcome_back
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initUI()
        presenter = WelcomeBackActivityPresenter(this)
    }

    override fun showLoaderScreen() { }

    override fun hideLoaderScreen() { }

    private fun initUI() {
        val openAgeScreenButton = findViewById<TextView>(R.id.welcomeBackActivityAddAgeButton)

        openAgeScreenButton.setOnClickListener {
            presenter.openAgeScreen()
        }
    }

    override fun openAgeScreen() {
        // Only the result code goes back, with no data intent; finish then closes the screen.
        setResult(MySizeIDConstants.RESULT_ADD_AGE)
        finish()
    }
}
