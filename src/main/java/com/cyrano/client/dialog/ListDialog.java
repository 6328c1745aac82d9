/*
 * Shows a list of strings in a dialog. Tapping a row passes the dialog and that row's text to a
 * listener, which decides whether to close it. setItems installs the adapter and then caps the
 * list height. A static create dismisses the previously created ListDialog before making a new
 * one. Once the dialog is shown and dismissed, its field is cleared and show no longer does
 * anything.
 */
package com.cyrano.client.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cyrano.client.R;

import java.util.List;

public class ListDialog {
	
	private CustomDialog dialog;
	private TextView titleView;
	private ListView listView;
	private View divider;
	
	private static ListDialog instance;
	
	private ListDialog(Context context) {
		dialog = new CustomDialog(context, R.layout.list_dialog);
		dialog.setCancelOnTouchOutside(true);
		
		titleView = dialog.findViewById(R.id.title);
		listView = dialog.findViewById(R.id.list);
		divider = dialog.findViewById(R.id.line);
		
		titleView.setVisibility(View.GONE);
		divider.setVisibility(View.GONE);
	}
	
	public ListDialog setItems(List<String> items, ListClickListener listener) {
		// The adapter captures the CustomDialog as it is now, so rows still report it after the
		// outer field is cleared on dismiss.
		listView.setAdapter(new ItemAdapter(dialog, items, listener));
		adjustListHeight();
		return this;
	}
	
	/* 超过5项时列表高度限制为5项 */
	private void adjustListHeight() {
		ListAdapter adapter = listView.getAdapter();
		// Five rows or fewer keep the list's own height, and an empty or missing adapter does too.
		if(adapter == null || adapter.getCount() <= 5) {
			return;
		}

		// The first row is built off-screen and measured unconstrained, and its height is taken as
		// every row's height.
		View view = adapter.getView(0, null, listView);
		view.measure(0, 0);
		int itemHeight = view.getMeasuredHeight();

		// For example, rows 48 px tall with eight items give a 240 px list that scrolls to show
		// the other three.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, itemHeight * 5);
		listView.setLayoutParams(params);
	}
	
	public ListDialog show() {
		if(dialog != null) {
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					ListDialog.this.dialog = null;
				}
			});
			dialog.show();
		}
		return this;
	}
	
	public static ListDialog create(Context context) {
		if(instance != null) {
			if(instance.dialog != null) {
				instance.dialog.dismiss();
			}
			instance = null;
		}
		instance = new ListDialog(context);
		return instance;
	}
	
	private class ItemAdapter extends BaseAdapter {
		
		private CustomDialog dialog;
		private List<String> items;
		private ListClickListener listener;
		
		public ItemAdapter(CustomDialog dialog, List<String> items, ListClickListener listener) {
			this.dialog = dialog;
			this.items = items;
			this.listener = listener;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return getItemAt(position);
		}
		
		public String getItemAt(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View view = convertView;
			if(view == null) {
				view = View.inflate(parent.getContext(), android.R.layout.simple_list_item_1, null);
			}
			
			TextView textView = (TextView) view;
			textView.setText(getItemAt(position));
			textView.setClickable(true);
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(listener != null) {
						// The position is captured on each bind, so a recycled row reports the
						// item it currently shows.
						listener.onClick(dialog, getItemAt(position));
					}
				}
			});
			return view;
		}
	}
}
