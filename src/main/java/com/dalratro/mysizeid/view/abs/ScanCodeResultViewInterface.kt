/*
 * Result view contract that adds only reopening the scanner and closing.
 */
package com.dalratro.mysizeid.view.abs

internal interface ScanCodeResultViewInterface : BaseViewInterface {
    fun openScanner()
    fun close()
}
