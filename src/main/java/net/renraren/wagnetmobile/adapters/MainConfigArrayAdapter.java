package net.renraren.wagnetmobile.adapters;

import android.app.Activity;
import android.widget.BaseExpandableListAdapter;
import net.renraren.wagnetmobile.dataobjects.PivotController;
import net.renraren.wagnetmobile.dataobjects.PrecisionLink;
import net.renraren.wagnetmobile.dataobjects.Unit;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication;

public class MainConfigArrayAdapter extends BaseExpandableListAdapter {

	public static Activity thisActivity;
	
	public Unit thisUnit;
	public Unit tempUnit;

	public int generalSection, limitsSection, runTimeSection, miscSection,
				sensorsSection, commanderVPMiscSection, coordsSection,
				trackerMiscSection, precisionLinkRelay3Section,
				precisionLinkRelay4Section, precisionLinkRelay5Section;

	public int w2cpRow, secondRelayRow;
	
	public MainConfigArrayAdapter(Activity c) {
		thisActivity = c;
		RenraRenApplication app = (RenraRenApplication) thisActivity.getApplication();
		thisUnit = app.getCurrentUnit();			
		// A pending app.tempUnit takes precedence over the current unit as the source of the
		// working copy.
		if (app.tempUnit != null) {
			tempUnit = app.tempUnit.copy();
		} else {
			tempUnit = thisUnit.copy();
		}
		setSectionNumbers();		
	}

	// Assigns each config section its group position for the unit type; -1 marks a section the unit does not show.
	public void setSectionNumbers() {		
		PivotController pivot = null;
		if(tempUnit instanceof PivotController) {
			pivot = (PivotController) tempUnit;
		}
		// Sections are numbered 0, 1, 2… in display order, so moving an assignment moves its
		// group. For a circle in the default layout: general 0, limits 1, run time 2, sensors 3,
		// misc 4, coords 5. Without limits, coords is 4.
		int i = 0;
		trackerMiscSection = -1;
		commanderVPMiscSection = -1;
		generalSection = i;
		
		// Units without a pivot controller get the circle layout.
		boolean isCircle = (pivot == null) || (pivot.lateral == RenraRenApplication.lateralType.CIRCLE);
		
		switch (tempUnit.unitType)
		{
		case COMMANDER_VP_UNIT_TYPE:
		case ICON_LINK_UNIT_TYPE:
			miscSection = -1;
			// These types must be PivotController instances, because pivot.lateral is read without
			// a null check.
			limitsSection = (pivot.lateral == RenraRenApplication.lateralType.CIRCLE) ? ++i : -1;
			runTimeSection = ++i;
			sensorsSection = ++i;
			commanderVPMiscSection = ++i;
			coordsSection = ++i;
			break;
		case TRACKER_SP_UNIT_TYPE:
			miscSection = -1;
			runTimeSection = -1;
			sensorsSection = -1;
			limitsSection = (pivot.lateral == RenraRenApplication.lateralType.CIRCLE) ? ++i : -1;
			trackerMiscSection = ++i;
			coordsSection = ++i;
			break;
		case PRECISION_LINK_UNIT_TYPE:
			PrecisionLink precLink = (PrecisionLink) tempUnit;
			miscSection = -1;
			limitsSection = (isCircle) ? ++i : -1;
			runTimeSection = ++i;
			sensorsSection = ++i;
			if (precLink.hasExtraRelays) {
				precisionLinkRelay3Section = ++i;
				precisionLinkRelay4Section = ++i;
				precisionLinkRelay5Section = ++i;
			}
			coordsSection = ++i;
			break;
		// These types assign only the general section, at 0.
		case AQUA_TRAC_UNIT_TYPE:
		case CROP_LINK_UNIT_TYPE:
		case WEATHER_TRAC_UNIT_TYPE:
			break;
		default:
			limitsSection = (isCircle) ? ++i : -1;
			runTimeSection = ++i;
			sensorsSection = ++i;
			miscSection = ++i;
			coordsSection = ++i;
		}
	}

}
