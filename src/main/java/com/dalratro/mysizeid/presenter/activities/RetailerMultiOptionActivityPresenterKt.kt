/*
 * Top-level constant compiled into a JVM class given an explicit name.
 */
@file:JvmName("RetailerMultiOptionActivityPresenterKt")

package com.dalratro.mysizeid.presenter.activities

const val RETAILER_NOT_FOUND = -1
