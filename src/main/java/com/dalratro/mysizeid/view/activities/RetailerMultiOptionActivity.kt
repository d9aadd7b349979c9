/*
 * Lets the user pick an action for one retailer: start shopping, share the profile, or scan an
 * item for its size in store. The share and scan buttons are shown only when the retailer's flags
 * enable them. onCreate resolves the retailer before it builds the UI, because initUI and
 * initTopBar read its flags and logo, and it creates the presenter afterwards, which reads and
 * replaces the retailer through getRetailer and setRetailer. Scanning flows from a permission
 * request to openScanner, then to QRScannerActivity through the scanBarcode launcher, and back to
 * processBarcodeData.
 */
package com.dalratro.mysizeid.view.activities

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import com.dalratro.mysizeid.R
import com.dalratro.mysizeid.model.managers.DialogManager
import com.dalratro.mysizeid.model.managers.UserManager
import com.dalratro.mysizeid.model.models.Retailer
import com.dalratro.mysizeid.presenter.activities.RetailerMultiOptionActivityPresenter
import com.dalratro.mysizeid.view.abs.RetailerMultiOptionViewInterface
import com.dalratro.mysizeid.view.activities.abs.BaseActivity
import com.dalratro.mysizeid.view.custom_views.MySizeIDProgressBar
import com.dalratro.mysizeid.view.custom_views.MySizeIDTopBar
import com.nostra13.universalimageloader.core.ImageLoader
import com.nostra13.universalimageloader.core.assist.ImageSize

class RetailerMultiOptionActivity : BaseActivity(),
    RetailerMultiOptionViewInterface {

    private lateinit var presenter: RetailerMultiOptionActivityPresenter

    private var topBar: MySizeIDTopBar? = null
    private var progressBar: MySizeIDProgressBar? = null

    /**
     * Set in onCreate and possibly replaced by the presenter, but button visibility is decided
     * from it only once, in initUI.
     */
    private var retailer: Retailer? = null

    override fun setRetailer(retailer: Retailer?) {
        this.retailer = retailer
    }

    override fun getRetailer(): Retailer? = retailer

    override fun getLayoutResourceId(): Int {
        return R.layout.activity_retailer_multi_option
    }

    // Passes the scanner result to the presenter
    private val scanBarcode = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult ->
        presenter.processBarcodeData(result.data, result.resultCode)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        retailer = loadCurrentRetailer()
        initUI()
        // The listeners installed by initUI refer to presenter only when clicked, so they work
        // even though it is created afterwards.
        presenter = RetailerMultiOptionActivityPresenter(this)
        presenter.onCreate(savedInstanceState)
    }

    /**
     * Initialize the User Interface.
     */
    private fun initUI() {
        initTopBar()

        val startShoppingButton: View = findViewById(R.id.retailerMultiOptionActivityStartShoppingButton)
        val shareProfileButton: View = findViewById(R.id.retailerMultiOptionActivityShareProfileButton)
        val scanForSizeButton: View = findViewById(R.id.retailerMultiOptionActivityScanForSizeButton)

        progressBar = findViewById(R.id.retailerMultiOptionActivityProgressBar)
        // A null retailer hides both optional buttons, while the start shopping button keeps its
        // layout visibility.
        shareProfileButton.visibility = if (retailer != null && retailer!!.isProfileBarcodeEnabled) View.VISIBLE else View.GONE
        scanForSizeButton.visibility = if (retailer != null && retailer!!.isInstoreEnabled) View.VISIBLE else View.GONE

        // Scanning starts with the permission request, not the scanner itself, and openScanner is
        // reached through the view contract.
        scanForSizeButton.setOnClickListener { presenter.requestCameraPermission() }
        shareProfileButton.setOnClickListener { presenter.openShareScreen() }
        startShoppingButton.setOnClickListener { presenter.openShoppingScreen() }
    }

    private fun initTopBar() {
        topBar = findViewById(R.id.retailerMultiOptionActivityTopBar)

        if (topBar != null) {
            topBar?.setLeftButtonImage(R.drawable.back_button)
            topBar?.setLeftButtonClickListener { finish() }
            topBar?.showCenterImage()
            topBar?.hideCenterText()

            val imageSize = ImageSize(290, 290)
            val imageLoader = ImageLoader.getInstance()
            imageLoader.displayImage(retailer?.logoUrl, topBar?.centerImage, imageSize)

            topBar?.showRightButton()

            // The heart icon reflects isFavorite as it is when the bar is built, and a null
            // retailer counts as not favorite.
            if (retailer?.isFavorite == true) {
                topBar?.setRightButtonImage(R.drawable.favorite_icon)
            }
            else {
                topBar?.setRightButtonImage(R.drawable.not_favorite_icon)
            }

            // Toggling is left to the presenter, and after this point the icon changes only
            // through setHeartButton.
            topBar?.setRightButtonClickListener { presenter.toggleFavorite() }
        }
    }

    /**
     * Open Barcode scanner screen.
     */
    private fun openCodeScanner() {
        val scanCodeIntent = Intent(this, QRScannerActivity::class.java)
        // The logo URL travels under the key that QRScannerActivity reads for its top bar image.
        scanCodeIntent.putExtra("retailerImage", retailer?.logoUrl)
        // Passing scanBarcode ties the scan result to processBarcodeData.
        goToScreenForResult(this, scanCodeIntent, scanBarcode)
    }

    /**
     * Show Dialog informing User about Camera Access being needed to scan the barcodes.
     */
    override fun showCameraPermissionRequestDialog() {
        // Confirming the dialog repeats the permission request.
        DialogManager.showCameraPermissionRequestDialog(this) { presenter.requestCameraPermission() }
    }

    /**
     * Show Dialog informing User about Camera Access deny.
     * This Dialog informs User on how to enable camera access functionality in the application.
     */
    override fun showCameraPermissionDenialDialog() {
        // The dialog's second argument is left null, and its action opens the settings screen
        // through the presenter.
        DialogManager.showCameraPermissionDenialDialog(this, null ) { presenter.openSettingsScreen() }
    }

    /**
     * With no extras the retailer is a blank Retailer. Otherwise the id is looked up in
     * UserManager, and if that finds nothing the retailer is rebuilt from the intent extras.
     * Because getLong returns 0 for a missing key, extras without retailer_id lead to a lookup of
     * id 0. The result is never null.
     */
    private fun loadCurrentRetailer(): Retailer? {
        var retailer: Retailer?
        val id = if (intent.extras == null) -1L else intent.extras!!.getLong("retailer_id")

        if (id != -1L) {
            retailer = UserManager.getInstance().getRetailerById(id)
        } else {
            retailer = Retailer()
        }

        if (retailer == null) {
            retailer = getRetailerFromIntent(intent)
        }

        return retailer
    }

    /**
     * Fallback copy of the retailer built from individual extras. Any missing boolean reads as
     * false, so the scan button stays hidden, and a missing id becomes -1.
     */
    private fun getRetailerFromIntent(passedIntent: Intent): Retailer {
        val loadedRetailer = Retailer()
        loadedRetailer.id = passedIntent.getLongExtra("retailer_id", -1)
        loadedRetailer.logoUrl = passedIntent.getStringExtra("retailerLogoUrl")
        loadedRetailer.brandName = passedIntent.getStringExtra("retailerBrandName")
        loadedRetailer.brandWebsite = passedIntent.getStringExtra("retailerBrandWebsite")
        loadedRetailer.isLastSearched = passedIntent.getBooleanExtra("retailerIsLastSearched", false)
        loadedRetailer.setIsFitPreferenceSupported(
            passedIntent.getBooleanExtra("retailerIsFitPreferenceSupported", false))
        loadedRetailer.isWebOnly = passedIntent.getBooleanExtra("retailerIsWebOnly", false)
        loadedRetailer.isFavorite = passedIntent.getBooleanExtra("retailerIsFavorite", false)
        loadedRetailer.isMaintainedInhouse = passedIntent.getBooleanExtra("retailerIsMaintainedInhouse", false)
        loadedRetailer.isInstoreEnabled = passedIntent.getBooleanExtra("retailerInstoreEnabled", false)

        return loadedRetailer
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results not delivered through scanBarcode still reach the presenter here.
        presenter.onActivityResult(requestCode, resultCode, data)
    }

    override fun showLoaderScreen() {
        progressBar?.start()
    }

    override fun hideLoaderScreen() {
        progressBar?.stop()
    }

    // region View Contract
    override fun openScanner() {
        openCodeScanner()
    }

    override fun setHeartButton() {
        topBar?.setRightButtonImage(if(retailer?.isFavorite == true) R.drawable.not_favorite_icon else R.drawable.favorite_icon)
    }
    //endregion

}
