/*
 * Shows a multi-select grid of strings with an optional title and two buttons, built through
 * chained setters and a static create that dismisses the previous instance. setItems wraps each
 * string in a GridItem, and the adapter toggles that item's selected flag on tap. A button click
 * reads the current adapter and hands the listener the selected and unselected texts, both in item
 * order. Every item starts unselected and the selection lives in the GridItem list, so a new
 * setItems call resets it. Buttons do not close the dialog on their own.
 */
package com.cyrano.client.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.cyrano.client.R;

import java.util.ArrayList;
import java.util.List;

public class GridDialog {
	
	private CustomDialog dialog;
	private TextView titleView;
	private TextView confirmView;
	private TextView cancelView;
	private GridView gridView;
	
	private static GridDialog instance;
	
	public GridDialog(Context context) {
		dialog = new CustomDialog(context, R.layout.grid_dialog);
		
		titleView = dialog.findViewById(R.id.title);
		gridView = dialog.findViewById(R.id.grid);
		confirmView = dialog.findViewById(R.id.besure);
		cancelView = dialog.findViewById(R.id.cancel);
		
		titleView.setVisibility(View.GONE);
		confirmView.setVisibility(View.GONE);
		cancelView.setVisibility(View.GONE);
	}
	
	public GridDialog setItems(List<String> items) {
		List<GridItem> gridItems = new ArrayList<>();
		// A null list throws NullPointerException from this loop; an empty list gives an empty
		// grid.
		for(String text: items) {
			gridItems.add(new GridItem(text));
		}
		gridView.setAdapter(new GridAdapter(gridItems));
		return this;
	}
	
	public GridDialog setTitle(String title) {
		if(!TextUtils.isEmpty(title)) {
			titleView.setVisibility(View.VISIBLE);
			titleView.setText(title);
		}
		return this;
	}
	
	public GridDialog setGravity(DialogGravity gravity) {
		if(dialog != null) {
			dialog.setGravity(gravity);
		}
		return this;
	}
	
	public GridDialog setConfirmButton(String text, final GridClickListener listener) {
		if(!TextUtils.isEmpty(text)) {
			confirmView.setText(text);
			confirmView.setVisibility(View.VISIBLE);
			confirmView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(listener != null) {
						// The adapter is read at click time, so setItems must have run before a
						// button is pressed, and the lists reflect the latest adapter.
						listener.onClick(dialog, ((GridAdapter)gridView.getAdapter()).getSelectedItems(), 
								((GridAdapter)gridView.getAdapter()).getUnselectedItems());
					}
				}
			});
		}
		return this;
	}
	
	public GridDialog setCancelButton(String text, final GridClickListener listener) {
		if(!TextUtils.isEmpty(text)) {
			cancelView.setText(text);
			cancelView.setVisibility(View.VISIBLE);
			cancelView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(listener != null) {
						listener.onClick(dialog, ((GridAdapter)gridView.getAdapter()).getSelectedItems(), 
								((GridAdapter)gridView.getAdapter()).getUnselectedItems());
					}
				}
			});
		}
		return this;
	}
	
	public GridDialog show() {
		if(dialog != null) {
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					// After dismiss, show and setGravity become no-ops and button listeners
					// receive a null dialog.
					GridDialog.this.dialog = null;
				}
			});
			dialog.show();
		}
		return this;
	}
	
	public static GridDialog create(Context context) {
		if(instance != null) {
			if(instance.dialog != null) {
				instance.dialog.dismiss();
			}
			instance = null;
		}
		instance = new GridDialog(context);
		return instance;
	}
	
	private class GridItem {
		String text;
		boolean selected;
		
		GridItem(String text) {
			this.text = text;
			this.selected = false;
		}
	}
	
	private class GridAdapter extends BaseAdapter {

		private List<GridItem> items;

		@Override
		public Object getItem(int position) {
			return getItemAt(position);
		}
		
		public GridAdapter(List<GridItem> items) {
			this.items = items;
		}

		@Override
		public int getCount() {
			return items.size();
		}
		
		public GridItem getItemAt(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			if(view == null) {
				// Each cell's root view is used directly as the TextView, so the item layout's
				// root must be a TextView.
				view = View.inflate(parent.getContext(), R.layout.grid_dialog_item, null);
			}
			
			final GridItem item = getItemAt(position);
			TextView textView = (TextView) view;
			textView.setText(item.text);
			
			final View viewCopy = view;
			// The click listener is replaced on every bind, so a recycled cell toggles the item it
			// now shows, not the one it showed before.
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					item.selected = !item.selected;
					if(item.selected) {
						// Only the clicked cell is recolored; the grid itself is not redrawn.
						viewCopy.setBackgroundColor(0xFFFFE000);
					} else {
						viewCopy.setBackgroundColor(0x08000000);
					}
				}
			});
			
			// Setting the background on every bind stops a recycled cell from keeping its previous
			// item's color: alpha 0xFF when selected, 0x08 when not.
			if(item.selected) {
				view.setBackgroundColor(0xFFFFE000);
			} else {
				view.setBackgroundColor(0x08000000);
			}
			return view;
		}
		
		/**
		 * A fresh list is built on each call, so the listener may keep or change it without
		 * touching the adapter.
		 */
		public List<String> getSelectedItems() {
			List<String> selected = new ArrayList<>();
			for(GridItem item: items) {
				if(item.selected) {
					selected.add(item.text);
				}
			}
			return selected;
		}
		
		public List<String> getUnselectedItems() {
			List<String> unselected = new ArrayList<>();
			for(GridItem item: items) {
				if(!item.selected) {
					unselected.add(item.text);
				}
			}
			return unselected;
		}
		
	}

}
