/*
 * Lists ads in a ListView, and a tap opens AdDetailActivity with the chosen ad. The list arrives
 * through newInstance into a static field and is only read when onCreateView runs, so the two
 * calls must come in that order. Each newInstance call replaces the list for every instance of
 * this fragment.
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
 //****************NewIn************************//
 //*********************************************//

public class NewInFragment extends Fragment {
    private static AdListAdapter NIAdapter = null;
    /**
     * Shared across instances because it is static. It stays null until newInstance is called.
     */
    private static List<Ad> lsNIList;


    public static NewInFragment newInstance(List<Ad> lsRes) {

        NewInFragment f = new NewInFragment();
        lsNIList = lsRes;
        return f;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_newin, container, false);

        // Without a list, the layout comes back with no adapter and no click handling.
        if(lsNIList != null) {
            ListView lv = (ListView) rootView.findViewById(R.id.lsNewIn);
            NIAdapter = new AdListAdapter(this.getActivity(), lsNIList);
            if (NIAdapter != null) {
                lv.setAdapter(NIAdapter);
                lv.setClickable(true);
                lv.setTextFilterEnabled(true);

                lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {

                        // Looks up the tapped ad by position in the static list, the same list
                        // given to the adapter, then passes it to the detail screen as selAd.
                        Ad selAd = lsNIList.get(position);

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
