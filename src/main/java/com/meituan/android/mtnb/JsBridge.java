/*
 * Takes a JSON message from a page, picks the action by its "method" and hands it to the
 * JsViewListener, or to the activity when the activity implements the matching listener interface.
 * A reply runs the page's callback string as script in the WebView. The activity, WebView and
 * listener are set through the setters. Whichever of them is unset, or an activity of the wrong
 * type, turns the matching call into a no-op.
 */
package com.meituan.android.mtnb;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.webkit.WebView;

import com.meituan.android.interfaces.JsViewListener;
import com.meituan.android.mtnb.message.OnSubscribeMessageListener;
import com.meituan.android.mtnb.message.OnUnsubscribeMessageListener;
import com.meituan.android.mtnb.system.AlertMessage;
import com.meituan.android.mtnb.system.OnAlertListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Carries a page's calls (a JSON prompt: method, args, callback) to the screen, and the screen's
 * answers back into the page (the callback is script the page handed in).
 */
public class JsBridge {
    private Activity mActivity;
    private WebView mWebView;
    private JsViewListener mJsViewListener;

    public void setActivity(Activity activity) {
        mActivity = activity;
    }

    public void setWebView(WebView webView) {
        mWebView = webView;
    }

    public void setJsViewListener(JsViewListener listener) {
        mJsViewListener = listener;
    }

    /**
     * The response is script from the page's "callback"; prefixed with "javascript:", it runs in
     * the page now loaded. It does nothing when empty or when no WebView is set.
     */
    public void jsResponseCallback(String response) {
        if (mWebView != null && !TextUtils.isEmpty(response)) {
            mWebView.loadUrl("javascript:" + response);
        }
    }

    /**
     * Runs one call of the page; an unknown method or a message that is no JSON is ignored.
     */
    public void handleMessageFromJs(String message) {
        JSONObject call;
        try {
            // A null message fails here with NullPointerException and is dropped the same way as
            // bad JSON.
            call = new JSONObject(message);
        } catch (JSONException | NullPointerException e) {
            return;
        }
        // Missing or non-object args become an empty object, so every optString below yields ""
        // instead of failing.
        JSONObject args = call.optJSONObject("args");
        if (args == null) {
            args = new JSONObject();
        }
        // Absent callback is "", which jsResponseCallback later ignores, so the page simply gets
        // no reply.
        final String callback = call.optString("callback");
        // A missing method reads as "" and falls to default.
        switch (call.optString("method")) {
            case "open":
                if (mJsViewListener != null) {
                    mJsViewListener.onOpen(args.optString("url"), args.optString("animation"));
                }
                break;
            case "close":
                if (mJsViewListener != null) {
                    mJsViewListener.onClose(args.optString("animation"));
                }
                break;
            case "setTitle":
                if (mJsViewListener != null) {
                    // The callback is handed on; the listener decides whether and when to reply.
                    mJsViewListener.onSetTitle(args.optString("title"), callback);
                }
                break;
            case "setHtmlTitle":
                if (mJsViewListener != null) {
                    mJsViewListener.onSetHtmlTitle(args.optString("title"), callback);
                }
                break;
            case "alert":
                if (mActivity instanceof OnAlertListener) {
                    AlertMessage alert = new AlertMessage();
                    alert.title = args.optString("title");
                    alert.message = args.optString("message");
                    // Used when args has no "button".
                    alert.button = args.optString("button", "确定");
                    ((OnAlertListener) mActivity).onAlert(alert, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The reply runs only once the user presses the dialog button;
                            // dismissing the dialog another way does not call back from here.
                            jsResponseCallback(callback);
                        }
                    });
                }
                break;
            // subscribe and unsubscribe pass the name and callback to the activity, which keeps
            // any subscription state.
            case "subscribe":
                if (mActivity instanceof OnSubscribeMessageListener) {
                    ((OnSubscribeMessageListener) mActivity).onSubscribeMessage(args.optString("name"), callback);
                }
                break;
            case "unsubscribe":
                if (mActivity instanceof OnUnsubscribeMessageListener) {
                    ((OnUnsubscribeMessageListener) mActivity).onUnsubscribeMessage(args.optString("name"), callback);
                }
                break;
            default:
                break;
        }
    }
}
