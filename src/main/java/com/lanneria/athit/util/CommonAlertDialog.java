/*
 * Shows a centred, lightly dimmed dialog built from a custom layout with a message, an optional
 * cancel button and a confirm button, and sends both button clicks to one listener. The dialog is
 * shown first and its window content is then replaced with the inflated view. The code never
 * dismisses it, so the listener receives the dialog in order to close it.
 */
package com.lanneria.athit.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanneria.athit.R;

import org.json.JSONException;

public class CommonAlertDialog {
    /**
     * listener is called without a null check, so a null listener throws when a button is tapped;
     * the listener tells the two buttons apart by the view it receives.
     */
    public static void show(final Activity activity, String dlgMessage, String cancelText, String checkText, final OnAlertDialogButtonClick listener) {
        View view = View.inflate( activity, R.layout.common_alert_dialog, null);
        TextView alertMessage = (TextView) com.github.fenlaza.util.ViewFinder.findView(view, R.id.alert_message);
        TextView cancelTxt = (TextView) com.github.fenlaza.util.ViewFinder.findView(view, R.id.cancel_text);
        TextView checkTxt = (TextView) com.github.fenlaza.util.ViewFinder.findView(view, R.id.check_text);
        LinearLayout middleDivider = (LinearLayout) com.github.fenlaza.util.ViewFinder.findView(view, R.id.middle_divider);

        alertMessage.setText(dlgMessage);
        checkTxt.setText(checkText);

        final AlertDialog dialog = new AlertDialog.Builder(activity).create();
        dialog.show();
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        // A back press or a tap outside closes the dialog without calling the listener.
        dialog.getWindow().setDimAmount(0.2f);

        Window window = dialog.getWindow();
        window.setContentView(view);
        window.setGravity(Gravity.CENTER);

        // A null or empty cancelText hides both the cancel button and the divider, which leaves a
        // single confirm button.
        if(cancelText != null && !cancelText.equals("")) {
            cancelTxt.setText(cancelText);
            cancelTxt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // A JSONException thrown by the listener is printed and swallowed here,
                        // and the same happens for the confirm button.
                        listener.onClick(view, dialog);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {
            cancelTxt.setVisibility(View.GONE);
            middleDivider.setVisibility(View.GONE);
        }

        checkTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    listener.onClick(view, dialog);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public interface OnAlertDialogButtonClick {
        public void onClick(View view, AlertDialog dialog) throws JSONException;
    }
}
