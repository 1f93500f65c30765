/*
 * Runnable that SdkUtils.notifyFailure posts to the UI thread, where it passes a FailResult's code
 * and message to the callback's onFailure.
 */
package com.alibaba.sdk.android.util;

import com.alibaba.sdk.android.FailResult;
import com.alibaba.sdk.android.callback.FailureCallback;

final class FailureNotifier implements Runnable {
   final FailureCallback callback;
   final FailResult result;

   FailureNotifier(FailureCallback callback, FailResult result) {
      this.callback = callback;
      this.result = result;
   }

   @Override
   public final void run() {
      this.callback.onFailure(this.result.code, this.result.message);
   }
}
