/*
 * Turns one data model into a list row: getView inflates the layout of the binder class from
 * getItemClass and builds its holder only when no recycled view is passed, keeps the holder in the
 * view's tag, and then always calls bindData with that row's holder.
 */
package com.cyrano.zaozao.adapter.model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyrano.zaozao.adapter.item.ItemBinder;

public abstract class ItemModel<T extends ItemBinder.ViewHolder> {

    public View getView(int position, View convertView, ViewGroup parent) {
        ItemBinder.ViewHolder holder;

        // Inflate a new row and holder only when there is no recycled view
        if (convertView == null) {
            holder = null;
            try {
                final ItemBinder item = newItem();
                // attachToRoot is false, so the parent's layout params apply but the list view
                // adds the row itself.
                convertView = inflate(parent, (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE), item);
                holder = item.createHolder(convertView);
                convertView.setTag(holder);
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        } else {
            // A recycled view carries the holder that was stored in its tag when it was inflated.
            holder = (ItemBinder.ViewHolder) convertView.getTag();
        }

        bindData(position, (T)holder);
        return convertView;
    }

    private ItemBinder newItem() throws InstantiationException, IllegalAccessException{
        Class<? extends ItemBinder> c = getItemClass();
        // Needs an accessible no-argument constructor on the binder class; a failure surfaces as
        // one of the two caught exceptions.
        return c.newInstance();
    }

    private View inflate(ViewGroup viewGroup, LayoutInflater inflater, ItemBinder item) {
        return inflater.inflate(item.getLayoutId(), viewGroup, false);
    }

    protected abstract void bindData(int position, T holder);

    protected abstract Class<? extends ItemBinder> getItemClass();
}
