/*
 * Generic RecyclerView adapter base that keeps its items in its own ArrayList and hands
 * view-holder creation and binding to the abstract onCreateHolder and onBindHolder. Subclasses get
 * a LayoutInflater built from the constructor's context, and getContext reads the context back
 * from that inflater.
 */
package com.jalvavo.speedtest.netmaster.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseListAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    public LayoutInflater inflater;
    protected List<T> items = new ArrayList<>();

    /**
     * Reached only through this(), so every instance gets an inflater.
     */
    private BaseListAdapter() {
    }

    public BaseListAdapter(Context context) {
        this();
        inflater = LayoutInflater.from(context);
    }

    private void addItems(List<T> _items) {
        items.addAll(_items);
    }

    /**
     * Copies the elements into the internal list, so later changes to the caller's list are not
     * seen. Null leaves the current items unchanged, and no notify call is made.
     */
    public void setItems(List<T> _items) {
        if (_items != null) {
            items.clear();
            addItems(_items);
        }
    }

    public Context getContext() {
        return inflater.getContext();
    }

    public List<T> getItems() {
        return items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the ID, so IDs shift when items are inserted or removed.
        return position;
    }

    public T getItem(int position) {
        // Throws IndexOutOfBoundsException for a position outside the list.
        return items.get(position);
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        VH vh = onCreateHolder(parent, viewType);
        return vh;
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        onBindHolder(holder, position);
    }

    protected abstract VH onCreateHolder(ViewGroup parent, int viewType);

    protected abstract void onBindHolder(VH holder, int position);

}
