/*
 * Presenter for the scan result screen that hands both actions straight to the view and keeps no
 * state of its own.
 */
package com.dalratro.mysizeid.presenter.activities

import com.dalratro.mysizeid.presenter.abs.BasePresenter
import com.dalratro.mysizeid.presenter.abs.ScanCodeResultPresenter
import com.dalratro.mysizeid.view.abs.ScanCodeResultViewInterface

internal class ScanCodeResultActivityPresenter(private val view: ScanCodeResultViewInterface) : BasePresenter(), ScanCodeResultPresenter {

    override fun openScanner() {
        view.openScanner()
    }

    override fun close() {
        view.close()
    }
}
