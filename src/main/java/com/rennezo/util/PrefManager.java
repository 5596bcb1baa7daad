/*
 * Wraps one private SharedPreferences file, so every PrefManager instance reads and writes the
 * same values, and a value set through one instance is seen by the next. All values are stored as
 * strings, and each getter supplies its own default when a key is missing.
 */
package com.rennezo.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.rennezo.model.LoginBeans;

/**
 * The kiosk's saved session. Getters never return null: callers compare and send the values
 * as they are.
 */
public class PrefManager {

    /**
     * Every key below lives in this one file; changing the name would leave sessions saved under
     * the old name unread.
     */
    private static final String PREF_NAME = "rennezo_kiosk";
    private static final String LANGUAGE_ID = "LANGUAGE_ID";
    private static final String USER_ID = "USER_ID";
    private static final String CELL_NUMBER = "CELL_NUMBER";
    private static final String STORES_ID = "OTB_STORES_ID";
    private static final String STORE_BRANCH_ID = "OTB_STORES_BRANCHES_ID";
    private static final String KIOSK_TYPE = "KIOSK_TYPE";
    private static final String KIOSK_DUMMY_CUSTOMER_NUMBER = "KIOSK_DUMMY_CUSTOMER_NUMBER";
    private static final String ASSIGNED_TABLE_TYPES_NUMBERS = "ASSIGNED_OTB_RESTAURANT_BRANCH_TABLE_TYPES_NUMBERS";
    private static final String STORE_BRANCH_LAT = "STORE_BRANCH_LAT";
    private static final String STORE_BRANCH_LONG = "STORE_BRANCH_LONG";
    private static final String ORDER_ID = "OTB_CUSTOMERS_ORDERS_RESTAURANTS_ID";
    private static final String HASH_ID = "HASH_ID";

    private final SharedPreferences preferences;

    public PrefManager(Context context) {
        preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    private String get(String key, String defaultValue) {
        // getString throws ClassCastException if a key holds a non-string value, which cannot
        // happen here because every setter stores strings.
        return preferences.getString(key, defaultValue);
    }

    private void set(String key, String value) {
        // apply() updates the in-memory values at once and writes to disk in the background, so a
        // getter called right after sees the new value even before the write ends.
        preferences.edit().putString(key, value).apply();
    }

    public void clear() {
        // Wipes every key, including the language. Afterwards getLanguageId returns its default
        // "1", and the order getters return "-99" and "NA".
        preferences.edit().clear().apply();
    }

    /**
     * Only the cell number is taken from LoginBeans; every other value needs its own setter.
     */
    public void setAll(LoginBeans loginBeans) {
        set(CELL_NUMBER, loginBeans.CELL_NUMBER);
    }

    public String getCellNumber() {
        return get(CELL_NUMBER, "");
    }

    public String getLanguageId() {
        // "1" is the language id sent through AppConstants.getConstantValues until a language is
        // chosen.
        return get(LANGUAGE_ID, "1");
    }

    public void setLanguageId(String languageId) {
        set(LANGUAGE_ID, languageId);
    }

    public String getuserid() {
        // "" when nobody is logged in; the screens send this value as their partner id just as it
        // is.
        return get(USER_ID, "");
    }

    public void setuserid(String userId) {
        set(USER_ID, userId);
    }

    public String getLoggedInStoresId() {
        return get(STORES_ID, "");
    }

    public void setLoggedInStoresId(String storesId) {
        set(STORES_ID, storesId);
    }

    public String getLoggedInStoreBranchId() {
        return get(STORE_BRANCH_ID, "");
    }

    public void setLoggedInStoreBranchId(String storeBranchId) {
        set(STORE_BRANCH_ID, storeBranchId);
    }

    public String getKioskType() {
        return get(KIOSK_TYPE, "");
    }

    public void setKioskType(String kioskType) {
        set(KIOSK_TYPE, kioskType);
    }

    public String getKioskDummyCustomerNumber() {
        return get(KIOSK_DUMMY_CUSTOMER_NUMBER, "");
    }

    public void setKioskDummyCustomerNumber(String number) {
        set(KIOSK_DUMMY_CUSTOMER_NUMBER, number);
    }

    public String getAssignedOtbRestaurantBranchTableTypesNumbers() {
        return get(ASSIGNED_TABLE_TYPES_NUMBERS, "");
    }

    public void setAssignedOtbRestaurantBranchTableTypesNumbers(String numbers) {
        set(ASSIGNED_TABLE_TYPES_NUMBERS, numbers);
    }

    public String getStoreBranchLat() {
        // "" means no branch position. AppConstants.isKioskUserNearStoreBranchLocation treats a
        // blank value as not near, and only otherwise parses the text with Double.parseDouble, so
        // a stored value must be a plain decimal number.
        return get(STORE_BRANCH_LAT, "");
    }

    public void setStoreBranchLat(String latitude) {
        set(STORE_BRANCH_LAT, latitude);
    }

    public String getStoreBranchLong() {
        return get(STORE_BRANCH_LONG, "");
    }

    public void setStoreBranchLong(String longitude) {
        set(STORE_BRANCH_LONG, longitude);
    }

    /** "-99" while no order is open. */
    public String getOtbCustomersOrdersRestaurantsId() {
        return get(ORDER_ID, "-99");
    }

    public void setOtbCustomersOrdersRestaurantsId(String orderId) {
        set(ORDER_ID, orderId);
    }

    /** "NA" while no order is open. */
    public String getHashIdRestaurant() {
        return get(HASH_ID, "NA");
    }

    public void setHashIdRestaurant(String hashId) {
        set(HASH_ID, hashId);
    }
}
