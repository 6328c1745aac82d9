/*
 * Builds a configurable dialog through chained setters. The constructor inflates the layout and
 * hides every part, and each setter reveals only what it fills: the title with the top divider,
 * the message, the item list, and each button with the action bar and the bottom divider. Parts
 * never set stay hidden. create keeps one static instance and dismisses the previous dialog before
 * building a new one, and show clears the dialog reference on dismissal so create can tell whether
 * one is still open. Item and button clicks go to caller listeners, which receive the CustomDialog
 * and must dismiss it themselves, since no handler here does.
 */
package com.cyrano.zaozao.e;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cyrano.client.dialog.CustomDialog;
import com.cyrano.client.dialog.DialogGravity;
import com.cyrano.zaozao.R;

import java.util.List;

public class ActionDialog {

    /**
     * Holds the dialog most recently built by create; it is used only to dismiss that dialog when
     * the next one is made.
     */
    private static ActionDialog instance;

    /**
     * Becomes null once a shown dialog is dismissed, through the listener set in show.
     */
    private CustomDialog dialog;
    private TextView titleView;
    private TextView messageView;
    private TextView cancelButton;
    private TextView confirmButton;
    private ListView listView;
    private View topDivider;
    private View bottomDivider;
    private View actionLayout;

    /**
     * Touching outside cancels the dialog. All eight parts start hidden so that only the setters
     * decide what appears.
     */
    public ActionDialog(Context context) {
        dialog = new CustomDialog(context, R.layout.dialog);
        dialog.setCancelOnTouchOutside(true);
        titleView = dialog.findViewById(R.id.title);
        messageView = dialog.findViewById(R.id.message);
        cancelButton = dialog.findViewById(R.id.cancel);
        confirmButton = dialog.findViewById(R.id.besure);
        listView = dialog.findViewById(R.id.list);
        actionLayout = dialog.findViewById(R.id.action);
        topDivider = dialog.findViewById(R.id.line1);
        bottomDivider = dialog.findViewById(R.id.line2);


        titleView.setVisibility(View.GONE);
        messageView.setVisibility(View.GONE);
        confirmButton.setVisibility(View.GONE);
        cancelButton.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);
        actionLayout.setVisibility(View.GONE);
        topDivider.setVisibility(View.GONE);
        bottomDivider.setVisibility(View.GONE);
    }

    public ActionDialog setMessage(String message) {
        messageView.setVisibility(View.VISIBLE);
        messageView.setText(message);
        return this;
    }

    public ActionDialog setTitle(String title) {
        topDivider.setVisibility(View.VISIBLE);
        titleView.setVisibility(View.VISIBLE);
        titleView.setText(title);
        return this;
    }

    /**
     * The listener receives the dialog and the text of the tapped row. The height cap is applied
     * right after the adapter is set, because adjustListHeight reads the adapter back from the
     * list.
     */
    public ActionDialog setItems(List<String> items, ItemClickListener itemClickListener) {
        listView.setVisibility(View.VISIBLE);
        listView.setAdapter(new ChoiceAdapter(dialog, items, itemClickListener));
        adjustListHeight();
        return this;
    }

    /**
     * A missing adapter, or a list of five items or fewer, keeps its layout height. Longer lists
     * are sized from their first row at five rows: with 48 px rows and 8 items the list becomes
     * 240 px tall and the rest scroll. This assumes every row is as tall as the first.
     */
    private void adjustListHeight() {
        ListAdapter listAdapter = listView.getAdapter();
        if(listAdapter == null || listAdapter.getCount() <= 5) {
            return;
        }

        View listItem = listAdapter.getView(0, null, listView);
        // Passing 0 for both specs means unspecified with size 0, so the row reports its natural
        // height.
        listItem.measure(0, 0);
        int singleHeight = listItem.getMeasuredHeight();
        listView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, singleHeight * 5));
    }

    public ActionDialog setGravity(DialogGravity gravity) {
        dialog.setGravity(gravity);
        return this;
    }

    /**
     * With a null listener a click does nothing and the dialog stays open. A later call replaces
     * both the text and the listener.
     */
    public ActionDialog setCancelButton(String text, final ButtonClickListener listener) {
        cancelButton.setText(text);
        actionLayout.setVisibility(View.VISIBLE);
        bottomDivider.setVisibility(View.VISIBLE);
        cancelButton.setVisibility(View.VISIBLE);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onButtonClick(dialog);
                }
            }
        });
        return this;
    }

    /**
     * Behaves the same as setCancelButton but for the confirm button; showing either button
     * reveals the shared action bar.
     */
    public ActionDialog setConfirmButton(String text, final ButtonClickListener listener) {
        confirmButton.setText(text);
        actionLayout.setVisibility(View.VISIBLE);
        bottomDivider.setVisibility(View.VISIBLE);
        confirmButton.setVisibility(View.VISIBLE);

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onButtonClick(dialog);
                }
            }
        });
        return this;
    }

    /**
     * The dismiss listener is set here rather than in the constructor, so only dialogs that were
     * actually shown clear the reference.
     */
    public void show() {
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                ActionDialog.this.dialog = null;
            }
        });

        dialog.show();
    }

    /**
     * For example, create A, show A, then create B: A's dialog is still open, so it is dismissed
     * before B becomes the instance. If A was already dismissed, its dialog field is null and only
     * the reference is dropped.
     */
    public static ActionDialog create(Context context) {
        if (instance != null) {
            if(instance.dialog != null) {
                instance.dialog.dismiss();
            }
            instance = null;
        }
        instance = new ActionDialog(context);
        return instance;
    }

    /**
     * Adapter whose rows show the item strings; the position doubles as the item id, and getItem
     * returns the text.
     */
    private class ChoiceAdapter extends BaseAdapter {

        private CustomDialog dialog;
        private List<String> items;
        private ItemClickListener itemClickListener;

        public ChoiceAdapter(CustomDialog dialog, List<String> items, ItemClickListener itemClickListener) {
            this.dialog = dialog;
            this.items = items;
            this.itemClickListener = itemClickListener;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return getItemText(position);
        }

        public String getItemText(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A recycled row is reused as it is, and its click listener is replaced on every bind,
            // so a recycled row reports its new position, not the one it was first built for.
            if (convertView == null) {
                convertView = View.inflate(parent.getContext(), R.layout.dialog_item, null);
            }

            TextView textView = convertView.findViewById(R.id.content);
            textView.setText(getItemText(position));

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(dialog, getItemText(position));
                    }
                }
            });

            return convertView;
        }
    }

    public interface ButtonClickListener {
        void onButtonClick(CustomDialog dialog);
    }

    public interface ItemClickListener {
        void onItemClick(CustomDialog dialog, String content);
    }

}
