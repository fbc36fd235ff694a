/*
 * Hosts the home screen: four action-bar tabs paired with a ViewPager of list fragments, all fed
 * by one HomeListing downloaded from the service and kept in the static field home. onResume
 * chooses between downloading again, rebuilding the pager from the kept listing, or just redrawing
 * rows, using the Misc flags set by the login and detail screens. After a successful download it
 * saves the latest NewIn time. For a signed-in user it also schedules NotificationService every
 * fifteen minutes and starts LocationService. Listeners on both sides keep tab and page selection
 * in step.
 */
package com.caldetro.adxeq;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;

import com.caldetro.adxeq.Entity.HomeListing;
import com.caldetro.adxeq.Fragments.EndingSoonFragment;
import com.caldetro.adxeq.Fragments.FollowingFragment;
import com.caldetro.adxeq.Fragments.NewInFragment;
import com.caldetro.adxeq.Fragments.RankingFragment;
import com.caldetro.adxeq.Helper.Misc;
import com.caldetro.adxeq.Helper.NetworkManager;
import com.caldetro.adxeq.Helper.ServiceHandler;
import com.caldetro.adxeq.Helper.SettingsManager;
import com.caldetro.adxeq.Helper.URLBuilder;
import com.google.gson.Gson;

public class MainActivity extends ActionBarActivity implements ActionBar.TabListener {
    FragmentStatePagerAdapter mSectionsPagerAdapter;

    ViewPager mViewPager;
    ActionBar actionBar;

    private NetworkManager netMan = null;
    private ProgressDialog myDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        try{
            netMan = new NetworkManager(getApplicationContext());

            actionBar = getSupportActionBar();
            actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

            // Tab order has to match the positions in SectionsPagerAdapter.getItem: following,
            // newest, most popular, ending soon.
            actionBar.addTab(actionBar.newTab().setText(R.string.main_following).setTabListener(this));
            actionBar.addTab(actionBar.newTab().setText(R.string.main_newest).setTabListener(this));
            actionBar.addTab(actionBar.newTab().setText(R.string.main_mostpopular).setTabListener(this));
            actionBar.addTab(actionBar.newTab().setText(R.string.main_ending).setTabListener(this));
        }
        catch(Exception e){}
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume(){
        super.onResume();

        try{
            // The first resume in the process (home still null) or a forced refresh downloads the
            // listing; the pager is built when the download finishes.
            if(home == null || Misc.forceRefresh)
                LoadInfo();
            else{
                // Returning from anywhere but the detail screen rebuilds the adapter from the kept
                // listing and resets to the first tab, with no network call.
                if(!Misc.fromDetail) {
                    mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
                    mViewPager = (ViewPager) findViewById(R.id.pager);
                    mViewPager.setAdapter(mSectionsPagerAdapter);
                    actionBar.setSelectedNavigationItem(0);

                    mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                        @Override
                        public void onPageSelected(int position) {
                            actionBar.setSelectedNavigationItem(position);
                        }
                    });
                }
                else {
                    // Back from the detail screen: the kept rows show the view (and the like) it
                    // just counted.
                    home.UpdateAdViews(Misc.AdID);
                    for(Fragment f : getSupportFragmentManager().getFragments())
                        if(f != null && f.getView() instanceof ListView)
                            ((ListView) f.getView()).invalidateViews();
                }
            }

            // Cleared after use, so the next ordinary resume rebuilds the pager.
            if(Misc.fromDetail)
                Misc.fromDetail = false;

            // Cleared right after LoadInfo has started, so later resumes reuse the listing it
            // downloads rather than fetching again.
            if(Misc.forceRefresh) {
                Misc.forceRefresh = false;
                actionBar.setSelectedNavigationItem(0);
            }
        }
        catch(Exception e){}
    }

    /**
     * Shows a progress dialog and starts DownloadAsync, which dismisses it; without a connection,
     * or on an exception, only the connection alert shows.
     */
    private void LoadInfo() {
        try{
            if(netMan.HasConnection()){
                myDialog = ProgressDialog.show(MainActivity.this, "", getString(R.string.loading) + "...", true);
                new DownloadAsync().execute(new URLBuilder(getApplicationContext()).GetHomeURL());
            }
            else{
                showErrorPage();
            }
        }
        catch(Exception e){
            showErrorPage();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_publishers: {
                Intent intentPub = new Intent(getApplicationContext(), PublishersActivity.class);
                startActivity(intentPub);
                break;
            }
            case R.id.action_settings: {
                Intent intent = new Intent(getApplicationContext(), SettingsActivity.class);
                startActivity(intent);
                break;
            }
            case R.id.action_refresh: {
                // Jumps to the first tab, then reloads; the pager is replaced once the new listing
                // arrives.
                actionBar.setSelectedNavigationItem(0);
                LoadInfo();
                break;
            }
            case R.id.action_account: {
                Context ctx = getApplicationContext();
                SettingsManager sm = new SettingsManager(ctx);

                if(!sm.IsLoggedIn()) {
                    Intent intentLogin = new Intent(ctx, LoginActivity.class);
                    startActivity(intentLogin);
                }
                else{
                    Intent intentProfile = new Intent(ctx, ProfileActivity.class);
                    startActivity(intentProfile);
                }
                break;
            }
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public void onTabSelected(ActionBar.Tab tab,FragmentTransaction fragmentTransaction) {
        try{
            // The first tab added in onCreate is selected before any listing has loaded, while
            // mViewPager is still null; the check lets that selection pass without moving a page.
            if(mViewPager != null)
                mViewPager.setCurrentItem(tab.getPosition());
        }
        catch(Exception e){}
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {}

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {}

    public class SectionsPagerAdapter extends FragmentStatePagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Reads the static home when each page is created, so home must be loaded before an
         * adapter is set. Positions outside 0 to 3 return null.
         */
        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            switch (position) {
                case 0: {
                    fragment = FollowingFragment.newInstance(home.FollowList);
                    break;
                }
                case 1: {
                    fragment = NewInFragment.newInstance(home.NewIn);
                    break;
                }
                case 2: {
                    fragment = RankingFragment.newInstance(home.Ranking);
                    break;
                }
                case 3: {
                    fragment = EndingSoonFragment.newInstance(home.EndingSoon);
                    break;
                }
            }
            return fragment;
        }

        @Override
        public int getCount() {
            // Show 4 total pages.
            return 4;
        }
    }
    private class DownloadAsync extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            String response = "";
            try{
                ServiceHandler sh = new ServiceHandler();
                response = sh.makeServiceCall(params[0], 1);
            }
            catch(Exception e){
                DialogDismiss();
            }
            return response;
        }

        @Override
        protected void onPostExecute(String jsonStr) {
            try{
                if (jsonStr != null)
                {
                    Gson gson = new Gson();
                    // An empty reply makes Gson return null, so home becomes null, the ErrorType
                    // read below throws, and the catch shows the connection alert.
                    home = gson.fromJson(jsonStr, HomeListing.class);
                }

                Context ctx = getApplicationContext();

                // ErrorType is used as an index into MainListErrorType.values(), so the enum's
                // order must match the server's codes; an index out of range throws and ends in
                // the connection alert. CountryNotFound opens SettingsActivity instead of building
                // the pager.
                if(HomeListing.MainListErrorType.values()[home.ErrorType] == HomeListing.MainListErrorType.CountryNotFound){
                    DialogDismiss();
                    Intent intent = new Intent(ctx, SettingsActivity.class);
                    startActivity(intent);
                }
                else{
                    // remember the latest ad time
                    if(home != null && home.NewIn != null && home.NewIn.size() > 0) {
                        new SettingsManager(ctx).SetLastNotification(Misc.getMax(home.NewIn));
                    }

                    // A new adapter on each load makes every page be created again from the new
                    // home.
                    mSectionsPagerAdapter  = new SectionsPagerAdapter(getSupportFragmentManager());
                    mViewPager = (ViewPager)findViewById(R.id.pager);
                    mViewPager.setAdapter(mSectionsPagerAdapter);
                    mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                        @Override
                        public void onPageSelected(int position) {
                            actionBar.setSelectedNavigationItem(position);
                        }
                    });

                    DialogDismiss();

                    // The background services start only for a signed-in user.
                    if(new SettingsManager(ctx).IsLoggedIn()){
                        //start notification service
                        Intent startServiceIntent = new Intent(ctx, NotificationService.class);
                        PendingIntent startWebServicePendingIntent = PendingIntent.getService(ctx, 0, startServiceIntent, 0);
                        // With request code 0 and no flags, each load gets back the same
                        // PendingIntent, and setRepeating cancels any alarm already set for it, so
                        // repeated loads keep a single schedule. RTC_WAKEUP starting at the
                        // current time fires at once and can wake the device.
                        AlarmManager alarmManager = (AlarmManager)ctx.getSystemService(ALARM_SERVICE);
                        // start the repeating service with a specified interval
                        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), AlarmManager.INTERVAL_FIFTEEN_MINUTES, startWebServicePendingIntent);

                        //start location information transmission service
                        Intent startLocationIntent = new Intent(ctx, LocationService.class);
                        startService(startLocationIntent);
                    }
                }
            }
            catch(Exception e){
                showErrorPage();
            }
        }
    }

    /**
     * Shared with the pager's fragments and with AdDetailActivity, which updates like counts in
     * it. Because it is static it outlives this activity, which lets onResume rebuild the pager
     * without downloading.
     */
    static HomeListing home;

    private void showErrorPage(){
        DialogDismiss();
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.conn_problem))
                .setMessage(getString(R.string.turn_internet_on))
                .setNeutralButton(getString(android.R.string.ok), null)
                .show();
    }

    private void DialogDismiss(){
        if(myDialog != null){
            myDialog.dismiss();
        }
    }

    private boolean IsStarting = false;
}
