/*
 * Persists the app's settings in one private SharedPreferences file through paired setters and
 * getters keyed by the constants below. Setters write with apply(), so later reads see the new
 * value at once. Some getters supply a fallback: the country code and language come from the
 * device locale when unset, and the user id is generated on first read. The ad-type filter is a
 * ';'-delimited list stored under a key built from the current district and city IDs, so those IDs
 * must be set before the filter methods are used.
 */
package com.caldetro.adxeq.Helper;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Locale;

public class SettingsManager {
    private static final String PREFS_NAME = "adxeqPrefsFile";

    private static final String COUNTRY_ID = "CountryID";
    private static final String COUNTRY_CODE = "CountryCode";
    private static final String LANG = "Lang";
    private static final String DISTRICT_ID = "DistrictID";
    private static final String CITY_ID = "CityID";
    private static final String USER_UUID = "UserUUID";
    private static final String AUTH_TOKEN = "Auth_Token";
    /**
     * Prefix only; the full key appends district and city, so district 3 and city 12 give
     * menu_filter_3_12.
     */
    private static final String MENU_FILTER = "menu_filter_";
    private static final String AD_LIKED = "AD_Liked_";
    private static final String LAST_NOTIFICATION = "Last_Notification";
    private static final String LAST_GEOLOCATION = "Last_GeoLocation";

    private Context ctx;

    private SharedPreferences preferences;

    public SettingsManager(Context c)
    {
        ctx = c;

        // Every instance opens the same named file, so SettingsManager objects created anywhere in
        // the app share the same stored values.
        preferences = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public void SetCountryID(int CountryID)
    {
        preferences.edit().putInt(COUNTRY_ID, CountryID).apply();
    }

    public int GetCountryID()
    {
        // Returns 0 when no value has been stored, as do the other int getters below.
        return preferences.getInt(COUNTRY_ID, 0);
    }

    public void SetCountryCode(String CountryCode)
    {
        preferences.edit().putString(COUNTRY_CODE, CountryCode).apply();
    }

    public String GetCountryCode()
    {
        String code = preferences.getString(COUNTRY_CODE, "");

        // The fallback is not stored, so an unset code keeps following the device locale;
        // getCountry() can itself be empty.
        if(code.equals(""))
        {
            Locale current = ctx.getResources().getConfiguration().locale;

            code = current.getCountry();
        }

        return code;
    }

    public void SetDistrictID(int DistrictID)
    {
        preferences.edit().putInt(DISTRICT_ID, DistrictID).apply();
    }

    public int GetDistrictID()
    {
       return preferences.getInt(DISTRICT_ID, 0);
    }

    public void SetCityID(int CityID)
    {
        preferences.edit().putInt(CITY_ID, CityID).apply();
    }

    public int GetCityID()
    {
        return preferences.getInt(CITY_ID, 0);
    }

    private void SetUUID(String UUID)
    {
        preferences.edit().putString(USER_UUID, UUID).apply();
    }

    public String GetUUID()
    {
        String ID = "";

        try
        {
            ID = preferences.getString(USER_UUID, "-");

            // '-' marks an absent id: a random UUID is then generated and saved, so later calls
            // return that same value.
            if(ID.equals("-"))
            {
                ID = java.util.UUID.randomUUID().toString();

                SetUUID(ID);
            }
        }
        catch (Exception e)
        {
            // On failure '-' is both returned and stored, and because '-' counts as absent, the
            // next call tries to generate an id again.
            ID = "-";

            SetUUID(ID);
        }

        return ID;
    }

    public boolean IsAdLiked(int AdID)
    {
        // İlan zaten daha önceden beğenilmiş mi? (True/False)
        return preferences.getBoolean(AD_LIKED + String.valueOf(AdID), false);
    }

    public void SetAdLiked(int AdID)
    {
        preferences.edit().putBoolean(AD_LIKED + String.valueOf(AdID), true).apply();
    }

    public void AddAdMenuItem(int TypeID)
    {
        String res = GetAdMenu();

        if (res != null && res.length() > 0) {
            // Dropping the trailing ';' lets the new entry reuse it: ';5;' plus type 7 gives ';5'
            // + ';7;' = ';5;7;', and an empty list gives ';7;'.
            res = res.substring(0, res.length() - 1);
        }

        String id =  res + ";" + String.valueOf(TypeID) + ";";

        preferences.edit().putString(MENU_FILTER + String.valueOf(GetDistrictID()) + "_" + String.valueOf(GetCityID()), id).apply();
    }

    public void RemoveAdMenuItem(int TypeID)
    {
        // Matching on the wrapped id means removing 7 from ';5;7;9;' turns ';7;' into ';', giving
        // ';5;9;'.
        String id =  ";" + String.valueOf(TypeID) + ";";
        String PrefName = MENU_FILTER + String.valueOf(GetDistrictID()) + "_" + String.valueOf(GetCityID());

        String res = preferences.getString(PrefName, "");

        if(res != null)
        {
            // Keep the separator shared with the neighbouring items
            res = res.replace(id, ";");

            // Removing the only entry leaves a lone ';', which is stored as empty so the next add
            // starts from the unset form.
            if(res.equals(";"))
            {
                res = "";
            }
        }


        preferences.edit().putString(PrefName, res).apply();
    }

    public boolean HasAdMenuItem(int TypeID)
    {
        String res = GetAdMenu();

        String id =  ";" + String.valueOf(TypeID) + ";";

        // Both delimiters are required, so type 5 is not found in ';15;'.
        return res.contains(id);
    }

    public String GetAdMenu()
    {
        String s = "";

        try
        {
            // The key is built from the district and city stored at call time, so changing either
            // switches to a different, possibly empty, list.
            s = preferences.getString(MENU_FILTER + String.valueOf(GetDistrictID()) + "_" + String.valueOf(GetCityID()), "");
        }
        catch (Exception e)
        {

        }

        return s;
    }

    public void SetAuthToken(String AuthToken)
    {
        preferences.edit().putString(AUTH_TOKEN, AuthToken).apply();
    }

    public String GetAuthToken()
    {
        return preferences.getString(AUTH_TOKEN, "");
    }

    public boolean IsLoggedIn()
    {
        return !GetAuthToken().equals("");
    }

    public void SetLastNotification(int LastNotification)
    {
        preferences.edit().putInt(LAST_NOTIFICATION, LastNotification).apply();
    }

    public int GetLastNotification()
    {
        return preferences.getInt(LAST_NOTIFICATION, 0);
    }

    public void SetLastGeoLocation(int LastGeoLocation)
    {
        preferences.edit().putInt(LAST_GEOLOCATION, LastGeoLocation).apply();
    }

    public int GetLastGeoLocation()
    {
        return preferences.getInt(LAST_GEOLOCATION, 0);
    }

    public String GetLang()
    {
        String lang = preferences.getString(LANG, "");

        if(lang.equals(""))
        {
            // Unlike the country code, the device language is saved on first read, so later device
            // locale changes do not alter the result.
            lang = ctx.getResources().getConfiguration().locale.toString();

            preferences.edit().putString(LANG, lang).apply();
        }

        return lang;
    }

}
