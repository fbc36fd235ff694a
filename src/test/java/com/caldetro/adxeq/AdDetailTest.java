/*
 * Opens ads from home's Newest tab and checks the detail screen: its texts, the clock icon and
 * wording chosen by time left, the more-info link, the up parent, and the like item that sends one
 * like. It also checks that home's counts reflect the view and the like on return, and that a
 * covered and restarted detail makes no new request and keeps one fragment. A last test checks
 * that HomeListing raises the counts in each tab holding the ad. The home controller is shared by
 * the helpers, so home can be paused while a detail is on top and restarted later.
 */
package com.caldetro.adxeq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.app.NavUtils;
import android.support.v7.view.menu.ActionMenuItemView;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.caldetro.adxeq.Entity.Ad;
import com.caldetro.adxeq.Entity.HomeListing;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.ThreadPoolExecutor;

@RunWith(RobolectricTestRunner.class)
public class AdDetailTest extends ServerTest {
    private ActivityController<MainActivity> home;

    private ListView newest() throws Exception {
        // The tab's list exists only once the pager has built it, and it has rows only once the
        // listing has loaded.
        waitFor(() -> home.get().findViewById(R.id.lsNewIn) != null && ((ListView) home.get().findViewById(R.id.lsNewIn)).getChildCount() > 0);
        return (ListView) home.get().findViewById(R.id.lsNewIn);
    }

    /** Taps the Newest tab's row and builds the detail screen that the tap starts, once it shows the ad. */
    private ActivityController<AdDetailActivity> detail(int row) throws Exception {
        // The tap starts AdDetailActivity through an intent that Robolectric records but does not
        // launch, so the next lines read that intent and build the screen from it.
        newest().performItemClick(null, row, row);
        Intent intent = shadowOf(home.get()).getNextStartedActivity();
        ActivityController<AdDetailActivity> detail = Robolectric.buildActivity(AdDetailActivity.class, intent).setup();
        // txtTimeOut exists only once the ad has loaded into the detail view.
        waitFor(() -> detail.get().findViewById(R.id.txtTimeOut) != null);
        return detail;
    }

    /** Opens the row's detail screen over home. */
    private AdDetailActivity open(int row) throws Exception {
        AdDetailActivity detail = detail(row).get();
        // Home is paused and stopped as when covered, so the later restart and resume run its
        // return path.
        home.pause().stop();
        return detail;
    }

    /** The like item as the action bar shows it. */
    private static MenuItem likeItem(AdDetailActivity detail) {
        // The menu item behind the action bar view gives the enabled state as shown.
        return ((ActionMenuItemView) detail.findViewById(R.id.action_like)).getItemData();
    }

    private static String text(AdDetailActivity detail, int id) {
        return ((TextView) detail.findViewById(id)).getText().toString();
    }

    private static int clock(AdDetailActivity detail) {
        // The resource id the clock drawable came from tells which of clock_ok, clock_warn and
        // clock_ko is set.
        return shadowOf(((ImageView) detail.findViewById(R.id.imgClock)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void aRowOpensItsAdAndALikeIsSentOnceAndShowsBackHome() throws Exception {
        settings.SetCountryCode("TR");
        home = Robolectric.buildActivity(MainActivity.class).setup();
        // The first Newest row is ad 4, which the server reports with 3 views before it is opened.
        assertEquals("3", column(newest(), R.id.txtViews).get(0));

        AdDetailActivity detail = open(0);
        assertEquals("Ortakoy Threads", detail.getTitle().toString());
        assertEquals("New scarves in", text(detail, R.id.txtTitle));
        assertEquals("Hand-woven scarves from the Black Sea.", text(detail, R.id.txtBody));
        assertTrue(text(detail, R.id.txtTimeOut).endsWith(" days left"));
        assertEquals(R.drawable.clock_ok, clock(detail));
        assertEquals(MainActivity.class.getName(), NavUtils.getParentActivityIntent(detail).getComponent().getClassName());

        assertTrue(likeItem(detail).isEnabled());
        detail.findViewById(R.id.action_like).performClick();
        // The like is stored in settings only after its request, hence the wait; the item is
        // disabled afterwards.
        waitFor(() -> settings.IsAdLiked(4));
        assertFalse(likeItem(detail).isEnabled());

        detail.onBackPressed();
        // Back on home, the first row shows 4 views, one more for opening the detail, and 1 like.
        home.restart().resume();
        ListView rows = newest();
        waitFor(() -> column(rows, R.id.txtViews).get(0).equals("4"));
        assertEquals("1", column(rows, R.id.txtLikes).get(0));

        // Reopened, the ad stays liked.
        AdDetailActivity again = open(0);
        // The stored like disables the item on a new detail screen as well.
        assertFalse(likeItem(again).isEnabled());
    }

    @Test
    public void theDetailShowsTheLastDayAndTheEndWithTheirClocksAndTheMoreInfoLink() throws Exception {
        settings.SetCountryCode("TR");
        home = Robolectric.buildActivity(MainActivity.class).setup();

        AdDetailActivity lastDay = open(1);
        // Row 1 ends today, so it shows "Ending today" with the warning clock; it has no link, so
        // txtURL is empty.
        assertEquals("Ending today", text(lastDay, R.id.txtTimeOut));
        assertEquals(R.drawable.clock_warn, clock(lastDay));
        assertEquals("", text(lastDay, R.id.txtURL));
        lastDay.finish();

        // Restarted after the finish, home is back in view for the next tap.
        home.restart().resume();
        AdDetailActivity ended = open(5);
        assertEquals("Winter coats sale", text(ended, R.id.txtTitle));
        assertEquals("Ended", text(ended, R.id.txtTimeOut));
        assertEquals(R.drawable.clock_ko, clock(ended));
        Spanned link = (Spanned) ((TextView) ended.findViewById(R.id.txtURL)).getText();
        // The ended ad's link is a URLSpan holding its address.
        assertEquals("http://example.com/coats", link.getSpans(0, link.length(), URLSpan.class)[0].getURL());
    }

    @Test
    public void aReturnOrARebuildKeepsTheOneDetailOfItsOwnAd() throws Exception {
        settings.SetCountryCode("TR");
        home = Robolectric.buildActivity(MainActivity.class).setup();
        ActivityController<AdDetailActivity> first = detail(0);
        // Opening row 1 covers the first detail and makes row 1 the ad opened last.
        detail(1);

        // Back in view after another screen covered it: no new request and no second detail.
        int shown = ShadowDialog.getShownDialogs().size();
        first.pause().stop().restart().resume();
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // With every pool task done and the main looper idle, any request the restart began has
        // ended and shown its dialogs before they are counted.
        waitFor(() -> pool.getCompletedTaskCount() == pool.getTaskCount());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
        // One child in the container means the restart added no second detail.
        assertEquals(1, ((ViewGroup) first.get().findViewById(R.id.container)).getChildCount());

        // Rebuilt by the system, as after a rotation, it shows its own ad, not the one opened last.
        first.recreate();
        // The rebuilt screen shows row 0's ad, though row 1 was opened last.
        assertEquals("New scarves in", text(first.get(), R.id.txtTitle));
    }

    @Test
    public void theCountsGoUpInEveryTabThatHoldsTheAd() {
        Ad followed = new Ad(), newest = new Ad(), other = new Ad();
        // The same id sits in two tabs, held by different objects, so each tab's copy must be
        // updated.
        followed.AdID = newest.AdID = 4;
        other.AdID = 5;
        HomeListing listing = new HomeListing();
        listing.FollowList = Arrays.asList(followed);
        listing.NewIn = Arrays.asList(newest, other);
        // The two remaining tabs get empty lists.
        listing.Ranking = new ArrayList<>();
        listing.EndingSoon = new ArrayList<>();

        listing.UpdateAdViews(4);
        listing.UpdateAdLikes(4);

        // One call of each raises both copies' counts by one and leaves ad 5 at 0.
        assertEquals(1, followed.TotalViews);
        assertEquals(1, followed.TotalLikes);
        assertEquals(1, newest.TotalViews);
        assertEquals(0, other.TotalViews);
    }
}
