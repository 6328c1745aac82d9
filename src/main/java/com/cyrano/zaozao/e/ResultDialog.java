/*
 * Builds a result dialog with an icon, an optional title and message, and one button that closes
 * it. Setters are chained, and the title and message stay hidden unless they are given non-empty
 * text. create keeps one static instance and dismisses the previous dialog first. show clears the
 * dialog reference on dismissal, and both create and show check that reference before using it.
 */
package com.cyrano.zaozao.e;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrano.client.dialog.CustomDialog;
import com.cyrano.zaozao.R;

public class ResultDialog {

    private static ResultDialog instance;

    private CustomDialog dialog;
    private ImageView iconView;
    private TextView titleView;
    private TextView messageView;

    /**
     * Unlike ActionDialog, the button is wired here and always dismisses, and touching outside
     * also cancels. The icon view has no default image set here.
     */
    public ResultDialog(Context context) {
        dialog = new CustomDialog(context, R.layout.result_dialog);
        dialog.setCancelOnTouchOutside(true);
        iconView = dialog.findViewById(R.id.icon);
        titleView = dialog.findViewById(R.id.title);
        messageView = dialog.findViewById(R.id.message);

        View confirmButton = dialog.findViewById(R.id.besure);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        titleView.setVisibility(View.GONE);
        messageView.setVisibility(View.GONE);
    }

    public ResultDialog setIcon(int iconId) {
        iconView.setImageResource(iconId);
        return this;
    }

    /**
     * A null or empty title is ignored, so the view keeps its hidden state or any earlier text.
     */
    public ResultDialog setTitle(String title) {
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
            titleView.setVisibility(View.VISIBLE);
        }
        return this;
    }

    /**
     * Follows the same rule as setTitle: empty or null text leaves the message as it was.
     */
    public ResultDialog setMessage(String message) {
        if (!TextUtils.isEmpty(message)) {
            messageView.setText(message);
            messageView.setVisibility(View.VISIBLE);
        }
        return this;
    }

    /**
     * After a dismissal the dialog field is null, so calling show again does nothing instead of
     * reopening the dialog.
     */
    public ResultDialog show() {
        if(dialog != null) {
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    ResultDialog.this.dialog = null;
                }
            });

            dialog.show();
        }

        return this;
    }

    /**
     * Dismisses any still-open dialog from the previous create before building a new one, so at
     * most one dialog from create is open at a time.
     */
    public static ResultDialog create(Context context) {
        if (instance != null) {
            if (instance.dialog != null) {
                instance.dialog.dismiss();
            }
            instance = null;
        }
        instance = new ResultDialog(context);
        return instance;
    }

}
