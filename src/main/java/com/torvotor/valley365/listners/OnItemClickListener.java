/*
 * Callback for a click on an item's input option, carrying program and digital sensor numbers.
 */
package com.torvotor.valley365.listners;

public interface OnItemClickListener {
    void onItemInputOptionsClick(int programNumber, int digitalSensorNumber, String option, Object dataItem);
}
