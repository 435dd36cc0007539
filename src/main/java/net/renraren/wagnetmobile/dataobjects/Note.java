/*
 * Holds one note's fields publicly, and copy() builds a new Note field by field.
 */
package net.renraren.wagnetmobile.dataobjects;

import java.util.Date;

public class Note
{
    public String name, text, finfo, notesType, pserv;
    public Date time;
    public int identifier;
    public double longitude;
    public double latitude;

    /**
     * Shallow copy: the time Date object is shared, so changing it through one note shows in the
     * other.
     */
    public Note copy()
    {
        Note newNote = new Note();

        newNote.text = this.text;
        newNote.name = this.name;
        newNote.time = this.time;
        newNote.identifier = this.identifier;
        newNote.finfo = this.finfo;
        newNote.pserv = this.pserv;
        newNote.latitude = this.latitude;
        newNote.longitude = this.longitude;
        newNote.notesType = this.notesType;

        return newNote;
    }
}
