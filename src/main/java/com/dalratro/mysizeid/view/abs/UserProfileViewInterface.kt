/*
 * Profile view contract; setupUI receives every field already formatted as a display string.
 */
package com.dalratro.mysizeid.view.abs

internal interface UserProfileViewInterface : BaseViewInterface {
    fun showErrorDialog()
    fun showResetProfileDialog()
    fun goToSDK()
    fun showEditNameDialog()
    fun setupUI(name: String, age: String, height: String, weight: String, gender: String)
}
