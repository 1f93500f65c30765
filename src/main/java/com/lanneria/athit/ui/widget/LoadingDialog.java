/*
 * Wraps a second Dialog, built from the loading_dialog layout with the LoadingDialog style, which
 * shows a progress bar and optional text. Callers use showDialog and cancelDialog on this object.
 * The inner dialog is what appears, and the cancelable flag and the text apply to it rather than
 * to this Dialog itself.
 */
package com.lanneria.athit.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanneria.athit.R;

public class LoadingDialog extends Dialog {


    private TextView loading_text;
    private ProgressBar loading_progress;
    /**
     * The dialog that is actually shown. It is created in initLoadingDialog from the context given
     * to the constructor.
     */
    private Dialog loadingDialog;

    public LoadingDialog(Context context) {
        super(context);
        initLoadingDialog(context);
    }

    public LoadingDialog(Context context, int theme) {
        super(context, theme);
        initLoadingDialog(context);
    }

    protected LoadingDialog(Context context, boolean cancelable,
                            DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        initLoadingDialog(context);
    }


    private void initLoadingDialog(Context context) {

        View view = View.inflate(context, R.layout.loading_dialog, null);
        loading_progress = (ProgressBar) view.findViewById(R.id.loading_progress);
        loading_text = (TextView) view.findViewById(R.id.loading_text);
        loadingDialog = new Dialog(context, R.style.LoadingDialog);
        loadingDialog.setContentView(view);
        // New instances start cancelable; call setDialogCancelable(false) afterwards to stop
        // back-press cancelling.
        setDialogCancelable(true);
    }

    public void setDialogCancelable(boolean cancelable) {
        loadingDialog.setCancelable(cancelable);
    }

    public void setLoadingText(String text) {
        if (loading_text != null)
            loading_text.setText(text);
    }

    public void showDialog() {
        loading_progress.setVisibility(View.VISIBLE);
        loadingDialog.show();
    }

    public void cancelDialog() {
        // Hides the progress bar before dismissing, and showDialog makes it visible again, so the
        // same instance can be shown more than once.
        loading_progress.setVisibility(View.GONE);
        loadingDialog.dismiss();
    }
}
