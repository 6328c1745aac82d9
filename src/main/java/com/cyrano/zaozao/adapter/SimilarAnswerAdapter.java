/*
 * Backs a list view with ItemModel rows: each row builds and binds its own view through
 * ItemModel.getView, and addItem and clear change the list and then tell the view to redraw.
 */
package com.cyrano.zaozao.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.cyrano.zaozao.adapter.model.ItemModel;

import java.util.ArrayList;
import java.util.List;

public class SimilarAnswerAdapter extends BaseAdapter {

    private List<ItemModel> items = new ArrayList<>();

    @Override
    public Object getItem(int i) {
        return getModel(i);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    public ItemModel<?> getModel(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is just the position, so an item's id changes when rows before it are added or
        // cleared.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        return getModel(i).getView(i, view, viewGroup);
    }

    public void addItem(ItemModel item) {
        items.add(item);
        notifyDataSetChanged();
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }
}
