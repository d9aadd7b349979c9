/*
 * Shows the outcome of a QR scan from intent extras: a size string, an optional product URL, an
 * optional error code and a retailer image for the top bar. onCreate builds the whole UI from
 * those extras before it creates the presenter, and the buttons reach the presenter only when
 * tapped. Each way out calls setResult and then finish, so the caller tells a new scan, a product
 * page request and a plain close apart by result code alone.
 */
package com.dalratro.mysizeid.view.activities

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.dalratro.mysizeid.MySizeIDConstants
import com.dalratro.mysizeid.R
import com.dalratro.mysizeid.presenter.activities.ScanCodeResultActivityPresenter
import com.dalratro.mysizeid.view.abs.ScanCodeResultViewInterface
import com.dalratro.mysizeid.view.activities.abs.BaseActivity
import com.dalratro.mysizeid.view.custom_views.MySizeIDTopBar
import com.nostra13.universalimageloader.core.ImageLoader
import com.nostra13.universalimageloader.core.assist.ImageSize

class ScanCodeResultActivity: BaseActivity(), ScanCodeResultViewInterface {

    private var size: String? = null
    private var productUrl: String? = null
    private var resultImage: ImageView? = null
    private var sizeText: TextView? = null

    private lateinit var presenter: ScanCodeResultActivityPresenter

    override fun getLayoutResourceId(): Int {
        return R.layout.activity_scan_code_result
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initUI()
        // Created after initUI; the listeners set up there read presenter only on a tap, which
        // comes after onCreate has returned.
        presenter = ScanCodeResultActivityPresenter(this)
    }

    override fun showLoaderScreen() { }

    override fun hideLoaderScreen() { }

    private fun initUI() {
        initTopBar()

        resultImage = findViewById(R.id.scanCodeResultActivityImage)
        sizeText = findViewById(R.id.scanCodeResultActivitySizeText)
        val scanNewQRButton = findViewById<View>(R.id.scanCodeResultActivityScanNewQRButton)
        val viewItemOnlineButton = findViewById<TextView>(R.id.scanCodeResultActivityViewItemOnlineButton)

        // Either extra may be absent, which leaves the field null.
        size = intent.getStringExtra("qrCodeScanResult")
        productUrl = intent.getStringExtra("qrCodeScanProductUrl")

        setSizeResult(size)

        scanNewQRButton?.setOnClickListener {
            presenter.openScanner()
        }

        // The online button is shown and wired only for a non-null, non-empty URL; otherwise it
        // keeps whatever visibility the layout gives it.
        productUrl?.let {
            if (it.isNotEmpty()) {
                viewItemOnlineButton.visibility = View.VISIBLE
                viewItemOnlineButton.setOnClickListener {
                    val intent = Intent()
                    // The URL goes back to the caller in the result intent under the same key it
                    // arrived with.
                    intent.putExtra("qrCodeScanProductUrl", productUrl)
                    setResult(MySizeIDConstants.RESULT_OPEN_WEB_WRAPPER, intent)
                    finish()
                }
            }
        }
    }

    private fun initTopBar() {
        val topBar = findViewById<MySizeIDTopBar>(R.id.scanCodeResultActivityTopBar)


        topBar.showCenterImage()

        if (intent.extras != null) {
            val imageURL = intent.getStringExtra("retailerImage")
            if (imageURL != null) {
                // Requested decode size, in pixels, for the retailer logo shown in the top bar.
                val targetSize = ImageSize(290, 290)
                ImageLoader.getInstance().displayImage(imageURL, topBar.centerImage, targetSize)
            }
        }

        topBar.setLeftButtonImage(R.drawable.back_button)
        topBar.setLeftButtonClickListener {
            presenter.close()
        }
    }

    private fun setSizeResult(size: String?) {
        if (size != null) {
            // The text is set even for the literal string "null"; setResultErrorUI then hides the
            // view, so it is never seen.
            if (sizeText != null) {
                sizeText!!.text = size
            }
            if (gotValidSize(size)) {
                setValidResultUI()
            } else {
                setResultErrorUI()
            }
        } else {
            setResultErrorUI()
        }
    }

    private fun setResultErrorUI() {
        val sizeTitle = findViewById<TextView>(R.id.scanCodeResultActivitySizeTitle)
        // -1 means no error extra, and any other value wins over the size checks. Example: error 0
        // with a null size shows the no-item title, while no error with size "null" shows the
        // no-size title.
        val error = intent.getIntExtra("qrCodeScanError", -1)
        if (error != -1) {
            sizeTitle.setText(R.string.mysizeid_scan_code_result_activity_no_item_error)
        } else if (size == null || size == "null") {
            sizeTitle.setText(R.string.mysizeid_scan_code_result_activity_no_size_error)
        }
        if (sizeText != null) {
            sizeText!!.visibility = View.GONE
        }
        if (resultImage != null) {
            resultImage!!.setImageResource(R.drawable.instore_scan_code_no_result_image)
        }
    }

    private fun setValidResultUI() {
        if (sizeText != null) {
            sizeText!!.visibility = View.VISIBLE
        }
        if (resultImage != null) {
            resultImage!!.setImageResource(R.drawable.instore_scan_code_size_result_image)
        }
    }

    private fun gotValidSize(size: String?): Boolean {
        // The literal text "null" counts as missing, just like a real null.
        return size != null && size != "null"
    }

    override fun openScanner() {
        // No data intent is attached; the result code alone carries the request back.
        setResult(MySizeIDConstants.RESULT_NEW_CODE_SCAN)
        finish()
    }

    override fun close() {
        setResult(RESULT_CANCELED)
        finish()
    }
}
