/*
 * Presents the user profile screen: when constructed, it reads the current profile from
 * UserManager and passes the view a formatted name, age, height, weight and gender. View events
 * come back through the presenter methods, which report analytics through ReportManager and open
 * the view's dialogs. A profile reset saves the previous values, resets measurements and syncs
 * through updateAllData. Only if that sync succeeds does it clear the stored retailer keys and
 * call goToSDK. The view must also be an Activity, because the init block casts it to one.
 */
package com.dalratro.mysizeid.presenter.activities

import android.app.Activity
import android.content.Context

import androidx.appcompat.app.AppCompatActivity

import com.dalratro.mysizeid.MySizeIDSharedPreferences
import com.dalratro.mysizeid.R
import com.dalratro.mysizeid.model.managers.ReportManager
import com.dalratro.mysizeid.model.managers.UserManager
import com.dalratro.mysizeid.model.utils.UnitConverter
import com.dalratro.mysizeid.presenter.abs.BasePresenter
import com.dalratro.mysizeid.presenter.abs.UserProfilePresenter
import com.dalratro.mysizeid.view.abs.UserProfileViewInterface

internal class UserProfileActivityPresenter(private val view: UserProfileViewInterface): BasePresenter(),UserProfilePresenter{

    init {
        //setup data
        val height = if(UserManager.getInstance().isMetric){
            // Metric height is rounded to whole centimetres, so 172.6 becomes "173" followed by
            // the cm unit string.
            val roundedHeight = Math.round(UserManager.getInstance().height)
            "$roundedHeight ${(view as Activity).getString(R.string.mysizeid_cm_unit_text)}"
        }else{
            // Imperial height uses the cmToFeet result without rounding, unlike the other three
            // figures.
            val feet = UnitConverter.cmToFeet(UserManager.getInstance().height)
            "$feet ${(view as Activity).getString(R.string.mysizeid_feet_unit_text)}"
        }
        val weight = if(UserManager.getInstance().isMetric){
            val roundedWeight = Math.round(UserManager.getInstance().weight)
            "$roundedWeight ${(view as Activity).getString(R.string.mysizeid_kg_unit_text)}"
        }else{
            // Rounding happens after the conversion, so it applies to the pound value, not the
            // kilograms.
            val poundsWeight = Math.round(UnitConverter.kgToPounds(UserManager.getInstance().weight))
            "$poundsWeight ${(view as Activity).getString(R.string.mysizeid_pound_unit_text)}"
        }

        // A missing age is shown as "0" rather than left blank.
        val age = if(UserManager.getInstance().age == null) "0" else UserManager.getInstance().age.toString()
        val gender = if(UserManager.getInstance().isMale) (view as Activity).getString(R.string.mysizeid_user_profile_activity_male_text) else (view as Activity).getString(R.string.mysizeid_user_profile_activity_female_text)
        val name = UserManager.getInstance().userName
        view.setupUI(name,age,height,weight,gender)
    }

    /**
     * This runs before resetMeasurements in deleteAllData, so the values are saved from the
     * profile as it was before the reset.
     */
    private fun saveUserDetails(){
        UserManager.getInstance().savePreviousAge(view as? Context)
        UserManager.getInstance().savePreviousGender(view as? Context)
        UserManager.getInstance().savePreviousHeight(view as? Context)
        UserManager.getInstance().savePreviousWeight(view as? Context)
        UserManager.getInstance().savePreviousIsMetric(view as? Context)
    }

    override fun nameWasPressed() {
        ReportManager.getInstance().reportEvent(view as? Context,"profile_edit_name")
        view.showEditNameDialog()
    }

    override fun changePersonalWasPressed() {
        view.showResetProfileDialog()
    }

    override fun deleteAllData() {
        // Uses the same event name as resetDialogNoWasPressed, with "yes" here and "no" there.
        val data = HashMap<String,Any>()
        data["element"] = "yes"
        ReportManager.getInstance().reportEvent(view as? Context,"profile_edit_personal",data)

        saveUserDetails()
        view.showLoaderScreen()
        UserManager.getInstance().resetMeasurements()
        // The retailer keys are cleared and goToSDK is called only when updateAllData succeeds; on
        // failure the error dialog is shown instead.
        updateUserData {
            val keysToDel = listOf("last_view_retailer_id","last_view_retailer_logo_url","LastSearchRetail")
            MySizeIDSharedPreferences.cleanData(view as? Context,keysToDel)
            view.goToSDK()
        }
    }

    override fun resetDialogNoWasPressed() {
        val data = HashMap<String,Any>()
        data["element"] = "no"
        ReportManager.getInstance().reportEvent(view as? Context,"profile_edit_personal",data)
    }

    /**
     * Both the success and the failure callbacks hide the loader first; the third callback does
     * nothing.
     */
    private fun updateUserData(onFinish: () -> Unit) {
        UserManager.getInstance().updateAllData(
            view as? AppCompatActivity,
            {
                view.hideLoaderScreen()
                onFinish()
            },
            {
                view.hideLoaderScreen()
                view.showErrorDialog()
            },

            {

            })
    }

    /**
     * Hides the loader whether the name update succeeds or fails; a failure is not reported to the
     * view.
     */
    private fun updateUserName() {

        UserManager.getInstance().updateUserName(
            view as? AppCompatActivity,
            {
                view.hideLoaderScreen()
            },
            {
                view.hideLoaderScreen()
            })
    }

    override fun updateName(newName: String){
        UserManager.getInstance().userName = newName
        updateUserName()
    }

}
