/*
 * Shows a list of ads, or a message layout when there are none. newInstance stores the list in a
 * static field that onCreateView reads. A non-empty list gets a clickable ListView that opens
 * AdDetailActivity with the tapped ad. A null or empty list gets the empty layout, whose text
 * depends on whether SettingsManager holds an auth token.
 */
package com.caldetro.adxeq.Fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.caldetro.adxeq.AdDetailActivity;
import com.caldetro.adxeq.Entity.Ad;
import com.caldetro.adxeq.Helper.AdListAdapter;
import com.caldetro.adxeq.Helper.SettingsManager;
import com.caldetro.adxeq.R;

import java.util.List;

public class FollowingFragment extends Fragment {

    /**
     * Static fields, so the most recent newInstance call sets the list for every instance.
     */
    private static AdListAdapter fAdapter = null;
    private static List<Ad> lsList;

    public static FollowingFragment newInstance(List<Ad> lsRes) {
        FollowingFragment f = new FollowingFragment();
        lsList = lsRes;

        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView;
        // Both null and a size of zero take the empty branch, so a list of 0 ads shows the message
        // instead of a blank ListView.
        if((lsList != null)&&(lsList.size() > 0)) {
            rootView = inflater.inflate(R.layout.fragment_following, container, false);
            ListView lv = (ListView) rootView.findViewById(R.id.lsFollowing);
            fAdapter = new AdListAdapter(this.getActivity(), lsList);
            if (fAdapter != null) {
                lv.setAdapter(fAdapter);
                lv.setClickable(true);
                lv.setTextFilterEnabled(true);

                lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {

                        // The tapped row's position indexes the static list directly, and the Ad
                        // goes to AdDetailActivity under the selAd key.
                        Ad selAd = lsList.get(position);

                        Intent i = new Intent(getActivity(), AdDetailActivity.class);
                        i.putExtra("selAd", selAd);
                        startActivity(i);
                    }
                });
            }
        } else {
            rootView = inflater.inflate(R.layout.fragment_following_empty, container, false);
            TextView txtMessage = (TextView) rootView.findViewById(R.id.txtFollowMsg);
            SettingsManager sm = new SettingsManager(getActivity());

            // An empty token is treated as logged out and shows the login prompt. Any other token
            // shows the follow message.
            if(sm.GetAuthToken().equals(""))
                txtMessage.setText(getText(R.string.main_follow_login));
            else
                txtMessage.setText(getText(R.string.main_follow_msg));
        }
        return rootView;
    }
}
