/*
 * Contract for a scan result screen presenter: reopen the scanner or close.
 */
package com.dalratro.mysizeid.presenter.abs

interface ScanCodeResultPresenter {

    fun openScanner()
    fun close()

}
