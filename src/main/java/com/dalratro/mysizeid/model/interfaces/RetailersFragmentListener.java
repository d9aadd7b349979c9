/*
 * Callbacks that report how retailer loading ended: success, an error message, or no connection.
 */
package com.dalratro.mysizeid.model.interfaces;

public interface RetailersFragmentListener {

    void onRetailersLoaded();

    void onRetailerLoadError(String errorMessage);

    void onInternetConnectionError();

}
