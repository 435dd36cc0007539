/*
 * Feeds an expandable list with a single group whose row set is worked out again from application
 * state on every count and view request. rows() decides which row kinds appear and in what order.
 * getChildrenCount and getChildView both call it, so the count and the row at a given position
 * agree only while the payment-lock state stays the same between those calls. getChildView maps
 * each row kind to an icon and a title, and its click listener maps the same kind to a method on
 * the host activity.
 */
package net.renraren.wagnetmobile.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import androidx.appcompat.content.res.AppCompatResources;

import com.torvotor.valley365.activities.TabbedNavigationActivity;

import java.util.ArrayList;

import net.renraren.wagnetmobile.R;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication;
import net.renraren.wagnetmobile.views.AgSenseViewHolders.SidebarViewHolder;

/**
 * The "More" tab: one "Account" group whose rows open the account, settings and contacts screens
 * or sign out. The rows call the hosting TabbedNavigationActivity, the same targets as its
 * sidebar; hosted elsewhere, the rows show but do nothing. As in the sidebar, account and settings
 * are left out while the account is locked for payment.
 */
public class MoreAdapter extends BaseExpandableListAdapter {

    /**
     * These are row kinds, not positions: with the payment lock on, ROW_CONTACTS sits at position
     * 0, so getChildView maps each position through rows() instead of using these values as
     * indices.
     */
    private static final int ROW_ACCOUNT = 0;
    private static final int ROW_SETTINGS = 1;
    private static final int ROW_CONTACTS = 2;
    private static final int ROW_SIGN_OUT = 3;

    /**
     * Supplies the application state, strings and layout inflater, and receives the clicks; rows
     * act only when it is a TabbedNavigationActivity.
     */
    public Activity thisActivity;

    public MoreAdapter(Activity activity) {
        thisActivity = activity;
    }

    @Override
    public int getGroupCount() {
        // There is always exactly one group, and getGroup returns its title for any position
        // asked.
        return 1;
    }

    /**
     * The rows shown now, in order.
     */
    private ArrayList<Integer> rows() {
        // Built anew on each call, so a change in messageCode shows on the next refresh. Example:
        // locked for payment gives [CONTACTS, SIGN_OUT], size 2; otherwise [ACCOUNT, SETTINGS,
        // CONTACTS, SIGN_OUT], size 4.
        ArrayList<Integer> rows = new ArrayList<>();
        RenraRenApplication app = (RenraRenApplication) thisActivity.getApplication();
        boolean lockedForPayment = app.messageCode == RenraRenApplication.LoginErrorMessageType.ACCOUNT_LOCKED_PAYMENT.getError();
        if (!lockedForPayment) {
            rows.add(ROW_ACCOUNT);
            rows.add(ROW_SETTINGS);
        }
        rows.add(ROW_CONTACTS);
        rows.add(ROW_SIGN_OUT);
        return rows;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Recomputed from current state, so after messageCode changes the list must be refreshed,
        // as with notifyDataSetChanged, for the count to follow.
        return rows().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return thisActivity.getString(R.string.account_title);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // No data object backs a row; the row kind comes from rows() instead.
        return null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        // The ids are positions, so they stay stable only while rows() yields the same list.
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // The rows carry every entry, Account first, so the group shows no row of its own.
        return convertView != null ? convertView : new View(thisActivity);
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // Turns the position into a row kind; a position past the current list size throws
        // IndexOutOfBoundsException.
        final int row = rows().get(childPosition);
        View view = convertView != null ? convertView
                : thisActivity.getLayoutInflater().inflate(SidebarViewHolder.layoutResource, parent, false);
        SidebarViewHolder holder = new SidebarViewHolder(view);

        int icon;
        int title;
        switch (row) {
            case ROW_ACCOUNT:
                icon = R.drawable.account;
                title = R.string.account_title;
                break;
            case ROW_SETTINGS:
                icon = R.drawable.settings;
                title = R.string.action_settings;
                break;
            case ROW_CONTACTS:
                icon = R.drawable.contacts;
                title = R.string.contacts_title;
                break;
            default:
                icon = R.drawable.signout;
                title = R.string.sign_out_title;
                break;
        }
        holder.imageView.setImageDrawable(AppCompatResources.getDrawable(thisActivity, icon));
        holder.textLabel.setText(thisActivity.getString(title));

        // Replaces any listener left on a recycled view, so each click follows the kind the row
        // was last drawn with.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!(thisActivity instanceof TabbedNavigationActivity)) {
                    return;
                }
                TabbedNavigationActivity host = (TabbedNavigationActivity) thisActivity;
                // row is a final local captured at bind time, so the switch acts on the kind shown
                // when the row was drawn, not on the state at the moment of the click.
                switch (row) {
                    case ROW_ACCOUNT:
                        host.presentAccountMgmtActivity();
                        break;
                    case ROW_SETTINGS:
                        host.presentAppSettingsActivity();
                        break;
                    case ROW_CONTACTS:
                        host.presentContactsActivity();
                        break;
                    case ROW_SIGN_OUT:
                        host.showLogoutAlert();
                        break;
                }
            }
        });
        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
