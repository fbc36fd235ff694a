package com.caldetro.adxeq.Helper;

import android.text.TextUtils;
import android.util.Patterns;

import com.caldetro.adxeq.Entity.Ad;
import com.caldetro.adxeq.Entity.City;
import com.caldetro.adxeq.Entity.Country;
import com.caldetro.adxeq.Entity.District;

import java.util.ArrayList;
import java.util.List;

/**
 * State shared between the screens, and small helpers they use.
 */
public class Misc {
    /** Set by screens whose changes need a new home listing; MainActivity.onResume clears it. */
    public static boolean forceRefresh = false;
    /** Set by AdDetailActivity; MainActivity.onResume keeps its pager once, then clears it. */
    public static boolean fromDetail = false;
    /** The ad last opened in AdDetailActivity. */
    public static int AdID = 0;

    /**
     * Precondition: list is not null. The highest AdID, or Integer.MIN_VALUE for an empty list.
     */
    public static int getMax(List<Ad> list) {
        int max = Integer.MIN_VALUE;
        for (Ad ad : list) {
            max = Math.max(max, ad.AdID);
        }
        return max;
    }

    public static boolean IsValidEmail(String email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /** The names, in list order, so a spinner position indexes the same list. */
    public static List<String> GetCountries(List<Country> ls) {
        List<String> names = new ArrayList<String>();
        for (Country c : ls) names.add(c.Name);
        return names;
    }

    public static List<String> GetDistricts(List<District> ls) {
        List<String> names = new ArrayList<String>();
        for (District d : ls) names.add(d.Name);
        return names;
    }

    public static List<String> GetCities(List<City> ls) {
        List<String> names = new ArrayList<String>();
        for (City c : ls) names.add(c.Name);
        return names;
    }
}
