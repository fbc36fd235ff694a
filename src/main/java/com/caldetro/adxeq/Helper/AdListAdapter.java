/*
 * Binds a list of Ad objects to ListView rows, filling in title, date, publisher name, view and
 * like counts, and a publisher logo. Rows are recycled through a ViewHolder kept as the row's tag.
 * Logos load asynchronously through the Universal Image Loader singleton, with a grey logo as
 * placeholder. SetData swaps the backing list, and getCount and getView always read the current
 * one.
 */
package com.caldetro.adxeq.Helper;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.caldetro.adxeq.Entity.Ad;
import com.caldetro.adxeq.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.List;

public class AdListAdapter extends BaseAdapter {

    private final LayoutInflater mInflater;
    private List<Ad> lsAd;
    /**
     * Shared by every row. The grey logo shows while an image loads, for an empty URI and on
     * failure, and images are cached both in memory and on disk.
     */
    DisplayImageOptions options;
    ImageLoader imageLoader;

    public AdListAdapter(Context ctx, List<Ad> results) {
        lsAd = results;
        mInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ic_logo_grey)
                .showImageForEmptyUri(R.drawable.ic_logo_grey)
                .showImageOnFail(R.drawable.ic_logo_grey)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .build();

        // getInstance returns the library's shared loader, which is initialised here with the
        // default configuration for this context.
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(ImageLoaderConfiguration.createDefault(ctx));
    }

    @Override
    public int getCount() {
        return lsAd.size();
    }

    @Override
    public Object getItem(int position) {
        // The item is the boxed position, not the Ad, so callers fetch the Ad from their own list
        // by position.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        // A recycled convertView already carries its ViewHolder as its tag, so the findViewById
        // lookups run only when a new row is inflated.
        ViewHolder holder;

        // only inflate the view if it's null
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.row_item, null);

            // configure view holder
            holder = new ViewHolder();
            holder.txtTitle = (TextView) convertView.findViewById(R.id.txtTitle);
            holder.txtDate = (TextView) convertView.findViewById(R.id.txtDate);
            holder.txtBrand = (TextView) convertView.findViewById(R.id.txtBrand);
            holder.imgLogo = (ImageView) convertView.findViewById(R.id.imgLogo);
            holder.txtViews = (TextView) convertView.findViewById(R.id.txtViews);
            holder.txtLikes = (TextView) convertView.findViewById(R.id.txtLikes);

            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }

        // assign values if the object is not null
        if(lsAd != null) {
            // get data from your itemsData at this position and replace placeholder text

            Ad ad = lsAd.get(position);

            holder.txtTitle.setText(ad.Title);
            holder.txtDate.setText(ad.UIDateToShow);
            holder.txtBrand.setText(ad.PublisherName);
            // Counts go through String.valueOf so setText receives text. An int passed directly
            // would be read as a string resource ID.
            holder.txtViews.setText(String.valueOf(ad.TotalViews));
            holder.txtLikes.setText(String.valueOf(ad.TotalLikes));

            try
            {
                // A null or non-http value shows the empty-URI logo, so a recycled row drops the
                // logo of the ad it showed before.
                if(ad.PublisherPic != null && ad.PublisherPic.startsWith("http")) {

                    imageLoader.displayImage(ad.PublisherPic, holder.imgLogo, options);
                }
                else {
                    imageLoader.displayImage(null, holder.imgLogo, options);
                }
            }
            catch(Exception exc)
            {
                //Ignore
            }
        }

        return convertView;
    }

    // Here you construct an inner class as below which you use to "hold" view items.

    static class ViewHolder {
        /**
         * Filled once per inflated row and reused each time that row is recycled for another
         * position.
         */
        ImageView imgLogo;
        TextView txtTitle;
        TextView txtDate;
        TextView txtBrand;
        TextView txtViews;
        TextView txtLikes;
    }

    /**
     * GetData and SetData expose the backing list. SetData only replaces the reference and does
     * not notify the adapter's observers.
     */
    public List<Ad> GetData()
    {
        return lsAd;
    }

    public void SetData(List<Ad> ls)
    {
        this.lsAd = ls;
    }

}
