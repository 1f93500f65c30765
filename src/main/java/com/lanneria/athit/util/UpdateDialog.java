/*
 * Builds an update prompt once in the constructor and shows it on demand. The title carries the
 * version name and the message the change log; the positive button hands the URL to whatever
 * activity handles ACTION_VIEW.
 */
package com.lanneria.athit.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * Tells of a new version with its change log; "立即更新" opens the download address.
 */
public class UpdateDialog {

    private final AlertDialog dialog;

    public UpdateDialog(final Activity activity, final String url, int verCode, String verName, String log) {
        dialog = new AlertDialog.Builder(activity)
                .setTitle("发现新版本 " + verName)
                .setMessage(log)
                .setNegativeButton("以后再说", null)
                .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        // AlertDialog closes on either button by itself, so the negative button
                        // needs no listener.
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    }
                })
                .create();
    }

    public void show() {
        dialog.show();
    }
}
