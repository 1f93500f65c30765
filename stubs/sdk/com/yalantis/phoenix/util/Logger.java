// Stand-in for Yalantis Phoenix's logger (com.yalantis.phoenix.util.Logger).
package com.yalantis.phoenix.util;

import android.util.Log;

public class Logger {
    private static final String TAG = "Phoenix";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }
}
