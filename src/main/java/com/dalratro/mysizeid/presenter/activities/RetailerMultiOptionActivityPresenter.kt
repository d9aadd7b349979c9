/*
 * Drives a retailer screen that offers scanning a product code, showing the user's barcode,
 * shopping and favouriting. Launchers for the camera permission and the scan result screen are
 * registered when the presenter is constructed. In the scan flow, requestCameraPermission asks for
 * the camera and a grant opens the scanner. processBarcodeData then takes the scanner's returned
 * intent, requests the size from the server and opens the result screen. That screen's result code
 * can restart scanning or open shopping with the scanned product URL. Most actions also report an
 * analytics event carrying the retailer's id and name.
 */
package com.dalratro.mysizeid.presenter.activities

import android.Manifest
import android.app.Activity
import android.app.Activity.RESULT_CANCELED
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import com.dalratro.mysizeid.MySizeIDConstants
import com.dalratro.mysizeid.model.managers.ReportManager
import com.dalratro.mysizeid.model.managers.RequestManager
import com.dalratro.mysizeid.model.managers.UserManager
import com.dalratro.mysizeid.model.models.InstoreProductResponse
import com.dalratro.mysizeid.model.models.Retailer
import com.dalratro.mysizeid.presenter.abs.BasePresenter
import com.dalratro.mysizeid.presenter.abs.RetailerMultiOptionPresenter
import com.dalratro.mysizeid.view.abs.RetailerMultiOptionViewInterface
import com.dalratro.mysizeid.view.activities.RetailerWebWrapperActivity
import com.dalratro.mysizeid.view.activities.ScanCodeResultActivity
import com.dalratro.mysizeid.view.activities.UserBarcodeActivity

internal class RetailerMultiOptionActivityPresenter(private val view: RetailerMultiOptionViewInterface) :
        BasePresenter(), RetailerMultiOptionPresenter {

    /**
     * Registered in the constructor because AndroidX result launchers must be registered before
     * the activity is started. The hard cast throws ClassCastException if the view is not an
     * AppCompatActivity.
     */
    private val requestPermission: ActivityResultLauncher<String> = (view as AppCompatActivity).registerForActivityResult(ActivityResultContracts.RequestPermission())
    {
        isGranted: Boolean ->
        if (isGranted) {
            view.openScanner()
        } else  {
            view.showCameraPermissionDenialDialog()
        }
    }

    /**
     * Any result code other than the two constants below, such as RESULT_CANCELED from a back
     * press, is ignored.
     */
    private val scanCodeResult: ActivityResultLauncher<Intent> = (view as AppCompatActivity).registerForActivityResult(ActivityResultContracts.StartActivityForResult())
    {
        result: ActivityResult ->
        when (result.resultCode) {
            // A new scan was requested
            MySizeIDConstants.RESULT_NEW_CODE_SCAN -> {
                openScannerScreen()
            }

            // Shopping for the scanned product was requested
            MySizeIDConstants.RESULT_OPEN_WEB_WRAPPER -> {
                // Reads the extra under the same key openCodeResultActivity used when launching
                // the result screen. If that extra is missing, productUrl is null and the web
                // wrapper gets the retailer's own website.
                openShoppingScreen(result.data?.getStringExtra("qrCodeScanProductUrl"))
            }
        }
    }

    override fun requestCameraPermission() {
        val props = HashMap<String, Any?>().apply {
            put("retailer_id", view.getRetailer()?.id)
            put("retailer_name", view.getRetailer()?.brandName)
        }
        ReportManager.getInstance().reportEvent(view as? Activity, "multi_option_scan_click", props)
        // The grant or denial arrives in the requestPermission callback above, which opens the
        // scanner or shows the denial dialog.
        requestPermission.launch(Manifest.permission.CAMERA)
    }

    /**
     * Copies retailer fields into extras for the web wrapper screen; a null retailer puts null
     * under every key. A non-null productUrl replaces the brand website, so a scanned product page
     * opens instead of the retailer's site.
     */
    private fun populateIntentWithRetailerDetails(retailer: Retailer?, intent: Intent, productUrl: String?) {
        intent.putExtra("retailer_id" , retailer?.id)
        intent.putExtra("retailerLogoUrl", retailer?.logoUrl)
        intent.putExtra("retailerBrandName", retailer?.brandName)
        intent.putExtra("retailerBrandWebsite", productUrl ?: retailer?.brandWebsite)
        intent.putExtra("retailerIsLastSearched", retailer?.isLastSearched)
        intent.putExtra("retailerIsFitPreferenceSupported", retailer?.isFitPreferenceSupported)
        intent.putExtra("retailerIsWebOnly", retailer?.isWebOnly)
        intent.putExtra("retailerIsFavorite", retailer?.isFavorite)
        intent.putExtra("retailerIsMaintainedInhouse", retailer?.isMaintainedInhouse)
        intent.putExtra("retailerInstoreEnabled", retailer?.isInstoreEnabled)
    }

    /**
     * On success size and productUrl are set and errorCode is null; on failure only errorCode may
     * be set. All four extras are always written, and the screen is launched for a result so its
     * choice comes back to scanCodeResult.
     */
    private fun openCodeResultActivity(productUrl: String?, size: String?, errorCode: Int?) {
        val intent = Intent(view as? Activity, ScanCodeResultActivity::class.java).apply {
            putExtra("qrCodeScanResult", size)
            putExtra("qrCodeScanError", errorCode)
            putExtra("retailerImage", view.getRetailer()?.logoUrl)
            putExtra("qrCodeScanProductUrl", productUrl)
        }
        view.goToScreenForResult(view as? AppCompatActivity, intent, scanCodeResult)
    }

    override fun openSettingsScreen() {
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
            // Builds a package: URI for this app's own details page in system settings.
            data = Uri.fromParts("package", (view as? Activity)?.packageName, null)
        }
        view.goToScreen(view as? Activity, intent)
    }

    override fun openShareScreen() {
        val props = HashMap<String, Any?>().apply {
            put("retailer_id", view.getRetailer()?.id)
            put("retailer_name", view.getRetailer()?.brandName)
        }
        ReportManager.getInstance().reportEvent(view as? Activity, "multi_option_show_barcode_click", props)
        val intent = Intent(view as? Activity, UserBarcodeActivity::class.java).apply {
            putExtra("logo_url", view.getRetailer()?.logoUrl)
            putExtra("userBarcodeContent", UserManager.getInstance().getProfileBarcode())
        }
        view.goToScreen(view as? Activity, intent)
    }

    override fun openShoppingScreen(productUrl: String?) {
        val props = HashMap<String, Any?>().apply {
            put("retailer_id", view.getRetailer()?.id)
            put("retailer_name", view.getRetailer()?.brandName)
        }
        ReportManager.getInstance().reportEvent(view as? Activity, "multi_option_go_shopping_click", props)
        // Only true opens the brand website through ACTION_VIEW, ignoring productUrl. False, or
        // null when there is no retailer, goes to the in-app web wrapper with productUrl passed
        // through.
        when (view.getRetailer()?.isWebOnly){
            true ->{
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(view.getRetailer()?.brandWebsite))
                view.goToScreen(view as? Activity, intent)
            }
            else ->{
                val intent = Intent(view as? Activity, RetailerWebWrapperActivity::class.java)
                populateIntentWithRetailerDetails(view.getRetailer(), intent, productUrl)
                view.goToScreen(view as? Activity, intent)
            }
        }
    }

    /**
     * The !! calls throw if the view has no retailer. The view's heart is updated and the local
     * flag flipped before the server request is sent.
     */
    override fun toggleFavorite() {
        val props = HashMap<String, Any?>().apply {
            put("retailer_name", view.getRetailer()!!.brandName)
        }
        ReportManager.getInstance().reportEvent(view as? Activity, "tile_heart_click", props)
        view.setHeartButton()
        // Inverts the stored flag in place, e.g. false becomes true.
        view.getRetailer()?.isFavorite = !view.getRetailer()!!.isFavorite
        RequestManager.getInstance().sendFavoriteRequest(view as? AppCompatActivity, view.getRetailer()?.id)
    }

    /**
     * Only reports the screen display event; nothing else is set up here.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        // Report of screenDisplay event
        val props = HashMap<String, Any?>().apply {
            put("retailer_id", view.getRetailer()?.id)
            put("retailer_name", view.getRetailer()?.brandName)
        }
        ReportManager.getInstance().reportEvent(view as? Activity, "retailer_multi_option_screen", props)
    }

    override fun openScannerScreen() {
        view.openScanner()
    }

    /**
     * A cancelled scan does nothing. Otherwise the code comes from the SCAN_RESULT extra, null if
     * the intent is null, and each of the three callbacks hides the loader. Success opens the
     * result screen with URL and size, and failure opens it with only the error code. The third
     * callback only hides the loader. The !! calls throw if the retailer or its id is null.
     */
    fun processBarcodeData(intent: Intent?, resultCode: Int) {
        if (resultCode != RESULT_CANCELED) {
            view.showLoaderScreen()
            val productCode: String? = intent?.getStringExtra("SCAN_RESULT")
            RequestManager.getInstance().getSizeFromCodeScan(view as? AppCompatActivity, view.getRetailer()!!.id!!, productCode,
                    { instoreProductResponse: InstoreProductResponse ->
                        view.hideLoaderScreen()
                        openCodeResultActivity(instoreProductResponse.productUrl, instoreProductResponse.size, null)
                    },
                    { instoreProductResponse: InstoreProductResponse? ->
                        view.hideLoaderScreen()
                        openCodeResultActivity(null, null, instoreProductResponse?.errorCode)
                    },
                    {
                        view.hideLoaderScreen()
                    })
        }
    }
}
