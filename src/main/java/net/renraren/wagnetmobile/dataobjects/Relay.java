/*
 * Holds one relay's settings and on/off state as public fields. getDisplayString chooses its label
 * from the control type or alias, and copy duplicates every field into a new instance.
 */
package net.renraren.wagnetmobile.dataobjects;

import android.content.Context;

public class Relay {
	public String alias;
	public boolean momentaryFlag;
	public boolean continuousRadioCommFlag;
	public boolean disabledFlag;
	public boolean onOffOppFlag;
	public int delayTimer;
	public boolean excludeWaterOn;
	public boolean loadControlEnabledFlag;

	public boolean state;
	public int relayNum;

	public RenraRenApplication.relayControlType controlType = RenraRenApplication.relayControlType.RELAY_CONTROL_NONE;
	public RenraRenApplication.relayCommandType commandType = RenraRenApplication.relayCommandType.RELAY_COMMAND_MANUAL;
	public double rate;

	/**
	 * Shows the user's alias only for RELAY_CONTROL_OTHER; every other control type shows its own
	 * localized name.
	 */
	public String getDisplayString(Context context) {
		switch (this.controlType) {

		case RELAY_CONTROL_OTHER:
			return this.alias;
		default:
			return this.controlType.toString(context);
		}

	}

	/**
	 * Sets all thirteen fields of a new Relay, so the copy's settings and state can change without
	 * touching this one.
	 */
	public Relay copy() {
		Relay copiedRelay = new Relay();
		copiedRelay.alias = alias;
		copiedRelay.momentaryFlag = momentaryFlag;
		copiedRelay.continuousRadioCommFlag = continuousRadioCommFlag;
		copiedRelay.disabledFlag = disabledFlag;
		copiedRelay.onOffOppFlag = onOffOppFlag;
		copiedRelay.delayTimer = delayTimer;
		copiedRelay.excludeWaterOn = excludeWaterOn;
		copiedRelay.loadControlEnabledFlag = loadControlEnabledFlag;
		copiedRelay.relayNum = relayNum;
		copiedRelay.controlType = controlType;
		copiedRelay.state = state;
		copiedRelay.commandType = commandType;
		copiedRelay.rate = rate;

		return copiedRelay;
	}

}
