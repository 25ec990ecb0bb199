/*
 * Generic ListView adapter holding its own list of items; a subclass gives the row layout id and a
 * convert method that fills one row from one item. getView inflates a row only when none is passed
 * in for reuse, stores a new BaseAdapterHelper in its tag, then sets the helper's position and
 * calls convert. addAll, remove and clear change the list and notify the view at once.
 */
package com.pritarix.citizens.quickadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 通用列表适配器, 子类只需实现convert
 */
public abstract class QuickAdapter<T> extends BaseAdapter {

    protected final Context context;
    protected final int layoutResId;
    /**
     * addAll copies the items into this list, so the caller's list can change later without
     * touching the rows shown.
     */
    protected final List<T> data = new ArrayList<T>();

    public QuickAdapter(Context context, int layoutResId) {
        this.context = context;
        this.layoutResId = layoutResId;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public T getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BaseAdapterHelper helper;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(layoutResId, parent, false);
            helper = new BaseAdapterHelper(context, convertView);
            convertView.setTag(helper);
        } else {
            // Rows passed in for reuse were inflated by the branch above, so each one's tag holds
            // a helper.
            helper = (BaseAdapterHelper) convertView.getTag();
        }
        helper.setPosition(position);
        // convert runs on every bind, so it has to set every view it uses, or a reused row shows
        // an earlier item's values.
        convert(helper, getItem(position));
        return convertView;
    }

    protected abstract void convert(BaseAdapterHelper helper, T item);

    public void addAll(List<T> items) {
        data.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * The index must lie between 0 and getCount() - 1, or the list throws.
     */
    public void remove(int index) {
        data.remove(index);
        notifyDataSetChanged();
    }

    public void clear() {
        data.clear();
        notifyDataSetChanged();
    }
}
