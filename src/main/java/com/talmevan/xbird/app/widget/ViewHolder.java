/*
 * Reusable row holder for adapter views. get() either inflates a new row and tags the row with its
 * new holder, or returns the holder already tagged on a recycled view. findView caches child
 * lookups by id in a SparseArray, so each id is searched at most once while found. The setters
 * return the holder so calls can be chained.
 */
package com.talmevan.xbird.app.widget;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

public class ViewHolder {
    private final SparseArray<View> views;
    private int position;
    private View rootView;

    private ViewHolder(Context context, ViewGroup viewGroup, int layoutId, int position) {
        this.position = position;
        this.views = new SparseArray<View>();
        this.rootView = LayoutInflater.from(context).inflate(layoutId, viewGroup, false);
        rootView.setTag(this);
    }

    /**
     * convertView must be a row made by this class, or the cast fails or yields null. The recycled
     * branch returns the old holder without updating its stored position.
     */
    public static ViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId, int position) {
        if (convertView == null) {
            return new ViewHolder(context, parent, layoutId, position);
        } else {
            return (ViewHolder) convertView.getTag();
        }
    }

    public View getRootView() {
        return rootView;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T findView(int viewId) {
        // A null cache entry, from an id that was never found, causes findViewById to run again on
        // each call.
        View view = views.get(viewId);
        if (view == null) {
            view = rootView.findViewById(viewId);
            views.put(viewId, view);
        }
        // Unchecked cast. Asking for the wrong view type throws ClassCastException where the
        // caller assigns the result.
        return (T) view;
    }

    public ViewHolder setText(int viewId, String value) {
        TextView textView = findView(viewId);
        textView.setText(value);
        return this;
    }

    public ViewHolder setImageResource(int viewId, int drawableId) {
        ImageView imageView = findView(viewId);
        imageView.setImageResource(drawableId);
        return this;
    }

    public ViewHolder setVisibility(int viewId, int visibility) {
        View view = findView(viewId);
        view.setVisibility(visibility);
        return this;
    }

    public ViewHolder setOnClickListener(int viewId, View.OnClickListener listener) {
        View view = findView(viewId);
        view.setOnClickListener(listener);
        return this;
    }
}
