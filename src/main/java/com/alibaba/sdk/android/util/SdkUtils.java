/*
 * Static helpers for the SDK: debug detection, Unicode escaping, RSA encryption, network and
 * process checks, manifest metadata lookup and unit conversion. The notifyFailure overloads and
 * showToast do no work themselves. They wrap their arguments in Runnables and hand them to
 * SdkContext.executorService.postUITask, so callbacks and toasts run on the UI thread.
 * isNetworkAvailable, checkMainProcess and getProcessName return a fixed default when
 * SdkContext.appContext is null. After the first successful lookup, the process name is kept in a
 * static field.
 */
package com.alibaba.sdk.android.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;

import com.alibaba.sdk.android.FailResult;
import com.alibaba.sdk.android.SdkConfig;
import com.alibaba.sdk.android.callback.FailureCallback;
import com.alibaba.sdk.android.context.SdkContext;
import com.alibaba.sdk.android.exception.SdkException;
import com.alibaba.sdk.android.task.RunnableTask;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.Iterator;
import java.util.List;

import javax.crypto.Cipher;

public class SdkUtils {
   /**
    * Prefix written before each four-digit hex escape in escapeUnicode: a backslash followed by u.
    */
   private static String unicodeEscapePrefix = "\\u";
   /**
    * Filled by getProcessName on its first successful lookup. A failed lookup leaves it null, so
    * the next call tries again.
    */
   private static String processName;

   /**
    * SdkConfig.debug forces true. Otherwise the answer comes from the installed application's
    * flags, and a package that cannot be found surfaces as a RuntimeException.
    */
   public static boolean isDebuggable() {
      if(SdkConfig.debug) {
         return true;
      } else {
         PackageManager manager = SdkContext.appContext.getPackageManager();

         ApplicationInfo info;
         try {
            info = manager.getApplicationInfo(SdkContext.appContext.getPackageName(), 16384);
         } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException(e);
         }

         // Bit value 2 of ApplicationInfo.flags is Android's FLAG_DEBUGGABLE, which is set when
         // the app is built debuggable.
         if((info.flags & 2) != 0) {
            return true;
         }

         return false;
      }
   }

   public static String escapeUnicode(String str) {
      StringBuilder strBuilder = new StringBuilder();

      for(int i = 0; i < str.length(); ++i) {
         char c = str.charAt(i);
         String part = null;
         if(c > 255) {
            StringBuilder partBuilder = new StringBuilder();
            partBuilder.append(unicodeEscapePrefix);
            String firstByte = Integer.toHexString(c >> 8);
            if(firstByte.length() == 1) {
               partBuilder.append("0");
            }

            partBuilder.append(firstByte);
            String secondByte = Integer.toHexString(c & 255);
            if(secondByte.length() == 1) {
               partBuilder.append("0");
            }

            partBuilder.append(secondByte);
            part = partBuilder.toString();
         } else {
            part = Character.toString(c);
         }

         strBuilder.append(part);
      }

      return strBuilder.toString();
   }

   /**
    * A null callback is ignored without error. Otherwise the exception is wrapped and handed to
    * postUITask rather than delivered here.
    */
   public static void notifyFailure(FailureCallback callback, SdkException exception) {
      if(callback != null) {
         SdkContext.executorService.postUITask(new ExceptionFailureNotifier(callback, exception));
      }

   }

   /**
    * Takes a ready FailResult, which FailureNotifier later splits into code and message.
    */
   public static void notifyFailure(FailureCallback callback, FailResult failResult) {
      if(callback != null) {
         SdkContext.executorService.postUITask(new FailureNotifier(callback, failResult));
      }

   }

   public static void notifyFailure(FailureCallback callback, int code, String message) {
      if(callback != null) {
         SdkContext.executorService.postUITask(new CodeFailureNotifier(callback, code, message));
      }

   }

   public static void showSystemError() {
      showToast("com_taobao_tae_sdk_system_exception");
   }

   /**
    * The toast is posted through the executor so that it is shown from the UI thread.
    */
   public static void showToast(String msgName) {
      SdkContext.executorService.postUITask(new ToastTask(msgName));
   }

   /**
    * Parses an X.509 (SubjectPublicKeyInfo) encoded public key. An unavailable algorithm or
    * malformed bytes become unchecked RuntimeExceptions.
    */
   private static PublicKey toRsaPublicKey(byte[] key) {
      KeyFactory keyFactory = null;
      X509EncodedKeySpec x509 = new X509EncodedKeySpec(key);

      PublicKey keySpec;
      try {
         keyFactory = KeyFactory.getInstance("RSA");
      } catch (NoSuchAlgorithmException e) {
         throw new RuntimeException(e);
      }

      try {
         keySpec = keyFactory.generatePublic(x509);
      } catch (InvalidKeySpecException e) {
         throw new RuntimeException(e);
      }

      return keySpec;
   }

   /**
    * Encrypts with RSA/ECB/PKCS1Padding. The input is split into pieces of the cipher's block
    * size, each piece is encrypted with its own doFinal call, and the results are concatenated.
    * With a block size of 100 and 250 input bytes, the pieces are 100, 100 and 50 bytes. Every
    * failure is rethrown as a RuntimeException, and an empty input yields an empty array.
    */
   public static byte[] rsaEncrypt(byte[] input, byte[] publicKey) {
      Cipher localCipher = null;
      PublicKey rsaPublicKey;

      try {
         rsaPublicKey = toRsaPublicKey(publicKey);
         localCipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
      } catch (Exception e) {
         throw new RuntimeException(e);
      }

      try {
         // Mode 1 is Cipher.ENCRYPT_MODE.
         localCipher.init(1, rsaPublicKey);
      } catch (Exception e) {
         throw new RuntimeException(e);
      }

      int i = localCipher.getBlockSize();
      int j = 0;
      ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

      byte[] byt2;
      try {
         while(j < input.length) {
            // The last piece takes only the bytes that remain, so doFinal never reads past the end
            // of the array.
            int dataLength = input.length - j < i?input.length - j:i;

            try {
               outputStream.write(localCipher.doFinal(input, j, dataLength));
            } catch (Exception e) {
               throw new RuntimeException(e);
            }

            j += i;
         }

         byt2 = outputStream.toByteArray();
      } finally {
         // Runs in finally, so the stream is closed even when encrypting a piece throws.
         IoUtils.closeQuietly(outputStream);
      }

      return byt2;
   }

   /**
    * Without an application context the check cannot run, so the network is assumed to be
    * available.
    */
   public static boolean isNetworkAvailable() {
      return SdkContext.appContext == null?true:isNetworkConnected(SdkContext.appContext);
   }

   /**
    * Returns true as soon as any network reports CONNECTED or CONNECTING, so a link still being
    * set up counts as connected. Returns false when the manager or its list is missing, or when
    * every entry is null or in another state.
    */
   public static boolean isNetworkConnected(Context context) {
      ConnectivityManager manager = (ConnectivityManager)context.getSystemService("connectivity");
      if(manager != null) {
         NetworkInfo[] info = manager.getAllNetworkInfo();
         if(info != null) {
            NetworkInfo[] infos = info;
            int length = info.length;

            for(int index = 0; index < length; ++index) {
               NetworkInfo networkInfo = infos[index];
               if(networkInfo != null && (networkInfo.getState() == NetworkInfo.State.CONNECTED || networkInfo.getState() == NetworkInfo.State.CONNECTING)) {
                  return true;
               }
            }

            return false;
         }
      }

      return false;
   }

   /**
    * Builds a RunnableTask around the runnable, passing along the activity, callback and
    * identifier, and starts it at once with no arguments.
    */
   public static void executeTask(Activity activity, FailureCallback callback, Runnable runnable, String identifier) {
      RunnableTask task = new RunnableTask(activity, callback, runnable, identifier);
      task.execute(new Void[0]);
   }

   /**
    * Null-aware equality: two nulls are equal, and a null never equals a non-null value.
    */
   public static boolean objectsEqual(Object value1, Object value2) {
      return value1 == null?value2 == null:value1.equals(value2);
   }

   /**
    * Reads one manifest meta-data entry (flag 128 is GET_META_DATA) and returns it as text, so an
    * integer value 5 comes back as "5". Any lookup failure, missing bundle or missing key gives
    * null.
    */
   public static String getMetaData(Context context, String key) {
      try {
         ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), 128);
         if(appInfo.metaData != null) {
            Object value = appInfo.metaData.get(key);
            return value != null?value.toString():null;
         }
      } catch (Exception e) {
         ;
      }

      return null;
   }

   /**
    * Prints the full trace into an in-memory string instead of a stream.
    */
   public static String getStackTraceString(Throwable e) {
      StringWriter writer = new StringWriter();
      PrintWriter printWriter = new PrintWriter(writer);
      e.printStackTrace(printWriter);
      return writer.toString();
   }

   /**
    * Returns 1 when the current process name equals the package name, 0 when it differs, and -1
    * when there is no context or no name could be found.
    */
   public static int checkMainProcess() {
      int ret = -1;
      if(SdkContext.appContext != null) {
         String packageName = getProcessName();
         if(packageName != null) {
            ret = packageName.equals(SdkContext.appContext.getPackageName())?1:0;
         }
      }

      return ret;
   }

   /**
    * Finds the running process whose pid matches this one and caches its name. No context, a null
    * list, no match or any exception gives null, and null results are not cached.
    */
   public static String getProcessName() {
      if(SdkContext.appContext == null) {
         return null;
      } else if(processName != null) {
         return processName;
      } else {
         try {
            ActivityManager am = (ActivityManager)SdkContext.appContext.getSystemService("activity");
            List<ActivityManager.RunningAppProcessInfo> runningApps = am.getRunningAppProcesses();
            if(runningApps == null) {
               return null;
            } else {
               int pid = android.os.Process.myPid();
               Iterator<ActivityManager.RunningAppProcessInfo> iterator = runningApps.iterator();

               while(iterator.hasNext()) {
                  ActivityManager.RunningAppProcessInfo appInfo = iterator.next();
                  if(appInfo.pid == pid) {
                     processName = appInfo.processName;
                     return appInfo.processName;
                  }
               }

               return null;
            }
         } catch (Exception e) {
            return null;
         }
      }
   }

   /**
    * Treats socket timeouts, EOF and connect failures as network errors. Only the throwable itself
    * and its direct cause are checked, so a match two causes deep is not detected.
    */
   public static boolean isNetworkException(Throwable throwable) {
      boolean result = throwable instanceof SocketTimeoutException || throwable instanceof EOFException || throwable instanceof ConnectException;
      if(!result) {
         Throwable cause = throwable.getCause();
         if(cause == null) {
            return false;
         } else {
            return cause instanceof SocketTimeoutException || cause instanceof EOFException || cause instanceof ConnectException;
         }
      } else {
         return true;
      }
   }

   /**
    * Multiplies by the display density and truncates toward zero. For example, 10 dip at density
    * 1.5 gives 15 px, and 3 dip at density 2.75 gives 8 px rather than 8.25.
    */
   public static int dipToPixels(Context context, float dipValue) {
      DisplayMetrics metrics = context.getResources().getDisplayMetrics();
      return (int)(metrics.density * dipValue);
   }
}
