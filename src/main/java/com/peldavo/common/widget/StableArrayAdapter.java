/*
 * ArrayAdapter whose item ids come from mIdMap, which maps each item to its index in the list
 * passed at construction or to setObjects, so hasStableIds can report true. Equal items share one
 * key and keep the last index.
 */
package com.peldavo.common.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.HashMap;
import java.util.List;

public class StableArrayAdapter<T> extends ArrayAdapter<T> {

    final int INVALID_ID = -1;

    HashMap<T, Integer> mIdMap = new HashMap<T, Integer>();
    private List<T> mObjects;
    /**
     * Adapter position whose recycled view is hidden; -1 means none.
     */
    private int mDragPosition = -1;

    public StableArrayAdapter(Context context, int textViewResourceId, List<T> objects) {
        super(context, textViewResourceId, objects);
        mObjects = objects;
        for (int i = 0; i < objects.size(); ++i) {
            mIdMap.put(objects.get(i), i);
        }
    }

    public T getItem(int position) {
        return mObjects.get(position);
    }
    
    @Override
    public long getItemId(int position) {
        long itemId = INVALID_ID;
        // The map is never cleared, so after setObjects it can hold more keys than the list; an
        // out-of-range lookup then lands in the catch and returns INVALID_ID.
        if (position >= 0 && position < mIdMap.size()) {
            try {
                T item = getItem(position);
                itemId = mIdMap.get(item);
            } catch(IndexOutOfBoundsException ex) {
                // position no longer in the list; keep INVALID_ID
            }
        }

        return itemId;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView != null) {
            if (mDragPosition != -1 && position == mDragPosition)
                convertView.setVisibility(View.INVISIBLE);
        }
        return null;
    }

    public void setDragPosition(int position) {
        mDragPosition = position;
    }

    /**
     * Overwrites ids of items already mapped and keeps keys of items no longer present.
     */
    public void setObjects(List<T> objects) {
        mObjects = objects;
        for (int i = 0; i < objects.size(); ++i) {
            mIdMap.put(objects.get(i), i);
        }
    }
}
