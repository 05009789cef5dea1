/*
 * Adapts a list of T for Android list views: getCount, getItem and getItemId read the list, and
 * subclasses supply getView, with getViewByID to find child views in a row. The list reference is
 * stored as given, so later changes to that list show on the next count.
 */
package com.dorravik.libs.adapter;

import android.content.Context;
import android.view.View;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * BaseAdapter over a list; subclasses write getView.
 */
public abstract class SimpleBaseAdapter<T> extends BaseAdapter {
    protected Context context;
    protected List<T> list;

    public SimpleBaseAdapter(Context context, List<T> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, but getItem still needs a non-null list and a position
        // below getCount.
        return list == null ? 0 : list.size();
    }

    @Override
    public T getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    protected View getViewByID(View view, int id) {
        return view.findViewById(id);
    }
}
