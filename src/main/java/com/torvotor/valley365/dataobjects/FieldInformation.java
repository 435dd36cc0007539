/*
 * Holds nine public string fields for one field record and can duplicate itself through copy.
 */
package com.torvotor.valley365.dataobjects;

public class FieldInformation {
    public String fid;
    public String start_angle;
    public String stop_angle;
    public String begindate;
    public String middate;
    public String enddate;
    public String color;

    public String variety;
    public String description;

    /**
     * Copies each of the nine field references into a new object; since all are immutable Strings,
     * reassigning a field on the copy never changes the original.
     */
    public FieldInformation copy() {
        FieldInformation ret = new FieldInformation();

        ret.fid = this.fid;
        ret.start_angle = this.start_angle;
        ret.stop_angle = this.stop_angle;
        ret.begindate = this.begindate;
        ret.middate = this.middate;
        ret.enddate = this.enddate;
        ret.color = this.color;
        ret.description = this.description;
        ret.variety = this.variety;

        return ret;
    }
}
