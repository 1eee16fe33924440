package com.mivonia.professionalChinese.ui.helper;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Starts a drag of a row; adapters call it from their rows' touch listeners.
 */
public interface OnStartDragListener {

    void onStartDrag(RecyclerView.ViewHolder viewHolder);
}
