/*
 * Shows the More menu as an expandable list whose groups are all expanded and cannot be collapsed,
 * logging a page-navigation event each time the view is created.
 */
package net.renraren.wagnetmobile.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import androidx.fragment.app.Fragment;

import net.renraren.wagnetmobile.R;
import net.renraren.wagnetmobile.adapters.MoreAdapter;
import net.renraren.wagnetmobile.dataobjects.JSONParser;
import net.renraren.wagnetmobile.utilities.AppCenterUtility;

public class MoreFragment extends Fragment {

    public ExpandableListView moreList;
    public MoreAdapter moreAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_more, container, false);

        AppCenterUtility.logEvent(JSONParser.thisApp, getString(R.string.kPageNavigation), "More Action");
        moreList = (ExpandableListView) v.findViewById(R.id.more_list);
        moreList.setGroupIndicator(null);
        // Returning true consumes the click, keeping the groups expanded below open.
        moreList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView expandableListView, View view, int i, long l) {
                return true;
            }
        });

        // The adapter is kept in a field, so a recreated view reuses it and only the list is
        // rebuilt.
        if(moreAdapter == null){
            moreAdapter = new MoreAdapter(getActivity());
        }

        moreList.setAdapter(moreAdapter);
        moreAdapter.notifyDataSetChanged();
        for (int i = 0; i < moreAdapter.getGroupCount(); i++){
            moreList.expandGroup(i);
        }
        // Divider height is in pixels, giving a one-pixel line between rows.
        moreList.setDividerHeight(1);

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
