/*
 * Shared view contract with default navigation: goToScreen does nothing on a null context,
 * goToScreenForResult ignores its context and uses the launcher, and showPopup is empty by
 * default.
 */
package com.dalratro.mysizeid.view.abs

import android.content.Context
import android.content.Intent

import androidx.activity.result.ActivityResultLauncher

internal interface BaseViewInterface {
    fun goToScreen(context: Context?,intent: Intent) = context?.startActivity(intent)
    fun showLoaderScreen()
    fun hideLoaderScreen()
    fun goToScreenForResult(context: Context?,intent: Intent, resultLauncher: ActivityResultLauncher<Intent>){
        resultLauncher.launch(intent)
    }
    fun showPopup(title: String, message: String, rightTitle: String, leftTitle: String,key: String) { }

}
