/*
 * Shows one ad in full, fetched by its ID, and lets the user like it. The activity reads the ad
 * passed in the intent for the title and ID. If no fragment holds the detail yet, it downloads the
 * full ad on a background task, parses it with Gson and adds a fragment that renders it. Image
 * loaders and their display options live in static fields so the static fragment can reach them.
 * Flags in Misc tell the main screen, on return, that the user came from here and which ad was
 * opened.
 */
package com.caldetro.adxeq;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.NavUtils;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.caldetro.adxeq.Entity.Ad;
import com.caldetro.adxeq.Helper.Misc;
import com.caldetro.adxeq.Helper.NetworkManager;
import com.caldetro.adxeq.Helper.ServiceHandler;
import com.caldetro.adxeq.Helper.SettingsManager;
import com.caldetro.adxeq.Helper.URLBuilder;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class AdDetailActivity extends ActionBarActivity {
    private NetworkManager netMan = null;
    private ProgressDialog myDialog = null;
    /**
     * Set from the saved likes or by tapping like, and read when the menu is built so the like
     * action shows as already used.
     */
    private boolean IsLiked = false;

    /**
     * ID of the ad shown, taken from the intent; both the detail URL and the like URL are built
     * from it.
     */
    public int AdID = 0;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ad_detail);
        overridePendingTransition(R.anim.activity_in,R.anim.activity_out);
        netMan = new NetworkManager(getApplicationContext());

        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ic_logo_grey)
                .showImageForEmptyUri(R.drawable.ic_logo_grey)
                .showImageOnFail(R.drawable.ic_logo_grey)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .build();

        // getInstance returns the library's shared loader, so imageLoader and headerImageLoader
        // hold the same object and differ only in the options passed with each display call.
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(ImageLoaderConfiguration.createDefault(getApplicationContext()));

        headerOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ic_header)
                .showImageForEmptyUri(R.drawable.ic_header)
                .showImageOnFail(R.drawable.ic_header)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .build();

        headerImageLoader = ImageLoader.getInstance();
        headerImageLoader.init(ImageLoaderConfiguration.createDefault(getApplicationContext()));

        // Tells MainActivity.onResume that it is returning from a detail screen, so it redraws its
        // kept rows instead of rebuilding the pager.
        Misc.fromDetail = true;
    }

    /**
     * onStart runs every time the activity becomes visible; the detail is requested only while no
     * fragment shows it yet, so a return or a restored activity keeps the one it has. LoadBasicInfo
     * must run first because LoadInfo builds the URL from AdID.
     */
    @Override
    public void onStart() {
        super.onStart();

        LoadBasicInfo();
        if (getSupportFragmentManager().findFragmentById(R.id.container) == null)
            LoadInfo();
    }

    /**
     * Reads the Ad serialized under "selAd"; without extras AdID stays 0 and nothing else is set.
     * Misc.AdID carries the ID back to the main screen, and the saved like state decides the menu
     * icon.
     */
    private void LoadBasicInfo(){
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            Ad selAd = (Ad)getIntent().getSerializableExtra("selAd");
            setTitle(selAd.PublisherName);
            AdID = selAd.AdID;
            Misc.AdID = AdID;

            SettingsManager sm = new SettingsManager(getApplicationContext());
            if(sm.IsAdLiked(selAd.AdID)){
                IsLiked = true;
            }
        }
    }

    /**
     * Shows a blocking progress dialog and starts the download; DownloadAsync dismisses the dialog
     * when the result arrives. With no connection only the alert appears, and exceptions here are
     * swallowed, leaving the container empty.
     */
    private void LoadInfo(){
        try{
            if(netMan.HasConnection()) {
                myDialog = ProgressDialog.show(AdDetailActivity.this, "", getString(R.string.loading) + "...", true);
                new DownloadAsync().execute(new URLBuilder(getApplicationContext()).GetDetailURL(AdID));
            }
            else{
                showErrorPage();
            }
        }
        catch(Exception e){}
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_ad_detail, menu);

        // The like action is taken as item 0 of the inflated menu, so it has to stay first in that
        // menu resource.
        if(IsLiked) {
            MenuItem mLike = menu.getItem(0);
            mLike.setEnabled(false);
            mLike.setIcon(getResources().getDrawable(R.drawable.ic_action_liked));
        }

        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                NavUtils.navigateUpFromSameTask(this);
                overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out);
                break;
            case R.id.action_like:{
                // The item is disabled and marked liked at once, before the server answers; the
                // like is saved only when the reply contains OK.
                IsLiked = true;
                new LikeAsync().execute(new URLBuilder(getApplicationContext()).SetLikeURL(AdID));
                item.setEnabled(false);
                item.setIcon(getResources().getDrawable(R.drawable.ic_action_liked));
                break;
            }
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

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

    /**
     * Sends the like request off the main thread; onPostExecute runs on the main thread, where the
     * like is saved and the main listing is updated.
     */
    private class LikeAsync extends AsyncTask<String, Void, String> {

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
                // Any reply containing "OK" counts as success. The like is saved so later visits
                // open with it, and the cached home listing updates its count for ad AdID.
                if (jsonStr != null && jsonStr.contains("OK")) {
                    SettingsManager sm = new SettingsManager(getApplicationContext());
                    sm.SetAdLiked(AdID);
                    MainActivity.home.UpdateAdLikes(AdID);
                }

                DialogDismiss();
            }
            catch(Exception e){
                showErrorPage();
            }
        }
    }

    private class DownloadAsync extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            // A failed call returns the empty string. Gson turns empty input into null, so no
            // fragment is added and the connection alert is shown.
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
                Ad myAd = null;
                // A non-null reply is parsed into Ad; text that is not valid JSON for it throws,
                // and the catch shows the connection alert.
                if (jsonStr != null) {
                    Gson gson = new Gson();
                    myAd = gson.fromJson(jsonStr, Ad.class);
                }

                if(myAd != null) {
                    // A fragment in R.id.container is what onStart checks for, so once this
                    // commits, later starts skip the download.
                    getSupportFragmentManager().beginTransaction().add(R.id.container, PlaceholderFragment.newInstance(myAd)).commit();
                }
                else {
                    showErrorPage();
                }

                DialogDismiss();
            }
            catch(Exception e){
                showErrorPage();
            }
        }
    }

    /**
     * Static so the static PlaceholderFragment, which holds no reference to the activity, can use
     * them; they are set in the activity's onCreate, which runs before the fragment's views are
     * created.
     */
    static ImageLoader headerImageLoader;
    static DisplayImageOptions headerOptions;

    static ImageLoader imageLoader;
    static DisplayImageOptions options;

    public static class PlaceholderFragment extends Fragment {
        private Ad myAd;

        /**
         * The empty constructor lets the system recreate the fragment; newInstance is the way to
         * build one that carries an ad.
         */
        public PlaceholderFragment() {
        }

        public static PlaceholderFragment newInstance(Ad ad) {
            PlaceholderFragment f = new PlaceholderFragment();
            // The ad goes in the arguments, which the system keeps when it restores the fragment.
            Bundle args = new Bundle();
            args.putSerializable("selAd", ad);
            f.setArguments(args);

            return f;
        }

        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            myAd = (Ad) getArguments().getSerializable("selAd");
            View rootView = inflater.inflate(R.layout.fragment_ad_detail, container, false);

            ImageView imgBackground = (ImageView) rootView.findViewById(R.id.imgBackground);
            imgBackground.setScaleType(ImageView.ScaleType.FIT_XY);

            try{
                // Only URLs starting with http are loaded; a null MainImg throws, and the catch
                // leaves the layout's own image.
                if (myAd.MainImg.startsWith("http")) {
                    headerImageLoader.displayImage(myAd.MainImg, imgBackground, headerOptions);
                }
            }
            catch(Exception e){}

            ImageView imgLogo = (ImageView) rootView.findViewById(R.id.imgLogo);

            try{
                if (myAd.PublisherPic.startsWith("http")) {
                    imageLoader.displayImage(myAd.PublisherPic, imgLogo, options);
                }
            }
            catch(Exception ex){}

            TextView txtTitle = (TextView) rootView.findViewById(R.id.txtTitle);
            txtTitle.setText(myAd.Title);

            TextView txtBody = (TextView) rootView.findViewById(R.id.txtBody);
            txtBody.setText(myAd.Body);

            TextView txtDate = (TextView) rootView.findViewById(R.id.txtDate);
            txtDate.setText(myAd.UIDateToShow);

            // htmlEncode escapes quotes and angle brackets so the URL cannot close the href
            // attribute, and LinkMovementMethod makes the link tappable. Without an http URL the
            // text view keeps its layout content.
            if(myAd.URL.length() > 0 && myAd.URL.startsWith("http")){
                TextView txtURL = (TextView) rootView.findViewById(R.id.txtURL);
                txtURL.setText(Html.fromHtml("<a href=\"" + TextUtils.htmlEncode(myAd.URL) + "\"> [+] " + getString(R.string.more_info) + "</a>"));
                txtURL.setMovementMethod(LinkMovementMethod.getInstance());
            }

            ImageView imgClock = (ImageView)rootView.findViewById(R.id.imgClock);
            TextView txtTimeOut = (TextView)rootView.findViewById(R.id.txtTimeOut);

            // WarningType 1 shows the day count: DaysCountDown 5 gives "5 " plus the days string.
            // Types 2 and 3 show the ending and ended texts, and other values leave the clock and
            // text as the layout sets them.
            switch(myAd.RemainingTime.WarningType){
                case 1:
                {
                    imgClock.setImageResource(R.drawable.clock_ok);
                    txtTimeOut.setText(String.valueOf(myAd.RemainingTime.DaysCountDown) + " " + getString(R.string.days));
                    break;
                }
                case 2:
                {
                    imgClock.setImageResource(R.drawable.clock_warn);
                    txtTimeOut.setText(getString(R.string.ending));
                    break;
                }
                case 3:
                {
                    imgClock.setImageResource(R.drawable.clock_ko);
                    txtTimeOut.setText(getString(R.string.ended));
                    break;
                }
            }

            return rootView;
        }
    }

    @Override
    public void onBackPressed(){
        super.onBackPressed();
        // Set after super so the back animation replaces the default exit transition.
        overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out);
    }
}
