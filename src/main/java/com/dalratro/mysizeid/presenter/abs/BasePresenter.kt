package com.dalratro.mysizeid.presenter.abs

import android.content.Intent
import android.os.Bundle
import com.dalratro.mysizeid.view.abs.ActivityInterface

/**
 * Receives the lifecycle and result callbacks of its activity. Each one does nothing unless a
 * presenter overrides it.
 */
internal abstract class BasePresenter : ActivityInterface {
    override fun onCreate(savedInstanceState: Bundle?) {}
    override fun onStart() {}
    override fun onResume() {}
    override fun onPause() {}
    override fun onRestart() {}
    override fun onDestroy() {}
    override fun onSaveInstanceState(outState: Bundle) {}
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {}
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {}
}
