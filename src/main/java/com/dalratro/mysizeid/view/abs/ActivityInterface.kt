/*
 * Declares the Activity lifecycle, saved-state, activity-result and permission-result callbacks
 * with Android's Activity signatures, so every implementer must provide each one.
 */
package com.dalratro.mysizeid.view.abs

import android.content.Intent
import android.os.Bundle

internal interface ActivityInterface {
    fun onCreate(savedInstanceState: Bundle?)
    fun onStart()
    fun onResume()
    fun onPause()
    fun onRestart()
    fun onDestroy()
    fun onSaveInstanceState(outState: Bundle)
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)
    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray)
}
