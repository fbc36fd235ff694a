/*
 * Displays a list of ads and opens AdDetailActivity with whichever ad is tapped. newInstance
 * stores the list in a static field that onCreateView later hands to an AdListAdapter. Because the
 * field is static, the last newInstance call decides the list for every instance of this fragment.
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

import com.caldetro.adxeq.AdDetailActivity;
import com.caldetro.adxeq.Entity.Ad;
import com.caldetro.adxeq.Helper.AdListAdapter;
import com.caldetro.adxeq.R;

import java.util.List;

//*********************************************//
//****************Ranking**********************//
//*********************************************//
public class RankingFragment extends Fragment {

    private static AdListAdapter adapter = null;
    /**
     * Static, so it is not kept per fragment instance. It holds the last list passed to
     * newInstance.
     */
    private static List<Ad> lsRList;

    public static RankingFragment newInstance(List<Ad> lsRes) {

        RankingFragment f = new RankingFragment();
        lsRList = lsRes;

        return f;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_ranking, container, false);

        // When no list has been set, the ranking layout is returned empty, with no adapter or
        // listener.
        if(lsRList != null) {
            ListView lv = (ListView) rootView.findViewById(R.id.lsRanking);
            adapter = new AdListAdapter(this.getActivity(), lsRList);
            if (adapter != null) {
                lv.setAdapter(adapter);
                lv.setClickable(true);
                lv.setTextFilterEnabled(true);

                lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {

                        // The row position indexes the same list the adapter renders, so it
                        // selects the displayed ad, which is sent to the detail screen under the
                        // selAd key.
                        Ad selAd = lsRList.get(position);

                        Intent i = new Intent(getActivity(), AdDetailActivity.class);
                        i.putExtra("selAd", selAd);
                        startActivity(i);
                    }
                });
            }

        }
        return rootView;
    }
}
