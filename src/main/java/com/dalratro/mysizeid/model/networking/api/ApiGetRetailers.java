/*
 * Fetches retailer data for the signed-in user: paged and searched retailer lists, favorites, a
 * single retailer, its category headers and a size for one size chart. Each method builds a GET
 * with the current user token, queues it through execute and gives the response to its own
 * listener, which parses it and calls back on the UI thread. All methods share this instance's
 * stored request and retry counter, so a connectivity retry replays whichever method last ran
 * here.
 */
package com.dalratro.mysizeid.model.networking.api;

import androidx.appcompat.app.AppCompatActivity;

import com.dalratro.basesdk.interfaces.Callback;
import com.dalratro.basesdk.interfaces.TCallback;
import com.dalratro.mysizeid.model.managers.UserManager;
import com.dalratro.mysizeid.model.models.Retailer;
import com.dalratro.mysizeid.model.models.Size;
import com.dalratro.mysizeid.model.models.SizeChartCategory;
import com.dalratro.mysizeid.model.networking.abs.MySizeIDConnector;

import java.util.List;

public class ApiGetRetailers extends MySizeIDConnector {

    public ApiGetRetailers(AppCompatActivity activity) {
        this.activity = activity;
    }

    /**
     * A null pageNumber sends an empty page value; pageSize always goes as per_page.
     */
    public synchronized void getRetailers(Integer pageNumber, int pageSize, TCallback<List<Retailer>> onSuccess, TCallback<String> onFail, Callback onInternetConnectionError) {
        execute(()->
                get("retailers")
                        .addHeader("X-Auth-Token", UserManager.getInstance().getUserToken())
                        //Query parameters
                        .addQueryParameter("page", pageNumber != null ? String.valueOf(pageNumber) : "")
                        .addQueryParameter("per_page", String.valueOf(pageSize))
                        .build()
                        .getAsJsonArray(
                                new GetRetailersResponseListener(this, onSuccess, onFail, onInternetConnectionError)));
    }

    public synchronized void getRetailerById(long retailerId, TCallback<Retailer> onSuccess, TCallback<String> onFail, Callback onInternetConnectionError) {
        // retailerId replaces the {retailer_id} placeholder in the path rather than being sent as
        // a query parameter.
        execute(()->
                get("retailers/{retailer_id}")
                        .addHeader("X-Auth-Token", UserManager.getInstance().getUserToken())
                        //Path parameters (e.g. /users/{user_id}/shirt)
                        .addPathParameter("retailer_id", String.valueOf(retailerId))
                        .build()
                        .getAsJsonObject(
                                new GetRetailerByIdResponseListener(this, onSuccess, onFail, onInternetConnectionError)));
    }

    public synchronized void getFavoriteRetailers(TCallback<List<Retailer>> onSuccess, TCallback<String> onFail, Callback onInternetConnectionError) {
        // Returns the same List of Retailer as getRetailers, but from the user's favorites path
        // with no paging parameters.
        execute(()->
                get("users/me/favorites")
                        .addHeader("X-Auth-Token", UserManager.getInstance().getUserToken())
                        .build()
                        .getAsJsonArray(
                                new GetFavoriteRetailersResponseListener(this, onSuccess, onFail, onInternetConnectionError)));
    }

    public synchronized void getRetailersFromSearchQuery(String searchText, TCallback<List<Retailer>> onSuccess, TCallback<String> onFail, Callback onInternetConnectionError) {
        // Shares the retailers path with getRetailers but sends only q; a null searchText becomes
        // an empty query. Its listener drops the reply if the search text has since been cleared.
        execute(()->
                get("retailers")
                        .addHeader("X-Auth-Token", UserManager.getInstance().getUserToken())
                        .addQueryParameter("q", searchText == null ? "" : searchText)
                        .build()
                        .getAsJsonArray(
                                new GetRetailersFromSearchQueryResponseListener(this, onSuccess, onFail, onInternetConnectionError)));
    }

    public synchronized void getRetailerCategories(int fittingPreference, long retailerId, TCallback<List<SizeChartCategory>> onSuccess, TCallback<String> onFail, Callback onInternetConnectionError) {
        // is_headers_only is fixed to true, and fittingPreference is passed as its decimal value.
        execute(()->
                get("retailers/{retailer_id}/app_categories")
                        .addHeader("X-Auth-Token", UserManager.getInstance().getUserToken())
                        .addPathParameter("retailer_id", String.valueOf(retailerId))
                        .addQueryParameter("fitting_preference", String.valueOf(fittingPreference))
                        .addQueryParameter("is_headers_only", "true")
                        .build()
                        .getAsJsonArray(
                                new GetRetailerCategoriesResponseListener(this, onSuccess, onFail, onInternetConnectionError)));
    }

    public synchronized void getSizeChart(long categoryId, long retailerId, TCallback<Size> onSuccess, TCallback<String> onFail, Callback onInternetConnectionError) {
        // Two placeholders are filled: retailerId for {retailer_id} and categoryId for
        // {app_size_chart_id}, so retailer 7 and category 42 fill the path as
        // retailers/7/app_size_charts/42/garment_size.
        execute(()->
                get("retailers/{retailer_id}/app_size_charts/{app_size_chart_id}/garment_size")
                        .addHeader("X-Auth-Token", UserManager.getInstance().getUserToken())
                        .addPathParameter("retailer_id", String.valueOf(retailerId))
                        .addPathParameter("app_size_chart_id", String.valueOf(categoryId))
                        .build()
                        .getAsJsonObject(
                                new GetSizeChartResponseListener(this, onSuccess, onFail, onInternetConnectionError)));
    }

}
