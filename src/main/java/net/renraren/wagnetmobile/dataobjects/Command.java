/*
 * Holds one command's text, name, time, identifier, table number and status, and maps that status
 * to a drawable for display. copy() is shallow: the new command refers to the same Date object as
 * the original.
 */
package net.renraren.wagnetmobile.dataobjects;

import java.util.Date;

import net.renraren.wagnetmobile.R;

public class Command
{
	public String text;
	public String name;
	public Date time;
	public int identifier;
	public int tblNum;
	public RenraRenApplication.commandStatus status = RenraRenApplication.commandStatus.COMMAND_UNKNOWN;
	
	public Command copy()
	{
		Command c = new Command();
		c.text = this.text;
		c.name = this.name;
		c.time = this.time;
		c.identifier = this.identifier;
		c.status = this.status;
		c.tblNum = this.tblNum;
		return c;
	}
	
	/**
	 * Not-acknowledged maps to the error icon and pending to the pending icon; every other status,
	 * including the initial COMMAND_UNKNOWN, falls to the sent icon.
	 */
	public int getStatusResource()
	{
		switch(status)
		{
			case COMMAND_NOT_ACKNOWLEDGED:
				return R.drawable.command_error;
			case COMMAND_PENDING:
				return R.drawable.command_pending;
			default:
				return R.drawable.command_sent;
		}
	}
}
