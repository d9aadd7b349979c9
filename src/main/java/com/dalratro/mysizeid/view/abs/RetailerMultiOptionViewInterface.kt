/*
 * View contract for retailer options: getting and setting the retailer, the heart button, camera
 * permission dialogs and opening the scanner.
 */
package com.dalratro.mysizeid.view.abs

import com.dalratro.mysizeid.model.models.Retailer

internal interface RetailerMultiOptionViewInterface : BaseViewInterface {
    fun setHeartButton()
    fun setRetailer(retailer: Retailer?)
    fun getRetailer(): Retailer?
    fun showCameraPermissionDenialDialog()
    fun showCameraPermissionRequestDialog()
    fun openScanner()
}
