/*
 * Pixel size of the square profile QR bitmap drawn in UserProfileActivity.
 */
@file:JvmName("UserProfileActivityKt")

package com.dalratro.mysizeid.view.activities

const val QR_CODE_WIDTH = 180

const val QR_CODE_HEIGHT = 180
