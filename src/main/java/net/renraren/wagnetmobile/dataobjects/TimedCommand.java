package net.renraren.wagnetmobile.dataobjects;

import java.util.Date;

/**
 * A command the server runs at a set time: once, or repeatedly on the weekdays in {@link #days}
 * (a bit mask of {@link RenraRenApplication.weekdays} values).
 */
public class TimedCommand {

    public int identifier;
    public RenraRenApplication.pendingCommandType type;
    public Date time;
    public int days;
    public RenraRenApplication.commandFrequency frequency;
    public RenraRenApplication.startSideType startSide;
    public boolean waitForPressure;
    public int relayNum;

    public TimedCommand() {
    }

    public TimedCommand copy() {
        TimedCommand c = new TimedCommand();
        c.identifier = identifier;
        c.type = type;
        c.time = time == null ? null : new Date(time.getTime());
        c.days = days;
        c.frequency = frequency;
        c.startSide = startSide;
        c.waitForPressure = waitForPressure;
        c.relayNum = relayNum;
        return c;
    }
}
