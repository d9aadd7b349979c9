/*
 * Contract for a retailer screen's actions; openShoppingScreen's product URL defaults to null when
 * omitted.
 */
package com.dalratro.mysizeid.presenter.abs

interface RetailerMultiOptionPresenter {
    fun requestCameraPermission()
    fun openScannerScreen()
    fun openSettingsScreen()
    fun openShareScreen()
    fun openShoppingScreen(productUrl: String? = null)
    fun toggleFavorite()
}
