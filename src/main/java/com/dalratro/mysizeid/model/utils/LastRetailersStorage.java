/*
 * Keeps a most-recent-first list of retailers in shared preferences as one JSON array string.
 * addAsFirst reads the stored list, moves or inserts a retailer at index 0 and writes the whole
 * list back; the other two methods do the serialising and parsing.
 */
package com.dalratro.mysizeid.model.utils;

import android.content.Context;
import android.util.Log;

import com.dalratro.mysizeid.MySizeIDSharedPreferences;
import com.dalratro.mysizeid.model.models.Retailer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class LastRetailersStorage {

    /**
     * Replaces the stored list entirely; an empty list is stored as "[]".
     */
    public static void setRetailersList(Context context, List<Retailer> retailersList) {
        JSONArray jsonArray = new JSONArray();
        for (Retailer retailer : retailersList) {
            jsonArray.put(retailer.asJSON());
        }

        MySizeIDSharedPreferences.setLastRetailersListJson(context, jsonArray.toString());
    }

    public static List<Retailer> getRetailersList(Context context) {
        List<Retailer> retailersList = new ArrayList<>();
        String json = MySizeIDSharedPreferences.getLastRetailersListJson(context);

        // Any exception stops parsing at that entry. Retailers already built are kept and
        // returned, so bad stored data yields a partial or empty list rather than an error.
        try {
            JSONArray jsonArray = new JSONArray(json);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                retailersList.add(new Retailer(jsonObject));
            }
        } catch (Exception e) {
            if (e.getMessage() != null) {
                Log.d("Exception: ", e.toString());
            }
        }
        return retailersList;
    }

    public static List<Retailer> addAsFirst(Context context, Retailer retailerToAdd) {
        List<Retailer> currentRetailers = getRetailersList(context);

        //First remove this Retailer if it is in list
        currentRetailers.remove(retailerToAdd);

        //Add as first
        currentRetailers.add(0, retailerToAdd);

        //Save List
        setRetailersList(context, currentRetailers);

        // Returns the list just saved, with retailerToAdd at index 0 and the other entries in
        // their previous order.
        return currentRetailers;
    }
}
