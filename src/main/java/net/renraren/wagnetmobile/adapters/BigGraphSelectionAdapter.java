package net.renraren.wagnetmobile.adapters;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;

import net.renraren.wagnetmobile.R;
import net.renraren.wagnetmobile.dataobjects.DataLine;
import net.renraren.wagnetmobile.utilities.RoundedFrameLayout;

/**
 * Variant of the selection list whose rows are named from sensorNameLabels rather than from the
 * unit, with the detail label hidden.
 */
public class BigGraphSelectionAdapter extends GraphSelectionAdapter {
    public ArrayList<String> sensorNameLabels;
    public ArrayList<String> sensorValueLabels;
    public boolean showDataGroups = false;

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }

    /**
     * Only the activity is set here; the implicit super() leaves thisUnit and thisDataGroup null.
     */
    public BigGraphSelectionAdapter(Activity theActivity) {
        thisActivity = theActivity; // set the activity

    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {


        View view = new View(thisActivity);

        LayoutInflater inflater = thisActivity.getLayoutInflater();
        view = inflater.inflate(R.layout.list_item_graph_selection, parent, false);

        RoundedFrameLayout thisLayout = (RoundedFrameLayout)view.findViewById(R.id.indicator_layout);
        FrameLayout thisView = (FrameLayout)view.findViewById(R.id.indicator_view);
        TextView thisTextView = (TextView)view.findViewById(R.id.text_label);

        TextView detailTextView = (TextView)view.findViewById(R.id.detail_text_label);

        ImageView thisImageView = (ImageView)view.findViewById(R.id.image_view);

        // get dataline
        DataLine dataLine = selectableLines.get(childPosition);

        // check if there are labels to display
        if (sensorNameLabels != null && ! sensorNameLabels.isEmpty()) {
            // get the text at this position
            if (childPosition >= 0 && childPosition < sensorNameLabels.size()) { // make sure not out of bounds
                // populate textLabel
                thisTextView.setText(sensorNameLabels.get(childPosition));
            }
        }

        detailTextView.setText("");
        // GONE rather than just empty text, so the row keeps no space for a detail line.
        detailTextView.setVisibility(View.GONE);


            // show the check mark for selected lines
            if (selectedDataLines.contains(dataLine)) {
                // Unlike the base class, isPkSensorSelected is not checked here.
                thisImageView.setVisibility(View.VISIBLE);
            } else {
                thisImageView.setVisibility(View.INVISIBLE);
            }


            thisLayout.cornerRadius = 6.0f;
            thisView.setBackgroundColor(dataLine.color);

        view.setOnClickListener((children) -> {
            // init intent, send a broadcast that this line was selected
            Intent intent = new Intent(thisActivity.getString(R.string.kDataLineSelectedBroadcast));
            // Receivers get only the title, so lines need distinct titles to be told apart.
            intent.putExtra("selectedLine", dataLine.title);  // tell which one was selected
            LocalBroadcastManager.getInstance(thisActivity).sendBroadcast(intent);
        });
        return view;
    }
}
