package net.renraren.wagnetmobile.dataobjects;

import java.util.Date;

/** A user's override of load control for a period; stopDate is null while the end is open. */
public class LoadControlOverride {

    public int identifier;
    public Date startDate;
    public Date stopDate;
    public String username;
    public RenraRenApplication.loadControlOverrideType overrideType;
    public boolean removable;

    public LoadControlOverride() {
    }

    public LoadControlOverride copy() {
        LoadControlOverride o = new LoadControlOverride();
        o.identifier = identifier;
        o.startDate = startDate == null ? null : new Date(startDate.getTime());
        o.stopDate = stopDate == null ? null : new Date(stopDate.getTime());
        o.username = username;
        o.overrideType = overrideType;
        o.removable = removable;
        return o;
    }
}
