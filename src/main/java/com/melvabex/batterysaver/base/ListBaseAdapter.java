/*
 * Base of the ListView adapters: holds the inflater and the items, and builds each row through
 * getItemView.
 */
package com.melvabex.batterysaver.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public abstract class ListBaseAdapter<T> extends BaseAdapter {

    protected LayoutInflater inflater;
    protected List<T> items;

    public ListBaseAdapter(List<T> items, Context context) {
        this.items = items;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so after removeItem every later row's id moves down by one; they are
        // not stable per item.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // parent is not passed on, so getItemView must inflate rows without it; convertView is
        // null or a recycled row to reuse.
        return getItemView(position, convertView);
    }

    public abstract View getItemView(int position, View convertView);

    public void removeItem(int position) {
        // This removes from the list the caller passed in, then rebuilds every visible row, not
        // just the removed one.
        items.remove(position);
        notifyDataSetChanged();
    }
}
