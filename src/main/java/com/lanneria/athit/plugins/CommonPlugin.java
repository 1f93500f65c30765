/*
 * Handles the general page-to-native actions: coloured toasts, a two-button alert that reports the
 * tapped button back to the page, a shared loading dialog, opening and closing web-view screens,
 * refreshing the top screen, opening a user profile, and relaying a web login to native listeners.
 * The static activity is refreshed from cordova on each execute. The handlers and LoadingHolder
 * share it, and LoadingHolder rebuilds its dialog whenever that activity changes. Closing and
 * refreshing act on the ActivityStack top, not on the hosting activity.
 */
package com.lanneria.athit.plugins;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.Toast;

import com.lanneria.athit.R;
import com.lanneria.athit.app.ActivityStack;
import com.lanneria.athit.evtdroid.eventmanager.SingletonEventManager;
import com.lanneria.athit.evtdroid.event.Event;
import com.lanneria.athit.model.AppPreferences;
import com.lanneria.athit.ui.activity.LoginActivity;
import com.lanneria.athit.ui.activity.base.BaseCircleWebViewActivity;
import com.lanneria.athit.ui.nativeApplication.IM.UserProfileActivity;
import com.lanneria.athit.ui.widget.ColorToast;
import com.lanneria.athit.ui.widget.LoadingDialog;
import com.lanneria.athit.util.CommonAlertDialog;

import java.util.HashMap;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Cordova 通用插件
 */
public class CommonPlugin extends BasePlugin {

  /**
   * Static, so every instance and the nested holder see whichever activity the latest initialize
   * or execute call stored.
   */
  private static Activity activity = null;
  /**
   * Built once in initialize with that moment's activity, and passed back into its own show
   * methods.
   */
  private ColorToast toast = null;
  /**
   * Created lazily by the first profile request, then reused.
   */
  private AppPreferences session = null;

  /**
   * These names are compile-time constant Strings, which is what allows them as switch case
   * labels.
   */
  private final String showToastAction = "showToast";//显示 Toast 消息
  private final String showAlertAction = "showAlert";//显示 Alert 消息
  private final String createWebViewAction = "createWebView";//创建 WebView
  private final String showLoadingAction = "showLoading";//显示加载框
  private final String hideLoadingAction = "hideLoading";//关闭加载框
  private final String destroyWebViewAction = "destroyWebView";//关闭 WebView
  private final String refreshWebViewAction = "refreshWebView";//刷新 WebView 内容
  private final String callToUserDetailAction = "callToUserDetail";//打开用户个人信息
  private final String loginSuccessAction = "loginSuccess";//用户在 H5 登录成功通知


  @Override
  public void initialize(CordovaInterface cordova, CordovaWebView webView) {
    super.initialize(cordova, webView);

    activity = this.cordova.getActivity();
    toast = new ColorToast(CommonPlugin.activity);
  }

  @Override
  public boolean execute(String action, JSONArray args, CallbackContext cbc) throws JSONException {
    activity = this.cordova.getActivity();//静态字段，可能仍是后打开（已关闭）的页面
    switch (action) {
      case showToastAction://显示 Toast 消息
        showToast(args);
        break;
      case showAlertAction://显示 Alert 消息，支持用户响应
        showAlert(args, cbc);
        break;
      case showLoadingAction://显示加载框
        showLoading(args);
        break;
      case hideLoadingAction://关闭加载框
        hideLoading();
        break;
      case createWebViewAction://创建 WebView
        createWebView(args);
        break;
      case destroyWebViewAction://关闭 WebView
        destroyWebView(args);
        break;
      case refreshWebViewAction://刷新 WebView
        refreshWebView2();
        break;
      case callToUserDetailAction://打开用户详情（前提是必须登录）
        callToUserDetail(args);
        break;
      case loginSuccessAction://用户在 H5 登录成功，通知原生登录成功
        loginSuccess(args);
        break;
      default:
        break;
    }

    // Reports every action as handled, even unknown names, and only showAlert completes the
    // callback.
    return true;
  }

  /**
   * @describe Toast信息
   */
  private void showToast(JSONArray args) throws JSONException {
    String text = args.getString(0).trim();
    String type = args.optString(1, "primary");
    // Slot 2 equal to 1 selects the long duration; an absent slot or any other value gives the
    // short one.
    int len = args.optInt(2, 0) == 1 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT;

    // Maps the type name to an index, e.g. "danger" gives 1 and then showDangerToast. An unknown
    // type leaves -1, and no toast is shown.
    int style = -1;
    switch (type) {
      case "primary":
        style = 0;
        break;
      case "danger":
        style = 1;
        break;
      case "success":
        style = 2;
        break;
      case "info":
        style = 3;
        break;
      case "warning":
        style = 4;
        break;
      default:
        break;
    }
    switch (style) {
      case 0:
        toast.showPrimaryToast(activity, toast, text, len);
        break;
      case 1:
        toast.showDangerToast(activity, toast, text, len);
        break;
      case 2:
        toast.showSuccessToast(activity, toast, text, len);
        break;
      case 3:
        toast.showInfoToast(activity, toast, text, len);
        break;
      case 4:
        toast.showWarningToast(activity, toast, text, len);
        break;
      default:
        break;
    }
  }

  /**
   * @param args details
   * @describe webView alert信息
   */
  private void showAlert(JSONArray args, final CallbackContext cbc) throws JSONException {
    String msg = args.getString(0);
    String leftBtnTxt = args.optString(1, "取消");
    String rightBtnTxt = args.optString(2, "确定");

    // The page's callback completes only when one of the two known button ids is clicked, sending
    // {"type":"cancel"} or {"type":"check"}; other view ids send nothing.
    CommonAlertDialog.show(activity, msg, leftBtnTxt, rightBtnTxt, new CommonAlertDialog.OnAlertDialogButtonClick() {
      @Override
      public void onClick(View v, AlertDialog alertDialog) throws JSONException {
        JSONObject jo = new JSONObject();
        switch (v.getId()) {
          case R.id.cancel_text:
            alertDialog.dismiss();
            jo.put("type", "cancel");
            cbc.success(jo);
            break;
          case R.id.check_text:
            alertDialog.dismiss();
            jo.put("type", "check");
            cbc.success(jo);
            break;
        }
      }
    });
  }

  /**
   * showLoading
   * 显示加载动画
   *
   * @param args JSON信息
   */
  private void showLoading(JSONArray args) throws JSONException {
    String txt = args.optString(0, "加载中");
    boolean cancelable = args.optBoolean(1, true);
    // getInstance runs first, so the dialog belongs to the current activity before its text is set
    // and it is shown.
    LoadingHolder.getInstance().configure(txt, cancelable).show();
  }

  /**
   * hideLoading
   * 关闭加载动画
   */
  private void hideLoading() {
    LoadingHolder.getInstance().hide();
  }

  /**
   * createWebView
   * WebView其实就是打开一个活动
   *
   * @param args JSON信息
   * @throws JSONException e
   */
  private void createWebView(JSONArray args) throws JSONException {
    // Same six-slot argument layout and extra keys as CirclePlugin's open handlers, but the target
    // is BaseCircleWebViewActivity.
    String loadUrl = args.getString(0);
    boolean showTitleBar = args.optBoolean(1, true);
    String title = args.getString(2);
    String titlebarColor = args.getString(3);
    String json = args.getString(4);
    boolean canRefresh = args.getBoolean(5);

    Intent intent = new Intent(activity, BaseCircleWebViewActivity.class);
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    intent.putExtra("load_url", loadUrl)
        .putExtra("show_titlebar", showTitleBar)
        .putExtra("titlebar_color", titlebarColor)
        .putExtra("title", title)
        .putExtra("json", json)
        .putExtra("canRefresh", canRefresh);
    activity.startActivity(intent);
  }

  /**
   * destroyWebView
   * 删除当前WebView页面
   *
   * @param args JSON 信息
   */
  private void destroyWebView(JSONArray args) throws JSONException {
    String text = args.getString(0);
    // Overwrites slot 2 with 0, so the reused showToast picks the short duration; slot 0 is the
    // text and slot 1 the optional type.
    args.put(2, 0);

    //有提示文本时先显示短时 Toast
    if (null != text && text.length() > 0) {
      showToast(args);
    }

    //延时关闭WebView
    new Handler().postDelayed(new Runnable() {
      @Override
      public void run() {
        ActivityStack.getInstance().finishTopActivity();
      }
    }, 50); // 间隔50ms执行
  }

  /**
   * refreshWebView
   * 刷新当前WebView页面
   *
   */
  private void refreshWebView2() throws JSONException {
    // Only a BaseCircleWebViewActivity at the top of the stack is refreshed; any other top
    // activity leaves this as a no-op.
    Activity topActivity = ActivityStack.getInstance().getTopActivity();
    if (topActivity instanceof BaseCircleWebViewActivity) {
      ((BaseCircleWebViewActivity) topActivity).refreshWebView();
    }
  }

  /**
   * callToUserDetail
   *
   * @param jsonArray 某个用户信息
   * @throws JSONException e
   */
  private void callToUserDetail(JSONArray jsonArray) throws JSONException {
    // Built once with the Cordova activity as context, then kept for later calls.
    if (session == null) {
      //要传入 Activity 的上下文才行
      session = new AppPreferences(cordova.getActivity());
    }

    // A logged-out user gets a toast and the login screen instead of the profile.
    if (session.getBoolean("is_login")) {
      String unionid = jsonArray.getString(0);
      // An empty unionid shows an info toast rather than opening a profile.
      if (null != unionid && unionid.length() >= 1) {
        Intent intent = new Intent(activity, UserProfileActivity.class);
        intent.putExtra("unionid", unionid);
        activity.startActivity(intent);

      } else {
        toast.showInfoToast(activity, toast, "用户数据获取失败", Toast.LENGTH_SHORT);
      }
    } else {
      toast.showPrimaryToast(cordova.getActivity(), toast, "请先登录", Toast.LENGTH_SHORT);
      Intent intent = new Intent(cordova.getActivity(), LoginActivity.class);
      cordova.getActivity().startActivity(intent);
    }
  }

  /**
   * 用户在 H5 登录成功
   * 通知原生进行登录成功后续操作即可
   *
   * @param jsonArray success data
   */
  public void loginSuccess(JSONArray jsonArray) throws JSONException {
    // Slot 0 must hold a JSON object as text. A blank string throws RuntimeException out of
    // execute, and malformed text throws JSONException from the JSONObject constructor.
    String data = jsonArray.getString(0);
    if (null == data || data.trim().length() < 1) {
      throw new RuntimeException("success data can't be null!");
    } else {
      JSONObject jsonObject = new JSONObject(data);
      HashMap<String, Object> map = new HashMap<>();
      map.put("data", jsonObject);
      // Listeners for this event name get the parsed object under the key "data".
      SingletonEventManager.getInstance().trigger(new Event("trigger_for_unification_login_refresh", map));
    }
  }

  /**
   * Dialog LoadingIndicatorDialog Holder
   * 创建单例模式 Dialog，保证每个页面的 Dialog 只创建一次
   */
  private static class LoadingHolder {
    /**
     * At most one holder exists at a time, and it is replaced whenever the static activity
     * changes.
     */
    private static LoadingHolder instance = null;
    private LoadingDialog dialog = null;
    /**
     * Records the activity at construction, so getInstance can tell whether the holder belongs to
     * an earlier page.
     */
    private final Activity owner = CommonPlugin.activity;

    private LoadingHolder() {
      // dialog is always null here, so every new holder creates its own LoadingDialog on the
      // current activity.
      if (null == dialog) {
        dialog = new LoadingDialog(CommonPlugin.activity);
      }
    }

    /**
     * 共享对象
     * 同步锁
     *
     * @return 单例 LoadingDialog
     */
    public static LoadingHolder getInstance() {
      // Double-checked: the outer test skips the lock in the usual case. The inner test keeps two
      // threads that both saw a stale holder from each building one.
      if (null == instance || instance.owner != CommonPlugin.activity) {
        synchronized (LoadingHolder.class) {
          if (null == instance || instance.owner != CommonPlugin.activity) {
            instance = new LoadingHolder();
          }
        }
      }

      return instance;
    }

    /**
     * configure
     * 配置 Dialog
     *
     * @param txt        LoadingMsg
     * @param cancelable 点击能否被取消
     * @return Loading Holder
     */
    private LoadingHolder configure(String txt, boolean cancelable) {
      dialog.setLoadingText(txt);
      dialog.setCancelable(false);//不能用按钮关闭
      dialog.setCanceledOnTouchOutside(false);
      return this;
    }

    /**
     * show
     * 显示
     */
    public void show() {
      // Guards the call, although the constructor always assigns a dialog.
      if (null != dialog) {
        dialog.showDialog();
      }
    }

    /**
     * 隐藏
     */
    public void hide() {
      if (null != dialog) {
        dialog.cancelDialog();
      }
    }
  }
}
