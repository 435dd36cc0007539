package com.torvotor.valley365.utilities;

/**
 * Callback fired when the alert dialog's selection should be sent.
 */
public interface OnAlertDlgClickListner {
    void sendSelectedDataItem();
}
