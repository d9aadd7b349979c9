/*
 * Shows the current user's profile values and a QR code built from the profile barcode, with
 * buttons to edit the name or the personal details. onCreate binds the views and draws the QR code
 * before the presenter exists. setupUI, the loader methods and the dialog methods are the
 * callbacks of the view interfaces. A name edit updates the label at once and is then passed to
 * the presenter. Leaving through back or the top bar goes through close, while goToSDK returns
 * RESULT_RESET_USER.
 */
package com.dalratro.mysizeid.view.activities

import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.WriterException
import com.google.zxing.common.BitMatrix
import com.google.zxing.qrcode.QRCodeWriter
import com.dalratro.mysizeid.MySizeIDConstants
import com.dalratro.mysizeid.R
import com.dalratro.mysizeid.model.managers.DialogManager
import com.dalratro.mysizeid.model.managers.UserManager
import com.dalratro.mysizeid.presenter.activities.UserProfileActivityPresenter
import com.dalratro.mysizeid.view.abs.BaseViewInterface
import com.dalratro.mysizeid.view.abs.UserProfileViewInterface
import com.dalratro.mysizeid.view.activities.abs.BaseActivity
import com.dalratro.mysizeid.view.custom_views.MySizeIDProgressBar
import com.dalratro.mysizeid.view.custom_views.MySizeIDTopBar
import java.util.EnumMap

class UserProfileActivity: BaseActivity(), UserProfileViewInterface, BaseViewInterface {

    private lateinit var topBar: MySizeIDTopBar

    private lateinit var userName: TextView
    private lateinit var gender: TextView
    private lateinit var age: TextView
    private lateinit var heightValue: TextView
    private lateinit var weightValue: TextView
    private lateinit var userDetailsEditButton: ImageView
    private lateinit var userNameEditButton: ImageView
    private lateinit var progressBar: MySizeIDProgressBar

    private lateinit var presenter: UserProfileActivityPresenter

    override fun getLayoutResourceId(): Int {
        return R.layout.activity_user_profile
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initUI()
        generateQRCode()
        presenter = UserProfileActivityPresenter(this)
    }

    /**
     * Encodes the profile barcode plus a trailing newline as a UTF-8 QR code and paints it one
     * pixel at a time, black for set modules and white otherwise. Example: 180 × 180 gives 32,400
     * setPixel calls. On WriterException the stack trace is printed and the frame is left without
     * an image.
     */
    private fun generateQRCode() {
        var bitMatrix: BitMatrix?
        try {

            val writer = QRCodeWriter()
            val hintMap = EnumMap<EncodeHintType, Any>(EncodeHintType::class.java)
            hintMap[EncodeHintType.CHARACTER_SET] = "UTF-8"
            hintMap[EncodeHintType.MARGIN] = 0//default is 4

            bitMatrix = writer.encode(UserManager.getInstance().profileBarcode + '\n',
                BarcodeFormat.QR_CODE, QR_CODE_WIDTH, QR_CODE_HEIGHT, hintMap)
            val width = QR_CODE_WIDTH
            val height = QR_CODE_HEIGHT
            // RGB_565 has no alpha channel and uses two bytes per pixel, which is enough for black
            // and white.
            val bmp = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565)
            // The loops read only indices below the width and height that were requested from the
            // writer.
            for (x in 0 until width) {
                for (y in 0 until height) {
                    bmp.setPixel(x, y, if (bitMatrix.get(x, y)) Color.BLACK else Color.WHITE)
                }
            }
            val qrCodeFrame: ImageView = findViewById(R.id.userProfileActivityQrCodeFrame)
            qrCodeFrame.setImageBitmap(bmp)
        } catch (e: WriterException) {
            e.printStackTrace()
        }
    }

    /**
     * Binds every lateinit view; setupUI or the loader methods would throw
     * UninitializedPropertyAccessException if called before this runs.
     */
    fun initUI() {
        initTopBar()

        userName = findViewById(R.id.userProfileActivityUserName)
        gender = findViewById(R.id.userProfileActivityGenderValue)
        age = findViewById(R.id.userProfileActivityAgeValue)
        heightValue = findViewById(R.id.userProfileActivityHeightValue)
        weightValue = findViewById(R.id.userProfileActivityWeightValue)
        userDetailsEditButton = findViewById(R.id.userProfileActivityUserDetailsEditButton)
        userNameEditButton = findViewById(R.id.userProfileActivityUserNameEditButton)
        progressBar = findViewById(R.id.userProfileActivityProgressView)

        userDetailsEditButton.setOnClickListener{
            presenter.changePersonalWasPressed()
        }
        userNameEditButton.setOnClickListener {
            presenter.nameWasPressed()
        }
    }

    private fun initTopBar() {
        topBar = findViewById(R.id.userProfileActivityTopBar)

        topBar.showCenterText()
        topBar.hideCenterImage()
        topBar.setCenterText(getString(R.string.mysizeid_user_profile_activity_top_bar_header))

        topBar.setLeftButtonImage(R.drawable.back_button)
        // Goes to the local close, not to the presenter, so the popup flag is always set on this
        // path.
        topBar.setLeftButtonClickListener { close() }
    }

    /**
     * Sends the system back action through close too, so both exits behave the same.
     */
    override fun onBackPressed() {
        close()
    }

    override fun showLoaderScreen() {
        // runOnUiThread lets these be called from any thread while the progress bar is only
        // touched on the main thread.
        runOnUiThread {
            progressBar.start()
        }
    }

    override fun hideLoaderScreen() {
        runOnUiThread {
            progressBar.stop()
        }
    }

    override fun setupUI(name: String, age: String, height: String, weight: String, gender: String) {
        userName.text = name
        this.gender.text = gender
        this.age.text = age
        heightValue.text = height
        weightValue.text = weight
    }

    /**
     * Only the result code goes back; no data intent is attached.
     */
    override fun goToSDK() {
        setResult(MySizeIDConstants.RESULT_RESET_USER)
        finish()
    }

    private fun close() {
        // Re-enables the undone measurements popup before leaving; no result is set, so the caller
        // gets the default RESULT_CANCELED.
        UserManager.getInstance().setShowUndoneMeasurementsPopup(true)
        finish()
    }

    override fun showEditNameDialog() {
        // The dialog starts with the current label text; its callback updates the label first and
        // then hands the new name to the presenter.
        DialogManager.showEditUserNameDialog(this, userName.text.toString()) {
            userName.text = it
            presenter.updateName(it)
        }
    }

    override fun showResetProfileDialog() {
        // The first lambda runs on a confirmed reset and asks the presenter to delete all data;
        // the second reports the no choice.
        DialogManager.showResetUserDetailsDialog(this,
            { presenter.deleteAllData() })
            { presenter.resetDialogNoWasPressed() }
    }

    override fun showErrorDialog() {
        DialogManager.showGeneralErrorDialog(this)
    }
}
