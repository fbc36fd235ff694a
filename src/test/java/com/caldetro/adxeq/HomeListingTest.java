/*
 * Checks home for a region: Newest rows with their titles and brands, no ad from elsewhere, tab
 * and pager selection kept in step both ways, and a refresh that shows a view counted outside the
 * app. It also checks that a recycled adapter row resets its logo and that an unknown country
 * sends the user to Settings.
 */
package com.caldetro.adxeq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.caldetro.adxeq.Entity.Ad;
import com.caldetro.adxeq.Helper.AdListAdapter;
import com.caldetro.adxeq.Helper.ServiceHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HomeListingTest extends ServerTest {

    @Test
    public void homeShowsTheRegionsAdsInTabsThatFollowThePager() throws Exception {
        // Even in lower case, "tr" gives the TR ads below.
        settings.SetCountryCode("tr");
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> home.findViewById(R.id.lsNewIn) != null && ((ListView) home.findViewById(R.id.lsNewIn)).getChildCount() > 0);

        ListView newest = (ListView) home.findViewById(R.id.lsNewIn);
        List<String> titles = column(newest, R.id.txtTitle);
        assertEquals("New scarves in", titles.get(0));
        assertEquals("Cake of the week", titles.get(1));
        assertEquals("Ortakoy Threads", column(newest, R.id.txtBrand).get(0));
        assertEquals("Moda Bakery", column(newest, R.id.txtBrand).get(1));
        assertTrue(!titles.contains("Olive oil tasting"));

        ViewPager pager = (ViewPager) home.findViewById(R.id.pager);
        // Choosing a tab moves the pager, and moving the pager selects the tab.
        home.getSupportActionBar().setSelectedNavigationItem(2);
        assertEquals(2, pager.getCurrentItem());
        pager.setCurrentItem(3);
        assertEquals(3, home.getSupportActionBar().getSelectedNavigationIndex());

        // A view counted elsewhere shows once the refresh item reloads the listing.
        new ServiceHandler().makeServiceCall(server.baseUrl() + "/rest/api/ad/4", 1);
        // The direct fetch of ad 4 above counts a view on the server; the refresh item reloads the
        // listing, taking the first row's views from 3 to 4.
        shadowOf(home).clickMenuItem(R.id.action_refresh);
        waitFor(() -> column((ListView) home.findViewById(R.id.lsNewIn), R.id.txtViews).get(0).equals("4"));
    }

    @Test
    public void aRecycledRowDropsTheLogoOfTheAdItShowedBefore() throws Exception {
        Ad withLogo = new Ad(), withoutLogo = new Ad();
        // One ad has a logo URL on the server, the other an empty one.
        withLogo.PublisherPic = server.baseUrl() + "/img/publisher-1.png";
        withoutLogo.PublisherPic = "";
        AdListAdapter adapter = new AdListAdapter(RuntimeEnvironment.getApplication(), Arrays.asList(withLogo, withoutLogo));
        View row = adapter.getView(0, null, null);
        ImageView logo = (ImageView) row.findViewById(R.id.imgLogo);
        // The wait ends when the loaded logo has replaced the grey placeholder.
        waitFor(() -> shadowOf(logo.getDrawable()).getCreatedFromResId() != R.drawable.ic_logo_grey);

        // Handing the row back as convertView for the ad without a logo must restore the
        // placeholder rather than keep the earlier logo.
        adapter.getView(1, row, null);
        assertEquals(R.drawable.ic_logo_grey, shadowOf(logo.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void aCountryTheServerDoesNotKnowOpensSettings() throws Exception {
        settings.SetCountryCode("XX");
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // peek leaves the intent in place, so the next line can take it.
        waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);

        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), next.getComponent().getClassName());
    }
}
