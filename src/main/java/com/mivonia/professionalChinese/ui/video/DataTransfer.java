/*
 * Callback contract through which a caller passes a refresh flag to setvalues.
 */
package com.mivonia.professionalChinese.ui.video;

public interface DataTransfer {
    void setvalues(boolean isRefresh);
}
