/*
 * Wraps the zxing-android-embedded CaptureManager so a scanning activity can hand both scanning
 * and its lifecycle to it. setupQRScanner builds the manager from the view cast to an Activity,
 * configures it from that activity's intent and saved state, and starts decoding. After that, each
 * lifecycle and permission callback forwards to the same manager.
 */
package com.dalratro.mysizeid.presenter.activities

import android.app.Activity
import android.os.Bundle
import com.journeyapps.barcodescanner.CaptureManager
import com.journeyapps.barcodescanner.DecoratedBarcodeView
import com.dalratro.mysizeid.presenter.abs.BasePresenter
import com.dalratro.mysizeid.presenter.abs.QRScannerPresenter
import com.dalratro.mysizeid.view.abs.QRScannerViewInterface

internal class QRScannerActivityPresenter(private val view: QRScannerViewInterface) : BasePresenter(), QRScannerPresenter {

    /**
     * Null until setupQRScanner runs, so every forwarding method does nothing before then.
     */
    private var capture: CaptureManager? = null

    override fun setupQRScanner(scannerView: DecoratedBarcodeView?, savedInstanceState: Bundle?)
    {
        capture = CaptureManager(view as? Activity, scannerView)
        capture?.let {
            it.initializeFromIntent((view as? Activity)?.intent, savedInstanceState)
        }
        capture?.decode()
    }

    override fun onResume() {
        capture?.onResume()
    }

    override fun onPause() {
        capture?.onPause()
    }

    override
    fun onDestroy() {
        capture?.onDestroy()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        capture?.onSaveInstanceState(outState)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        capture?.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }


}
