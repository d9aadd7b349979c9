/*
 * Shows a barcode and QR code scanner; the scanning logic lives in QRScannerActivityPresenter, and
 * this activity only finds the views and forwards lifecycle, state-saving, permission and key
 * events to it. onCreate finds the scanner view before it creates the presenter, so setupQRScanner
 * receives that view, and every later callback assumes the presenter already exists. The top bar's
 * back button ends the screen with RESULT_CANCELED. When the launching intent carries extras, a
 * retailer logo is loaded into the top bar.
 */
package com.dalratro.mysizeid.view.activities

import android.app.Activity
import android.os.Bundle
import android.view.KeyEvent
import com.journeyapps.barcodescanner.DecoratedBarcodeView
import com.dalratro.mysizeid.R
import com.dalratro.mysizeid.presenter.activities.QRScannerActivityPresenter
import com.dalratro.mysizeid.view.abs.QRScannerViewInterface
import com.dalratro.mysizeid.view.activities.abs.BaseActivity
import com.dalratro.mysizeid.view.custom_views.MySizeIDTopBar
import com.nostra13.universalimageloader.core.ImageLoader
import com.nostra13.universalimageloader.core.assist.ImageSize

/**
 * This is an Activity that allows the user to scan Barcodes and QR Codes.
 */
class QRScannerActivity : BaseActivity(), QRScannerViewInterface {

    /**
     * Null until initUI finds it, and it stays null if the layout has no view with that id, in
     * which case onKeyDown falls back to the default handling.
     */
    private var scannerView: DecoratedBarcodeView? = null
    private lateinit var presenter: QRScannerActivityPresenter

    override fun getLayoutResourceId(): Int {
        return R.layout.activity_qr_scanner
    }

    /**
     * initialization of activity with the scanner view and custom top bar
     *
     * @param savedInstanceState Bundle
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Must run before the presenter is built, because setupQRScanner is handed scannerView as
        // it stands at this point.
        initUI()
        presenter = QRScannerActivityPresenter(this)
        presenter.setupQRScanner(scannerView, savedInstanceState)
    }

    /**
     * Initialize the User Interface.
     */
    fun initUI() {
        initTopBar()
        scannerView = findViewById(R.id.scanCodeActivityScannerView)
        scannerView?.setStatusText("")
    }

    private fun initTopBar() {
        val topBar = findViewById<MySizeIDTopBar>(R.id.scanCodeActivityTopBar)

        if (topBar != null) {
            topBar.setLeftButtonImage(R.drawable.back_button)
            topBar.setLeftButtonClickListener {
                // The caller receives RESULT_CANCELED with no data when the user leaves through
                // the back button.
                setResult(Activity.RESULT_CANCELED)
                finish()
            }
            topBar.showCenterImage()

            // The logo is requested only when extras exist, and it is loaded at a 290 by 290
            // target size into the top bar's center image.
            if (intent.extras != null) {
                val imageUrl = intent.getStringExtra("retailerImage")
                val imageSize = ImageSize(290, 290)
                ImageLoader.getInstance().displayImage(imageUrl, topBar.centerImage, imageSize)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        presenter.onResume()
    }

    override fun onPause() {
        super.onPause()
        presenter.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.onDestroy()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        presenter.onSaveInstanceState(outState)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Key events go to the scanner view first; what it does not consume, such as back, gets
        // the activity's default handling.
        if (scannerView == null) return super.onKeyDown(keyCode, event)
        return scannerView!!.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Forwarding the result lets the presenter react to the camera permission grant or denial.
        presenter.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun showLoaderScreen() {
    }

    override fun hideLoaderScreen() {
    }

}
