/*
 * Keeps the app's session, account, city list and listing-filter values in one private
 * SharedPreferences file, each reached through a typed getter with a fixed default and a setter
 * that commits synchronously. The backend and Google web API hosts go through putHost, which
 * normalizes the URL so callers can append paths that start with a slash. clearPref wipes the main
 * file in one commit and writes the stored IMEI back in the same commit, so every value a setter
 * wrote is gone except that one. The remaining static helpers check connectivity, show an alert or
 * a toast, log, and choose the "ar" or "en" language key.
 */
package com.welmera.util;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import com.welmera.R;
import com.welmera.bean.City;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Locale;

/**
 * App-wide settings and small helpers. Session, user and listing-filter values live in the
 * APP_PREFERENCE_KEY preferences, which logout clears but for the device's IMEI; the backend and
 * Google web API hosts live in a separate preferences file that survives logout.
 */
public class Config {

    /**
     * Public so that other code can open the same file; any value written there under other keys
     * is also wiped by clearPref.
     */
    public static final String APP_PREFERENCE_KEY = "welmera_preferences";
    /**
     * Public keys that no accessor in this class reads or writes; whatever file a caller stores
     * them in decides whether clearPref removes them.
     */
    public static final String USER_NAME_KEY = "user_name";
    public static final String PASSWORD_KEY = "password";
    public static final String REMEMBER_KEY = "remember";

    /**
     * Permission groups meant to be requested as a whole; the storage and location groups each ask
     * for both entries together.
     */
    public static final String[] PERMISSIONS_CAMERA = {Manifest.permission.CAMERA};
    public static final String[] PERMISSIONS_STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};
    public static final String[] PERMISSIONS_LOCATION = {Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION};
    public static final String[] PERMISSIONS_READ_PHONE = {Manifest.permission.READ_PHONE_STATE};

    /**
     * Only getServerHost, getMapsHost and putHost open this file, so the host overrides live apart
     * from everything clearPref touches.
     */
    private static final String HOST_PREFERENCE_KEY = "host_settings";
    private static final String SERVER_HOST = "server_host";
    private static final String MAPS_HOST = "maps_host";

    private static final String TAG = "Config";

    /**
     * Key strings inside APP_PREFERENCE_KEY; renaming one orphans any value already stored under
     * the old name, and its getter falls back to its default.
     */
    private static final String IS_LOGGED_IN = "is_logged_in";
    private static final String IS_GUEST_USER = "is_guest_user";
    private static final String IS_FACEBOOK_LOGIN_USER = "is_facebook_login_user";
    private static final String IS_FACEBOOK_LOGIN = "is_facebook_login";
    private static final String HIDE_IMPORT_FB_POPUP = "hide_import_fb_popup";
    private static final String TOKEN = "token";
    private static final String USER_ID = "user_id";
    private static final String USER_FIRST_NAME = "user_first_name";
    private static final String USER_LAST_NAME = "user_last_name";
    private static final String USER_DOB = "user_dob";
    private static final String USER_GENDER = "user_gender";
    private static final String USER_CITY = "user_city";
    private static final String USER_PROFILE_IMAGE = "user_profile_image";
    private static final String USER_USERNAME = "user_username";
    private static final String FACEBOOK_ID = "facebook_id";
    private static final String ROLE_ID = "role_id";
    private static final String BUSINESS_ID = "business_id";
    private static final String BUSINESS_MAIL = "business_mail";
    private static final String DEVICE_ID = "device_id";
    private static final String DEVICE_IMEI = "device_imei";
    private static final String NOTIFICATION_COUNT = "notification_count";
    private static final String CITIES = "cities";

    /**
     * Filter values are stored as strings even when they hold numbers, so readers must parse them
     * and handle the empty default.
     */
    private static final String IS_FILTER = "is_filter";
    private static final String FILTER_CITY_ID = "filter_city_id";
    private static final String FILTER_PRICE = "filter_price";
    private static final String FILTER_POPULARITY = "filter_popularity";
    private static final String FILTER_RECENT_VIEWED = "filter_recent_viewed";
    private static final String FILTER_RECENT_ADDED = "filter_recent_added";
    private static final String FILTER_SORTING = "filter_sorting";
    private static final String FILTER_LATTITUDE = "filter_lattitude";
    private static final String FILTER_LONGITUDE = "filter_longitude";
    private static final String FILTER_RADIUS = "filter_radius";
    private static final String FILTER_ADDRESS = "filter_address";
    private static final String FILTER_CATEGORY_ID = "filter_category_id";
    private static final String FILTER_SUBCATEGORY_ID = "filter_subcategory_id";

    /**
     * Every accessor reopens the file by name; the framework returns one cached instance per name,
     * so this is a lookup rather than a disk read.
     */
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(APP_PREFERENCE_KEY, Context.MODE_PRIVATE);
    }

    private static String getString(Context context, String key, String defValue) {
        return prefs(context).getString(key, defValue);
    }

    /**
     * commit() writes to storage before it returns, so a value is saved once the setter returns,
     * and each setter blocks its calling thread for that write.
     */
    private static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).commit();
    }

    /**
     * An unset flag reads false, which is also every flag's value right after clearPref.
     */
    private static boolean getBoolean(Context context, String key) {
        return prefs(context).getBoolean(key, false);
    }

    private static void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).commit();
    }

    // Hosts

    /**
     * The backend's base URL (scheme, host and optional port, no trailing slash) from the host
     * setting, or host when none is set.
     */
    public static String getServerHost(Context context, String host) {
        // Falls back to host only when the key is absent; putHost removes the key for null or
        // empty input instead of storing "".
        return context.getSharedPreferences(HOST_PREFERENCE_KEY, Context.MODE_PRIVATE).getString(SERVER_HOST, host);
    }

    public static void setServerHost(Context context, String url) {
        putHost(context, SERVER_HOST, url);
    }

    /**
     * The base URL for Google's web APIs from the host setting, or host when none is set.
     */
    public static String getMapsHost(Context context, String host) {
        return context.getSharedPreferences(HOST_PREFERENCE_KEY, Context.MODE_PRIVATE).getString(MAPS_HOST, host);
    }

    public static void setMapsHost(Context context, String url) {
        putHost(context, MAPS_HOST, url);
    }

    /**
     * Null or empty input deletes the override, so both getters return the default their caller
     * passes in.
     */
    private static void putHost(Context context, String key, String url) {
        SharedPreferences.Editor editor = context.getSharedPreferences(HOST_PREFERENCE_KEY, Context.MODE_PRIVATE).edit();
        if (url == null || url.isEmpty()) {
            editor.remove(key);
        } else {
            // Trailing slashes are stripped one at a time, e.g. "host:8080//" becomes "host:8080";
            // a URL made only of slashes, such as "///", shrinks to "" and is stored as an empty
            // string, not removed.
            while (url.endsWith("/")) {
                url = url.substring(0, url.length() - 1);
            }
            editor.putString(key, url);
        }
        editor.commit();
    }

    // Helpers

    public static void Debug(String message) {
        // String.valueOf writes a null message as the text "null" instead of passing null to Log.
        Log.d(TAG, String.valueOf(message));
    }

    public static boolean isConnectingToInternet(Context context) {
        // A missing ConnectivityManager and the absence of an active network both count as
        // offline; a connected network is reported as connected even if it cannot reach the
        // internet.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * OK-only alert. A context that is not a running Activity cannot host a dialog, so the message
     * is shown as a Toast instead.
     */
    public static void showAlert(Context context, String title, String message) {
        // The Toast path shows only message; title is dropped.
        if (context instanceof Activity && !((Activity) context).isFinishing()) {
            new AlertDialog.Builder(context)
                    .setTitle(title)
                    .setMessage(message)
                    .setPositiveButton(R.string.ok, null)
                    .show();
        } else {
            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Alert whose OK button runs listener. It cannot be cancelled, so the listener always runs.
     */
    public static void showAlertWithListner(Context context, String title, String message,
                                            DialogInterface.OnClickListener listener) {
        // Unlike showAlert there is no Activity check here, so this must be called with a live
        // Activity context.
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(R.string.ok, listener)
                .show();
    }

    /**
     * Clears the session, user and filter values; the device's IMEI, which the splash stores once
     * per start, is kept.
     */
    public static void clearPref(Context context) {
        // The IMEI is read before commit runs, and an Editor applies clear() before its queued
        // puts whatever the call order, so the saved IMEI survives the wipe; an unset IMEI is
        // written back as "".
        prefs(context).edit().clear().putString(DEVICE_IMEI, getDeviceIMEI(context)).commit();
    }

    /**
     * "ar" when the configured locale's language is Arabic, otherwise "en".
     */
    public static String getLanguageKey(Context context) {
        Configuration configuration = context.getResources().getConfiguration();
        Locale locale;
        // From API 24 the configuration holds a locale list whose first entry is the primary
        // locale, e.g. ar-EG followed by en-US gives "ar"; older releases offer only the single
        // configuration.locale.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            locale = configuration.getLocales().get(0);
        } else {
            locale = configuration.locale;
        }
        // Any language other than Arabic, and a missing locale too, maps to "en", e.g. fr-FR gives
        // "en".
        return locale != null && "ar".equals(locale.getLanguage()) ? "ar" : "en";
    }

    // Session and user

    public static boolean getISLOGGEDIN(Context context) {
        return getBoolean(context, IS_LOGGED_IN);
    }

    /**
     * Like every setter here, this only writes the value; any related flags are left for the
     * caller to set.
     */
    public static void setISLOGGEDIN(Context context, boolean value) {
        putBoolean(context, IS_LOGGED_IN, value);
    }

    public static boolean getIsGuestUser(Context context) {
        return getBoolean(context, IS_GUEST_USER);
    }

    public static void setIsGuestUser(Context context, boolean value) {
        putBoolean(context, IS_GUEST_USER, value);
    }

    public static boolean getIsFacebookLoginUser(Context context) {
        return getBoolean(context, IS_FACEBOOK_LOGIN_USER);
    }

    public static void setIsFacebookLoginUser(Context context, boolean value) {
        putBoolean(context, IS_FACEBOOK_LOGIN_USER, value);
    }

    public static void setIsFacebookLogin(Context context, boolean value) {
        putBoolean(context, IS_FACEBOOK_LOGIN, value);
    }

    public static boolean getHideImportFbPopup(Context context) {
        return getBoolean(context, HIDE_IMPORT_FB_POPUP);
    }

    public static void setHideImportFbPopup(Context context, boolean value) {
        putBoolean(context, HIDE_IMPORT_FB_POPUP, value);
    }

    public static String getToken(Context context) {
        // Returns "" rather than null when unset, as do the other string getters except
        // getBusinessid and GetPriceFilter, whose default is "0".
        return getString(context, TOKEN, "");
    }

    public static void setToken(Context context, String value) {
        putString(context, TOKEN, value);
    }

    public static String getUserId(Context context) {
        return getString(context, USER_ID, "");
    }

    public static void setUserId(Context context, String value) {
        putString(context, USER_ID, value);
    }

    public static String getUserFrstName(Context context) {
        return getString(context, USER_FIRST_NAME, "");
    }

    public static void setUserFrstName(Context context, String value) {
        putString(context, USER_FIRST_NAME, value);
    }

    public static String getUserLstName(Context context) {
        return getString(context, USER_LAST_NAME, "");
    }

    public static void setUserLstName(Context context, String value) {
        putString(context, USER_LAST_NAME, value);
    }

    /**
     * The account's first and last name as {first, last}; the same values as getUserFrstName and
     * getUserLstName.
     */
    public static String[] getFirstnamelastname(Context context) {
        return new String[]{getUserFrstName(context), getUserLstName(context)};
    }

    public static void setFirstnameLastname(Context context, String firstName, String lastName) {
        // Two separate commits, so a reader in between can see the new first name alongside the
        // old last name.
        setUserFrstName(context, firstName);
        setUserLstName(context, lastName);
    }

    public static String getUserDOb(Context context) {
        return getString(context, USER_DOB, "");
    }

    public static void setUserDob(Context context, String value) {
        putString(context, USER_DOB, value);
    }

    public static String getUserGender(Context context) {
        return getString(context, USER_GENDER, "");
    }

    public static void setUserGender(Context context, String value) {
        putString(context, USER_GENDER, value);
    }

    public static String getUserCity(Context context) {
        return getString(context, USER_CITY, "");
    }

    public static void setUserCity(Context context, String value) {
        putString(context, USER_CITY, value);
    }

    public static String getUserImage(Context context) {
        return getString(context, USER_PROFILE_IMAGE, "");
    }

    public static void setUserProfileImage(Context context, String value) {
        putString(context, USER_PROFILE_IMAGE, value);
    }

    public static void setUserName(Context context, String value) {
        putString(context, USER_USERNAME, value);
    }

    public static void setfacebookId(Context context, String value) {
        putString(context, FACEBOOK_ID, value);
    }

    public static String getRoleId(Context context) {
        return getString(context, ROLE_ID, "");
    }

    public static void setRoleId(Context context, String value) {
        putString(context, ROLE_ID, value);
    }

    /**
     * The signed-in owner's business id; "0" when there is none.
     */
    public static String getBusinessid(Context context) {
        return getString(context, BUSINESS_ID, "0");
    }

    public static void setBusinessid(Context context, String value) {
        putString(context, BUSINESS_ID, value);
    }

    public static String getBusinessMail(Context context) {
        return getString(context, BUSINESS_MAIL, "");
    }

    public static void setBusinessMail(Context context, String value) {
        putString(context, BUSINESS_MAIL, value);
    }

    public static String getDeviceId(Context context) {
        return getString(context, DEVICE_ID, "");
    }

    public static void setDeviceId(Context context, String value) {
        putString(context, DEVICE_ID, value);
    }

    public static String getDeviceIMEI(Context context) {
        // clearPref reads this getter to carry the IMEI across a wipe.
        return getString(context, DEVICE_IMEI, "");
    }

    public static void setDeviceIMEI(Context context, String value) {
        putString(context, DEVICE_IMEI, value);
    }

    public static int getNotificationCount(Context context) {
        // Stored as an int, unlike the string values; reading this key with getString would throw
        // ClassCastException.
        return prefs(context).getInt(NOTIFICATION_COUNT, 0);
    }

    public static void setNotificationCount(Context context, int count) {
        prefs(context).edit().putInt(NOTIFICATION_COUNT, count).commit();
    }

    /**
     * The stored city list, or null when none has been stored.
     */
    public static ArrayList<City> getcities(Context context) {
        // The null default tells "never stored, or wiped by clearPref" apart from a stored empty
        // list, which reads back as an empty ArrayList.
        String stored = getString(context, CITIES, null);
        if (stored == null) {
            return null;
        }
        ArrayList<City> cities = new ArrayList<City>();
        // A malformed entry stops the loop, and the exception is logged and the cities parsed so
        // far are returned, e.g. a bad third object yields a list of two cities.
        try {
            JSONArray array = new JSONArray(stored);
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                City city = new City();
                // getInt also accepts an id stored as a numeric string, and a missing id throws,
                // which ends the loop as above.
                city.id = object.getInt("id");
                // isNull is true both for an explicit JSON null and for a missing key, and putting
                // a null name drops the key in setCities, so a null name round-trips as null.
                city.name = object.isNull("name") ? null : object.getString("name");
                city.namear = object.isNull("namear") ? null : object.getString("namear");
                cities.add(city);
            }
        } catch (JSONException e) {
            Log.e(TAG, e.toString());
        }
        return cities;
    }

    public static void setCities(Context context, ArrayList<City> cities) {
        // Each City becomes an object with exactly the keys getcities reads back, and the whole
        // list replaces the stored string in one commit.
        JSONArray array = new JSONArray();
        try {
            for (City city : cities) {
                JSONObject object = new JSONObject();
                object.put("id", city.id);
                object.put("name", city.name);
                object.put("namear", city.namear);
                array.put(object);
            }
        } catch (JSONException e) {
            // Objects built before the failing put are still stored, because the array is saved
            // after the catch.
            Log.e(TAG, e.toString());
        }
        putString(context, CITIES, array.toString());
    }

    // Listing filter

    public static boolean getIsFilter(Context context) {
        // Defaults to false and returns to false after clearPref, as do all the filter values
        // below, which fall back to their defaults.
        return getBoolean(context, IS_FILTER);
    }

    public static void setIsFilter(Context context, boolean value) {
        putBoolean(context, IS_FILTER, value);
    }

    public static String GetCityId(Context context) {
        return getString(context, FILTER_CITY_ID, "");
    }

    public static void setCityId(Context context, String value) {
        putString(context, FILTER_CITY_ID, value);
    }

    public static String GetPriceFilter(Context context) {
        return getString(context, FILTER_PRICE, "0");
    }

    public static void setPriceFilter(Context context, String value) {
        putString(context, FILTER_PRICE, value);
    }

    public static String Getpopularity(Context context) {
        return getString(context, FILTER_POPULARITY, "");
    }

    public static void setPopularity(Context context, String value) {
        putString(context, FILTER_POPULARITY, value);
    }

    public static String GetRecentViewed(Context context) {
        return getString(context, FILTER_RECENT_VIEWED, "");
    }

    public static void setRecentViewed(Context context, String value) {
        putString(context, FILTER_RECENT_VIEWED, value);
    }

    public static String GetRecentAdded(Context context) {
        return getString(context, FILTER_RECENT_ADDED, "");
    }

    public static void setRecentAdded(Context context, String value) {
        putString(context, FILTER_RECENT_ADDED, value);
    }

    public static String GetSorting(Context context) {
        return getString(context, FILTER_SORTING, "");
    }

    public static void setSorting(Context context, String value) {
        putString(context, FILTER_SORTING, value);
    }

    /**
     * Coordinates and radius are kept as text, and "" means not set, so callers must check for
     * empty before parsing.
     */
    public static String GetLattitude(Context context) {
        return getString(context, FILTER_LATTITUDE, "");
    }

    public static void setLattitude(Context context, String value) {
        putString(context, FILTER_LATTITUDE, value);
    }

    public static String Getlongitude(Context context) {
        return getString(context, FILTER_LONGITUDE, "");
    }

    public static void setLongitude(Context context, String value) {
        putString(context, FILTER_LONGITUDE, value);
    }

    public static String GetRadius(Context context) {
        return getString(context, FILTER_RADIUS, "");
    }

    public static void setRadius(Context context, String value) {
        putString(context, FILTER_RADIUS, value);
    }

    public static String GetAddress(Context context) {
        return getString(context, FILTER_ADDRESS, "");
    }

    public static void setAddress(Context context, String value) {
        putString(context, FILTER_ADDRESS, value);
    }

    /**
     * The category ids have setters only; they are written to the same file and wiped by
     * clearPref.
     */
    public static void setCategoryId(Context context, String value) {
        putString(context, FILTER_CATEGORY_ID, value);
    }

    public static void setSubCAtegoryId(Context context, String value) {
        putString(context, FILTER_SUBCATEGORY_ID, value);
    }
}
