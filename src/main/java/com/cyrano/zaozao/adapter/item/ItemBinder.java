/*
 * Makes a row's view holder: createHolder asks the subclass for an empty holder through newHolder,
 * then fills it with bindView, whose subclass versions call super first so holder.view is set.
 */
package com.cyrano.zaozao.adapter.item;

import android.view.View;

public abstract class ItemBinder {

    public static class ViewHolder {
        public View view;
    }

    public abstract int getLayoutId();

    protected abstract ViewHolder newHolder();

    protected void bindView(ViewHolder holder, View convert) {
        holder.view = convert;
    }

    public ViewHolder createHolder(View convert) {
        final ViewHolder holder = newHolder();
        bindView(holder, convert );
        return holder;
    }
}
