package net.renraren.wagnetmobile.adapters;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;

import net.renraren.wagnetmobile.R;
import net.renraren.wagnetmobile.dataobjects.DataGroup;
import net.renraren.wagnetmobile.dataobjects.DataLine;
import net.renraren.wagnetmobile.dataobjects.Unit;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication;
import net.renraren.wagnetmobile.utilities.RoundedFrameLayout;

/**
 * Expandable list with one hidden group whose children are selectableLines. Tapping a row
 * broadcasts the line's title instead of changing the selection here.
 */
public class GraphSelectionAdapter extends BaseExpandableListAdapter
{
	public ArrayList<DataLine> selectableLines = new ArrayList<DataLine>();
	public ArrayList<DataLine> selectedDataLines = new ArrayList<DataLine>();

	/**
	 * Indexed in step with selectableLines: label i belongs to child i.
	 */
	public ArrayList<String> sensorValueLabels = new ArrayList<String>(); // these are the values that will be shown for the sensors
	public ArrayList<String> dataGroupTitles = new ArrayList<String>();

	public boolean shouldColorChildView = false;

	public Activity thisActivity; // pass this in to the constructor, use this to inflate layouts
	public Unit thisUnit; // the unit in this selection
	public DataGroup thisDataGroup;


	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return selectableLines.get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids are just positions, which matches hasStableIds returning false.
		return childPosition;
	}

	// method called when a view should be displayed for a certain list item
	public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		View view = new View(thisActivity); // the view to be displayed based on the layout in xml file

		LayoutInflater inflater = thisActivity.getLayoutInflater();
		view = inflater.inflate(R.layout.list_item_graph_selection, parent, false);

		RoundedFrameLayout thisLayout = (RoundedFrameLayout)view.findViewById(R.id.indicator_layout);
		FrameLayout thisView = (FrameLayout)view.findViewById(R.id.indicator_view);
		TextView thisTextView = (TextView)view.findViewById(R.id.text_label);
		TextView detailTextView = (TextView)view.findViewById(R.id.detail_text_label);
		ImageView thisImageView = (ImageView)view.findViewById(R.id.image_view);

		// get dataline
		final DataLine dataLine = selectableLines.get(childPosition);

		if (thisUnit != null) {
			// populate thisTextLabel with dataline title
			thisTextView.setText(thisUnit.getLongTitleForDataLine(dataLine, thisDataGroup));
		}

		// If this label list is shorter than selectableLines, the remaining rows stay blank.
		if (childPosition < sensorValueLabels.size()) {
			detailTextView.setText(sensorValueLabels.get(childPosition));
		} else {
			detailTextView.setText("");
		}


		// show the check mark for selected lines unless the pk sensor is selected
		if (selectedDataLines.contains(dataLine) && ! dataLine.isPkSensorSelected) {
			thisImageView.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE still takes layout space, unlike GONE.
			thisImageView.setVisibility(View.INVISIBLE);
		}


		thisLayout.cornerRadius = 6.0f;
		thisView.setBackgroundColor(dataLine.color);

		// Children are not selectable, so this listener is the only click handling for a row.
		view.setOnClickListener((children) -> {
			// init intent, send a broadcast that this line was selected
			Intent intent = new Intent(thisActivity.getString(R.string.kDataLineSelectedBroadcast));
			intent.putExtra("selectedLine", dataLine.title);  // tell which one was selected
			LocalBroadcastManager.getInstance(thisActivity).sendBroadcast(intent);
		});
		return view;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// ONLY ONE "dataLine group" here!
		// all of these will be a child of that "dataLine group"

		return selectableLines.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return selectableLines;
	}

	@Override
	public int getGroupCount() {
		return 1; // only use one group
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	// will have one group, which holds all the DataLines
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
							 ViewGroup parent) {
		// get view from specific layout
		LayoutInflater inflater = thisActivity.getLayoutInflater();
		View view = inflater.inflate(R.layout.list_item_darkgray_2dp_height, parent, false);
		view.setBackgroundColor(0xFFFFFFFF);

		// hide the view for this case, as we don't need to use groups
		view.setVisibility(View.GONE);
		return view;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}

	/**
	 * Leaves thisActivity, thisUnit and thisDataGroup null.
	 */
	public GraphSelectionAdapter(){
		//nothing
	}

	/**
	 * The application context must be a RenraRenApplication or the cast below fails.
	 */
	public GraphSelectionAdapter(Activity theActivity) {
		thisActivity = theActivity; // set the activity

		// create dataGroup
		thisDataGroup = new DataGroup(thisActivity, RenraRenApplication.dataGroupType.DATAGROUP_SENSORS);

		// get current unit
		thisUnit = ((RenraRenApplication) thisActivity.getApplicationContext()).getCurrentUnit();
	}

	// use this method to set which unit is being used
	public void setUnit(Unit selectedUnit) {
		thisUnit = selectedUnit;
	}

	public void setDataGroup(DataGroup dataGroup) {
		// A null group, or one with null lines, leaves the current lines and selection unchanged.
		if (dataGroup != null && dataGroup.lines != null) {
			// use the given datagroup
			thisDataGroup = dataGroup;

			// use only the datagroup's selectable lines
			selectableLines = new ArrayList<DataLine>();
			// Keeps the group's order but drops unselectable lines, so positions shift. For lines
			// [A, B, C] with B unselectable, the children are [A, C] and child 1 is C.
			// sensorValueLabels must follow this filtered order.
			for (int i = 0; i < thisDataGroup.lines.size(); i++)
			{
				// get line
				DataLine dataLine = thisDataGroup.lines.get(i);
				// check if this line is selectable
				if (dataLine.isSelectable()) {
					// use this dataline
					selectableLines.add(dataLine);
				}
			}

			// set selected datalines to datagroups selected datalines
			selectedDataLines = thisDataGroup.getSelectedDataLines();


		}
	}

}
