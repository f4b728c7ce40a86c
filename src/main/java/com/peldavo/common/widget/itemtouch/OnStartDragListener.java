/*
 * Callback through which an adapter hands the dragged row's view holder to whatever starts the
 * drag.
 */
package com.peldavo.common.widget.itemtouch;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Told by a list adapter when the user starts dragging one of its rows.
 */
public interface OnStartDragListener {
	void onStartDrag(RecyclerView.ViewHolder viewHolder);
}
