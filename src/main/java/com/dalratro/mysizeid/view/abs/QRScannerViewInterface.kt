/*
 * Scanner view contract that adds nothing beyond the shared base view members.
 */
package com.dalratro.mysizeid.view.abs

internal interface QRScannerViewInterface : BaseViewInterface
