package com.torvotor.valley365.utilities;

/**
 * Row callbacks to send, delete or disable the item at the given position.
 */
public interface OnItemClickListner {
    void sendSelectedDataItem(int position, Object dataItem);
    void deleteSelectedDataItem(int position, Object dataItem);
    void disableSelectedDataItem(int position, Object dataItem);
}
