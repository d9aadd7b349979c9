/*
 * Contract for a presenter that sets up a barcode scanner view, given any saved state.
 */
package com.dalratro.mysizeid.presenter.abs

import android.os.Bundle
import com.journeyapps.barcodescanner.DecoratedBarcodeView

interface QRScannerPresenter {
    fun setupQRScanner(scannerView: DecoratedBarcodeView?, savedInstanceState: Bundle?)
}
