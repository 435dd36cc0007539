/*
 * Supplies the pages of a five-page ViewPager, building each fragment from a string resource id
 * that callers put in the public itemArray at that page's position. Only the current page is
 * resumed, and every page is rebuilt after a data change.
 */
package net.renraren.wagnetmobile.adapters;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.torvotor.valley365.fragments.AdminFragment;
import com.torvotor.valley365.fragments.AlertsFragment;
import com.torvotor.valley365.fragments.OverviewFragment;

import java.util.ArrayList;

import net.renraren.wagnetmobile.R;
import net.renraren.wagnetmobile.fragments.MoreFragment;

public class WNPagerAdapter extends FragmentStatePagerAdapter {
    /**
     * Set to 5 in the constructor, whatever the size of itemArray.
     */
    final int PAGE_COUNT;
    public ArrayList<Integer> itemArray = new ArrayList<>();

    public WNPagerAdapter(FragmentManager fm) {
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        PAGE_COUNT = 5;
    }

    @Override
    public int getCount() {
        return PAGE_COUNT;
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // POSITION_NONE makes notifyDataSetChanged drop and recreate every page, so edits to
        // itemArray take effect.
        return POSITION_NONE;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        // Fallback page: a position past the end of itemArray, or one holding an unmatched id,
        // gets an empty Fragment. For example, with two ids in itemArray, pages 2 to 4 are blank.
        Fragment fragment = new Fragment();
        if (position < itemArray.size()) {

            int stringID = itemArray.get(position);

            if (stringID == R.string.kFarmSection) {
                fragment = new OverviewFragment();
            } else if (stringID == R.string.kAlertSection) {
                fragment = new AlertsFragment();
            } else if (stringID == R.string.kAdminSection) {
                fragment = new AdminFragment();
            } else if (stringID == R.string.kMoreSection) {
                fragment = new MoreFragment();
            }
        }
        return fragment;
    }
}
