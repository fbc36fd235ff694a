/*
 * Binds a list of ad-type options to checkbox rows and keeps each checkbox in step with the stored
 * ad-type filter. Every bind reads the checked state from SettingsManager, and a tap adds or
 * removes that type in the filter, so the stored list, not the item's IsChecked field, decides
 * what is shown.
 */
package com.caldetro.adxeq.Helper;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;

import com.caldetro.adxeq.Entity.AdMenuOptions;
import com.caldetro.adxeq.R;

import java.util.ArrayList;
import java.util.List;

public class SettingsRowBuilder extends ArrayAdapter<AdMenuOptions> {
    private Context ctx;
    private LayoutInflater mInflater;
    private ArrayList<AdMenuOptions> menuList;

    public SettingsRowBuilder(Context context, int textViewResourceId, List<AdMenuOptions> menuList){
        super(context, textViewResourceId, menuList);

        this.ctx = context;

        this.mInflater = LayoutInflater.from(context);
        // getView reads items from this private copy, so later changes to the caller's list do not
        // reach the rows.
        this.menuList = new ArrayList<AdMenuOptions>();
        this.menuList.addAll(menuList);
    }


    private class ViewHolder {
        CheckBox name;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;

        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.row_settings, null);

            holder = new ViewHolder();
            holder.name = (CheckBox) convertView.findViewById(R.id.checkBox1);
            convertView.setTag(holder);

            // Installed once per inflated row; recycled rows keep this listener, so it finds its
            // item through the checkbox tag rather than a captured variable.
            holder.name.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CheckBox cb = (CheckBox) v ;
                    AdMenuOptions item = (AdMenuOptions) cb.getTag();
                    item.IsChecked = cb.isChecked();

                    SettingsManager sm = new SettingsManager(ctx);

                    if(item.IsChecked)
                        sm.AddAdMenuItem(item.AdTypeID);
                    else
                        sm.RemoveAdMenuItem(item.AdTypeID);
                }
            });
        }
        else {
            holder = (ViewHolder) convertView.getTag();
        }

        AdMenuOptions item = menuList.get(position);
        holder.name.setText(item.TypeName);

        SettingsManager sm = new SettingsManager(ctx);

        holder.name.setChecked(sm.HasAdMenuItem(item.AdTypeID));
        // Re-tagging on every bind points the shared listener at the item this recycled row now
        // shows.
        holder.name.setTag(item);

        return convertView;
    }


}
