package net.renraren.wagnetmobile.views.widget_views;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.HashMap;

import net.renraren.wagnetmobile.R;
import net.renraren.wagnetmobile.dataobjects.VFDTable;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication;
import net.renraren.wagnetmobile.views.TableGraphicButton;

/**
 * Subclass of {@link WidgetView}, a reusable component that shows an individual block of information
 * on the View Unit screen within an overall stack of widgets for a specific job and pivot.  This
 * widget contains the UI and functional elements to show the currently-selected VFD table and category,
 * the current pump speed (or frequency), allow the selection of new tables/categories, and to
 * manage settings for the pump.  Table selection is handed off through a broadcast, so no
 * pending commands are recorded here.
 */

public class VFDTableWidgetView extends WidgetView {

    /**
     * Label for table name.
     */
    public TextView titleLabel;

    /**
     * Button that summarizes the current table selection (using table name,
     * category name, and some visual pie art).
     */
    public TableGraphicButton tableButton;

    /**
     * Label to indicate the table.
     */
    public TextView tableLabel;

    /**
     * Frame layout which holds the linked-machine table button and title.
     */
    public FrameLayout cropLinkLayout;

    /**
     * Button to allow navigation to the pivot (local or linked) on which this machine is
     * setup.
     */
    public Button cropLinkButton;

    /**
     * Label to display the pump speed.
     */
    public TextView pumpSpeedLabel;

    // For tracking which CropLink this is for.
    public String cropLinkSerial;
    public String cropLinkAlias;

    public VFDTable thisTable;

    public double frequency;

    /**
     * Constructor for widget of this class, when created in code.
     *
     * @param context The context of the resource pool in which this View is going to run.
     */
    public VFDTableWidgetView(Context context) {
        super(context);
    }

    /**
     * Constructor for widget of this class, when created from the layout XML.
     *
     * @param context The context of the resource pool in which this View is going to run.
     * @param attrs A collection of attributes, as found associated with a tag in an XML document.
     */
    public VFDTableWidgetView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Initializes the view values.  The linked-machine button is only shown when a unit with
     * the cropLinkSerial of this widget is known to the application.
     *
     * @param context The context of the resource pool in which this View is going to run.
     */
    @Override
    public void initView(Context context) {
        super.initView(context);

        // The layout ID is set after super.initView so the check below passes; the base default of
        // -1 skips inflation.
        layoutResourceID = R.layout.view_vfd_table_widget;

        RenraRenApplication app = (RenraRenApplication)context.getApplicationContext();

        if (layoutResourceID != -1) {
            View view = View.inflate(context, layoutResourceID, this);

            titleLabel = view.findViewById(R.id.title_label);
            tableButton = view.findViewById(R.id.table_button);
            tableLabel = view.findViewById(R.id.table_label);
            cropLinkLayout = view.findViewById(R.id.crop_link_layout);
            cropLinkButton = view.findViewById(R.id.crop_link_button);
            pumpSpeedLabel = view.findViewById(R.id.pump_speed_label);

            tableButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tableButtonAction();
                }
            });

            // cropLinkSerial must already be set when initView runs. The pivot button is shown
            // only if the application knows a unit with that serial.
            if (app.getUnitWithSerial(cropLinkSerial) != null) {
                cropLinkLayout.setVisibility(View.VISIBLE);
                cropLinkButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    // The unit is looked up by serial again at click time, not captured when the
                    // view was built.
                    RenraRenApplication cropLinkApp = (RenraRenApplication) mContext.getApplicationContext();
                    cropLinkApp.setCurrentUnit(cropLinkApp.getUnitWithSerial(cropLinkSerial).identifier);
                    // The current table and temp unit are cleared before the unit-selected
                    // broadcast goes out, so receivers do not see state left from the previous
                    // unit.
                    cropLinkApp.currentTable = null;
                    cropLinkApp.tempUnit = null;

                    Intent intent = new Intent(mContext.getString(R.string.kUnitSelectedBroadcast));
                    LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);

                    }
                });
            } else {
                cropLinkLayout.setVisibility(View.GONE);
            }

            // this requires thisUnit, which is set in setUnitandTempUnit before initView is called
            cropLinkAlias = (String)((HashMap<String, Object>)thisUnit.linkedCLs.get(cropLinkSerial)).get("alias");

            // This runs after cropLinkAlias is read because the title uses it. A null alias would
            // appear as the text "null" through string concatenation.
            setupView();
        }
    }

    /**
     * Synchronizes the views with the CropLink objects.
     */
    public void setupView() {
        String titleText = cropLinkAlias + " - " + mContext.getString(R.string.vfd_title);

        titleLabel.setText(titleText);
        tableButton.thisUnit = tempUnit;
        // The button shows the table staged on the temp unit for this CropLink serial.
        tableButton.thisTable = tempUnit.getCurrentVFDTable(cropLinkSerial);
        tableButton.invalidate();

        // When thisTable is null, the table label keeps its previous text and the frequency lookup
        // below is skipped.
        if (thisTable != null) {
            tableLabel.setText(thisTable.name);
        }

        cropLinkButton.setText(mContext.getString(R.string.manage_pump));

        // calculate current frequency, considering that, on instantiated VFD table
        // objects, the starts, stops and frequencies arrays may be null, if no tables
        // have been defined.
        if ((thisTable != null) && (thisTable.starts != null) && (thisTable.starts.length > 0)) {
            // This is a linear scan where the first range containing the pivot angle wins, and
            // both bounds are inclusive. stops and frequencies must be at least as long as starts.
            // Example: starts {0, 90}, stops {90, 180}, angle 90 matches the first range.
            for(int i = 0; i < thisTable.starts.length; i++) {
                if ((tableButton.thisUnit.pivotAngle >= thisTable.starts[i]) &&
                        (tableButton.thisUnit.pivotAngle <= thisTable.stops[i])) {
                    frequency = thisTable.frequencies[i];
                    break;
                }
            }
        }

        // If no range matched, frequency keeps its last value, which is 0.0 before any match. A
        // double prints with at least one decimal, e.g. "45.0".
        pumpSpeedLabel.setText(frequency + " " + mContext.getString(R.string.hertz_abbreviation));
    }

    /**
     * UI action handler for when the table button is clicked.  This stores the temp unit in the
     * application object, sets up an Intent object with appropriate data, and sends it so that
     * another object/Activity can respond to it.
     *
     */
    public void tableButtonAction() {
        // thisActivity is set only when the widget was built with an Activity context; this
        // handler depends on that.
        RenraRenApplication app = (RenraRenApplication)thisActivity.getApplication();
        // The temp unit is put on the application before the broadcast so the receiver can find
        // the staged unit.
        app.tempUnit = tempUnit;

        Intent intent = new Intent(thisActivity.getString(R.string.kTableListBroadcast));

        // Without a table, the list falls back to the VFD table type.
        if (thisTable != null) {
            intent.putExtra("tableType", thisTable.type);
        } else {
            intent.putExtra("tableType", RenraRenApplication.pivotTableType.PIVOT_TABLE_VFD);
        }

        // The serial and alias tell the receiver which linked CropLink the table list is for.
        intent.putExtra("cropLinkSerial", cropLinkSerial);
        intent.putExtra("cropLinkAlias", cropLinkAlias);

        LocalBroadcastManager.getInstance(thisActivity).sendBroadcast(intent);

    }
}
