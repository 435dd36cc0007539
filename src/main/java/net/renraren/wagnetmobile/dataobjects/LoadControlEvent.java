package net.renraren.wagnetmobile.dataobjects;

import java.util.Date;

/** A load-control period set by the power company; stopDate is null while the end is open. */
public class LoadControlEvent {

    public Date startDate;
    public Date stopDate;
    public String name;
    public boolean allowsOverride;

    public LoadControlEvent() {
    }

    public LoadControlEvent copy() {
        LoadControlEvent e = new LoadControlEvent();
        e.startDate = startDate == null ? null : new Date(startDate.getTime());
        e.stopDate = stopDate == null ? null : new Date(stopDate.getTime());
        e.name = name;
        e.allowsOverride = allowsOverride;
        return e;
    }
}
