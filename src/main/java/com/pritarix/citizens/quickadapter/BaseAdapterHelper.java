/*
 * Holds one list row's root view and caches the child views found in it by id, so each id is
 * looked up with findViewById at most once per row. QuickAdapter makes one per inflated row, keeps
 * it in the row's tag, and updates its position before every bind. Each setter returns this so
 * calls can chain; the image setters load through Glide into the cached view.
 */
package com.pritarix.citizens.quickadapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.pritarix.citizens.R;
import com.pritarix.citizens.config.Constans;
import com.pritarix.citizens.util.DeviceUtil;
import com.pritarix.citizens.util.GlideCircleTransform;

/**
 * 列表一行的控件持有者
 */
public class BaseAdapterHelper {

    private final Context context;
    private final View convertView;
    /**
     * Keyed by view id; rows are recycled, so the cache lives as long as its row.
     */
    private final SparseArray<View> views = new SparseArray<View>();
    private int position;

    public BaseAdapterHelper(Context context, View convertView) {
        this.context = context;
        this.convertView = convertView;
    }

    public View getView(int viewId) {
        View view = views.get(viewId);
        // An id that finds no view is stored as null and looked up again on the next call, since
        // get returns null either way.
        if (view == null) {
            view = convertView.findViewById(viewId);
            views.put(viewId, view);
        }
        return view;
    }

    public int getPosition() {
        return position;
    }

    /**
     * Package-private, so only code in this package, such as QuickAdapter, sets the position.
     */
    void setPosition(int position) {
        this.position = position;
    }

    public BaseAdapterHelper setText(int viewId, String text) {
        TextView view = (TextView) getView(viewId);
        view.setText(text);
        return this;
    }

    public BaseAdapterHelper setTextColor(int viewId, int color) {
        TextView view = (TextView) getView(viewId);
        view.setTextColor(color);
        return this;
    }

    public BaseAdapterHelper setImageResource(int viewId, int resId) {
        ImageView view = (ImageView) getView(viewId);
        view.setImageResource(resId);
        return this;
    }

    /** 按文件名加载服务器图片, 宽高单位dp */
    public BaseAdapterHelper setImageUrl(int viewId, String name, int width, int height) {
        ImageView view = (ImageView) getView(viewId);
        // The name is joined to Constans.URL_DOWN_IMGS with a slash, and the dp size is turned
        // into pixels so Glide decodes the image at that size.
        Glide.with(context)
                .load(Constans.URL_DOWN_IMGS + "/" + name)
                .override(DeviceUtil.dp2px(context, width), DeviceUtil.dp2px(context, height))
                .into(view);
        return this;
    }

    /** 按完整地址加载头像, circle为true时显示圆形 */
    public BaseAdapterHelper setImageUrl(int viewId, String url, boolean circle) {
        // The default avatar shows while the image loads.
        DrawableRequestBuilder<String> request = Glide.with(context).load(url).placeholder(R.drawable.avator_default);
        if (circle) {
            // The transform changes this request builder in place, so its return value is not
            // kept.
            request.transform(new GlideCircleTransform(context));
        }
        request.into((ImageView) getView(viewId));
        return this;
    }

    public BaseAdapterHelper setOnClickListener(int viewId, View.OnClickListener listener) {
        getView(viewId).setOnClickListener(listener);
        return this;
    }
}
