/*
 * Builds publisher rows, each with a name, category, logo and a Switch that follows or unfollows
 * the publisher. The adapter keeps its own copy of the list and sets each Publisher's Followed
 * flag when a request is sent, so rebuilt rows show the new state. Toggling needs an auth token in
 * SettingsManager and a connection from NetworkManager. The request runs in DownloadAsync, whose
 * onPostExecute shows a toast when the reply signals failure.
 */
package com.caldetro.adxeq.Helper;

import android.app.AlertDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.caldetro.adxeq.Entity.Publisher;
import com.caldetro.adxeq.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.List;

public class PublishersRowBuilder extends ArrayAdapter<Publisher> {

    /**
     * Positions in getView and in the switch listener index this copy.
     */
    private ArrayList<Publisher> publisherList;
    private NetworkManager netMan = null;
    private Context ctx = null;
    private LayoutInflater mInflater;
    /**
     * Static, so they are shared by all instances, and each constructor replaces them.
     */
    static DisplayImageOptions options;
    static ImageLoader imageLoader;

    public PublishersRowBuilder(Context context, int textViewResourceId, List<Publisher> publisherList) {
        super(context, textViewResourceId, publisherList);
        this.ctx = context;
        mInflater = LayoutInflater.from(context);
        netMan = new NetworkManager(context);
        // Only the list is copied, so later changes to the caller's list are not seen here. The
        // Publisher objects themselves are shared with the caller.
        this.publisherList = new ArrayList<Publisher>();
        this.publisherList.addAll(publisherList);

        //Initialize the image loading library
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ic_logo_grey)
                .showImageForEmptyUri(R.drawable.ic_logo_grey)
                .showImageOnFail(R.drawable.ic_logo_grey)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .build();

        imageLoader = ImageLoader.getInstance();
        imageLoader.init(ImageLoaderConfiguration.createDefault(context));

    }

    public View getView(int position, View convertView, ViewGroup parent) {

        // A fresh row is inflated on every call and convertView is not reused, so each row gets
        // new views and a new listener.
        View view = mInflater.inflate(R.layout.row_publishers, null);
        ViewHolder holder = new ViewHolder();

        holder.swSwitch = (Switch)view.findViewById(R.id.swSwitch);
        // Stores the row position on the switch so the listener can find its Publisher from
        // buttonView alone.
        holder.swSwitch.setTag(position);
        holder.imgLogo = (ImageView) view.findViewById(R.id.imgLogo);
        holder.txtName = (TextView) view.findViewById(R.id.txtName);
        holder.txtCategory = (TextView) view.findViewById(R.id.txtCategory);

        view.setTag(holder);

        // Set checked state
        holder.swSwitch.setChecked(publisherList.get(position).Followed);

        // Set listener when the user toggles the Switch
        holder.swSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            // The listener is attached after the initial setChecked, so restoring the saved state
            // sends no request. Only user toggles and the forced reset below reach this method.
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                int pos = (Integer)buttonView.getTag();
                int pubId = publisherList.get(pos).PublisherID;

                SettingsManager sm = new SettingsManager(ctx);
                // Without a token the switch is forced off and a warning appears, and the Followed
                // flag is left as it was.
                if(sm.GetAuthToken().equals("")){

                    buttonView.setChecked(false);
                    // setChecked(false) calls this listener again with isChecked false; that call
                    // ends here, so one warning opens.
                    if(!isChecked)
                        return;
                    new AlertDialog.Builder(ctx)
                            .setTitle(ctx.getResources().getString(R.string.warn_title))
                            .setMessage(ctx.getResources().getString(R.string.warn_body))
                            .setNeutralButton(ctx.getResources().getString(android.R.string.ok), null)
                            .show();
                }
                //First check for network connectivity
                else if(netMan.HasConnection()){

                    // Reached only with a connection. Without one, the switch keeps its new
                    // position, but no request is sent and Followed stays unchanged.
                    URLBuilder builder = new URLBuilder(ctx);

                    // Here buttonView.isChecked() matches isChecked, so a checked switch sends the
                    // follow URL and an unchecked one the unfollow URL for this PublisherID.
                    if(buttonView.isChecked()){

                        //Call the web-service
                        new DownloadAsync().execute(builder.GetPublishersFollowURL(pubId));
                    }
                    else{

                        //Call the web-service
                        new DownloadAsync().execute(builder.GetPublishersUnfollowURL(pubId));
                    }

                    // Followed is set when the request is sent, not when it succeeds. A failed
                    // reply only shows the toast.
                    publisherList.get(pos).Followed = isChecked;
                }
            }
        });


        Publisher publisher = publisherList.get(position);
        holder.txtName.setText(publisher.Name);
        holder.txtCategory.setText(publisher.Category);

        try {
            // A null ProfilePic throws here and the exception is swallowed, leaving the ImageView
            // as inflated. A value not starting with http loads nothing either.
            if (publisher.ProfilePic.startsWith("http")) {

                imageLoader.displayImage(publisher.ProfilePic, holder.imgLogo, options);
            }
        }
        catch(Exception exc)
        {
            //Ignore
        }

        return view;
    }

    /**
     * Runs one follow or unfollow call off the main thread. Any exception leaves the reply empty,
     * which onPostExecute treats as failure.
     */
    private class DownloadAsync extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {

            String s="";
            try
            {
                ServiceHandler sh = new ServiceHandler();
                s = sh.makeServiceCall(params[0], 1);
            }
            catch (Exception exc)
            {
                //ignore
            }

            return s;
        }

        @Override
        protected void onPostExecute(String jsonStr) {

            try {
                // Only null, an empty reply (a failed call) or the exact text false shows the
                // toast. Any other reply counts as success.
                if (jsonStr == null || jsonStr.length() == 0 || jsonStr.equals("false"))
                {
                    Toast.makeText(ctx, ctx.getResources().getString(R.string.conn_problem), Toast.LENGTH_LONG).show();
                }
            }
            catch (Exception exc)
            {
                //ignore for now
            }
        }
    }

    private class ViewHolder {
        Switch swSwitch;
        ImageView imgLogo;
        TextView  txtName;
        TextView txtCategory;
    }
}
