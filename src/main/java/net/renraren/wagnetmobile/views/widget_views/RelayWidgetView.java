/*
 * Shows one relay of a unit as a titled control and turns user taps into pending relay commands.
 * initView inflates the layout and calls setupView, which picks one of three modes and hides the
 * other two: a momentary button, a read-only ON/OFF monitor for relay 5, or an on/off switch. Each
 * mode compares the relay from the live unit (getThisRelay) with the matching relay from the temp
 * unit (getTempRelay). The action methods flip the temp relay's state, add or drop a command in
 * the shared pendingCommandAdapter, then call setupView again so the control shows the new
 * difference. Both lookups read thisRelayNum, so the relay shown is whichever number is held when
 * setupView runs.
 */
package net.renraren.wagnetmobile.views.widget_views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.torvotor.valley365.views.V365CustomSwitch;

import io.embrace.android.embracesdk.ViewSwazzledHooks;

import java.util.HashMap;

import net.renraren.wagnetmobile.R;
import net.renraren.wagnetmobile.dataobjects.CropLink;
import net.renraren.wagnetmobile.dataobjects.PrecisionLink;
import net.renraren.wagnetmobile.dataobjects.Relay;
import net.renraren.wagnetmobile.dataobjects.ValleyPumpController;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication;
import net.renraren.wagnetmobile.utilities.RoundedFrameLayout;

public class RelayWidgetView extends WidgetView {

    public V365CustomSwitch switchButton1;
    public ImageButton momentaryButton1;
    public TextView monitorLabel1;

    public RoundedFrameLayout monitorLayout;
    public FrameLayout momentaryButtonLayout;

    public TextView titleLabel;

    /**
     * Relay number, counted from 1. It selects the relay in both lookups, makes a non-momentary
     * relay use monitor mode when it is 5, and is sent as relayNum with every pending command.
     */
    public int thisRelayNum = 1;

    public RelayWidgetView(Context context) {
        super(context);
    }

    public RelayWidgetView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void initView(Context context) {
        //set default layout
        super.initView(context);

        // The ID is set right before the check, so inflation always happens here; passing this as
        // root attaches the inflated layout to this widget, and the lookups below search it.
        this.layoutResourceID = R.layout.view_relay_widget;

        //do some more customization
        if (this.layoutResourceID != -1) {
            View view = View.inflate(context, this.layoutResourceID, this);

            this.titleLabel = (TextView) view.findViewById(R.id.title_label);

            this.switchButton1 = (V365CustomSwitch) view.findViewById(R.id.switch_button_1);
            this.momentaryButtonLayout = (FrameLayout) view.findViewById(R.id.momentary_button_layout);
            this.monitorLayout = (RoundedFrameLayout) view.findViewById(R.id.monitor_layout);
            this.momentaryButton1 = (ImageButton) view.findViewById(R.id.momentary_button_1);
            this.monitorLabel1 = (TextView) view.findViewById(R.id.monitor_label_1);



            setupView();
        }
    }


    /**
     * Rebuilds visibility, colors, opacity and listeners from the two relays on every call rather
     * than building on an earlier call. Units whose allowsControlOfRelay returns false get a
     * half-transparent control with no listener.
     */
    public void setupView() {
        RenraRenApplication thisApplication = (RenraRenApplication) thisAgUnit.context.getApplicationContext();

        switchButton1.setAreLabelsShown(false);
        switchButton1.setARAS(false);
        Relay thisRelay = this.getThisRelay();
        Relay thisTempRelay = this.getTempRelay();
        titleLabel.setText(thisRelay.alias);

        // The momentary flag is checked first, so a momentary relay 5 still gets a button rather
        // than the monitor.
        if (thisRelay.momentaryFlag) {
            enableMomentaryRelay();

            // disable and change button if pending command exists
            if (thisRelay.state == thisTempRelay.state) {
                // Equal live and temp states mean no pending change, so the button is solid green;
                // otherwise the hatched drawable shows that the temp state differs from the live
                // one.
                this.momentaryButton1.setBackgroundColor(Color.argb(255, 60, 142, 12));
            } else {
                RenraRenApplication.setViewBackgroundDrawable(this.momentaryButton1, ContextCompat.getDrawable(mContext, R.drawable.green_hatch_background));

            }
            if (thisAgUnit.allowsControlOfRelay(this.thisRelayNum)) {
                setViewOpacity(this.momentaryButton1, 1.0F);
                this.momentaryButton1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ViewSwazzledHooks.OnClickListener._preOnClick(this, v);
                        momentaryButton1Action();
                    }

                });

                this.switchButton1.setOnClickListener(null);

            }
            else {
                setViewOpacity(this.momentaryButton1, 0.5F);
                this.momentaryButton1.setOnClickListener(null);
                this.switchButton1.setOnClickListener(null);
            }
        } else {
            //not momentary, check for monitor relay
            if (this.thisRelayNum == 5) {
                // Monitor mode only reports the live state; it attaches no listener, so it never
                // queues a command.
                enableMonitorRelay();

                if (thisRelay.state) {
                    this.monitorLabel1.setText(thisActivity.getString(R.string.on).toUpperCase());
                    this.monitorLabel1.setBackgroundColor(mContext.getColor(R.color.start_green_color));
                } else {
                    this.monitorLabel1.setText(thisActivity.getString(R.string.off).toUpperCase());
                    this.monitorLabel1.setBackgroundColor(Color.RED);
                }

            } else {
                enableSwitchRelay();
                // The live state is passed as the default and the temp state as the checked value,
                // so the two can differ while a change is pending.
                this.switchButton1.setDefaultState(thisRelay.state);
                // This runs while any checked-change listener from an earlier setupView call is
                // still attached. CompoundButton only notifies when the checked value actually
                // changes, so re-applying the value the user just toggled to does not queue a
                // second command.
                this.switchButton1.getCustomSwitch().setChecked(thisTempRelay.state);
                if (thisAgUnit.allowsControlOfRelay(this.thisRelayNum)) {

                    setViewOpacity(this.switchButton1, 1.0F);

                    this.switchButton1.getCustomSwitch().setClickable(true);
                    // The listener ignores isChecked and just flips the temp state, so it depends
                    // on the switch and the temp relay staying in step.
                    this.switchButton1.getCustomSwitch().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            switchButton1Action();
                        }
                    });

                    this.momentaryButton1.setOnClickListener(null);

                }
                else {
                    setViewOpacity(this.switchButton1, 0.5F);
                    this.switchButton1.getCustomSwitch().setClickable(false);
                    this.switchButton1.getCustomSwitch().setOnCheckedChangeListener(null);
                    this.momentaryButton1.setOnClickListener(null);
                }
                }}
    }

     /**
      * Flips the temp relay and then queues or drops a command. Example: live off and temp off. A
      * tap sets temp on, which differs from live, so the ON command is added. A second tap sets
      * temp off, which equals live, so the ON command is removed.
      */
     public void switchButton1Action() {

          Relay thisRelay = this.getThisRelay();
          Relay thisTempRelay = this.getTempRelay();
          thisTempRelay.state = !thisTempRelay.state;


            // Both command maps are built after the toggle, with the temp relay's alias, number
            // and control type; the new temp state decides which one is used.
            HashMap<String, Object> macAddressData = new HashMap<String, Object>();
            macAddressData.put("commandType", RenraRenApplication.pendingCommandType.PC_RELAY_ON);
            macAddressData.put("relayAlias", thisTempRelay.alias);
            macAddressData.put("relayNum", this.thisRelayNum);//current pumpRelay number index
            macAddressData.put("relayControlType", thisTempRelay.controlType);//current value

            HashMap<String, Object> macAddressData2 = new HashMap<String, Object>();
            macAddressData2.put("commandType", RenraRenApplication.pendingCommandType.PC_RELAY_OFF);
            macAddressData2.put("relayAlias", thisTempRelay.alias);
            macAddressData2.put("relayNum", this.thisRelayNum);//current pumpRelay number index
            macAddressData2.put("relayControlType", thisTempRelay.controlType);//current value


         // A differing state is a change to queue: ON when the temp relay is now on, OFF when it
         // is now off.
         if (thisTempRelay.state != thisRelay.state) {

              if (thisTempRelay.state) {
                  pendingCommandAdapter.pendingCommandAdded(macAddressData);
                     } else {
                         pendingCommandAdapter.pendingCommandAdded(macAddressData2);
                  }
         } else {
             //back to the original state, so drop the opposite pending command
             if (thisTempRelay.state) {
                 pendingCommandAdapter.removeCmdIfExists(macAddressData2);

             } else {
                 pendingCommandAdapter.removeCmdIfExists(macAddressData);
             }

             // The adapter is told to refresh only in this removal branch; the add branch calls
             // pendingCommandAdded alone.
             pendingCommandAdapter.notifyDataSetChanged();
         }

           // Redraws so the control and the button color match the toggled temp state.
           setupView();

     }

    /**
     * Uses the same toggle-and-compare steps as the switch, but always with an ON command map that
     * has no control type. Example: live off and temp off. A press sets temp on, so the command is
     * queued and the button turns hatched. A second press sets temp off, so the command is removed
     * and the button turns solid green again.
     */
    public void momentaryButton1Action() {
        Relay thisRelay = this.getThisRelay();
        Relay thisTempRelay = this.getTempRelay();

        thisTempRelay.state = !thisTempRelay.state;
        HashMap<String, Object> macAddressData = new HashMap<String, Object>();
        macAddressData.put("commandType", RenraRenApplication.pendingCommandType.PC_RELAY_ON);
        macAddressData.put("relayAlias", thisTempRelay.alias);
        macAddressData.put("relayNum", this.thisRelayNum);//current pumpRelay number index

        if (thisTempRelay.state != thisRelay.state) {

            pendingCommandAdapter.pendingCommandAdded(macAddressData);
        } else {
            pendingCommandAdapter.removeCmdIfExists(macAddressData);
        }

        pendingCommandAdapter.notifyDataSetChanged();
        setupView();


    }

    /**
     * Each of the three enable methods shows exactly one control, hides the other two and disables
     * the hidden buttons, so only the visible control can take input.
     */
    protected void enableSwitchRelay() {
        this.switchButton1.setVisibility(View.VISIBLE);
        this.switchButton1.setEnabled(true);
        this.monitorLayout.setVisibility(View.GONE);

        this.momentaryButtonLayout.setVisibility(View.GONE);
        this.momentaryButton1.setEnabled(false);
    }

    protected void enableMomentaryRelay() {
        this.switchButton1.setVisibility(View.GONE);
        this.switchButton1.setEnabled(false);
        this.monitorLayout.setVisibility(View.GONE);

        this.momentaryButtonLayout.setVisibility(View.VISIBLE);
        this.momentaryButton1.setEnabled(true);
    }

    protected void enableMonitorRelay() {
        this.switchButton1.setVisibility(View.GONE);
        this.switchButton1.setEnabled(false);

        this.monitorLayout.setVisibility(View.VISIBLE);
        this.monitorLayout.cornerRadius = (float)5;

        this.momentaryButtonLayout.setVisibility(View.GONE);
        this.momentaryButton1.setEnabled(false);
    }


    //HELPER FUNCTIONS
    //NOTE: ALL NUMBERING (FOR RELAYS) BEGINS WITH 1
    protected Relay getThisRelay() {
        Relay thisRelay = null;
            // Enhanced or Pro pump controllers keep their relays in discreteOutputs, indexed from
            // 0: relay 1 is entry 0 and relay 5 is entry 4. These units return early and skip the
            // fixed relay fields below.
            if (thisAgUnit.isValleyPumpController()) {
                ValleyPumpController thisValleyUnit = (ValleyPumpController) thisAgUnit;
                if (thisValleyUnit.isEnhanced() || thisValleyUnit.isPro()) {
                    thisRelay = thisValleyUnit.discreteOutputs.get(this.thisRelayNum - 1);
                    return thisRelay;
                }
            }
            // For relays 3 to 5 the unit type picks the fields. If no type check matches, the
            // result stays null; if several match, the last one wins.
            if (this.thisRelayNum == 3 || this.thisRelayNum == 4 || this.thisRelayNum == 5) {
                if (thisAgUnit.isPivotController()) {
                    // This cast reads thisUnit, while the other two branches read thisAgUnit.
                    PrecisionLink thisPLNUnit = (PrecisionLink) this.thisUnit;
                    thisRelay = (this.thisRelayNum == 3 ? thisPLNUnit.relay3 : (this.thisRelayNum == 4 ? thisPLNUnit.relay4 : thisPLNUnit.relay5));
                }
                if (thisAgUnit.isCropLink()) {
                    CropLink thisCRPUnit = (CropLink) this.thisAgUnit;
                    thisRelay = (this.thisRelayNum == 3 ? thisCRPUnit.relay3 : (this.thisRelayNum == 4 ? thisCRPUnit.relay4 : thisCRPUnit.relay5));
                }
                if (thisAgUnit.isValleyPumpController()) {
                    ValleyPumpController thisPumpUnit = (ValleyPumpController) this.thisAgUnit;
                    thisRelay = (this.thisRelayNum == 3 ? thisPumpUnit.relay3 : (this.thisRelayNum == 4 ? thisPumpUnit.relay4 : thisPumpUnit.relay5));
                }
            } else {
                // Outside 3 to 5, number 2 maps to relay2 and any other number, including 1, maps
                // to relay1.
                thisRelay = (this.thisRelayNum == 2 ? this.thisAgUnit.relay2 : this.thisAgUnit.relay1);
            }

        return thisRelay;
    }


    /**
     * Mirrors getThisRelay against the temp unit, so the two calls return the same relay number
     * from the live unit and from the temp unit. The first check reads tempAgUnit, but in the 3 to
     * 5 branch the unit type is decided from thisAgUnit, and the branches then cast tempUnit or
     * tempAgUnit.
     */
    protected Relay getTempRelay() {
        Relay thisTempRelay = null;
            if (this.tempAgUnit.isValleyPumpController()) {
                ValleyPumpController thisValleyUnit = (ValleyPumpController) this.tempAgUnit;
                if (thisValleyUnit.isEnhanced() || thisValleyUnit.isPro()) {
                    thisTempRelay = thisValleyUnit.discreteOutputs.get(this.thisRelayNum - 1);
                    return thisTempRelay;
                }
            }
            if (this.thisRelayNum == 3 || this.thisRelayNum == 4 || this.thisRelayNum == 5) {
                if (thisAgUnit.isPivotController()) {
                    PrecisionLink thisPLNUnit = (PrecisionLink) this.tempUnit;
                    thisTempRelay = (this.thisRelayNum == 3 ? thisPLNUnit.relay3 : (this.thisRelayNum == 4 ? thisPLNUnit.relay4 : thisPLNUnit.relay5));
                }
                if (thisAgUnit.isCropLink()) {
                    CropLink thisCRPUnit = (CropLink) this.tempAgUnit;
                    thisTempRelay = (this.thisRelayNum == 3 ? thisCRPUnit.relay3 : (this.thisRelayNum == 4 ? thisCRPUnit.relay4 : thisCRPUnit.relay5));
                }
                if (thisAgUnit.isValleyPumpController()) {
                    ValleyPumpController thisPumpUnit = (ValleyPumpController) this.tempAgUnit;
                    thisTempRelay = (this.thisRelayNum == 3 ? thisPumpUnit.relay3 : (this.thisRelayNum == 4 ? thisPumpUnit.relay4 : thisPumpUnit.relay5));
                }
            } else {
                thisTempRelay = (this.thisRelayNum == 2 ? this.tempAgUnit.relay2 : this.tempAgUnit.relay1);
            }

        return thisTempRelay;
    }

}
