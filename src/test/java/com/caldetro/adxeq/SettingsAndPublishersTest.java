/*
 * Checks that Settings saves the chosen country, district and city and the checked ad types, and
 * that home then lists only the matching ads. It also checks that the publishers screen's follow
 * switch fills and empties the Following tab, or warns when logged out. The spinners load in a
 * chain, each choice reloading the list below it, so the helpers wait for the next spinner's
 * adapter to change and for the ad type list to fill. A fresh home is opened after each change to
 * read the tabs.
 */
package com.caldetro.adxeq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.caldetro.adxeq.Helper.Misc;
import com.caldetro.adxeq.Helper.ServiceHandler;
import com.caldetro.adxeq.Helper.URLBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingsAndPublishersTest extends ServerTest {

    /** Opens Settings and waits for the chain, country to ad types, to have loaded. */
    private SettingsActivity openSettings() throws Exception {
        SettingsActivity screen = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // The ad type list is the last in the chain to load, so its rows mean every spinner above
        // it is filled.
        waitFor(() -> ((ListView) screen.findViewById(R.id.lvAdMenu)).getChildCount() > 0);
        return screen;
    }

    /** Picks a spinner's item as a user does, and waits for the list below it to reload. */
    private static void pick(Spinner spinner, int position, Spinner next) throws Exception {
        // A choice gives the spinner below a new adapter, and comparing it with the one held
        // before detects the reload; with no next spinner, nothing is awaited.
        Object before = next == null ? null : next.getAdapter();
        spinner.setSelection(position);
        if (next != null) waitFor(() -> next.getAdapter() != before);
    }

    /** Opens home and gives the titles of a tab's rows once the listing has loaded. */
    private static List<String> titles(int list) throws Exception {
        // A fresh home reads the settings as they stand after the changes made before it.
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> home.findViewById(list) != null && ((ListView) home.findViewById(list)).getChildCount() > 0);
        return column((ListView) home.findViewById(list), R.id.txtTitle);
    }

    /** Opens home and gives what its empty Following tab says. */
    private static String followingMessage() throws Exception {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> home.findViewById(R.id.txtFollowMsg) != null);
        return ((TextView) home.findViewById(R.id.txtFollowMsg)).getText().toString();
    }

    @Test
    public void theChosenRegionIsSavedAndHomeShowsOnlyItsAds() throws Exception {
        settings.SetCountryCode("TR");
        SettingsActivity screen = openSettings();
        // District 1 and then city 1 save the ids 10 and 100, and the country stays TR.
        pick((Spinner) screen.findViewById(R.id.spDistrict), 1, (Spinner) screen.findViewById(R.id.spCity));
        pick((Spinner) screen.findViewById(R.id.spCity), 1, null);
        waitFor(() -> settings.GetCityID() == 100);
        assertEquals(10, settings.GetDistrictID());
        assertEquals("TR", settings.GetCountryCode());

        // Only that city's two ads are listed.
        assertEquals(Arrays.asList("Cake of the week", "Fresh simit every morning"), titles(R.id.lsNewIn));
    }

    @Test
    public void openingKeepsTheSavedChoicesAndANewCountryResetsThoseBelowIt() throws Exception {
        settings.SetCountryCode("TR");
        // Saved ids are preselected when Settings opens, and opening leaves them unchanged.
        settings.SetDistrictID(10);
        settings.SetCityID(100);
        SettingsActivity screen = openSettings();
        Spinner city = (Spinner) screen.findViewById(R.id.spCity);
        assertEquals("Moda", city.getSelectedItem());
        assertEquals(10, settings.GetDistrictID());
        assertEquals(100, settings.GetCityID());
        // The country URL has its {lng} placeholder filled in.
        assertFalse(new URLBuilder(screen).GetCountryURL().contains("{lng}"));

        Spinner district = (Spinner) screen.findViewById(R.id.spDistrict);
        // Country 1 is ES; choosing it resets the district and city to 0 and loads the ES
        // districts, with Gracia at index 1.
        pick((Spinner) screen.findViewById(R.id.spCountry), 1, district);
        waitFor(() -> settings.GetCityID() == 0);
        assertEquals("ES", settings.GetCountryCode());
        assertEquals(0, settings.GetDistrictID());
        assertEquals("Gracia", district.getAdapter().getItem(1));
    }

    @Test
    public void theCheckedAdTypesFilterHome() throws Exception {
        settings.SetCountryCode("TR");
        ListView types = (ListView) openSettings().findViewById(R.id.lvAdMenu);
        CheckBox clothes = (CheckBox) withText(types, "Clothes");
        // Checking Clothes stores the menu as ";2;", its id between semicolons.
        clothes.performClick();
        assertEquals(";2;", settings.GetAdMenu());

        // Newest then holds only the clothes ads.
        assertEquals(Arrays.asList("New scarves in", "Winter coats sale"), titles(R.id.lsNewIn));
    }

    private String followed() throws Exception {
        // The server's publisher list carries a Followed flag for the token's user.
        return new ServiceHandler().makeServiceCall(server.baseUrl() + "/rest/api/publisher/all?authtoken=" + settings.GetAuthToken(), 1);
    }

    @Test
    public void theFollowSwitchFillsAndEmptiesTheFollowingTab() throws Exception {
        logIn();
        settings.SetCountryCode("TR");

        PublishersActivity screen = Robolectric.buildActivity(PublishersActivity.class).setup().get();
        ListView rows = (ListView) screen.findViewById(R.id.lvPublishers);
        waitFor(() -> rows.getChildCount() > 0);
        // The label's parent's parent is the row that holds the switch for that publisher.
        Switch follow = (Switch) ((View) withText(rows, "Fener Tech").getParent().getParent()).findViewById(R.id.swSwitch);
        follow.performClick();
        // The wait ends when the server reports Fener Tech as followed, with its category and
        // logo.
        waitFor(() -> followed().contains("\"Name\":\"Fener Tech\",\"Category\":\"Electronics shop\",\"ProfilePic\":\"" + server.baseUrl() + "/img/publisher-3.png\",\"Followed\":true"));
        // The Following tab lists that publisher's two ads.
        assertEquals(Arrays.asList("Headphones clearance", "Phone repair in an hour"), titles(R.id.lsFollowing));

        follow.performClick();
        waitFor(() -> !followed().contains("\"Followed\":true"));
        // The flag makes the new home load the listing again instead of keeping the one held in
        // static state.
        Misc.forceRefresh = true;
        // Logged in with no follows, the tab shows this message.
        assertEquals("Follow publishers to see their ads here.", followingMessage());
    }

    @Test
    public void loggedOutTheSwitchWarnsAndSendsNothing() throws Exception {
        settings.SetCountryCode("TR");
        // Logged out, the message asks the user to log in.
        assertEquals("Log in to follow publishers and see their ads here.", followingMessage());

        PublishersActivity screen = Robolectric.buildActivity(PublishersActivity.class).setup().get();
        ListView rows = (ListView) screen.findViewById(R.id.lvPublishers);
        waitFor(() -> rows.getChildCount() > 0);
        Switch follow = (Switch) rows.getChildAt(0).findViewById(R.id.swSwitch);
        follow.performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);

        // The switch springs back, the alert asks for a login, and no toast confirms a follow.
        assertFalse(follow.isChecked());
        assertEquals("Log in needed", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertNull(ShadowToast.getLatestToast());
    }
}
