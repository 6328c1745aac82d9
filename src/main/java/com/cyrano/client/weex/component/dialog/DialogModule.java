/*
 * Exposes toast, alert, confirm, prompt, list, loading and grid dialogs to Weex JS, each built
 * from a JSON argument whose absent fields fall back to fixed defaults. Every method except toast
 * first requires the instance context to be an Activity; otherwise it logs and returns with no
 * reply. Button handlers dismiss their dialog before calling back, and every callback is
 * null-checked, so JS may omit it. The only state kept between calls is mLoadingDialog, which
 * loading replaces or clears.
 */
package com.cyrano.client.weex.component.dialog;

import android.app.Activity;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cyrano.client.dialog.ButtonClickListener;
import com.cyrano.client.dialog.CommonDialog;
import com.cyrano.client.dialog.CustomDialog;
import com.cyrano.client.dialog.DialogGravity;
import com.cyrano.client.dialog.GridClickListener;
import com.cyrano.client.dialog.GridDialog;
import com.cyrano.client.dialog.InputClickListener;
import com.cyrano.client.dialog.InputDialog;
import com.cyrano.client.dialog.ListClickListener;
import com.cyrano.client.dialog.ListDialog;
import com.cyrano.client.dialog.LoadingDialog;
import com.cyrano.client.dialog.ToastUtil;
import com.cyrano.client.input.KeyboardUtils;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;
import com.taobao.weex.utils.WXLogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Dialog module
 */
public class DialogModule extends WXModule {

    /**
     * Module name constant; note it is "modal", not "dialog".
     */
    public static final String NAME = "modal";

    /**
     * Button titles used when the JSON omits or empties okTitle or cancelTitle; they also come
     * back to JS as the result.
     */
    public static final String OK = "OK";
    public static final String CANCEL = "Cancel";
    /**
     * Public JSON keys read from the argument and written into prompt replies ("result", "data").
     */
    public static final String DEFAULT = "default";
    public static final String OK_TITLE = "okTitle";
    public static final String CANCEL_TITLE = "cancelTitle";
    public static final String TITLE =  "title";
    public static final String HINT = "hint";
    public static final String MESSAGE = "message";
    public static final String RESULT = "result";
    public static final String DATA = "data";
    /**
     * Keys used only inside this class: the loading switch, the list and grid item arrays, and the
     * grid reply fields.
     */
    private static final String SHOW = "show";
    private static final String LIST = "list";
    private static final String GRID = "grid";
    private static final String CHOSEN = "chosen";
    private static final String UNCHOSEN = "unChosen";


    /**
     * The loading dialog this module instance currently shows, or null when none is shown.
     */
    private LoadingDialog mLoadingDialog;

    @JSMethod(uiThread = true)
    public void toast(JSONObject jsObj) {
        // Starts empty, so a null argument or an absent message ends in the early return with no
        // toast.
        String message = "";
        if (null != jsObj) {
            try {
                message = jsObj.getString(MESSAGE);
            } catch (Exception e) {
                WXLogUtils.e("[WXModalUIModule] alert param parse error ", e);
            }
        }
        if (TextUtils.isEmpty(message)) {
            WXLogUtils.e("[WXModalUIModule] toast param parse is null ");
            return;
        }
        // toast alone skips the Activity check and uses whatever context the instance has.
        ToastUtil.makeToast(mWXSDKInstance.getContext(), message).show();
    }

    @JSMethod(uiThread = true)
    public void alert(JSONObject jsObj, final JSCallback callback) {
        // Alert, like the other dialogs, needs an Activity context; otherwise it logs and returns,
        // leaving the callback uncalled.
        if (!(mWXSDKInstance.getContext() instanceof Activity)) {
            WXLogUtils.e("when call list mWXSDKInstance.getContext() must instanceof Activity");
            return;
        }
        String message = "";
        String okTitle = OK;
        if (null != jsObj) {
            try {
                message = jsObj.getString(MESSAGE);
                // When message is present but okTitle is absent, getString sets okTitle to null,
                // which the empty check below turns back into "OK".
                okTitle = jsObj.getString(OK_TITLE);
            } catch (Exception e) {
                WXLogUtils.e("[WXModalUIModule] alert param parse error ", e);
            }
        }

        if (TextUtils.isEmpty(okTitle)) {
            okTitle = OK;
        }
        // JS receives the pressed button's title as a plain string, for example "OK", or "Got it"
        // if that was passed as okTitle.
        final String okResult = okTitle;
        CommonDialog.create(mWXSDKInstance.getContext())
                .setMessage(message)
                .setCancelable(false)
                .setConfirmButton(okTitle, new ButtonClickListener() {
                    @Override
                    public void onClick(CustomDialog dialog) {
                        dialog.dismiss();
                        if (callback != null) {
                            callback.invoke(okResult);
                        }
                    }
                })
                .show();
    }

    @JSMethod(uiThread = true)
    public void confirm(JSONObject jsObj, final JSCallback callback) {
        if (!(mWXSDKInstance.getContext() instanceof Activity)) {
            WXLogUtils.e("when call list mWXSDKInstance.getContext() must instanceof Activity");
            return;
        }
        String message = "";
        String okTitle = OK, cancelTitle = CANCEL;
        if (null != jsObj) {
            try {
                message = jsObj.getString(MESSAGE);
                okTitle = jsObj.getString(OK_TITLE);
                // If one getString throws, fields assigned before it keep their parsed values and
                // later ones keep the defaults.
                cancelTitle = jsObj.getString(CANCEL_TITLE);
            } catch (Exception e) {
                WXLogUtils.e("[WXModalUIModule] alert param parse error ", e);
            }
        }
        if (TextUtils.isEmpty(okTitle)) {
            okTitle = OK;
        }
        if (TextUtils.isEmpty(cancelTitle)) {
            cancelTitle = CANCEL;
        }
        // Each button returns its own title, so JS tells them apart by text: {"okTitle":"Yes"}
        // yields "Yes" on confirm and "Cancel" on cancel.
        final String okResult = okTitle;
        final String cancelResult = cancelTitle;
        CommonDialog.create(mWXSDKInstance.getContext())
                .setMessage(message)
                .setCancelable(false)
                .setConfirmButton(okTitle, new ButtonClickListener() {
                    @Override
                    public void onClick(CustomDialog dialog) {
                        dialog.dismiss();
                        if (callback != null) {
                            callback.invoke(okResult);
                        }
                    }
                })
                .setCancelButton(cancelTitle, new ButtonClickListener() {
                    @Override
                    public void onClick(CustomDialog dialog) {
                        dialog.dismiss();
                        if (callback != null) {
                            callback.invoke(cancelResult);
                        }
                    }
                })
                .show();
    }

    @JSMethod(uiThread = true)
    public void prompt(JSONObject jsObj, final JSCallback callback) {
        if (!(mWXSDKInstance.getContext() instanceof Activity)) {
            WXLogUtils.e("when call list mWXSDKInstance.getContext() must instanceof Activity");
            return;
        }
        String title = "";
        String message = "";
        String defaultText = "";
        // The "hint" default survives only when the argument is null. Any non-null JSON overwrites
        // it with getString's result, which is null if the key is absent; title, message and
        // default behave the same way.
        String hintText = "hint";
        String okTitle = OK, cancelTitle = CANCEL;
        if (null != jsObj) {
            try {
                title = jsObj.getString(TITLE);
                message = jsObj.getString(MESSAGE);
                okTitle = jsObj.getString(OK_TITLE);
                cancelTitle = jsObj.getString(CANCEL_TITLE);
                defaultText = jsObj.getString(DEFAULT);
                hintText = jsObj.getString(HINT);
            } catch (Exception e) {
                WXLogUtils.e("[WXModalUIModule] confirm param parse error ", e);
            }
        }

        if (TextUtils.isEmpty(okTitle)) {
            okTitle = OK;
        }
        if (TextUtils.isEmpty(cancelTitle)) {
            cancelTitle = CANCEL;
        }
        // Both buttons reply {"result": <button title>, "data": <typed text>}, so JS gets the
        // input even on cancel.
        final String cancelResult = cancelTitle;
        final String okResult = okTitle;
        InputDialog.create(mWXSDKInstance.getContext())
                .setInput(defaultText)
                .setTitle(title)
                .setHint(hintText)
                .setMessage(message)
                .setCancelButton(cancelTitle, new InputClickListener() {
                    @Override
                    public void onClick(CustomDialog dialog, String text) {
                        // The keyboard is hidden before dismiss, while the dialog's window still
                        // has a focused view to pass in.
                        KeyboardUtils.hideKeyboard(mWXSDKInstance.getContext(), dialog.getDialog().getCurrentFocus());
                        dialog.dismiss();
                        if (callback != null) {
                            Map<String, Object> res = new HashMap<>();
                            res.put(RESULT, cancelResult);
                            res.put(DATA, text);
                            callback.invoke(res);
                        }
                    }
                })
                .setConfirmButton(okTitle, new InputClickListener() {
                    @Override
                    public void onClick(CustomDialog dialog, String text) {
                        // Same order as the cancel handler: hide the keyboard through the focused
                        // view, then dismiss, then reply.
                        KeyboardUtils.hideKeyboard(mWXSDKInstance.getContext(), dialog.getDialog().getCurrentFocus());
                        dialog.dismiss();
                        if (callback != null) {
                            Map<String, Object> res = new HashMap<>();
                            res.put(RESULT, okResult);
                            res.put(DATA, text);
                            callback.invoke(res);
                        }
                    }
                })
                .show();
    }

    @JSMethod(uiThread = true)
    public void list(JSONObject json, final JSCallback callback) {
        if (!(mWXSDKInstance.getContext() instanceof Activity)) {
            WXLogUtils.e("when call list mWXSDKInstance.getContext() must instanceof Activity");
            return;
        }
        // Each array entry is read with getString, so non-string items become their string form; a
        // missing "list" key gives an empty dialog.
        List<String> list = new ArrayList<>();
        if (json != null) {
            JSONArray listArr = json.getJSONArray(LIST);
            if (listArr != null) {
                int size = listArr.size();
                for (int i = 0; i < size; i++) {
                    list.add(listArr.getString(i));
                }
            }
        }
        ListDialog.create(mWXSDKInstance.getContext())
                .setItems(list, new ListClickListener() {
                    @Override
                    public void onClick(CustomDialog dialog, String value) {
                        dialog.dismiss();
                        if (callback != null) {
                            // The reply is the chosen item's text itself, not an index or a map.
                            callback.invoke(value);
                        }
                    }
                })
                .show();
    }

    @JSMethod(uiThread = true)
    public void loading(JSONObject json) {
        if (!(mWXSDKInstance.getContext() instanceof Activity)) {
            WXLogUtils.e("when call list mWXSDKInstance.getContext() must instanceof Activity");
            return;
        }
        // Loading is shown only when the argument exists and "show" reads true; a null argument or
        // absent key means hide.
        boolean show = json != null && json.getBooleanValue(SHOW);
        if (show) {
            // Any dialog already shown is dismissed before a new one is stored, so repeated show
            // calls never leave an untracked dialog open.
            if (mLoadingDialog != null) {
                mLoadingDialog.dismiss();
            }
            mLoadingDialog = LoadingDialog.create(mWXSDKInstance.getContext())
                    .setCancelable(false)
                    .show();
        } else {
            // Hiding when nothing is shown does nothing; clearing the field makes the next hide a
            // no-op too.
            if (mLoadingDialog != null) {
                mLoadingDialog.dismiss();
                mLoadingDialog = null;
            }
        }
    }

    @JSMethod(uiThread = true)
    public void grid(JSONObject json, final JSCallback callback) {
        if (!(mWXSDKInstance.getContext() instanceof Activity)) {
            WXLogUtils.e("when call list mWXSDKInstance.getContext() must instanceof Activity");
            return;
        }

        // Unlike confirm, the titles default to empty strings, not "OK" and "Cancel".
        String title = "", okTitle = "", cancelTitle = "";
        List<String> list = new ArrayList<>();
        if (null != json) {
            try {
                title = json.getString(TITLE);
                okTitle = json.getString(OK_TITLE);
                cancelTitle = json.getString(CANCEL_TITLE);
                JSONArray gridArr = json.getJSONArray(GRID);
                if (gridArr != null) {
                    int size = gridArr.size();
                    for (int i = 0; i < size; i++) {
                        list.add(gridArr.getString(i));
                    }
                }
            } catch (Exception e) {
                WXLogUtils.e("[WXModalUIModule] confirm param parse error ", e);
            }
        }

        // This maps a null cancelTitle (absent key) to ""; okTitle gets no such step and may reach
        // setConfirmButton as null.
        if (TextUtils.isEmpty(cancelTitle)) {
            cancelTitle = "";
        }
        GridDialog.create(mWXSDKInstance.getContext())
                .setTitle(title)
                .setItems(list)
                .setGravity(DialogGravity.BOTTOM)
                .setConfirmButton(okTitle, new GridClickListener() {
                    @Override
                    public void onClick(CustomDialog dialog, List<String> chosen, List<String> unChosen) {
                        dialog.dismiss();
                        // Both buttons send the same {"chosen": [...], "unChosen": [...]} shape,
                        // so the reply does not say which button was pressed; the map is built
                        // even when no callback was given.
                        Map<String, Object> res = new HashMap<>();
                        res.put(CHOSEN, chosen);
                        res.put(UNCHOSEN, unChosen);
                        if (callback != null) {
                            callback.invoke(res);
                        }
                    }
                })
                .setCancelButton(cancelTitle, new GridClickListener() {
                    @Override
                    public void onClick(CustomDialog dialog, List<String> chosen, List<String> unChosen) {
                        dialog.dismiss();
                        Map<String, Object> res = new HashMap<>();
                        res.put(CHOSEN, chosen);
                        res.put(UNCHOSEN, unChosen);
                        if (callback != null) {
                            callback.invoke(res);
                        }
                    }
                })
                .show();
    }
}
