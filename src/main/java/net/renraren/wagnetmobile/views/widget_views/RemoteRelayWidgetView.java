/*
 * Lists the enabled relays of every device linked to a unit as a summary widget, with a header
 * that opens the remote relay details screen. setUnitandTempUnit hands the units to the base class
 * and then runs initView. initView inflates the layout, wires the header click and calls
 * setupView. setupView walks the unit's linkedCLs map and adds one row per relay that is not
 * disabled, each built by getRemoteRelayRowView. The rows only show state; nothing here queues
 * commands.
 */
package net.renraren.wagnetmobile.views.widget_views;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvotor.valley365.activities.RemoteRelaysDetailsActivity;

import io.embrace.android.embracesdk.ViewSwazzledHooks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.renraren.wagnetmobile.R;
import net.renraren.wagnetmobile.adapters.PendingCommandAdapter;
import net.renraren.wagnetmobile.dataobjects.Relay;
import net.renraren.wagnetmobile.dataobjects.Unit;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication;
import net.renraren.wagnetmobile.utilities.RoundedLinearLayout;

public class RemoteRelayWidgetView extends WidgetView {

    public TextView titleLabel;
    public ImageButton moreButton;
    public Relay thisRelay;
    public String cropLinkAlias;
    ArrayList<String> listDataHeader = new ArrayList<>();
    HashMap<String, ArrayList<Object>> listDataChild = new HashMap<>();
    private RoundedLinearLayout headercontentLayout;
    private LinearLayout topLayout;
    private LinearLayout contentLayout;

    public RemoteRelayWidgetView(Context context) {
        super(context);
    }

    public RemoteRelayWidgetView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * initView runs again after the base class call so that setupView builds its rows from the
     * units just passed in.
     */
    @Override
    public void setUnitandTempUnit(Unit thisUnit, Unit tempUnit, PendingCommandAdapter pendingCommandAdapter) {
        super.setUnitandTempUnit(thisUnit, tempUnit, pendingCommandAdapter);
        initView(this.getContext());
    }

    @Override
    public void initView(Context context) {
        //set default layout
        super.initView(context);

        this.layoutResourceID = R.layout.view_remoterelay_widgetview;
        RenraRenApplication thisApplication = (RenraRenApplication) context.getApplicationContext();

        //do some more customization
        if (this.layoutResourceID != -1) {
            View view = View.inflate(context, this.layoutResourceID, this);

            this.headercontentLayout = view.findViewById(R.id.headercontent_layout);
            this.topLayout = (LinearLayout) view.findViewById(R.id.top_layout);
            this.titleLabel = (TextView) view.findViewById(R.id.title_label);
            this.contentLayout = (LinearLayout) view.findViewById(R.id.content_layout);
            this.moreButton = (ImageButton) view.findViewById(R.id.image_button);
            // The header opens the details activity with an intent that carries no extras, so that
            // screen receives no unit from here.
            this.headercontentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ViewSwazzledHooks.OnClickListener._preOnClick(this, v);
                    //opens the remote relay details screen
                    Intent i = new Intent(getContext(), RemoteRelaysDetailsActivity.class);
                    getContext().startActivity(i);
                }
            });
            setupView();
        }
    }


    public void setupView() {

        // This field gets a fresh Relay; the loop below uses its own local thisRelay for each row.
        this.thisRelay = new Relay();

        // Rows are cleared first, so a repeated call rebuilds the list instead of adding to it.
        contentLayout.removeAllViews(); // Remove all
        // The keys are copied into a list so they can be indexed, in the map's key iteration
        // order. Each value is cast to a map with "alias" and "relays" keys; a null value or a
        // missing relay list skips that device.
        List<String> keyLinkMACs = new ArrayList<String>(this.thisAgUnit.linkedCLs.keySet());
        for (int i = 0; i < keyLinkMACs.size(); i++) {
            HashMap<String, Object> thisLinkedDevice = (HashMap<String, Object>) this.thisAgUnit.linkedCLs.get(keyLinkMACs.get(i));
            if (thisLinkedDevice != null) {

                ArrayList<Object> relayList = (ArrayList<Object>) thisLinkedDevice.get("relays");
                if (relayList != null) {
                    this.cropLinkAlias = (String) thisLinkedDevice.get("alias");

                    // Headers and children are keyed by alias: two devices with the same alias add
                    // two headers but leave only the later relay list in listDataChild.
                    this.listDataHeader.add(cropLinkAlias);
                    this.listDataChild.put(cropLinkAlias, relayList);

                    for (int l = 0; l < relayList.size(); l++) {
                        Relay thisRelay = (Relay) relayList.get(l);
                        if (thisRelay.disabledFlag) {
                            //DO NOTHING because disabled
                        } else {
                            LinearLayout relayRowView = getRemoteRelayRowView(thisRelay);

                            contentLayout.addView(relayRowView);
                        }
                    }
                }
            }
        }

        this.titleLabel.setText(this.thisActivity.getString(R.string.remote_relays_title));

    }

    /**
     * Builds a new row for one relay: the on or off icon from its state, its alias as the name,
     * and the command type's text from toString with the context for the three known types. Any
     * other type keeps the row layout's default text.
     */
    public LinearLayout getRemoteRelayRowView(Relay thisRelay) {
        RemoteRelayLinearRowView remoteRelayLinearRowView = new RemoteRelayLinearRowView(this.mContext);
        if (thisRelay.state) {
            remoteRelayLinearRowView.imageView.setImageResource(R.drawable.relay_on);
        } else {
            remoteRelayLinearRowView.imageView.setImageResource(R.drawable.relay_off);
        }
        remoteRelayLinearRowView.relayName.setText(thisRelay.alias);
        if (thisRelay.commandType == RenraRenApplication.relayCommandType.RELAY_COMMAND_MANUAL) {
            remoteRelayLinearRowView.cmdType.setText(RenraRenApplication.relayCommandType.RELAY_COMMAND_MANUAL.toString(this.mContext));
        } else if (thisRelay.commandType == RenraRenApplication.relayCommandType.RELAY_COMMAND_AUTO_OFF) {
            remoteRelayLinearRowView.cmdType.setText(RenraRenApplication.relayCommandType.RELAY_COMMAND_AUTO_OFF.toString(this.mContext));
        } else if (thisRelay.commandType == RenraRenApplication.relayCommandType.RELAY_COMMAND_FULL_AUTO) {
            remoteRelayLinearRowView.cmdType.setText(RenraRenApplication.relayCommandType.RELAY_COMMAND_FULL_AUTO.toString(this.mContext));
        }
        return remoteRelayLinearRowView;
    }
}
