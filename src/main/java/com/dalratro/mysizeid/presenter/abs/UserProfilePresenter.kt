/*
 * Contract for a user profile presenter covering button presses, renaming and deleting data.
 */
package com.dalratro.mysizeid.presenter.abs

interface UserProfilePresenter {
    fun changePersonalWasPressed()
    fun deleteAllData()
    fun nameWasPressed()
    fun resetDialogNoWasPressed()
    fun updateName(newName: String)
}
