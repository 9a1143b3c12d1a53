/*
 * Generic ListView adapter base that holds a list of items and a row layout id and answers count
 * and item queries from that list. For each row it obtains a ViewHolder for the layout and leaves
 * the filling of the row to the subclass's bindView.
 */
package com.talmevan.xbird.app.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public abstract class ItemAdapter<T> extends BaseAdapter {

    protected Context context;
    protected final int layoutId;
    protected LayoutInflater inflater;
    protected List<T> items;

    public ItemAdapter(Context context, List<T> items, int layoutId) {
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
        this.items = items;
        this.layoutId = layoutId;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the adapter can exist before data is supplied.
        if (items == null) {
            return 0;
        }
        return items.size();
    }

    @Override
    public T getItem(int position) {
        if (items == null) {
            return null;
        }
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an item's id changes whenever items before it are
        // added or removed.
        return position;
    }

    public void setItems(List<T> items) {
        // The list is stored by reference and the view is told to refresh at once.
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView and the layout id go to ViewHolder.get. bindView then fills the holder, and
        // the holder's root view is the row the list displays.
        ViewHolder holder = createHolder(position, convertView, parent);
        bindView(holder, position);
        return holder.getRootView();
    }

    private ViewHolder createHolder(int position, View convertView, ViewGroup parent) {
        return ViewHolder.get(context, convertView, parent, layoutId, position);
    }

    public abstract void bindView(ViewHolder holder, int position);

}
