/*
 * Base adapter whose subclasses supply rows through two hooks. The item count, the items and the
 * ids all come from mDatas by position.
 */
package com.galrerel.piggy2048.common;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter over mDatas. A row comes from getOtherView when that returns a view; otherwise the
 * layoutId row is inflated (or reused) through Common_Viewholder and filled by getDefaultView.
 */
public abstract class Common_Adapter<T> extends BaseAdapter {

    protected Context mContext;
    protected List<T> mDatas = new ArrayList<T>();
    private final int layoutId;

    public Common_Adapter(Context context, int layoutId) {
        this.mContext = context;
        this.layoutId = layoutId;
    }

    /**
     * Keeps the given list itself; nothing here calls notifyDataSetChanged, so the list view
     * redraws only when that is called.
     */
    public void setmDatas(List<T> mDatas) {
        this.mDatas = mDatas;
    }

    @Override
    public int getCount() {
        // A null list counts as no rows, so getItem is not reached for it.
        return mDatas == null ? 0 : mDatas.size();
    }

    @Override
    public T getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so an item's id changes when items before it are added or
        // removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView may be a recycled row of either kind, so getOtherView receives it to decide
        // for itself.
        View other = getOtherView(convertView, position, parent);
        if (other != null) {
            return other;
        }
        Common_Viewholder holder = Common_Viewholder.getInstance(mContext, convertView, parent, layoutId, position);
        getDefaultView(holder, position, getItem(position));
        return holder.getConvertView();
    }

    public abstract void getDefaultView(Common_Viewholder holder, int position, T item);

    public abstract View getOtherView(View convertView, int position, ViewGroup parent);
}
