/*
 * Feeds a sectioned RecyclerView from a list of UnitGroup objects: each group is a section with a
 * header row and one row per unit, and the last section gets one extra footer row.
 * getChildItemViewType picks a layout resource id for each row from the tablet flags,
 * selectedFilter, data availability and unit kind. onCreateViewHolder turns that id into a holder
 * class, and onBindChildViewHolder re-tests the same conditions and casts back to that class, so
 * the three must change together. Taps and long taps come back through unitSelected and
 * unitLongClicked, which update selection or pivot command flags before calling the
 * UnitSelectionListener. With no groups, one placeholder section shows a no-results row and the
 * footer.
 */
package net.renraren.wagnetmobile.adapters;

import static net.renraren.wagnetmobile.dataobjects.RenraRenApplication.directionStatus.DIRECTION_FORWARD;
import static net.renraren.wagnetmobile.dataobjects.RenraRenApplication.directionStatus.DIRECTION_REVERSE;

import android.app.Activity;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.text.DecimalFormat;
import java.util.ArrayList;

import net.renraren.wagnetmobile.R;
import com.torvotor.valley365.activities.TabbedNavigationActivity;
import net.renraren.wagnetmobile.dataobjects.AuxRelayTable;
import net.renraren.wagnetmobile.dataobjects.CommanderVP;
import net.renraren.wagnetmobile.dataobjects.EndgunTable;
import net.renraren.wagnetmobile.dataobjects.PivotController;
import net.renraren.wagnetmobile.dataobjects.SerialUnit;
import net.renraren.wagnetmobile.dataobjects.SpeedTable;
import net.renraren.wagnetmobile.dataobjects.Unit;
import net.renraren.wagnetmobile.dataobjects.UnitGroup;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.commandStatus;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.englishUnitType;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.lateralType;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.metricUnitType;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.unitTypeNumber;
import net.renraren.wagnetmobile.views.AgSenseViewHolders.DetailTextViewHolder;
import net.renraren.wagnetmobile.views.AgSenseViewHolders.GlanceViewHolder;
import net.renraren.wagnetmobile.views.AgSenseViewHolders.GrainBinGlanceViewHolder;
import net.renraren.wagnetmobile.views.AgSenseViewHolders.GridGlanceGraphic2ViewHolder;
import net.renraren.wagnetmobile.views.AgSenseViewHolders.GridGlanceGraphicViewHolder;
import net.renraren.wagnetmobile.views.AgSenseViewHolders.GridGlanceViewHolder;
import net.renraren.wagnetmobile.views.AgSenseViewHolders.GridGrainBinGlance2ViewHolder;
import net.renraren.wagnetmobile.views.AgSenseViewHolders.GridGrainBinGlanceViewHolder;
import net.renraren.wagnetmobile.views.AgSenseViewHolders.GridPivotGlanceViewHolder;
import net.renraren.wagnetmobile.views.AgSenseViewHolders.GroupButtonViewHolder;
import net.renraren.wagnetmobile.views.AgSenseViewHolders.GroupUnderlinedButton2ViewHolder;
import net.renraren.wagnetmobile.views.AgSenseViewHolders.NoResultHolder;
import net.renraren.wagnetmobile.views.AgSenseViewHolders.PivotGlanceViewHolder;
import net.renraren.wagnetmobile.views.AgSenseViewHolders.SerialGlanceViewHolder;
import net.renraren.wagnetmobile.views.AgSenseViewHolders.UnitAdapterFooterHolder;

/**
 * Implements the group/child callbacks of SectionedRecyclerViewAdapter (counts, view types,
 * binding) and uses its inherited getGroupPosition, getChildPosition, mItemMapping, getItemCount
 * and isGroupHeader to map adapter positions back to group and child indexes. Everything shown on
 * screen is read from userGroups at bind time; the adapter keeps no per-row copy beyond the fields
 * below.
 */
public class UnitArrayAdapter extends SectionedRecyclerViewAdapter {

    /**
     * Source of the isTablet boolean resource, the layout inflater, strings, drawables and colors
     * used by every bind, and the target of the TabbedNavigationActivity casts for the options
     * button and the no-results row.
     */
    private Activity thisActivity;
    /**
     * Held so the highlight step can compare each unit's identifier with the application's
     * currentIdentifier; its userGroups list also seeds this adapter in the constructor.
     */
    private RenraRenApplication thisApp;
    private RecyclerView thisListView;

    /**
     * Backing data: one UnitGroup per section, each holding its units list, indexed by the group
     * positions the base adapter passes in. It is public and replaced wholesale by setUserGroups;
     * the counting methods treat both null and empty as the placeholder case, which has one
     * section and no Unit behind any row.
     */
    public ArrayList<UnitGroup> userGroups = new ArrayList<>();

    /**
     * Group and child index of the last tapped unit that had data and was neither unavailable nor
     * owner locked; -1 means no such tap yet. Both are written only in unitSelected and never
     * cleared in this class.
     */
    public int selectedGroup = -1;
    public int selectedChild = -1;

    /**
     * Takes effect only together with the isTablet boolean resource. When both are true, headers
     * use the underlined layout and unit rows use the grid_item_glance family; otherwise headers
     * use the plain button layout and rows the list_item family. Every layout, create and bind
     * decision re-reads this pair.
     */
    public boolean shouldUseTabletHeaders = false;

    /**
     * Child index of the footer inside the last group, equal to that group's unit count. It is
     * written as a side effect of getChildrenCount for the last group and read by
     * getChildItemViewType and onBindChildViewHolder, so it only holds the right value once the
     * last group has been counted after the data changed.
     */
    public int lastChildIndex = 0;

    public int cellWidthDP = 250;

    /**
     * Chooses which pivot details a row shows: sensors, speed table, endgun table, aux relay
     * table, or the default readings under any other value. For pivots it also changes the view
     * type, so the same row can switch layout when the filter changes.
     */
    public RenraRenApplication.FilterOption selectedFilter = RenraRenApplication.FilterOption.FILTER_OPTION_ALL_DEVICES;

    /**
     * Tallest sensor-layout height, as View.getHeight reports it, seen by any bind so far. Shared
     * across rows so sensor areas line up in the grid; it only grows and nothing in this class
     * resets it.
     */
    public int maxUnitSensorLayoutHeight = 0;

    /**
     * When true, the unit row matching the application's currentIdentifier gets a tinted interior
     * and every other unit row white; when false the interior color is not touched at all.
     */
    public boolean shouldHighlightSelectedUnit;

    /**
     * Receives every unit tap and every long press that reaches unitLongClicked; it is called
     * without a null test, so the constructor argument must not be null.
     */
    private UnitSelectionListener unitSelectionListener;

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Returns the Unit at the given indexes straight from the lists with no bounds check, so
        // callers must not pass the footer or placeholder positions, which have no Unit behind
        // them.
        return this.userGroups.get(groupPosition).units.get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids are just the child index, so two groups share the same ids.
        return childPosition;
    }

    /**
     * Counts rows in one section. A null list gives its single section one row, the footer; an
     * empty list gives two, the no-results row and the footer. For the last real group the footer
     * is added and its index stored: a last group holding 4 units returns 5 and sets
     * lastChildIndex to 4, so child 4 is the footer.
     */
    @Override
    public int getChildrenCount(int groupPosition) {
        if(this.userGroups == null) {
            return 1;
        }

        if (this.userGroups.size() == 0) {
            return 2;
        } else {
            // Earlier groups return their plain unit count, so only the last section carries the
            // extra row.
            UnitGroup group = this.userGroups.get(groupPosition);
            if (groupPosition == this.userGroups.size() - 1) {
                lastChildIndex = group.units.size();
                return group.units.size() + 1;
            } else {
                return group.units.size();
            }
        }
    }

    @Override
    public int getChildItemViewType(int groupPosition, int childPosition) {
        // Returns a layout resource id as the view type, which onCreateViewHolder inflates
        // directly. The no-results and footer rows are decided first, units without data get the
        // plain glance layout of the current form factor, and units with data get one picked from
        // form factor, selectedFilter and, for serial units, grain bin and sensor count.
        int layoutId;

        if (this.userGroups == null || this.userGroups.size() == 0) {
            // Child 0 is the no-results row only when the list exists but is empty; a null list
            // has a single row, which falls through to the footer layout.
            if(childPosition == 0 && this.userGroups != null) {
                return R.layout.list_item_no_results;
            }

            layoutId = R.layout.unit_adapter_footer;
        }
        else if ((groupPosition == this.userGroups.size() - 1 && childPosition == lastChildIndex)) {
            layoutId = R.layout.unit_adapter_footer;
        }
        else {

            // Every remaining position must map to a real unit; a child index past the unit list
            // would throw in the list lookup.
            Unit unit = this.userGroups.get(groupPosition).units.get(childPosition);
            if (unit.dataIsAvailable) {

                boolean shouldDisplaySensorGraphs = false;

                // Tablet grid layouts. A pivot with the sensor filter and a serial unit with
                // attached sensors both end up on layouts that hold a sensor area.
                if(thisActivity.getResources().getBoolean(R.bool.isTablet) && shouldUseTabletHeaders) {
                    if (unit.isPivotController()) {
                        // The SENSOR case sets the flag and then falls through into default with
                        // no break, so both paths share one decision: the sensor filter gives
                        // grid_item_glance_2 and any other filter grid_item_glance.
                        switch (selectedFilter) {
                            case FILTER_OPTION_SENSOR:
                                shouldDisplaySensorGraphs = true;

                            default:
                                if (shouldDisplaySensorGraphs) {
                                    layoutId = R.layout.grid_item_glance_2;
                                } else {
                                    layoutId = R.layout.grid_item_glance;
                                }
                                break;
                        }
                    } else {
                        // Every unit that is not a pivot controller is cast to SerialUnit here, so
                        // a Unit of any third kind would throw.
                        SerialUnit serialUnit = (SerialUnit) unit;
                        int numSensors = serialUnit.getNumAttachedSensors();

                        if (numSensors > 0) {
                            shouldDisplaySensorGraphs = true;
                        }

                        // Grain bin and sensor count give four grid layouts: bin with sensors
                        // glance_3, bin alone glance_5, sensors alone glance_2, neither glance_4.
                        // onBindChildViewHolder repeats exactly these tests to choose the holder
                        // class it casts to.
                        if (serialUnit.grainBin != null) {
                            if(shouldDisplaySensorGraphs) {
                                layoutId = R.layout.grid_item_glance_3;
                            } //Just grain bin graphic
                            else {
                                layoutId = R.layout.grid_item_glance_5;
                            }
                        }
                        //No grain bin
                        else {
                            if(shouldDisplaySensorGraphs) {
                                layoutId = R.layout.grid_item_glance_2;
                            }
                            else {
                                layoutId = R.layout.grid_item_glance_4;
                            }
                        }
                    }
                }
                else {
                    // On phones the sensor filter puts pivots on list_item_glance_6, the serial
                    // layout, which onBindChildViewHolder fills through a SerialGlanceViewHolder;
                    // every other filter uses list_item_glance.
                    if (unit.isPivotController()) {
                        switch (selectedFilter) {
                            case FILTER_OPTION_SENSOR:
                                layoutId = R.layout.list_item_glance_6;
                                break;

                            default:
                                layoutId = R.layout.list_item_glance;
                                break;
                        }
                    } else {

                        SerialUnit serialUnit = (SerialUnit) unit;
                        int numSensors = serialUnit.getNumAttachedSensors();
                        // Phone serial rows depend on the grain bin alone, list_item_glance_7 with
                        // one and list_item_glance_6 without; the sensor count read just above
                        // plays no part in the choice.
                        if (serialUnit.grainBin != null)
                            layoutId = R.layout.list_item_glance_7; //Just grain bin graphic
                        else {
                            layoutId = R.layout.list_item_glance_6;
                        }
                    }
                }
            }
            else {
                // Units without data get the pivot glance layout whatever their kind, which is why
                // the no-data bind path casts to a pivot holder even for serial units.
                if(thisActivity.getResources().getBoolean(R.bool.isTablet) && shouldUseTabletHeaders) {
                    layoutId = R.layout.grid_item_glance;
                }
                else {
                    layoutId = R.layout.list_item_glance;
                }
            }
        }
        return layoutId;
    }

    @Override
    public int getGroupItemViewType(int groupPosition) {
        // Header layout follows the same tablet test as the unit rows, so onBindGroupViewHolder
        // can cast the holder by repeating it.
        if(thisActivity.getResources().getBoolean(R.bool.isTablet) && shouldUseTabletHeaders) {
            return R.layout.list_item_group_underlined_2_view_button;
        }

        return R.layout.list_item_group_view_button;
    }

    @Override
    public Object getGroup(int groupPosition) {
        // Returns the group without the placeholder handling that getGroupCount has, so position 0
        // of an empty list throws from the list lookup.
        UnitGroup group = this.userGroups.get(groupPosition);
        return group;
    }

    @Override
    public int getGroupCount() {
        // An empty or null list still yields one section, so the placeholder header, the
        // no-results row and the footer have a section to sit in.
        if (this.userGroups == null || this.userGroups.size() == 0) {
            return 1;
        } else {
            return this.userGroups.size();
        }
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    public void setUserGroups(ArrayList<UnitGroup> userGroups) {
        // Stores the given list reference as is, with no copy and no notify call; the adapter
        // reads whatever that list holds at the next count and bind.
        Log.d ("UnitArrayAdapter", "inside setUserGroups(userGroups)");
        this.userGroups = userGroups;
    }

    /**
     * The activity's application must be a RenraRenApplication. The group options button and the
     * no-results row also cast the activity to TabbedNavigationActivity.
     */
    public UnitArrayAdapter(Activity activity, RecyclerView listView, UnitSelectionListener unitSelectionListener) {
        this.thisActivity = activity;
        this.thisListView = listView;
        // The application cast runs once here, so an application of another class fails at
        // construction instead of during a later bind.
        this.thisApp = (RenraRenApplication) activity.getApplication();

        this.unitSelectionListener = unitSelectionListener;

        // Starts from the application's own list reference, so edits made to that list are what
        // this adapter reads until setUserGroups swaps it.
        setUserGroups (this.thisApp.userGroups);
    }

    @Override
    public void onBindGroupViewHolder(RecyclerView.ViewHolder holder, int groupPosition) {
        // Binds a section header. The holder is cast by the same tablet test that
        // getGroupItemViewType used, so changing one without the other ends in a
        // ClassCastException.
        GroupButtonViewHolder viewHolder;

        if(thisActivity.getResources().getBoolean(R.bool.isTablet) && shouldUseTabletHeaders) {
            GroupUnderlinedButton2ViewHolder underlinedViewHolder = (GroupUnderlinedButton2ViewHolder) holder;
            // The underlined holder is handled through the GroupButtonViewHolder type so the label
            // and options-button code below is shared; only its extra left and center buttons are
            // hidden and its top strip set white on each bind.
            viewHolder = (GroupButtonViewHolder) underlinedViewHolder;

            underlinedViewHolder.leftImageButton.setVisibility(View.GONE);
            underlinedViewHolder.centerImageButton.setVisibility(View.GONE);

            underlinedViewHolder.topLayout.setBackgroundColor(Color.WHITE);
        }
        else {
            viewHolder = (GroupButtonViewHolder) holder;
        }

        if(thisActivity.getResources().getBoolean(R.bool.isTablet) && shouldUseTabletHeaders) {
            // Tablet headers use the green options icon and phone headers the plain one; the image
            // is reset on every bind so a reused holder gets the right one.
            viewHolder.imageButton.setImageDrawable(ContextCompat.getDrawable (thisActivity, R.drawable.green_group_options));
        }
        else {
            viewHolder.imageButton.setImageDrawable(ContextCompat.getDrawable (thisActivity, R.drawable.group_options));
        }

        // The placeholder section shows an empty title and no options button, since there is no
        // group to open options for.
        if (this.userGroups == null || this.userGroups.size() == 0) {
            viewHolder.textLabel.setText("");
            viewHolder.imageButton.setVisibility(View.GONE);
        } else {
            // The button is made visible again here because a holder reused from the placeholder
            // header would still have it GONE.
            viewHolder.imageButton.setVisibility(View.VISIBLE);
            // The click lambda captures this group and passes its index field, not groupPosition,
            // to the activity, which must be a TabbedNavigationActivity for the cast in the lambda
            // to succeed.
            final UnitGroup group = this.userGroups.get(groupPosition);
            viewHolder.textLabel.setText(group.name);

            viewHolder.imageButton.setOnClickListener(view ->
                    ((TabbedNavigationActivity)thisActivity).presentGroupOptionsActivity (group.index));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is a layout id from getChildItemViewType or getGroupItemViewType; it is
        // inflated with attachToRoot false so RecyclerView attaches the view itself while the
        // parent's layout params still apply.
        LayoutInflater inflater = thisActivity.getLayoutInflater();
        View v = inflater.inflate(viewType, parent, false);

        switch (viewType) {
            case R.layout.grid_item_glance:
                // Every unit layout gets its own listener whose tap routes to unitSelected, which
                // finds the row through the holder's position at tap time. Only this
                // grid_item_glance listener and the list_item_glance one below forward long
                // presses to unitLongClicked; the others return false without acting.
                GlanceViewHolder.GlanceViewHolderListener glanceviewHolderListener = new GlanceViewHolder.GlanceViewHolderListener() {
                    @Override
                    public void onGlanceViewClick(GlanceViewHolder holder) {
                        unitSelected (holder);
                    }

                    @Override
                    public boolean onGlanceViewLongClick(GlanceViewHolder holder) {
                        unitLongClicked(holder);
                        return false;
                    }
                };
                // grid_item_glance becomes a GridPivotGlanceViewHolder, the class unitLongClicked
                // casts to in tablet mode and the no-data tablet bind casts to.
                return new GridPivotGlanceViewHolder(v, glanceviewHolderListener);
            case R.layout.grid_item_glance_2:
                glanceviewHolderListener = new GlanceViewHolder.GlanceViewHolderListener() {
                    @Override
                    public void onGlanceViewClick(GlanceViewHolder holder) {
                        unitSelected (holder);
                    }

                    @Override
                    public boolean onGlanceViewLongClick(GlanceViewHolder holder) {
                        return false;
                    }
                };
                // grid_item_glance_2 becomes a GridGlanceGraphicViewHolder, shared by pivots in
                // sensor mode and serial units with sensors but no grain bin.
                return new GridGlanceGraphicViewHolder(v, glanceviewHolderListener);
            case R.layout.grid_item_glance_3:
                glanceviewHolderListener = new GlanceViewHolder.GlanceViewHolderListener() {
                    @Override
                    public void onGlanceViewClick(GlanceViewHolder holder) {
                        unitSelected (holder);
                    }

                    @Override
                    public boolean onGlanceViewLongClick(GlanceViewHolder holder) {
                        return false;
                    }
                };
                return new GridGrainBinGlanceViewHolder(v, glanceviewHolderListener);
            case R.layout.grid_item_glance_4:
                glanceviewHolderListener = new GlanceViewHolder.GlanceViewHolderListener() {
                    @Override
                    public void onGlanceViewClick(GlanceViewHolder holder) {
                        unitSelected (holder);
                    }

                    @Override
                    public boolean onGlanceViewLongClick(GlanceViewHolder holder) {
                        return false;
                    }
                };
                return new GridGlanceGraphic2ViewHolder(v, glanceviewHolderListener);
            case R.layout.grid_item_glance_5:
                glanceviewHolderListener = new GlanceViewHolder.GlanceViewHolderListener() {
                    @Override
                    public void onGlanceViewClick(GlanceViewHolder holder) {
                        unitSelected (holder);
                    }

                    @Override
                    public boolean onGlanceViewLongClick(GlanceViewHolder holder) {
                        return false;
                    }
                };
                return new GridGrainBinGlance2ViewHolder(v, glanceviewHolderListener);
            case R.layout.list_item_glance:
                glanceviewHolderListener = new GlanceViewHolder.GlanceViewHolderListener() {
                    @Override
                    public void onGlanceViewClick(GlanceViewHolder holder) {
                        unitSelected (holder);
                    }

                    @Override
                    public boolean onGlanceViewLongClick(GlanceViewHolder holder) {
                        unitLongClicked(holder);
                        return false;
                    }
                };
                // list_item_glance becomes a PivotGlanceViewHolder, the class unitLongClicked
                // casts to on phones and the no-data phone bind casts to.
                return new PivotGlanceViewHolder(v, glanceviewHolderListener);
            case R.layout.list_item_glance_6:
                glanceviewHolderListener = new GlanceViewHolder.GlanceViewHolderListener() {
                    @Override
                    public void onGlanceViewClick(GlanceViewHolder holder) {
                        unitSelected (holder);
                    }

                    @Override
                    public boolean onGlanceViewLongClick(GlanceViewHolder holder) {
                        return false;
                    }
                };
                // list_item_glance_6 becomes a SerialGlanceViewHolder, used for serial units
                // without a grain bin and for pivots under the sensor filter.
                return new SerialGlanceViewHolder(v, glanceviewHolderListener);
            case R.layout.list_item_glance_7:
                glanceviewHolderListener = new GlanceViewHolder.GlanceViewHolderListener() {
                    @Override
                    public void onGlanceViewClick(GlanceViewHolder holder) {
                        unitSelected (holder);
                    }

                    @Override
                    public boolean onGlanceViewLongClick(GlanceViewHolder holder) {
                        return false;
                    }
                };
                return new GrainBinGlanceViewHolder(v, glanceviewHolderListener);
            case R.layout.list_item_group_underlined_2_view_button:
                // Header holders: the underlined one for tablet mode and the plain one otherwise,
                // matching getGroupItemViewType.
                return new GroupUnderlinedButton2ViewHolder(v);
            case R.layout.list_item_group_view_button:
                return new GroupButtonViewHolder(v);
            case R.layout.list_item_no_results:
                // Placeholder and footer rows get holders with no listener, so taps on them never
                // reach unitSelected.
                return new NoResultHolder(v);
            case R.layout.list_item_two_labels:
                return new DetailTextViewHolder(v);
            case R.layout.unit_adapter_footer:
                return new UnitAdapterFooterHolder(v);
            default:
                // Any layout id not listed here returns null, so a new id returned by a view-type
                // method needs its own case.
                return null;
        }
    }

    public boolean isUnitViewHolder(int section) {
        // Reports whether the given adapter position holds a unit row by ruling out the other
        // kinds: a header per isGroupHeader, the no-results row at 0 in the placeholder case, and
        // the footer, which is 1 in the placeholder case or the final position per getItemCount
        // otherwise.
        boolean hasGroupHeader = isGroupHeader(section);
        boolean hasNotResults = (this.userGroups == null || this.userGroups.size() == 0) && (section == 0);
        boolean hasFooter = (this.userGroups == null || this.userGroups.size() == 0) && (section == 1) ||
                (section == getItemCount() - 1);

        return(!hasGroupHeader && !hasNotResults && !hasFooter);
    }

    public int getPositionForIdentifier(int nodeIdentifier) {
        // Linear scan of mItemMapping, whose entries this code reads as group index and child
        // index plus one. An entry whose second value is 0 gives child -1 and is skipped as a
        // non-unit row, and the bounds tests skip footer and placeholder entries: an entry of 1
        // and 3 is unit 2 of group 1. Returns the first matching position, or 0 when no unit
        // matches, the same value a match at position 0 would give.
        int position = 0;
        for(int index = 0; index < mItemMapping.size(); index++) {
            int[] coordinates = mItemMapping.get(index);
            int groupNum = coordinates[0];
            int childNum = coordinates[1] - 1;

            if(childNum != -1 && groupNum < this.userGroups.size()) {
                UnitGroup group = this.userGroups.get(groupNum);
                if(childNum < group.units.size()) {
                    Unit unit = group.units.get(childNum);

                    if (unit.identifier == nodeIdentifier) {
                        position = index;
                        break;
                    }
                }
            }
        }

        return(position);
    }

    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // No child is selectable in the null or empty case, since those rows are only the
        // no-results message and the footer.
        if(userGroups == null || userGroups.size() == 0) {
            return(false);
        }

        int lastGroupIndex = getGroupCount() - 1;
        // The local lastChildIndex shadows the field, but the getChildrenCount call also rewrites
        // the field when groupPosition is the last group.
        int lastChildIndex = getChildrenCount(groupPosition) - 1;

        // Only the final child of the final group, the footer, is refused: with a last group of 4
        // units the count is 5, so child 4 returns false and children 0 to 3 return true.
        boolean result = !(groupPosition == lastGroupIndex && childPosition == lastChildIndex);
        return(result);
    }

    public void unitSelected(GlanceViewHolder holder) {
        // Maps the tapped holder back to group and child through the base adapter, then records
        // the selection only for units with data that are neither unavailable nor owner locked;
        // the listener is told about every tap, including those on locked or empty units.
        int groupPosition = getGroupPosition(holder);
        int childPosition = getChildPosition(holder);
        Unit unit = (Unit) getChild (groupPosition, childPosition);

        if (unit.dataIsAvailable && !unit.unavailableFlag &&
                !unit.ownerLockedFlag) {
            selectedGroup = groupPosition;
            selectedChild = childPosition;
        }

        unitSelectionListener.onUnitClick(unit);
    }

    public void unitLongClicked (GlanceViewHolder holder) {
        // Long press on a unit row. For pivot controllers it works out which of Start, Start
        // Forward, Start Reverse and Stop to offer and stores the four flags on the holder before
        // calling the listener.
        int groupPosition = getGroupPosition(holder);
        int childPosition = getChildPosition(holder);
        Unit unit = (Unit) getChild (groupPosition, childPosition);

        //Check for available pivot control functions
        if(unit instanceof PivotController) {
            PivotController pivotController = (PivotController) unit;

            boolean hasStart = false;
            boolean hasStartFwd = false;
            boolean hasStartRev = false;
            boolean hasStop = false;

            // A moving pivot offers only Stop when Stop is among its available commands; when it
            // is not, all four flags are set, the same fallback used for the indeterminate state
            // below.
            if (pivotController.isMoving()) {
                if (pivotController.hasAvailableCommandForKey(thisActivity.getString (R.string.kPCStop), null)) {
                    hasStop = true;
                }
                else {
                    hasStart = true;
                    hasStartFwd = true;
                    hasStartRev = true;
                    hasStop = true;
                }
            }
            else {
                // A stopped pivot in IDLE offers each start variant its command list allows and
                // never Stop; any other stopped status falls to the all-four case.
                if(pivotController.status == RenraRenApplication.pivotStatus.IDLE) {

                    if (pivotController.hasAvailableCommandForKey(thisActivity.getString(R.string.kPCStart), null)) {
                        //Start is available
                        hasStart = true;
                    }

                    if (pivotController.hasAvailableCommandForKey(thisActivity.getString(R.string.kStartFwdCmdAbility), null)) {
                        //Start Forward is available
                        hasStartFwd = true;
                    }

                    if (pivotController.hasAvailableCommandForKey(thisActivity.getString(R.string.kStartRevCmdAbility), null)) {
                        //Start Reverse is available
                        hasStartRev = true;
                    }
                }
                else {
                    //Indeterminate state
                    hasStart = true;
                    hasStartFwd = true;
                    hasStartRev = true;
                    hasStop = true;
                }
            }

            // The holder is cast by the same tablet test as getChildItemViewType. Long presses are
            // forwarded only from grid_item_glance and list_item_glance, so the holder is a
            // GridPivotGlanceViewHolder on tablets and a PivotGlanceViewHolder on phones.
            if(thisActivity.getResources().getBoolean(R.bool.isTablet) && shouldUseTabletHeaders) {
                GridPivotGlanceViewHolder gridPivotViewHolder = (GridPivotGlanceViewHolder) holder;

                gridPivotViewHolder.hasStart = hasStart;
                gridPivotViewHolder.hasStartFwd = hasStartFwd;
                gridPivotViewHolder.hasStartRev = hasStartRev;
                gridPivotViewHolder.hasStop = hasStop;
            }
            else {
                PivotGlanceViewHolder pivotViewHolder = (PivotGlanceViewHolder) holder;
                pivotViewHolder.hasStart = hasStart;
                pivotViewHolder.hasStartFwd = hasStartFwd;
                pivotViewHolder.hasStartRev = hasStartRev;
                pivotViewHolder.hasStop = hasStop;
            }
        }

        // Serial units reach here only from no-data rows, which use the pivot layouts; they skip
        // the flag block and go straight to the listener.
        unitSelectionListener.onUnitLongClick(unit);
    }

    @Override
    public void onBindChildViewHolder(RecyclerView.ViewHolder holder, int groupPosition, int childPosition) {

        System.err.println("The time for binding item (" + groupPosition + "," + childPosition + ") is here!");

        // The footer is child 0 of a null list, child 1 of an empty one, or lastChildIndex of the
        // last group, matching the footer cases in getChildItemViewType.
        if ((this.userGroups == null && childPosition == 0) || (this.userGroups.size() == 0 && childPosition == 1) ||
                (groupPosition == this.userGroups.size() - 1 && childPosition == lastChildIndex)) {

            UnitAdapterFooterHolder viewHolder = (UnitAdapterFooterHolder) holder;

            RenraRenApplication app = (RenraRenApplication)thisActivity.getApplication();

            // Shows the application's logged-in name through a formatted string resource.
            viewHolder.loggedInLabel.setText(thisActivity.getString(R.string.logged_in_title, app.name));

            // The version line joins a fixed label, the version_title string and a fixed version
            // number.
            String versionString = "AgSense" + " - " + thisActivity.getString(R.string.version_title) + " " + "3.8.9";

            viewHolder.versionLabel.setText(versionString);

            String copyrightString = thisActivity.getString(R.string.copyright_label);
            if (!copyrightString.startsWith("\u00A9")) {
                copyrightString = "" + "\u00a9" + " " + thisActivity.getString(R.string.copyright_label);
            }

            viewHolder.copyrightLabel.setText(copyrightString);

        }
        else if (this.userGroups.size() == 0 && childPosition == 0) {

            // No-results row, reached only with an empty list at child 0. With no search running
            // the message names the active filter through its localized toString; with a search
            // running it uses the search text. Either way the text is put in double quotes after
            // the prefix string and a space.
            NoResultHolder viewHolder = (NoResultHolder) holder;

            String filterText = "";
            String prependMessage = "";

            TabbedNavigationActivity activity = (TabbedNavigationActivity)thisActivity;
            if(activity.mSearchState.equals(TabbedNavigationActivity.SearchState.NONE)) {
                filterText = selectedFilter.toString(thisActivity);
                prependMessage = activity.getString(R.string.no_results_for_filter);
            }
            else {
                filterText = activity.mSearchStr;
                prependMessage = thisActivity.getString(R.string.no_results_matching);
            }

            viewHolder.noResultsLabel.setText(prependMessage + " \"" + filterText + "\"");
        }
        else {
            // Every other child is a real unit row; its holder is some GlanceViewHolder subclass
            // chosen by getChildItemViewType.
            Unit unit = (Unit) getChild(groupPosition, childPosition);

            GlanceViewHolder viewHolder = (GlanceViewHolder) holder;

            viewHolder.unitAliasView.setText(unit.alias);

            // Both icons are hidden up front because the code below only ever makes them visible,
            // so a reused holder would otherwise keep an icon from the unit it showed before.
            viewHolder.statusIconView.setVisibility(View.GONE);
            viewHolder.loadControlIconView.setVisibility(View.GONE);

            if (unit.dataIsAvailable) {

                // Tablet grid path for units with data; every row here gets the info line, then
                // pivots and serial units split.
                if(thisActivity.getResources().getBoolean(R.bool.isTablet) && shouldUseTabletHeaders) {
                    GridGlanceViewHolder gridViewHolder = (GridGlanceViewHolder) viewHolder;

                    // The info line is the serial, a bar and the shortened type name: serial 12345
                    // gives 12345, a spaced bar, then that name. Only the two listed unit types
                    // append their service level after a space, and only when they have a service
                    // and the level string is not empty.
                    String infoString = "" + unit.serial + " | " + unit.unitType.toShortenedString();

                    if((unit.unitType == unitTypeNumber.AQUA_TRAC_UNIT_TYPE ||
                            unit.unitType == unitTypeNumber.CROP_LINK_UNIT_TYPE) &&
                            unit.service != null && !unit.getServiceLevelString().equals(""))
                    {
                        infoString += " " + unit.getServiceLevelString();
                    }

                    gridViewHolder.unitInfoLabel.setText(infoString);

                    gridViewHolder.statusIconView.setVisibility (View.GONE);


                    if (unit.isPivotController()) {

                        switch (selectedFilter) {
                            case FILTER_OPTION_SENSOR:

                                // Sensor mode binds a pivot through a GridGlanceGraphicViewHolder
                                // (grid_item_glance_2): the pivot graphic is hidden and the sensor
                                // area shown.
                                GridGlanceGraphicViewHolder gridGraphicViewHolder = (GridGlanceGraphicViewHolder) gridViewHolder;

                                gridGraphicViewHolder.unitGlanceGraphicLayout.setVisibility(View.GONE);

                                gridGraphicViewHolder.unitSensorsLayout.setVisibility(View.VISIBLE);

                                // A layout not yet measured reports 0 here, so the shared maximum
                                // is used instead, and a taller measured layout raises the
                                // maximum. With a stored 140 and a new row reporting 0, the
                                // sensors are set up at 140; a row reporting 180 sets the maximum
                                // to 180.
                                int maxSensorLayoutHeight = gridGraphicViewHolder.unitSensorsLayout.getHeight();

                                //Check the the height of the sensors layout against the height of any other sensor layouts
                                //that have been laid out so far
                                if (maxSensorLayoutHeight > this.maxUnitSensorLayoutHeight) {
                                    this.maxUnitSensorLayoutHeight = maxSensorLayoutHeight;
                                }
                                else if(maxSensorLayoutHeight < this.maxUnitSensorLayoutHeight) {
                                    maxSensorLayoutHeight = this.maxUnitSensorLayoutHeight;
                                }

                                gridGraphicViewHolder.unitSensorsGlanceView.setupSensorOnlyViewsForUnit(unit, false, maxSensorLayoutHeight);
                                break;

                            default:
                                break;
                        }


                        // The second switch fills the pivot widgets for the other filters. In
                        // sensor mode the holder is not a GridPivotGlanceViewHolder, so that case
                        // must stay empty.
                        PivotController pivotController = (PivotController) unit;

                        switch (selectedFilter) {
                            case FILTER_OPTION_SENSOR:
                                //Already bound above
                                break;

                            case FILTER_OPTION_SPEED_TABLE:
                                GridPivotGlanceViewHolder gridPivotViewHolder = (GridPivotGlanceViewHolder) gridViewHolder;

                                // Speed table mode swaps both pivot graphics for the table button
                                // and uses only the left column; the right cells and their parent
                                // LinearLayout go GONE. Backgrounds are set transparent and text
                                // dark because the no-data and endgun paths on the same layout
                                // leave gray backgrounds and red or green text on a reused holder.
                                gridPivotViewHolder.glanceGraphicView.setVisibility(View.GONE);
                                gridPivotViewHolder.glanceGraphicView2.setVisibility(View.GONE);
                                gridPivotViewHolder.tableGraphicButton.setVisibility(View.VISIBLE);

                                gridPivotViewHolder.topLeftTextView.setVisibility(View.VISIBLE);
                                gridPivotViewHolder.topLeftTextView.setBackgroundColor(Color.TRANSPARENT);

                                gridPivotViewHolder.bottomLeftTextView.setVisibility(View.VISIBLE);
                                gridPivotViewHolder.bottomLeftTextView.setBackgroundColor(Color.TRANSPARENT);

                                gridPivotViewHolder.topRightTextView.setVisibility(View.GONE);
                                gridPivotViewHolder.topRightTextView.setBackgroundColor(Color.TRANSPARENT);

                                gridPivotViewHolder.bottomRightTextView.setVisibility(View.GONE);
                                gridPivotViewHolder.bottomRightTextView.setBackgroundColor(Color.TRANSPARENT);

                                ((LinearLayout)gridPivotViewHolder.bottomRightTextView.getParent()).setVisibility(View.GONE);

                                gridPivotViewHolder.topLeftTextView.setTextColor(ContextCompat.getColor(thisActivity, R.color.agsense_dark_text_color));
                                gridPivotViewHolder.bottomLeftTextView.setTextColor(ContextCompat.getColor(thisActivity, R.color.agsense_dark_text_color));
                                gridPivotViewHolder.topRightTextView.setTextColor(ContextCompat.getColor(thisActivity, R.color.agsense_dark_text_color));
                                gridPivotViewHolder.bottomRightTextView.setTextColor(ContextCompat.getColor(thisActivity, R.color.agsense_dark_text_color));

                                //Directional Speed Table controller
                                if (pivotController.hasDirectionalSpeedControl) {

                                    // Directional control shows the forward table first. If the
                                    // active forward and reverse tables differ, both lines get the
                                    // short forward and reverse prefixes; otherwise the second
                                    // line is INVISIBLE, keeping its space so the first line stays
                                    // put.
                                    SpeedTable speedTable = pivotController.getCurrentSpeedTableForDirection(DIRECTION_FORWARD);
                                    gridPivotViewHolder.topLeftTextView.setText(speedTable.name);

                                    if (pivotController.activeFwdSpeedTable != pivotController.activeRevSpeedTable) {
                                        SpeedTable reverseSpeedTable = pivotController.getCurrentSpeedTableForDirection(DIRECTION_REVERSE);
                                        gridPivotViewHolder.bottomLeftTextView.setText(thisActivity.getString(R.string.reverse_short) + ": " + reverseSpeedTable.name);

                                        gridPivotViewHolder.topLeftTextView.setText(thisActivity.getString(R.string.forward_short) + ": " + speedTable.name);
                                    }
                                    else {
                                        //Forward and Reverse Speed tables are the same, just display one speed table
                                        gridPivotViewHolder.bottomLeftTextView.setVisibility(View.INVISIBLE);
                                    }
                                }

                                //Normal speed table controller
                                else {
                                    // A controller without directional control has one current
                                    // table and a single line.
                                    SpeedTable speedTable = pivotController.getCurrentSpeedTable();
                                    gridPivotViewHolder.topLeftTextView.setText(speedTable.name);
                                    gridPivotViewHolder.bottomLeftTextView.setVisibility(View.INVISIBLE);
                                }

                                // The button draws the table for the pivot's current direction,
                                // which can be either of the two named above.
                                gridPivotViewHolder.tableGraphicButton.thisUnit = pivotController;
                                gridPivotViewHolder.tableGraphicButton.thisTable = pivotController.getCurrentSpeedTableForDirection(pivotController.dir);
                                gridPivotViewHolder.tableGraphicButton.setBackgroundColor(Color.TRANSPARENT);
                                break;

                            case FILTER_OPTION_ENDGUN_TABLE:
                                // Endgun mode keeps the pivot graphic and labels each endgun with
                                // the short abbreviation followed by its number.
                                String endgunString = thisActivity.getString(R.string.endgun_short_abbreviation);

                                gridPivotViewHolder = (GridPivotGlanceViewHolder) gridViewHolder;

                                gridPivotViewHolder.glanceGraphicView.setVisibility(View.VISIBLE);
                                gridPivotViewHolder.glanceGraphicView2.setVisibility(View.GONE);
                                gridPivotViewHolder.tableGraphicButton.setVisibility(View.GONE);

                                gridPivotViewHolder.topLeftTextView.setVisibility(View.VISIBLE);
                                gridPivotViewHolder.topLeftTextView.setBackgroundColor(Color.TRANSPARENT);

                                gridPivotViewHolder.bottomLeftTextView.setVisibility(View.VISIBLE);
                                gridPivotViewHolder.bottomLeftTextView.setBackgroundColor(Color.TRANSPARENT);

                                gridPivotViewHolder.topRightTextView.setVisibility(View.GONE);
                                gridPivotViewHolder.topRightTextView.setBackgroundColor(Color.TRANSPARENT);

                                gridPivotViewHolder.bottomRightTextView.setVisibility(View.GONE);
                                gridPivotViewHolder.bottomRightTextView.setBackgroundColor(Color.TRANSPARENT);

                                // The right column's parent starts GONE and is shown only for
                                // pivots with a third or fourth endgun.
                                LinearLayout pivotEndguntextViewLayout = (LinearLayout)gridPivotViewHolder.bottomRightTextView.getParent();
                                pivotEndguntextViewLayout.setVisibility(View.GONE);

                                //Endgun controller with endgun 3 or 4
                                if (pivotController.hasEndgun3Control ||
                                        pivotController.hasEndgun4Control) {

                                    // Four-endgun layout: each endgun present shows its label in
                                    // dark green when on and red when off, and a missing one is
                                    // INVISIBLE rather than GONE so the others keep their cells.
                                    // With endguns 1 and 3 only, top-left and top-right show text
                                    // while both bottom cells stay blank.
                                    pivotEndguntextViewLayout.setVisibility(View.VISIBLE);

                                    gridPivotViewHolder.topRightTextView.setVisibility(View.VISIBLE);
                                    gridPivotViewHolder.bottomRightTextView.setVisibility(View.VISIBLE);

                                    if (pivotController.hasEndgunControl) {
                                        gridPivotViewHolder.topLeftTextView.setText(endgunString + "1");

                                        if (pivotController.endgunState) {
                                            gridPivotViewHolder.topLeftTextView.setTextColor(ContextCompat.getColor(thisActivity, R.color.agsense_dark_green));
                                        } else {
                                            gridPivotViewHolder.topLeftTextView.setTextColor(Color.RED);
                                        }
                                    } else {
                                        gridPivotViewHolder.topLeftTextView.setVisibility(View.INVISIBLE);
                                    }

                                    if (pivotController.hasEndgun2Control) {
                                        gridPivotViewHolder.bottomLeftTextView.setText(endgunString + "2");

                                        if (pivotController.endgun2State) {
                                            gridPivotViewHolder.bottomLeftTextView.setTextColor(ContextCompat.getColor(thisActivity, R.color.agsense_dark_green));
                                        } else {
                                            gridPivotViewHolder.bottomLeftTextView.setTextColor(Color.RED);
                                        }
                                    } else {
                                        gridPivotViewHolder.bottomLeftTextView.setVisibility(View.INVISIBLE);
                                    }

                                    if (pivotController.hasEndgun3Control) {
                                        gridPivotViewHolder.topRightTextView.setText(endgunString + "3");

                                        if (pivotController.endgun3State) {
                                            gridPivotViewHolder.topRightTextView.setTextColor(ContextCompat.getColor(thisActivity, R.color.agsense_dark_green));
                                        } else {
                                            gridPivotViewHolder.topRightTextView.setTextColor(Color.RED);
                                        }
                                    } else {
                                        gridPivotViewHolder.topRightTextView.setVisibility(View.INVISIBLE);
                                    }

                                    if (pivotController.hasEndgun4Control) {
                                        gridPivotViewHolder.bottomRightTextView.setText(endgunString + "4");

                                        if (pivotController.endgun4State) {
                                            gridPivotViewHolder.bottomRightTextView.setTextColor(ContextCompat.getColor(thisActivity, R.color.agsense_dark_green));
                                        } else {
                                            gridPivotViewHolder.bottomRightTextView.setTextColor(Color.RED);
                                        }
                                    } else {
                                        gridPivotViewHolder.bottomRightTextView.setVisibility(View.INVISIBLE);
                                    }
                                }

                                //Endgun Controller with 2 max endguns
                                else {

                                    // Two-endgun layout also shows the current table name after
                                    // the label; endgun 1 appears with either control or display,
                                    // endgun 2 only with control.
                                    if (pivotController.hasEndgunControl ||
                                            pivotController.hasEndgunDisplay) {

                                        //Display the current endgun table
                                        EndgunTable endgunTable = pivotController.getCurrentEndgunTable();
                                        gridPivotViewHolder.topLeftTextView.setText(endgunString + "1" + ": " + endgunTable.name);
                                        gridPivotViewHolder.topLeftTextView.setVisibility(View.VISIBLE);

                                        if (pivotController.endgunState) {
                                            gridPivotViewHolder.topLeftTextView.setTextColor(ContextCompat.getColor(thisActivity, R.color.agsense_dark_green));
                                        } else {
                                            gridPivotViewHolder.topLeftTextView.setTextColor(Color.RED);
                                        }
                                    } else {
                                        //Hide the endgun table display
                                        gridPivotViewHolder.topLeftTextView.setVisibility(View.INVISIBLE);
                                    }

                                    if (pivotController.hasEndgun2Control) {
                                        //Display endgun 2
                                        EndgunTable endgunTable = pivotController.getCurrentEndgun2Table();
                                        gridPivotViewHolder.bottomLeftTextView.setText(endgunString + "2" + ": " + endgunTable.name);
                                        gridPivotViewHolder.bottomLeftTextView.setVisibility(View.VISIBLE);

                                        if (pivotController.endgun2State) {
                                            gridPivotViewHolder.bottomLeftTextView.setTextColor(ContextCompat.getColor(thisActivity, R.color.agsense_dark_green));
                                        } else {
                                            gridPivotViewHolder.bottomLeftTextView.setTextColor(Color.RED);
                                        }
                                    } else {
                                        gridPivotViewHolder.bottomLeftTextView.setVisibility(View.INVISIBLE);
                                    }
                                }

                                // The glance graphic is pointed at this pivot so it draws the unit
                                // behind the labels.
                                gridPivotViewHolder.glanceGraphicView.thisUnit = pivotController;

                                break;

                            case FILTER_OPTION_AUX_TABLE:

                                gridPivotViewHolder = (GridPivotGlanceViewHolder) gridViewHolder;

                                // Aux relay mode uses the two-line arrangement of speed table mode
                                // but keeps the pivot graphic visible.
                                gridPivotViewHolder.glanceGraphicView.setVisibility(View.VISIBLE);
                                gridPivotViewHolder.glanceGraphicView2.setVisibility(View.GONE);
                                gridPivotViewHolder.tableGraphicButton.setVisibility(View.GONE);

                                gridPivotViewHolder.topLeftTextView.setVisibility(View.VISIBLE);
                                gridPivotViewHolder.topLeftTextView.setBackgroundColor(Color.TRANSPARENT);

                                gridPivotViewHolder.bottomLeftTextView.setVisibility(View.VISIBLE);
                                gridPivotViewHolder.bottomLeftTextView.setBackgroundColor(Color.TRANSPARENT);

                                gridPivotViewHolder.topRightTextView.setVisibility(View.GONE);
                                gridPivotViewHolder.topRightTextView.setBackgroundColor(Color.TRANSPARENT);

                                gridPivotViewHolder.bottomRightTextView.setVisibility(View.GONE);
                                gridPivotViewHolder.bottomRightTextView.setBackgroundColor(Color.TRANSPARENT);

                                ((LinearLayout)gridPivotViewHolder.bottomRightTextView.getParent()).setVisibility(View.GONE);

                                gridPivotViewHolder.topLeftTextView.setTextColor(ContextCompat.getColor(thisActivity, R.color.agsense_dark_text_color));
                                gridPivotViewHolder.bottomLeftTextView.setTextColor(ContextCompat.getColor(thisActivity, R.color.agsense_dark_text_color));
                                gridPivotViewHolder.topRightTextView.setTextColor(ContextCompat.getColor(thisActivity, R.color.agsense_dark_text_color));
                                gridPivotViewHolder.bottomRightTextView.setTextColor(ContextCompat.getColor(thisActivity, R.color.agsense_dark_text_color));

                                // Assumes every pivot shown under the aux filter is a CommanderVP;
                                // any other PivotController subclass would throw here.
                                CommanderVP commander = (CommanderVP) pivotController;

                                // Each relay line shows its abbreviation and current table name,
                                // or goes INVISIBLE when that relay has no control.
                                if (commander.hasAuxRelay1Control) {
                                    AuxRelayTable auxRelayTable = commander.getCurrentAuxRelay1Table();
                                    gridPivotViewHolder.topLeftTextView.setText(thisActivity.getString(R.string.aux_1_relay_abbreviation) + ": " + auxRelayTable.name);
                                } else {
                                    gridPivotViewHolder.topLeftTextView.setVisibility(View.INVISIBLE);
                                }

                                if (commander.hasAuxRelay2Control) {
                                    AuxRelayTable auxRelayTable = commander.getCurrentAuxRelay2Table();
                                    gridPivotViewHolder.bottomLeftTextView.setText(thisActivity.getString(R.string.aux_2_relay_abbreviation) + ": " + auxRelayTable.name);
                                } else {
                                    gridPivotViewHolder.bottomLeftTextView.setVisibility(View.INVISIBLE);
                                }

                                gridPivotViewHolder.glanceGraphicView.thisUnit = pivotController;
                                break;

                            default:
                                gridPivotViewHolder = (GridPivotGlanceViewHolder) gridViewHolder;

                                // Default mode shows all four cells and the right column, undoing
                                // any GONE or INVISIBLE states a table mode left on a reused
                                // holder.
                                gridPivotViewHolder.glanceGraphicView.setVisibility(View.VISIBLE);
                                gridPivotViewHolder.glanceGraphicView2.setVisibility(View.GONE);
                                gridPivotViewHolder.tableGraphicButton.setVisibility(View.GONE);

                                gridPivotViewHolder.topLeftTextView.setVisibility(View.VISIBLE);
                                gridPivotViewHolder.topLeftTextView.setBackgroundColor(Color.TRANSPARENT);

                                gridPivotViewHolder.bottomLeftTextView.setVisibility(View.VISIBLE);
                                gridPivotViewHolder.bottomLeftTextView.setBackgroundColor(Color.TRANSPARENT);

                                gridPivotViewHolder.topRightTextView.setVisibility(View.VISIBLE);
                                gridPivotViewHolder.topRightTextView.setBackgroundColor(Color.TRANSPARENT);

                                gridPivotViewHolder.bottomRightTextView.setVisibility(View.VISIBLE);
                                gridPivotViewHolder.bottomRightTextView.setBackgroundColor(Color.TRANSPARENT);

                                ((LinearLayout)gridPivotViewHolder.bottomRightTextView.getParent()).setVisibility(View.VISIBLE);

                                gridPivotViewHolder.topLeftTextView.setTextColor(ContextCompat.getColor(thisActivity, R.color.agsense_dark_text_color));
                                gridPivotViewHolder.bottomLeftTextView.setTextColor(ContextCompat.getColor(thisActivity, R.color.agsense_dark_text_color));
                                gridPivotViewHolder.topRightTextView.setTextColor(ContextCompat.getColor(thisActivity, R.color.agsense_dark_text_color));
                                gridPivotViewHolder.bottomRightTextView.setTextColor(ContextCompat.getColor(thisActivity, R.color.agsense_dark_text_color));

                                gridPivotViewHolder.glanceGraphicView.thisUnit = pivotController;

                                // Readings fill the cells as pressure bottom-left, speed top-right
                                // and rate bottom-right; top-left depends on the machine type.
                                gridPivotViewHolder.bottomLeftTextView.setText(pivotController.getPressureString());
                                gridPivotViewHolder.topRightTextView.setText(pivotController.getSpeedString());

                                gridPivotViewHolder.bottomRightTextView.setText(pivotController.getRateString());

                                //Center Pivot
                                if (pivotController.lateral == lateralType.CIRCLE) {
                                    // A circle pivot shows its angle; any other lateral type shows
                                    // a distance instead.
                                    gridPivotViewHolder.topLeftTextView.setText(pivotController.getPivotAngleString());

                                }
                                //Lateral
                                else {
                                    // Distance uses the pattern 0, so no decimals: 152.6 prints as
                                    // 153. Only the unit label switches between feet and meters,
                                    // by shouldDisplayMetricUnits; the number is printed as
                                    // getCurrDistance returns it.
                                    double lateralDistance = pivotController.getCurrDistance();
                                    String distanceUnits = englishUnitType.ENGLISH_UNIT_FEET.toString(thisActivity);
                                    DecimalFormat df = new DecimalFormat("0");

                                    if (pivotController.shouldDisplayMetricUnits()) {
                                        distanceUnits = metricUnitType.METRIC_UNIT_METER.toString(thisActivity);
                                    }

                                    gridPivotViewHolder.topLeftTextView.setText(df.format(lateralDistance) + " " + distanceUnits);
                                }
                                break;
                        }

                        gridViewHolder.statusIconView.setVisibility(View.GONE);
                        gridViewHolder.loadControlIconView.setVisibility(View.GONE);


                        // The load-control icon shows only with monitoring enabled and one of the
                        // four states set: red for an active or pending override, yellow for load
                        // control without override, grey when only load control is pending.
                        if (pivotController.loadControlMonitorEnabled &&
                                (pivotController.underLoadControl || pivotController.underOverride ||
                                        pivotController.pendingLoadControl || pivotController.pendingOverride)) {
                            if (pivotController.underOverride || pivotController.pendingOverride) {
                                gridViewHolder.loadControlIconView.setImageResource(R.drawable.load_control_red);
                                gridViewHolder.loadControlIconView.setVisibility(View.VISIBLE);
                            }

                            else if(pivotController.underLoadControl) {
                                gridViewHolder.loadControlIconView.setImageResource(R.drawable.load_control_yellow);
                                gridViewHolder.loadControlIconView.setVisibility(View.VISIBLE);
                            }

                            else {
                                gridViewHolder.loadControlIconView.setImageResource(R.drawable.load_control_grey);
                                gridViewHolder.loadControlIconView.setVisibility(View.VISIBLE);
                            }
                        }

                        // One status icon, first match wins: speed override, then wfpFlag with the
                        // wait_pressure icon, then any timed commands. The tablet path does not
                        // read quickCommandStatus.
                        if (pivotController.underSpeedOverride) {
                            gridViewHolder.statusIconView.setImageResource(R.drawable.speed_override);
                            gridViewHolder.statusIconView.setVisibility(View.VISIBLE);
                        }
                        else if (pivotController.wfpFlag) {
                            gridViewHolder.statusIconView.setImageResource(R.drawable.wait_pressure);
                            gridViewHolder.statusIconView.setVisibility(View.VISIBLE);
                        }

                        else if (pivotController.timedCommands != null && pivotController.timedCommands.size() > 0) {
                            gridViewHolder.statusIconView.setImageResource(R.drawable.time_comm);
                            gridViewHolder.statusIconView.setVisibility(View.VISIBLE);
                        }
                    }
                    else {
                        SerialUnit serialUnit = (SerialUnit) unit;

                        // A grain bin with sensors pairs with grid_item_glance_3 and a
                        // GridGrainBinGlanceViewHolder, as chosen in getChildItemViewType.
                        if(serialUnit.grainBin != null) {

                            if(serialUnit.getNumAttachedSensors() > 0) {
                                GridGrainBinGlanceViewHolder grainBinViewHolder = (GridGrainBinGlanceViewHolder) gridViewHolder;

                                grainBinViewHolder.grainBinLayout.setVisibility(View.VISIBLE);

                                // The unit and the touch flag are set before initLayout, which
                                // runs with the unit's own context, and the gradient is shown
                                // after it; the bin's top layout and reading label are then hidden
                                // inside the row.
                                grainBinViewHolder.grainBinView.setUnit(serialUnit);
                                grainBinViewHolder.grainBinView.canTouchGradientView = false;
                                grainBinViewHolder.grainBinView.initLayout(serialUnit.context);
                                grainBinViewHolder.grainBinView.showGradientView();
                                grainBinViewHolder.grainBinView.mTopLayout.setVisibility(View.INVISIBLE);
                                grainBinViewHolder.grainBinView.mReadingLabel.setVisibility(View.INVISIBLE);

                                int numSensors = serialUnit.getNumAttachedSensors();
                                if(numSensors > 0) {
                                    grainBinViewHolder.unitSensorsLayout.setVisibility(View.VISIBLE);

                                    int maxSensorLayoutHeight = grainBinViewHolder.unitSensorsLayout.getHeight();

                                    //Check the the height of the sensors layout against the height of any other sensor layouts
                                    //that have been laid out so far
                                    if (maxSensorLayoutHeight > this.maxUnitSensorLayoutHeight) {
                                        this.maxUnitSensorLayoutHeight = maxSensorLayoutHeight;
                                    }
                                    else if(maxSensorLayoutHeight < this.maxUnitSensorLayoutHeight) {
                                        maxSensorLayoutHeight = this.maxUnitSensorLayoutHeight;
                                    }

                                    grainBinViewHolder.unitSensorsGlanceView.setupSensorOnlyViewsForUnit(serialUnit, true, maxSensorLayoutHeight);
                                }
                                else {
                                    grainBinViewHolder.unitSensorsLayout.setVisibility(View.GONE);
                                }

                                // The last-reading view is set up with status only.
                                grainBinViewHolder.lastReadingGlanceView.setupStatusOnlyViewForUnit(serialUnit);

                                if(serialUnit.loadControlMonitorEnabled &&
                                        (serialUnit.underLoadControl || serialUnit.underOverride ||
                                                serialUnit.pendingLoadControl || serialUnit.pendingOverride)) {
                                    if(serialUnit.underOverride || serialUnit.pendingOverride) {
                                        grainBinViewHolder.loadControlIconView.setImageResource(R.drawable.load_control_red);
                                        grainBinViewHolder.loadControlIconView.setVisibility(View.VISIBLE);
                                    }

                                    else {
                                        if(serialUnit.underLoadControl) {
                                            grainBinViewHolder.loadControlIconView.setImageResource(R.drawable.load_control_yellow);
                                            grainBinViewHolder.loadControlIconView.setVisibility(View.VISIBLE);
                                        }

                                        else {
                                            grainBinViewHolder.loadControlIconView.setImageResource(R.drawable.load_control_grey);
                                            grainBinViewHolder.loadControlIconView.setVisibility(View.VISIBLE);
                                        }
                                    }
                                }

                                // Serial grid rows hide the status icon explicitly when there are
                                // no timed commands, instead of leaving it to the reset at the
                                // start of the unit bind.
                                if(serialUnit.timedCommands != null && serialUnit.timedCommands.size() > 0) {
                                    grainBinViewHolder.statusIconView.setImageResource(R.drawable.time_comm);
                                    grainBinViewHolder.statusIconView.setVisibility(View.VISIBLE);
                                }
                                else {
                                    grainBinViewHolder.statusIconView.setVisibility (View.GONE);
                                }
                            }

                            else {
                                // A grain bin without sensors pairs with grid_item_glance_5 and a
                                // GridGrainBinGlance2ViewHolder; it repeats the bin setup but has
                                // no sensor area.
                                GridGrainBinGlance2ViewHolder grainBinViewHolder = (GridGrainBinGlance2ViewHolder) gridViewHolder;

                                grainBinViewHolder.grainBinLayout.setVisibility(View.VISIBLE);

                                grainBinViewHolder.grainBinView.setUnit(serialUnit);
                                grainBinViewHolder.grainBinView.canTouchGradientView = false;
                                grainBinViewHolder.grainBinView.initLayout(serialUnit.context);
                                grainBinViewHolder.grainBinView.showGradientView();
                                grainBinViewHolder.grainBinView.mTopLayout.setVisibility(View.INVISIBLE);
                                grainBinViewHolder.grainBinView.mReadingLabel.setVisibility(View.INVISIBLE);

                                grainBinViewHolder.lastReadingGlanceView.setupStatusOnlyViewForUnit(serialUnit);

                                if(serialUnit.loadControlMonitorEnabled &&
                                        (serialUnit.underLoadControl || serialUnit.underOverride ||
                                                serialUnit.pendingLoadControl || serialUnit.pendingOverride)) {
                                    if(serialUnit.underOverride || serialUnit.pendingOverride) {
                                        grainBinViewHolder.loadControlIconView.setImageResource(R.drawable.load_control_red);
                                        grainBinViewHolder.loadControlIconView.setVisibility(View.VISIBLE);
                                    }

                                    else {
                                        if(serialUnit.underLoadControl) {
                                            grainBinViewHolder.loadControlIconView.setImageResource(R.drawable.load_control_yellow);
                                            grainBinViewHolder.loadControlIconView.setVisibility(View.VISIBLE);
                                        }

                                        else {
                                            grainBinViewHolder.loadControlIconView.setImageResource(R.drawable.load_control_grey);
                                            grainBinViewHolder.loadControlIconView.setVisibility(View.VISIBLE);
                                        }
                                    }
                                }

                                if(serialUnit.timedCommands != null && serialUnit.timedCommands.size() > 0) {
                                    grainBinViewHolder.statusIconView.setImageResource(R.drawable.time_comm);
                                    grainBinViewHolder.statusIconView.setVisibility(View.VISIBLE);
                                }
                                else {
                                    grainBinViewHolder.statusIconView.setVisibility (View.GONE);
                                }
                            }
                        }
                        //No grain bin, with sensors
                        else if (serialUnit.getNumAttachedSensors() > 0) {

                            // Sensors without a grain bin pair with grid_item_glance_2, the same
                            // GridGlanceGraphicViewHolder class pivots use in sensor mode.
                            GridGlanceGraphicViewHolder gridGraphicViewHolder = (GridGlanceGraphicViewHolder) gridViewHolder;

                            // The unit graphic shows for a soil probe or a tank unit; for other
                            // units the graphic layout is GONE and only the sensor area shows.
                            if(serialUnit.soilProbe != null || serialUnit.tankFlag || serialUnit.getNumAttachedSensors() == 0) {

                                gridGraphicViewHolder.unitGlanceGraphicLayout.setVisibility(View.VISIBLE);
                                gridGraphicViewHolder.glanceGraphicView.thisUnit = serialUnit;
                                gridGraphicViewHolder.glanceGraphicView.hideStatusLabel = false;

                                if(serialUnit.loadControlMonitorEnabled &&
                                        (serialUnit.underLoadControl || serialUnit.underOverride ||
                                                serialUnit.pendingLoadControl || serialUnit.pendingOverride)) {
                                    if(serialUnit.underOverride || serialUnit.pendingOverride) {
                                        gridGraphicViewHolder.loadControlIconView.setImageResource(R.drawable.load_control_red);
                                        gridGraphicViewHolder.loadControlIconView.setVisibility(View.VISIBLE);
                                    }

                                    else {
                                        if(serialUnit.underLoadControl) {
                                            gridGraphicViewHolder.loadControlIconView.setImageResource(R.drawable.load_control_yellow);
                                            gridGraphicViewHolder.loadControlIconView.setVisibility(View.VISIBLE);
                                        }

                                        else {
                                            gridGraphicViewHolder.loadControlIconView.setImageResource(R.drawable.load_control_grey);
                                            gridGraphicViewHolder.loadControlIconView.setVisibility(View.VISIBLE);
                                        }
                                    }
                                }
                            }

                            else {
                                gridGraphicViewHolder.unitGlanceGraphicLayout.setVisibility(View.GONE);
                            }

                            int numSensors = serialUnit.getNumAttachedSensors();
                            if(numSensors > 0) {
                                gridGraphicViewHolder.unitSensorsLayout.setVisibility(View.VISIBLE);

                                // Same shared-height rule as the pivot sensor mode: an unmeasured
                                // layout borrows the stored maximum, and a taller one raises it.
                                int maxSensorLayoutHeight = gridGraphicViewHolder.unitSensorsLayout.getHeight();

                                //Check the the height of the sensors layout against the height of any other sensor layouts
                                //that have been laid out so far
                                if (maxSensorLayoutHeight > this.maxUnitSensorLayoutHeight) {
                                    this.maxUnitSensorLayoutHeight = maxSensorLayoutHeight;
                                }
                                else if(maxSensorLayoutHeight < this.maxUnitSensorLayoutHeight) {
                                    maxSensorLayoutHeight = this.maxUnitSensorLayoutHeight;
                                }

                                // The sensor view is told to include its glance view only for a
                                // tank or a soil probe, the same units that show the graphic
                                // above.
                                boolean shouldShowGlanceView = true;

                                if(!serialUnit.tankFlag && serialUnit.soilProbe == null) {
                                    shouldShowGlanceView = false;
                                }

                                gridGraphicViewHolder.unitSensorsGlanceView.setupSensorOnlyViewsForUnit(serialUnit, shouldShowGlanceView, maxSensorLayoutHeight);
                            }
                            else {
                                gridGraphicViewHolder.unitSensorsLayout.setVisibility(View.GONE);
                            }
                            gridGraphicViewHolder.lastReadingGlanceView.setupStatusOnlyViewForUnit(serialUnit);

                            if(serialUnit.loadControlMonitorEnabled &&
                                    (serialUnit.underLoadControl || serialUnit.underOverride ||
                                            serialUnit.pendingLoadControl || serialUnit.pendingOverride)) {
                                if(serialUnit.underOverride || serialUnit.pendingOverride) {
                                    gridGraphicViewHolder.loadControlIconView.setImageResource(R.drawable.load_control_red);
                                    gridGraphicViewHolder.loadControlIconView.setVisibility(View.VISIBLE);
                                }

                                else {
                                    if(serialUnit.underLoadControl) {
                                        gridGraphicViewHolder.loadControlIconView.setImageResource(R.drawable.load_control_yellow);
                                        gridGraphicViewHolder.loadControlIconView.setVisibility(View.VISIBLE);
                                    }

                                    else {
                                        gridGraphicViewHolder.loadControlIconView.setImageResource(R.drawable.load_control_grey);
                                        gridGraphicViewHolder.loadControlIconView.setVisibility(View.VISIBLE);
                                    }
                                }
                            }

                            if(serialUnit.timedCommands != null && serialUnit.timedCommands.size() > 0) {
                                gridGraphicViewHolder.statusIconView.setImageResource(R.drawable.time_comm);
                                gridGraphicViewHolder.statusIconView.setVisibility(View.VISIBLE);
                            }
                            else {
                                gridGraphicViewHolder.statusIconView.setVisibility (View.GONE);
                            }

                        }
                        //No grain bin or sensors
                        else {
                            // No bin and no sensors pairs with grid_item_glance_4 and a
                            // GridGlanceGraphic2ViewHolder, showing the unit graphic and the last
                            // reading.
                            GridGlanceGraphic2ViewHolder gridGraphicViewHolder = (GridGlanceGraphic2ViewHolder) gridViewHolder;

                            gridGraphicViewHolder.unitGlanceGraphicLayout.setVisibility(View.VISIBLE);
                            gridGraphicViewHolder.glanceGraphicView.thisUnit = serialUnit;
                            gridGraphicViewHolder.glanceGraphicView.hideStatusLabel = false;

                            if(serialUnit.loadControlMonitorEnabled &&
                                    (serialUnit.underLoadControl || serialUnit.underOverride ||
                                            serialUnit.pendingLoadControl || serialUnit.pendingOverride)) {
                                if(serialUnit.underOverride || serialUnit.pendingOverride) {
                                    gridGraphicViewHolder.loadControlIconView.setImageResource(R.drawable.load_control_red);
                                    gridGraphicViewHolder.loadControlIconView.setVisibility(View.VISIBLE);
                                }

                                else {
                                    if(serialUnit.underLoadControl) {
                                        gridGraphicViewHolder.loadControlIconView.setImageResource(R.drawable.load_control_yellow);
                                        gridGraphicViewHolder.loadControlIconView.setVisibility(View.VISIBLE);
                                    }

                                    else {
                                        gridGraphicViewHolder.loadControlIconView.setImageResource(R.drawable.load_control_grey);
                                        gridGraphicViewHolder.loadControlIconView.setVisibility(View.VISIBLE);
                                    }
                                }
                            }

                            gridGraphicViewHolder.lastReadingGlanceView.setupStatusOnlyViewForUnit(serialUnit);

                            if(serialUnit.timedCommands != null && serialUnit.timedCommands.size() > 0) {
                                gridGraphicViewHolder.statusIconView.setImageResource(R.drawable.time_comm);
                                gridGraphicViewHolder.statusIconView.setVisibility(View.VISIBLE);
                            }
                            else {
                                gridGraphicViewHolder.statusIconView.setVisibility (View.GONE);
                            }
                        }
                    }
                }
                else {

                    // Phone list path for units with data: serial units use list_item_glance_7 or
                    // _6, and pivots use list_item_glance unless the sensor filter chose _6.
                    if(unit instanceof SerialUnit) {
                        SerialUnit serialUnit = (SerialUnit) unit;

                        //Grain bin serial unit
                        if (serialUnit.grainBin != null) {
                            // Grain bin rows on phones use setupSensorViewsForUnit, the full
                            // sensor setup, instead of the sensor-only setup used on tablets.
                            GrainBinGlanceViewHolder grainBinViewHolder = (GrainBinGlanceViewHolder) viewHolder;

                            grainBinViewHolder.grainBinView.setUnit(serialUnit);
                            grainBinViewHolder.grainBinView.canTouchGradientView = false;
                            grainBinViewHolder.grainBinView.initLayout(serialUnit.context);
                            grainBinViewHolder.grainBinView.showGradientView();
                            grainBinViewHolder.grainBinView.mTopLayout.setVisibility(View.INVISIBLE);
                            grainBinViewHolder.grainBinView.mReadingLabel.setVisibility(View.INVISIBLE);

                            grainBinViewHolder.unitSensorsGlanceView.setupSensorViewsForUnit(serialUnit);

                            if (serialUnit.loadControlMonitorEnabled &&
                                    (serialUnit.underLoadControl || serialUnit.underOverride ||
                                            serialUnit.pendingLoadControl || serialUnit.pendingOverride)) {
                                if (serialUnit.underOverride || serialUnit.pendingOverride) {
                                    grainBinViewHolder.loadControlIconView.setImageResource(R.drawable.load_control_red);
                                    grainBinViewHolder.loadControlIconView.setVisibility(View.VISIBLE);
                                } else {
                                    if (serialUnit.underLoadControl) {
                                        grainBinViewHolder.loadControlIconView.setImageResource(R.drawable.load_control_yellow);
                                        grainBinViewHolder.loadControlIconView.setVisibility(View.VISIBLE);
                                    } else {
                                        grainBinViewHolder.loadControlIconView.setImageResource(R.drawable.load_control_grey);
                                        grainBinViewHolder.loadControlIconView.setVisibility(View.VISIBLE);
                                    }
                                }
                            }

                            // Only turns the timed-command icon on; it stays hidden through the
                            // reset at the start of the unit bind when there are none.
                            if (serialUnit.timedCommands != null && serialUnit.timedCommands.size() > 0) {
                                grainBinViewHolder.statusIconView.setImageResource(R.drawable.time_comm);
                                grainBinViewHolder.statusIconView.setVisibility(View.VISIBLE);
                            }
                        }
                        else {
                            SerialGlanceViewHolder serialViewHolder = (SerialGlanceViewHolder) viewHolder;
                            // Serial units without a grain bin draw through the serial holder's
                            // glance graphic and full sensor views.
                            serialViewHolder.glanceGraphicView.thisUnit = unit;

                            serialViewHolder.unitSensorsGlanceView.setupSensorViewsForUnit(serialUnit);

                            if (serialUnit.loadControlMonitorEnabled &&
                                    (serialUnit.underLoadControl || serialUnit.underOverride ||
                                            serialUnit.pendingLoadControl || serialUnit.pendingOverride)) {
                                if (serialUnit.underOverride || serialUnit.pendingOverride) {
                                    serialViewHolder.loadControlIconView.setImageResource(R.drawable.load_control_red);
                                    serialViewHolder.loadControlIconView.setVisibility(View.VISIBLE);
                                } else {
                                    if (serialUnit.underLoadControl) {
                                        serialViewHolder.loadControlIconView.setImageResource(R.drawable.load_control_yellow);
                                        serialViewHolder.loadControlIconView.setVisibility(View.VISIBLE);
                                    } else {
                                        serialViewHolder.loadControlIconView.setImageResource(R.drawable.load_control_grey);
                                        serialViewHolder.loadControlIconView.setVisibility(View.VISIBLE);
                                    }
                                }
                            }

                            if (serialUnit.timedCommands != null && serialUnit.timedCommands.size() > 0) {
                                serialViewHolder.statusIconView.setImageResource(R.drawable.time_comm);
                                serialViewHolder.statusIconView.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                    else {
                        PivotGlanceViewHolder pivotViewHolder;

                        PivotController pivotController = (PivotController) unit;

                        switch (selectedFilter) {
                            case FILTER_OPTION_SENSOR:
                                // Matches list_item_glance_6 from getChildItemViewType, so the
                                // pivot is bound through the serial holder, drawing its graphic
                                // and full sensor views.
                                SerialGlanceViewHolder serialViewHolder = (SerialGlanceViewHolder) viewHolder;
                                serialViewHolder.glanceGraphicView.thisUnit = pivotController;
                                serialViewHolder.unitSensorsGlanceView.setupSensorViewsForUnit(pivotController);
                                break; //Show pivot and sensor glance views

                            case FILTER_OPTION_SPEED_TABLE:
                                // Same layout rules as the tablet speed mode, except the unused
                                // second line is GONE rather than INVISIBLE, so it takes no space.
                                pivotViewHolder = (PivotGlanceViewHolder) viewHolder;

                                pivotViewHolder.glanceGraphicView.setVisibility(View.GONE);
                                pivotViewHolder.glanceGraphicView2.setVisibility(View.GONE);
                                pivotViewHolder.tableGraphicButton.setVisibility(View.VISIBLE);

                                pivotViewHolder.topLeftTextView.setVisibility(View.VISIBLE);
                                pivotViewHolder.topLeftTextView.setBackgroundColor(Color.TRANSPARENT);

                                pivotViewHolder.bottomLeftTextView.setVisibility(View.VISIBLE);
                                pivotViewHolder.bottomLeftTextView.setBackgroundColor(Color.TRANSPARENT);

                                pivotViewHolder.topRightTextView.setVisibility(View.GONE);
                                pivotViewHolder.topRightTextView.setBackgroundColor(Color.TRANSPARENT);

                                pivotViewHolder.bottomRightTextView.setVisibility(View.GONE);
                                pivotViewHolder.bottomRightTextView.setBackgroundColor(Color.TRANSPARENT);

                                ((LinearLayout)pivotViewHolder.bottomRightTextView.getParent()).setVisibility(View.GONE);

                                pivotViewHolder.topLeftTextView.setTextColor(ContextCompat.getColor(thisActivity, R.color.agsense_dark_text_color));
                                pivotViewHolder.bottomLeftTextView.setTextColor(ContextCompat.getColor(thisActivity, R.color.agsense_dark_text_color));
                                pivotViewHolder.topRightTextView.setTextColor(ContextCompat.getColor(thisActivity, R.color.agsense_dark_text_color));
                                pivotViewHolder.bottomRightTextView.setTextColor(ContextCompat.getColor(thisActivity, R.color.agsense_dark_text_color));

                                //Directional Speed Table controller
                                if (pivotController.hasDirectionalSpeedControl) {
                                    SpeedTable speedTable = pivotController.getCurrentSpeedTableForDirection(DIRECTION_FORWARD);
                                    pivotViewHolder.topLeftTextView.setText(speedTable.name);

                                    if (pivotController.activeFwdSpeedTable != pivotController.activeRevSpeedTable) {
                                        SpeedTable reverseSpeedTable = pivotController.getCurrentSpeedTableForDirection(RenraRenApplication.directionStatus.DIRECTION_REVERSE);
                                        pivotViewHolder.bottomLeftTextView.setText(thisActivity.getString(R.string.reverse_short) + ": " + reverseSpeedTable.name);

                                        pivotViewHolder.topLeftTextView.setText(thisActivity.getString(R.string.forward_short) + ": " + speedTable.name);
                                    }
                                    else {
                                        //Forward and Reverse Speed tables are the same, just display one speed table
                                        pivotViewHolder.bottomLeftTextView.setVisibility(View.GONE);
                                    }
                                }
                                else {
                                    //Single speed table controller
                                    SpeedTable speedTable = pivotController.getCurrentSpeedTable();
                                    pivotViewHolder.topLeftTextView.setText(speedTable.name);
                                    pivotViewHolder.bottomLeftTextView.setVisibility(View.GONE);
                                }

                                pivotViewHolder.tableGraphicButton.thisUnit = pivotController;
                                pivotViewHolder.tableGraphicButton.thisTable = pivotController.getCurrentSpeedTableForDirection(pivotController.dir);

                                break;

                            case FILTER_OPTION_ENDGUN_TABLE:
                                String endgunString = thisActivity.getString(R.string.endgun_short_abbreviation);

                                // Mirrors the tablet endgun mode cell for cell, including
                                // INVISIBLE for missing endguns so the remaining labels keep their
                                // positions.
                                pivotViewHolder = (PivotGlanceViewHolder) viewHolder;

                                pivotViewHolder.glanceGraphicView.setVisibility(View.VISIBLE);
                                pivotViewHolder.glanceGraphicView2.setVisibility(View.GONE);
                                pivotViewHolder.tableGraphicButton.setVisibility(View.GONE);

                                pivotViewHolder.topLeftTextView.setVisibility(View.VISIBLE);
                                pivotViewHolder.topLeftTextView.setBackgroundColor(Color.TRANSPARENT);

                                pivotViewHolder.bottomLeftTextView.setVisibility(View.VISIBLE);
                                pivotViewHolder.bottomLeftTextView.setBackgroundColor(Color.TRANSPARENT);

                                pivotViewHolder.topRightTextView.setVisibility(View.GONE);
                                pivotViewHolder.topRightTextView.setBackgroundColor(Color.TRANSPARENT);

                                pivotViewHolder.bottomRightTextView.setVisibility(View.GONE);
                                pivotViewHolder.bottomRightTextView.setBackgroundColor(Color.TRANSPARENT);

                                LinearLayout endguntextViewLayout = (LinearLayout)pivotViewHolder.bottomRightTextView.getParent();
                                endguntextViewLayout.setVisibility(View.GONE);

                                if (pivotController.hasEndgun3Control ||
                                        pivotController.hasEndgun4Control) {
                                    endguntextViewLayout.setVisibility(View.VISIBLE);
                                    pivotViewHolder.topRightTextView.setVisibility(View.VISIBLE);
                                    pivotViewHolder.bottomRightTextView.setVisibility(View.VISIBLE);

                                    if (pivotController.hasEndgunControl) {
                                        pivotViewHolder.topLeftTextView.setText(endgunString + "1");

                                        if (pivotController.endgunState) {
                                            pivotViewHolder.topLeftTextView.setTextColor(ContextCompat.getColor(thisActivity, R.color.agsense_dark_green));
                                        } else {
                                            pivotViewHolder.topLeftTextView.setTextColor(Color.RED);
                                        }
                                    } else {
                                        pivotViewHolder.topLeftTextView.setVisibility(View.INVISIBLE);
                                    }

                                    if (pivotController.hasEndgun2Control) {
                                        pivotViewHolder.bottomLeftTextView.setText(endgunString + "2");

                                        if (pivotController.endgun2State) {
                                            pivotViewHolder.bottomLeftTextView.setTextColor(ContextCompat.getColor(thisActivity, R.color.agsense_dark_green));
                                        } else {
                                            pivotViewHolder.bottomLeftTextView.setTextColor(Color.RED);
                                        }
                                    } else {
                                        pivotViewHolder.bottomLeftTextView.setVisibility(View.INVISIBLE);
                                    }

                                    if (pivotController.hasEndgun3Control) {
                                        pivotViewHolder.topRightTextView.setText(endgunString + "3");

                                        if (pivotController.endgun3State) {
                                            pivotViewHolder.topRightTextView.setTextColor(ContextCompat.getColor(thisActivity, R.color.agsense_dark_green));
                                        } else {
                                            pivotViewHolder.topRightTextView.setTextColor(Color.RED);
                                        }
                                    } else {
                                        pivotViewHolder.topRightTextView.setVisibility(View.INVISIBLE);
                                    }

                                    if (pivotController.hasEndgun4Control) {
                                        pivotViewHolder.bottomRightTextView.setText(endgunString + "4");

                                        if (pivotController.endgun4State) {
                                            pivotViewHolder.bottomRightTextView.setTextColor(ContextCompat.getColor(thisActivity, R.color.agsense_dark_green));
                                        } else {
                                            pivotViewHolder.bottomRightTextView.setTextColor(Color.RED);
                                        }
                                    } else {
                                        pivotViewHolder.bottomRightTextView.setVisibility(View.INVISIBLE);
                                    }
                                }
                                else {
                                    if (pivotController.hasEndgunControl || pivotController.hasEndgunDisplay) {
                                        EndgunTable endgunTable = pivotController.getCurrentEndgunTable();
                                        pivotViewHolder.topLeftTextView.setText(endgunString + "1" + ": " + endgunTable.name);
                                        pivotViewHolder.topLeftTextView.setVisibility(View.VISIBLE);

                                        if (pivotController.endgunState) {
                                            pivotViewHolder.topLeftTextView.setTextColor(ContextCompat.getColor(thisActivity, R.color.agsense_dark_green));
                                        } else {
                                            pivotViewHolder.topLeftTextView.setTextColor(Color.RED);
                                        }
                                    } else {
                                        //Hide the endgun table display
                                        pivotViewHolder.topLeftTextView.setVisibility(View.INVISIBLE);
                                    }

                                    if (pivotController.hasEndgun2Control) {
                                        //Display endgun 2
                                        EndgunTable endgunTable = pivotController.getCurrentEndgun2Table();
                                        pivotViewHolder.bottomLeftTextView.setText(endgunString + "2" + ": " + endgunTable.name);
                                        pivotViewHolder.bottomLeftTextView.setVisibility(View.VISIBLE);

                                        if (pivotController.endgun2State) {
                                            pivotViewHolder.bottomLeftTextView.setTextColor(ContextCompat.getColor(thisActivity, R.color.agsense_dark_green));
                                        } else {
                                            pivotViewHolder.bottomLeftTextView.setTextColor(Color.RED);
                                        }
                                    } else {
                                        pivotViewHolder.bottomLeftTextView.setVisibility(View.INVISIBLE);
                                    }
                                }

                                pivotViewHolder.glanceGraphicView.thisUnit = pivotController;

                                break;

                            case FILTER_OPTION_AUX_TABLE:

                                pivotViewHolder = (PivotGlanceViewHolder) viewHolder;

                                pivotViewHolder.glanceGraphicView.setVisibility(View.VISIBLE);
                                pivotViewHolder.glanceGraphicView2.setVisibility(View.GONE);
                                pivotViewHolder.tableGraphicButton.setVisibility(View.GONE);

                                pivotViewHolder.topLeftTextView.setVisibility(View.VISIBLE);
                                pivotViewHolder.topLeftTextView.setBackgroundColor(Color.TRANSPARENT);

                                pivotViewHolder.bottomLeftTextView.setVisibility(View.VISIBLE);
                                pivotViewHolder.bottomLeftTextView.setBackgroundColor(Color.TRANSPARENT);

                                pivotViewHolder.topRightTextView.setVisibility(View.GONE);
                                pivotViewHolder.topRightTextView.setBackgroundColor(Color.TRANSPARENT);

                                pivotViewHolder.bottomRightTextView.setVisibility(View.GONE);
                                pivotViewHolder.bottomRightTextView.setBackgroundColor(Color.TRANSPARENT);

                                ((LinearLayout)pivotViewHolder.bottomRightTextView.getParent()).setVisibility(View.GONE);

                                pivotViewHolder.topLeftTextView.setTextColor(ContextCompat.getColor(thisActivity, R.color.agsense_dark_text_color));
                                pivotViewHolder.bottomLeftTextView.setTextColor(ContextCompat.getColor(thisActivity, R.color.agsense_dark_text_color));
                                pivotViewHolder.topRightTextView.setTextColor(ContextCompat.getColor(thisActivity, R.color.agsense_dark_text_color));
                                pivotViewHolder.bottomRightTextView.setTextColor(ContextCompat.getColor(thisActivity, R.color.agsense_dark_text_color));

                                // Same CommanderVP assumption as the tablet aux mode: a pivot of
                                // another subclass would throw here.
                                CommanderVP commander = (CommanderVP) pivotController;

                                if (commander.hasAuxRelay1Control) {
                                    AuxRelayTable auxRelayTable = commander.getCurrentAuxRelay1Table();
                                    pivotViewHolder.topLeftTextView.setText(thisActivity.getString(R.string.aux_1_relay_abbreviation) + ": " + auxRelayTable.name);
                                } else {
                                    pivotViewHolder.topLeftTextView.setVisibility(View.INVISIBLE);
                                }

                                if (commander.hasAuxRelay2Control) {
                                    AuxRelayTable auxRelayTable = commander.getCurrentAuxRelay2Table();
                                    pivotViewHolder.bottomLeftTextView.setText(thisActivity.getString(R.string.aux_2_relay_abbreviation) + ": " + auxRelayTable.name);
                                } else {
                                    pivotViewHolder.bottomLeftTextView.setVisibility(View.INVISIBLE);
                                }

                                pivotViewHolder.glanceGraphicView.thisUnit = pivotController;
                                break;

                            default:
                                // Default phone mode shows all cells and fills them with the same
                                // readings and angle-or-distance rule as the tablet default mode.
                                pivotViewHolder = (PivotGlanceViewHolder) viewHolder;

                                pivotViewHolder.glanceGraphicView.setVisibility(View.VISIBLE);
                                pivotViewHolder.glanceGraphicView2.setVisibility(View.GONE);
                                pivotViewHolder.tableGraphicButton.setVisibility(View.GONE);

                                pivotViewHolder.topLeftTextView.setVisibility(View.VISIBLE);
                                pivotViewHolder.topLeftTextView.setBackgroundColor(Color.TRANSPARENT);

                                pivotViewHolder.bottomLeftTextView.setVisibility(View.VISIBLE);
                                pivotViewHolder.bottomLeftTextView.setBackgroundColor(Color.TRANSPARENT);

                                pivotViewHolder.topRightTextView.setVisibility(View.VISIBLE);
                                pivotViewHolder.topRightTextView.setBackgroundColor(Color.TRANSPARENT);

                                pivotViewHolder.bottomRightTextView.setVisibility(View.VISIBLE);
                                pivotViewHolder.bottomRightTextView.setBackgroundColor(Color.TRANSPARENT);

                                ((LinearLayout)pivotViewHolder.bottomRightTextView.getParent()).setVisibility(View.VISIBLE);

                                pivotViewHolder.topLeftTextView.setTextColor(ContextCompat.getColor(thisActivity, R.color.agsense_dark_text_color));
                                pivotViewHolder.bottomLeftTextView.setTextColor(ContextCompat.getColor(thisActivity, R.color.agsense_dark_text_color));
                                pivotViewHolder.topRightTextView.setTextColor(ContextCompat.getColor(thisActivity, R.color.agsense_dark_text_color));
                                pivotViewHolder.bottomRightTextView.setTextColor(ContextCompat.getColor(thisActivity, R.color.agsense_dark_text_color));

                                pivotViewHolder.glanceGraphicView.thisUnit = pivotController;

                                pivotViewHolder.bottomLeftTextView.setText(pivotController.getPressureString());
                                pivotViewHolder.topRightTextView.setText(pivotController.getSpeedString());

                                pivotViewHolder.bottomRightTextView.setText(pivotController.getRateString());

                                //Center Pivot
                                if (pivotController.lateral == lateralType.CIRCLE) {
                                    pivotViewHolder.topLeftTextView.setText(pivotController.getPivotAngleString());

                                }
                                //Lateral
                                else {
                                    double lateralDistance = pivotController.getCurrDistance();
                                    String distanceUnits = RenraRenApplication.englishUnitType.ENGLISH_UNIT_FEET.toString(thisActivity);
                                    DecimalFormat df = new DecimalFormat("0");

                                    if (pivotController.shouldDisplayMetricUnits()) {
                                        distanceUnits = RenraRenApplication.metricUnitType.METRIC_UNIT_METER.toString(thisActivity);
                                    }

                                    pivotViewHolder.topLeftTextView.setText(df.format(lateralDistance) + " " + distanceUnits);
                                }
                                break;
                        }

                        // Phone pivot rows also carry a progress indicator, so all three
                        // indicators are hidden before quickCommandStatus decides which one shows.
                        viewHolder.statusIconView.setVisibility(View.GONE);
                        viewHolder.progressIndicatorView.setVisibility(View.GONE);
                        viewHolder.loadControlIconView.setVisibility(View.GONE);

                        // Load-control and status icons show only while no quick command is in
                        // flight: a pending command shows the spinner, an acknowledged one a green
                        // check, and any other status a red X. resetQuickCommandStatuses returns
                        // every unit to COMMAND_UNKNOWN.
                        if (pivotController.quickCommandStatus == commandStatus.COMMAND_UNKNOWN) {
                            //Display load control or speed override icon
                            if (pivotController.loadControlMonitorEnabled &&
                                    (pivotController.underLoadControl || pivotController.underOverride ||
                                            pivotController.pendingLoadControl || pivotController.pendingOverride)) {
                                if (pivotController.underOverride || pivotController.pendingOverride) {
                                    viewHolder.loadControlIconView.setImageResource(R.drawable.load_control_red);
                                    viewHolder.loadControlIconView.setVisibility(View.VISIBLE);
                                } else if (pivotController.underLoadControl) {
                                    viewHolder.loadControlIconView.setImageResource(R.drawable.load_control_yellow);
                                    viewHolder.loadControlIconView.setVisibility(View.VISIBLE);
                                } else {
                                    viewHolder.loadControlIconView.setImageResource(R.drawable.load_control_grey);
                                    viewHolder.loadControlIconView.setVisibility(View.VISIBLE);
                                }
                            }

                            if (pivotController.underSpeedOverride) {
                                viewHolder.statusIconView.setImageResource(R.drawable.speed_override);
                                viewHolder.statusIconView.setVisibility(View.VISIBLE);
                            } else if (pivotController.wfpFlag) {

                                viewHolder.statusIconView.setImageResource(R.drawable.wait_pressure);
                                viewHolder.statusIconView.setVisibility(View.VISIBLE);
                            } else if (pivotController.timedCommands != null && pivotController.timedCommands.size() > 0) {
                                viewHolder.statusIconView.setImageResource(R.drawable.time_comm);
                                viewHolder.statusIconView.setVisibility(View.VISIBLE);
                            }
                        }

                        //Quick command status is pending, show spinning wheel
                        else if (pivotController.quickCommandStatus == commandStatus.COMMAND_PENDING) {
                            //Show spinning wheel
                            viewHolder.progressIndicatorView.setVisibility(View.VISIBLE);
                        }
                        //Quick command status is acknowledged, show a green checkmark
                        else if (pivotController.quickCommandStatus == commandStatus.COMMAND_ACKNOWLEDGED) {
                            viewHolder.statusIconView.setImageResource(R.drawable.green_checkmark);
                            viewHolder.statusIconView.setVisibility(View.VISIBLE);
                        }
                        //Any other quick command status, show a red X
                        else {
                            viewHolder.statusIconView.setImageResource(R.drawable.red_x);
                            viewHolder.statusIconView.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
            else {

                //No available data for the unit, set the appropriate widgets to null data
                if(thisActivity.getResources().getBoolean(R.bool.isTablet) && shouldUseTabletHeaders) {
                    // No-data rows on tablets use grid_item_glance, so the holder is a
                    // GridPivotGlanceViewHolder even for serial units; pivots draw with
                    // glanceGraphicView and other units with glanceGraphicView2.
                    GridPivotGlanceViewHolder pivotViewHolder = (GridPivotGlanceViewHolder) viewHolder;

                    // Same info-line rule as the rows with data, so serial, type and service level
                    // still show when no readings exist.
                    String infoString = "" + unit.serial + " | " + unit.unitType.toShortenedString();

                    if((unit.unitType == unitTypeNumber.AQUA_TRAC_UNIT_TYPE ||
                            unit.unitType == unitTypeNumber.CROP_LINK_UNIT_TYPE) &&
                            unit.service != null && !unit.getServiceLevelString().equals(""))
                    {
                        infoString += " " + unit.getServiceLevelString();
                    }

                    pivotViewHolder.unitInfoLabel.setText(infoString);

                    pivotViewHolder.tableGraphicButton.setVisibility(View.GONE);
                    pivotViewHolder.topLeftTextView.setVisibility(View.VISIBLE);
                    pivotViewHolder.bottomLeftTextView.setVisibility(View.VISIBLE);
                    pivotViewHolder.topRightTextView.setVisibility(View.VISIBLE);
                    pivotViewHolder.bottomRightTextView.setVisibility(View.VISIBLE);
                    ((LinearLayout)pivotViewHolder.bottomRightTextView.getParent()).setVisibility(View.VISIBLE);

                    if(unit.isPivotController()) {
                        pivotViewHolder.glanceGraphicView.setVisibility(View.VISIBLE);
                        pivotViewHolder.glanceGraphicView2.setVisibility(View.GONE);

                        pivotViewHolder.glanceGraphicView.thisUnit = unit;
                    }
                    else {
                        pivotViewHolder.glanceGraphicView.setVisibility(View.GONE);
                        pivotViewHolder.glanceGraphicView2.setVisibility(View.VISIBLE);

                        pivotViewHolder.glanceGraphicView2.thisUnit = unit;
                    }

                    // Empty text on gray backgrounds marks all four cells as having no data; the
                    // data paths set transparent backgrounds to clear this from a reused holder.
                    pivotViewHolder.topLeftTextView.setText("");
                    pivotViewHolder.topLeftTextView.setBackgroundColor(ContextCompat.getColor(thisActivity, R.color.widget_background_gray));

                    pivotViewHolder.bottomLeftTextView.setText("");
                    pivotViewHolder.bottomLeftTextView.setBackgroundColor(ContextCompat.getColor(thisActivity, R.color.widget_background_gray));

                    pivotViewHolder.topRightTextView.setText("");
                    pivotViewHolder.topRightTextView.setBackgroundColor(ContextCompat.getColor(thisActivity, R.color.widget_background_gray));

                    pivotViewHolder.bottomRightTextView.setText("");
                    pivotViewHolder.bottomRightTextView.setBackgroundColor(ContextCompat.getColor(thisActivity, R.color.widget_background_gray));
                }
                else {
                    // No-data rows on phones use list_item_glance, so the holder is a
                    // PivotGlanceViewHolder for every unit kind.
                    PivotGlanceViewHolder pivotViewHolder = (PivotGlanceViewHolder) viewHolder;

                    if(unit.isPivotController()) {
                        pivotViewHolder.glanceGraphicView.setVisibility(View.VISIBLE);
                        pivotViewHolder.glanceGraphicView2.setVisibility(View.GONE);

                        pivotViewHolder.glanceGraphicView.thisUnit = unit;
                    }
                    else {
                        pivotViewHolder.glanceGraphicView.setVisibility(View.GONE);
                        pivotViewHolder.glanceGraphicView2.setVisibility(View.VISIBLE);

                        pivotViewHolder.glanceGraphicView2.thisUnit = unit;
                    }

                    pivotViewHolder.glanceGraphicView.thisUnit = unit;

                    pivotViewHolder.tableGraphicButton.setVisibility(View.GONE);
                    pivotViewHolder.topLeftTextView.setVisibility(View.VISIBLE);
                    pivotViewHolder.bottomLeftTextView.setVisibility(View.VISIBLE);
                    pivotViewHolder.topRightTextView.setVisibility(View.VISIBLE);
                    pivotViewHolder.bottomRightTextView.setVisibility(View.VISIBLE);
                    ((LinearLayout)pivotViewHolder.bottomRightTextView.getParent()).setVisibility(View.VISIBLE);

                    // Same gray, empty cells as the tablet no-data row.
                    pivotViewHolder.topLeftTextView.setText("");
                    pivotViewHolder.topLeftTextView.setBackgroundColor(ContextCompat.getColor(thisActivity, R.color.widget_background_gray));

                    pivotViewHolder.bottomLeftTextView.setText("");
                    pivotViewHolder.bottomLeftTextView.setBackgroundColor(ContextCompat.getColor(thisActivity, R.color.widget_background_gray));

                    pivotViewHolder.topRightTextView.setText("");
                    pivotViewHolder.topRightTextView.setBackgroundColor(ContextCompat.getColor(thisActivity, R.color.widget_background_gray));

                    pivotViewHolder.bottomRightTextView.setText("");
                    pivotViewHolder.bottomRightTextView.setBackgroundColor(ContextCompat.getColor(thisActivity, R.color.widget_background_gray));
                }
            }

            // Runs after every unit branch so the highlight reflects the current selection
            // whatever layout the row uses.
            if(shouldHighlightSelectedUnit) {
                if (unit.identifier == this.thisApp.currentIdentifier) {
                    // The selected row gets a fixed opaque tint and every other row white, so a
                    // reused holder drops a stale highlight.
                    viewHolder.interiorLayout.setBackgroundColor(Color.argb(255, 224, 232, 226));
                }
                else {
                    viewHolder.interiorLayout.setBackgroundColor(Color.WHITE);
                }
            }

            // Unavailable outranks owner locked when both are set; the overlay is hidden otherwise
            // so a reused row does not keep it.
            if (unit.unavailableFlag == true) {
                viewHolder.unavailableLayout.setVisibility(View.VISIBLE);
                viewHolder.unavailableLabel.setText(R.string.unavailable);
            } else if (unit.ownerLockedFlag == true) {
                viewHolder.unavailableLayout.setVisibility(View.VISIBLE);
                viewHolder.unavailableLabel.setText(R.string.account_locked_title);
            } else {
                viewHolder.unavailableLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Sets every unit's quickCommandStatus back to COMMAND_UNKNOWN so phone pivot rows show their
     * normal icons at their next bind; it changes data only and does not trigger a rebind. A null
     * list is skipped.
     */
    public void resetQuickCommandStatuses() {
        if (this.userGroups == null)
            return;

        int i, j;

        for (i = 0; i < this.userGroups.size(); i++) {
            UnitGroup group = this.userGroups.get(i);

            for (j = 0; j < group.units.size(); j++) {
                Unit unit = group.units.get(j);
                unit.quickCommandStatus = RenraRenApplication.commandStatus.COMMAND_UNKNOWN;
            }
        }
    }

    /**
     * Callback for unit row gestures, supplied through the constructor and called directly from
     * unitSelected and unitLongClicked.
     */
    public interface UnitSelectionListener {
        /**
         * Receives every tap on a unit row, whether or not the tap changed selectedGroup and
         * selectedChild.
         */
        void onUnitClick(Unit unit);
        /**
         * Receives each long press that reaches unitLongClicked, after any pivot command flags are
         * stored on the holder.
         */
        void onUnitLongClick(Unit unit);
    }


}
