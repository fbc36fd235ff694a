/*
 * Builds REST request URLs from fixed templates holding brace-delimited placeholders. Each public
 * method first fills the placeholders specific to its call, URL-encoding user input, then passes
 * the result to CalcUrl, which swaps the server base and fills the shared placeholders from values
 * stored by SettingsManager. CalcUrl returns an empty string on any exception, and some builders
 * add their own catch; the register, login and geolocation builders let
 * UnsupportedEncodingException from encoding reach the caller. Filling placeholders can also write
 * settings, since GetUUID and GetLang store a value on first use.
 */
package com.caldetro.adxeq.Helper;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class URLBuilder {

    private static String REGISTER_URL = "https://adxeq.com/rest/api/user/register?name={name}&email={email}&password={pass}&appuid={uid}";
    private static String LOGIN_URL = "https://adxeq.com/rest/api/user/login?email={email}&password={pass}";
    private static String PROFILE_URL = "https://adxeq.com/rest/api/user/{aut}/profile";

    private static String COUNTRY_URL = "https://adxeq.com/rest/api/region/countries?lng={lng}";
    private static String DISTRICT_URL = "https://adxeq.com/rest/api/region/{ccd}/districts?lng={lng}";
    private static String CITY_URL = "https://adxeq.com/rest/api/region/{did}/cities?lng={lng}";

    private static String AD_MENU_URL = "https://adxeq.com/rest/api/ad/menulist?ccd={ccd}&did={did}&cid={cid}&at={at}&uid={uid}&authtoken={aut}&src=1&debug={debug}&lng={lng}";
    private static String HOME_URL = "https://adxeq.com/rest/api/ad/mainlist?ccd={ccd}&did={did}&cid={cid}&at={at}&uid={uid}&authtoken={aut}&src=1&debug={debug}";
    private static String AD_DETAIL_URL = "https://adxeq.com/rest/api/ad/{aid}?ccd={ccd}&did={did}&cid={cid}&at={at}&uid={uid}&authtoken={aut}&src=1&debug={debug}";
    private static String AD_LIKE_URL = "https://adxeq.com/rest/api/ad/{aid}/like?ccd={ccd}&did={did}&cid={cid}&at={at}&uid={uid}&authtoken={aut}&src=1&debug={debug}";

    private static String PUBLISHERS_URL = "https://adxeq.com/rest/api/publisher/all?ccd={ccd}&did={did}&cid={cid}&at={at}&uid={uid}&authtoken={aut}&src=1&debug={debug}&lng={lng}";
    private static String PUBLISHER_FOLLOW_URL = "https://adxeq.com/rest/api/user/{aut}/publisher/{pid}/add";
    private static String PUBLISHER_UNFOLLOW_URL = "https://adxeq.com/rest/api/user/{aut}/publisher/{pid}/remove";

    private static String NOTIFICATION_URL = "https://adxeq.com/rest/api/ad/notification?authtoken={aut}&ccd={ccd}&did={did}&cid={cid}&at={at}&uid={uid}&src=1&debug={debug}";
    private static String GEONOTIFICATION_URL = "https://adxeq.com/rest/api/ad/geonotification?authtoken={aut}&lat={lat}&lon={lon}&uid={uid}&src=1&debug={debug}";
    private static String RESET_PASSWORD_URL = "https://adxeq.com/rest/api/user/resetpassword?email={email}";

    /**
     * String.replace swaps every occurrence of a token, so a template may repeat one.
     */
    private static final String NAME = "{name}";
    private static final String EMAIL = "{email}";
    private static final String PASSWORD = "{pass}";
    private static final String LNG = "{lng}";
    private static final String AID = "{aid}";
    private static final String PID = "{pid}";
    private static final String LATITUDE = "{lat}";
    private static final String LONGITUDE = "{lon}";
    private static final String CCD = "{ccd}";
    private static final String DID = "{did}";
    private static final String CID = "{cid}";
    private static final String UID = "{uid}";
    private static final String AT = "{at}";
    private static final String AUT = "{aut}";
    private static final String DEBUG = "{debug}";

    private static final String ISDEBUG = "0";

    // The server the URLs above name; the system property adxeq.server points the app at another.
    private static final String SERVER = "https://adxeq.com";

    private Context ctx;

    public URLBuilder(Context ctx)
    {
        this.ctx = ctx;
    }

    public String GetRegisterURL(String Name, String Email, String Password) throws UnsupportedEncodingException {
        String url = REGISTER_URL;

        // Encoding turns spaces into '+', which the second replace makes %20: 'Ann Lee' becomes
        // 'Ann+Lee', then 'Ann%20Lee'. A literal '+' is already %2B, so it survives, and braces
        // are encoded too, so input cannot form a placeholder that CalcUrl would fill later.
        url = url.replace(NAME, URLEncoder.encode(Name, "UTF-8").replace("+", "%20"));
        url = url.replace(EMAIL, URLEncoder.encode(Email, "UTF-8").replace("+", "%20"));
        url = url.replace(PASSWORD, URLEncoder.encode(Password, "UTF-8").replace("+", "%20"));

        return CalcUrl(url);
    }

    public String GetLoginURL(String Email, String Password) throws UnsupportedEncodingException {
        String url = LOGIN_URL;

        url = url.replace(EMAIL, URLEncoder.encode(Email, "UTF-8").replace("+", "%20"));
        url = url.replace(PASSWORD, URLEncoder.encode(Password, "UTF-8").replace("+", "%20"));

        return CalcUrl(url);
    }

    /**
     * Ana Ekran Listesi için gereken Url
     */
    public String GetHomeURL()
    {
        String s = "";

        try
        {
            s = CalcUrl(HOME_URL);
        }
        catch (Exception e)
        {

        }

        return s;
    }

    /**
     * İlan detayı için gereken Url
     */
    public String GetDetailURL(int AdID)
    {
        String s = "";

        try
        {
            // {aid} is filled before CalcUrl; an int needs no encoding.
            s = CalcUrl(AD_DETAIL_URL.replace(AID, String.valueOf(AdID)));
        }
        catch (Exception e)
        {

        }

        return s;
    }

    public String GetCountryURL()
    {
        // No local catch is needed, because CalcUrl absorbs its own exceptions and yields "".
        return CalcUrl(COUNTRY_URL);
    }

    public String GetDistrictURL()
    {
        String s = "";

        try
        {
            // {ccd} here names the country in the path, so the request follows GetCountryCode's
            // device-locale fallback when no code is stored.
            s = CalcUrl(DISTRICT_URL);
        }
        catch (Exception e)
        {

        }

        return s;
    }

    public String GetCityURL()
    {
        String s = "";

        try
        {
            s = CalcUrl(CITY_URL);
        }
        catch (Exception e)
        {

        }

        return s;
    }

    public String GetAdMenuURL()
    {
        String s = "";

        try
        {
            s = CalcUrl(AD_MENU_URL);
        }
        catch (Exception e)
        {

        }

        return s;
    }

    public String SetLikeURL(int AdID)
    {
        String s = "";

        try
        {
            s = CalcUrl(AD_LIKE_URL.replace(AID, String.valueOf(AdID)));
        }
        catch (Exception e)
        {

        }

        return s;
    }

    public String GetPublishersURL()
    {
        return CalcUrl(PUBLISHERS_URL);
    }

    public String GetPublishersFollowURL(int PublisherID)
    {
        // {aut} is left for CalcUrl, which fills it with the stored token, or "" when none is
        // stored.
        return CalcUrl(PUBLISHER_FOLLOW_URL.replace(PID, String.valueOf(PublisherID)));
    }

    public String GetPublishersUnfollowURL(int PublisherID)
    {
        return CalcUrl(PUBLISHER_UNFOLLOW_URL.replace(PID, String.valueOf(PublisherID)));
    }

    public String GetNotificationURL()
    {
        return CalcUrl(NOTIFICATION_URL);
    }

    public String GetResetPasswordURL(String Email)
    {
        String s = "";

        try
        {
            // Only the encoding exception is caught here; failures while filling shared
            // placeholders are handled inside CalcUrl.
            s = CalcUrl(RESET_PASSWORD_URL.replace(EMAIL, URLEncoder.encode(Email, "UTF-8").replace("+", "%20")));
        }
        catch (UnsupportedEncodingException e)
        {

        }

        return s;
    }

    public String GetGeoLocationURL(String latitude, String longitude) throws UnsupportedEncodingException {
        String url = GEONOTIFICATION_URL;

        // Coordinates arrive as strings and get the same encoding as user input before CalcUrl
        // fills {aut}, {uid} and {debug}.
        url = url.replace(LATITUDE, URLEncoder.encode(latitude, "UTF-8").replace("+", "%20"));
        url = url.replace(LONGITUDE, URLEncoder.encode(longitude, "UTF-8").replace("+", "%20"));

        return CalcUrl(url);
    }

    public String GetProfileURL()
    {
        String s = "";

        try
        {
            s = CalcUrl(PROFILE_URL);
        }
        catch (Exception e)
        {

        }

        return s;
    }

    // Fills the common placeholders from the stored settings; returns "" on failure
    private String CalcUrl(String url)
    {
        String s = "";
        try
        {
            // A fresh SettingsManager on each call makes every URL reflect the settings stored at
            // that moment, such as a district changed since the previous request.
            SettingsManager sm = new SettingsManager(ctx);

            // Runs on every call before any placeholder is filled, so each URL uses the property
            // value read at that time.
            url = url.replace(SERVER, System.getProperty("adxeq.server", SERVER));

            // Each contains check skips the settings read when the template lacks the token, so
            // GetUUID and GetLang only store values for URLs that use them.
            if(url.contains(CCD))
                url = url.replace(CCD, sm.GetCountryCode());

            if(url.contains(DID))
                url = url.replace(DID, String.valueOf(sm.GetDistrictID()));

            if(url.contains(CID))
                url = url.replace(CID, String.valueOf(sm.GetCityID()));

            if(url.contains(UID))
                url = url.replace(UID, sm.GetUUID());

            // {at} receives the stored filter for the current district and city, such as ';5;7;',
            // inserted without encoding like the other settings values here.
            if(url.contains(AT))
                url = url.replace(AT, sm.GetAdMenu());

            if(url.contains(AUT))
                url = url.replace(AUT, sm.GetAuthToken());

            if(url.contains(DEBUG))
                url = url.replace(DEBUG, ISDEBUG);

            if(url.contains(LNG))
                url = url.replace(LNG, sm.GetLang());

            // s is assigned only after every replacement succeeds, so a failure part-way returns
            // "" rather than a half-filled URL.
            s = url;
        }
        catch (Exception e)
        {

        }

        return s;
    }

}
