/*
 * Hosts a WebView page and connects its JavaScript to native screen features. The page sends
 * messages through JS prompt calls, which MyWebChromeClient hands to JsBridge. JsBridge calls back
 * into this activity through the listener interfaces to set the title, menu items, action bar
 * visibility, dialogs, background colour, scroll locking and screen navigation. Native events go
 * back to the page through jsBridge.jsResponseCallback, using response strings the page registered
 * earlier for title taps, menu taps and subscribed lifecycle messages. The bridge outlives
 * recreation by being parked in MTNB under a random id when state is saved, then reclaimed in
 * onCreate or discarded in onResume.
 */
package com.meituan.android.mtnb;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.TextView;

import com.meituan.android.interfaces.IconResponseData;
import com.meituan.android.interfaces.JsViewListener;
import com.meituan.android.mtnb.account.OnGetUserInfoListener;
import com.meituan.android.mtnb.basicBusiness.webview.OnWebviewChangedListener;
import com.meituan.android.mtnb.fingerprint.OnGetFingerprintListener;
import com.meituan.android.mtnb.geo.OnCityChangedListener;
import com.meituan.android.mtnb.geo.OnGetCityListener;
import com.meituan.android.mtnb.message.OnPublishMessageListener;
import com.meituan.android.mtnb.message.OnSubscribeMessageListener;
import com.meituan.android.mtnb.message.OnUnsubscribeMessageListener;
import com.meituan.android.mtnb.system.AlertMessage;
import com.meituan.android.mtnb.system.ConfirmMessage;
import com.meituan.android.mtnb.system.OnAlertListener;
import com.meituan.android.mtnb.system.OnConfirmListener;
import com.meituan.android.mtnb.system.OnPromptListener;
import com.meituan.android.mtnb.system.PromptMessage;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

@Deprecated
public class MTNBActivity extends AppCompatActivity implements JsViewListener, OnWebviewChangedListener, OnGetCityListener,
        OnAlertListener, OnConfirmListener, OnPromptListener, OnGetFingerprintListener, OnSubscribeMessageListener,
        OnUnsubscribeMessageListener, OnPublishMessageListener, OnGetUserInfoListener, OnCityChangedListener {
    /**
     * Key under which the bridge is parked in MTNB between onSaveInstanceState and the next
     * onResume; null at all other times.
     */
    String jsBridgeID;
    protected WebView webView;
    protected JsBridge jsBridge;
    protected ActionBar actionBar;
    protected TextView titleText;
    /**
     * Options menu captured in onCreateOptionsMenu; onSetIcon does nothing until this is set.
     */
    Menu mymenu;

    /**
     * STATE_URL and MTNB_URL share the value "url" but are read from different places: the saved
     * Bundle, and the intent extra or data query parameter.
     */
    public static final String STATE_ID = "id";
    public static final String STATE_URL = "url";
    public static final String MTNB_URL = "url";
    /**
     * Views of the most recent prompt dialog; each onPrompt replaces them, so onGetPromptMessage
     * reads only the latest prompt's text.
     */
    private View promptView;
    private EditText editText;
    private WebviewTouchListener listener;
    /**
     * Message name mapped to the response string the page wants sent back; created on the first
     * subscription and holding one response per name.
     */
    private Map<String, String> msgMap;
    /**
     * Starts true so the first onStart sends no "foreground" message; onStop recomputes it.
     */
    private boolean isCurRunningForeground = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String url = null;
        setContentView(R.layout.js_activity_main);

        webView = (WebView) findViewById(R.id.mtnbWebview);

        if (null != savedInstanceState) {//有时候可能会被系统回收后恢复
            String savedId = savedInstanceState.getString(STATE_ID);
            url = savedInstanceState.getString(STATE_URL);
            // getAndRemove takes the bridge out of the MTNB registry so the registry does not keep
            // holding it after it is reclaimed.
            jsBridge = MTNB.getAndRemoveJsBridge(savedId);
        }

        // A new bridge is made when there is no saved state or nothing was stored under the saved
        // id.
        if (null == jsBridge) {
            jsBridge = new JsBridge();
        }
        // The bridge is wired to this activity and WebView before any page loads, so the page's
        // first messages have somewhere to go.
        jsBridge.setActivity(this);
        jsBridge.setWebView(webView);
        jsBridge.setJsViewListener(this);
        webView.setWebViewClient(new MyWebViewClient());
        webView.setWebChromeClient(new MyWebChromeClient(jsBridge));
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        initActionBar();
        // Load order: a URL restored from saved state, then the URL built from the intent's data
        // URI, then the plain "url" extra.
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        } else {
            final Intent intent = getIntent();
            if (null != intent && null != intent.getData()) {
                webView.loadUrl(buildQueryUrl(intent.getData()));
            } else if (null != intent && !TextUtils.isEmpty(intent.getStringExtra(MTNB_URL))) {
                // onOpen hands the page on in the "url" extra
                webView.loadUrl(intent.getStringExtra(MTNB_URL));
            }
        }
    }

    /**
     * Takes the target page from the "url" query parameter and copies only the non-empty "ieic",
     * "ct_poi" and "msid" parameters onto it. Example: url=a/p?x=1 with msid=7 gives
     * "a/p?x=1&msid=7". Returns "" when there is no url parameter.
     */
    private String buildQueryUrl(Uri queryUri) {
        String url = "";
        if (null != queryUri && !TextUtils.isEmpty(queryUri.getQueryParameter(MTNB_URL))) {
            Uri uri = Uri.parse(queryUri.getQueryParameter(MTNB_URL));
            final Uri.Builder builder = uri.buildUpon();
            if (!TextUtils.isEmpty(queryUri.getQueryParameter("ieic"))) {
                builder.appendQueryParameter("ieic", queryUri.getQueryParameter("ieic"));
            }
            if (!TextUtils.isEmpty(queryUri.getQueryParameter("ct_poi"))) {
                builder.appendQueryParameter("ct_poi", queryUri.getQueryParameter("ct_poi"));
            }
            if (!TextUtils.isEmpty(queryUri.getQueryParameter("msid"))) {
                builder.appendQueryParameter("msid", queryUri.getQueryParameter("msid"));
            }
            url = builder.toString();
        }
        return url;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reaching onResume with an id still set means the activity was not destroyed after
        // saving, so the parked bridge is taken out of the registry. Clearing the id stops later
        // resumes from repeating this.
        if (!TextUtils.isEmpty(jsBridgeID)) {
            MTNB.getAndRemoveJsBridge(jsBridgeID);
            jsBridgeID = null;
        }

        // "appear" is sent on every resume, including the first, if the page subscribed to it.
        handleSubscribeMessage("appear");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        String curUrl = webView.getUrl();
        // A fresh random id on each save keeps bridges parked by different instances apart in the
        // MTNB registry.
        jsBridgeID = UUID.randomUUID().toString();
        MTNB.addJsBridge(jsBridgeID, jsBridge);
        outState.putString(STATE_ID, jsBridgeID);
        outState.putString(STATE_URL, curUrl);
    }

    /**
     * Replaces the action bar title with a custom view whose TextView receives page titles. If
     * there is no action bar, titleText stays null.
     */
    private void initActionBar() {
        actionBar = getSupportActionBar();
        if (null != actionBar) {
            // Forces actions to show in the overflow menu, even on devices with a hardware menu
            // key.
            setOverflowShowingAlways();
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
            final View customeView = getLayoutInflater().inflate(R.layout.js_actionbar_title, null);
            titleText = (TextView) customeView.findViewById(R.id.title_text);
            actionBar.setCustomView(customeView, new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT));
        }
    }

    @Override
    public void onBackPressed() {
        // Back first walks the WebView history and closes the activity only when there is no page
        // to go back to.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.js_menu_main, menu);
        mymenu = menu;
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onOpen(String url, String animation) {
        // Opens the page in a new instance of this activity through the "url" extra, which
        // onCreate reads. Only the enter animation changes with the name; the exit is always
        // slide_out_right. Unknown names keep slide_in_left. The animation string must not be
        // null, because equalsIgnoreCase is called on it.
        final Intent intent = new Intent(this, MTNBActivity.class);
        intent.putExtra(MTNB_URL, url);
        startActivity(intent);
        int slidein = android.R.anim.slide_in_left;
        int slideout = android.R.anim.slide_out_right;

        if (animation.equalsIgnoreCase("swipeLeft") || animation.equalsIgnoreCase("slideLeft")) {
            slidein = R.anim.bridge_slide_in_left;
        } else if (animation.equalsIgnoreCase("swipeRight") || animation.equalsIgnoreCase("slideRight")) {
            slidein = R.anim.bridge_slide_in_right;
        } else if (animation.equalsIgnoreCase("swipeUp") || animation.equalsIgnoreCase("slideUp")) {
            slidein = R.anim.bridge_slide_in_up;
        } else if (animation.equalsIgnoreCase("swipeDown") || animation.equalsIgnoreCase("slideDown")) {
            slidein = R.anim.bridge_slide_in_down;
        } else if (animation.equalsIgnoreCase("fadeIn")) {
            slidein = R.anim.bridge_grow_fade_in;
        } else if (animation.equalsIgnoreCase("fadeOut")) {
            slidein = R.anim.bridge_shrink_fade_out;
        }
        overridePendingTransition(slidein, slideout);

    }

    @Override
    public void onClose(String animation) {
        // Finishes first, then overrides the transition. Here only the exit animation follows the
        // name, and the enter animation is always slide_in_left.
        finish();
        int slidein = android.R.anim.slide_in_left;
        int slideout = android.R.anim.slide_out_right;

        if (animation.equalsIgnoreCase("swipeLeft") || animation.equalsIgnoreCase("slideLeft")) {
            slideout = R.anim.bridge_slide_out_left;
        } else if (animation.equalsIgnoreCase("swipeRight") || animation.equalsIgnoreCase("slideRight")) {
            slideout = R.anim.bridge_slide_out_right;
        } else if (animation.equalsIgnoreCase("swipeUp") || animation.equalsIgnoreCase("slideUp")) {
            slideout = R.anim.bridge_slide_out_up;
        } else if (animation.equalsIgnoreCase("swipeDown") || animation.equalsIgnoreCase("slideDown")) {
            slideout = R.anim.bridge_slide_out_down;
        } else if (animation.equalsIgnoreCase("fadeIn")) {
            slideout = R.anim.bridge_grow_fade_in;
        } else if (animation.equalsIgnoreCase("fadeOut")) {
            slideout = R.anim.bridge_shrink_fade_out;
        }

        overridePendingTransition(slidein, slideout);
    }

    /**
     * Tapping the title sends the given response to the page. With an empty response no listener
     * is set, and any earlier listener stays in place.
     */
    private void setTitleListener(final String response) {
        if (!TextUtils.isEmpty(response)) {
            titleText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (null != jsBridge) {
                        jsBridge.jsResponseCallback(response);
                    }
                }
            });
        }
    }

    @Override
    public void onSetHtmlTitle(String title, final String response) {
        // The title is parsed as HTML, so markup such as bold tags is rendered rather than shown
        // as text.
        if (!TextUtils.isEmpty(title)) {
            setTitleListener(response);
            titleText.setText(Html.fromHtml(title));
        }
    }

    @Override
    public void onSetTitle(String title, final String response) {
        if (!TextUtils.isEmpty(title)) {
            setTitleListener(response);
            titleText.setText(title);
        }
    }

    /**
     * Every tap on the item sends the same response string back through the bridge.
     */
    private void setItmListener(MenuItem item, final String response) {
        item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                jsBridge.jsResponseCallback(response);
                return true;
            }
        });
    }

    @Override
    public void onSetIcon(List<IconResponseData> iconResponseDatas) {
        // A null or empty list leaves the current menu as it is instead of clearing it.
        if (null == iconResponseDatas || 0 == iconResponseDatas.size()) {
            return;
        }
        if (null != mymenu) {
            // The whole menu is rebuilt. Each item's id is its index in the list, so the first
            // entry gets id 0.
            mymenu.clear();
            int size = iconResponseDatas.size();
            for (int i = 0; i < size; i++) {
                IconResponseData data = iconResponseDatas.get(i);
                final MenuItem menuItem = mymenu.add(0, i, 0, data.getText());
                // Any exception from setShowAsAction is ignored, so the item stays in the menu
                // with its default placement.
                try {
                    menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
                } catch (Exception e) {

                }
                // Items without a response are still shown but have no click handler.
                if (TextUtils.isEmpty(data.getJsResponse())) {
                    continue;
                }
                setItmListener(menuItem, data.getJsResponse());
            }

        }
    }

    /**
     * Sets the private ViewConfiguration field sHasPermanentMenuKey to false through reflection,
     * so the overflow button appears. If the field can't be reached, the stack trace is printed
     * and nothing changes.
     */
    private void setOverflowShowingAlways() {
        try {
            ViewConfiguration config = ViewConfiguration.get(this);
            Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
            menuKeyField.setAccessible(true);
            menuKeyField.setBoolean(config, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onNavigationBarHidden(int hidden) {
        // 0 shows the action bar and any other value hides it.
        if (0 == hidden) {
            getSupportActionBar().show();
        } else {
            getSupportActionBar().hide();
        }
    }

    @Override
    public void onBackgroundColorChange(int color) {
        webView.setBackgroundColor(color);
    }

    @Override
    public void onScrollEnableChanged(int enable) {
        // One touch listener is created and reused. Each call only changes whether move events are
        // blocked.
        if (null == listener) {
            listener = new WebviewTouchListener();
        }
        webView.setOnTouchListener(listener);
        listener.setEnable(enable);
    }

    @Override
    public void onBouncesEnableChanged(int enable) {
        //TODO:该功能待定、原生无该属性
    }

    @Override
    public void onStatusBarStyleChanged(int charStyle) {
        //TODO:该功能待定、原生无该属性
    }

    /**
     * The city, account and fingerprint getters below return fixed values: -1 or "-1" for ids and
     * "" for names and strings.
     */
    @Override
    public int getCurCityId() {
        return -1;
    }

    @Override
    public int getLocCityId() {
        return -1;
    }

    @Override
    public String getCurCityName() {
        return "";
    }

    @Override
    public String getLocCityName() {
        return "";
    }

    @Override
    public void onAlert(AlertMessage alertMessage, DialogInterface.OnClickListener callback) {
        // No dialog is shown for a null message or while the activity is finishing.
        if (null == alertMessage || isFinishing()) return;
        AlertDialog.Builder builder = buildDialog(alertMessage.title, alertMessage.message, alertMessage.button, null, callback, null);
        AlertDialog dialog = builder.create();
        // Together with setCancelable(false) in buildDialog, only a dialog button can close the
        // dialog, not back or an outside tap.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    @Override
    public void onAlert(AlertMessage alertMessage) {
        // With a null callback the button only dismisses the dialog.
        onAlert(alertMessage, null);
    }

    @Override
    public void onConfirm(ConfirmMessage confirmMessage, DialogInterface.OnClickListener successCallback, DialogInterface.OnClickListener failCallback) {
        if (null == confirmMessage || isFinishing()) return;
        AlertDialog.Builder builder = buildDialog(confirmMessage.title, confirmMessage.message, confirmMessage.okButton, confirmMessage.cancelButton, successCallback, failCallback);
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    @Override
    public String onGetPromptMessage() {
        // Returns "" if no prompt has been shown yet.
        return (null != editText) ? editText.getText().toString() : "";
    }

    private AlertDialog.Builder buildDialog(String title, String message, String okBtn, String cancelBtn,
                                            DialogInterface.OnClickListener okClick, DialogInterface.OnClickListener cancelClick) {

        final AlertDialog.Builder builder = new AlertDialog.Builder(MTNBActivity.this);
        // An empty title falls back to the fixed default title "提示".
        builder.setTitle(TextUtils.isEmpty(title) ? "提示" : title);
        builder.setMessage(message);

        // A button is added only when its label is non-empty, so an alert uses just the positive
        // button.
        if (!TextUtils.isEmpty(okBtn)) {
            builder.setPositiveButton(okBtn, okClick);
        }
        if (!TextUtils.isEmpty(cancelBtn)) {
            builder.setNegativeButton(cancelBtn, cancelClick);
        }

        builder.setCancelable(false);
        return builder;
    }

    @Override
    public void onPrompt(PromptMessage promptMessage, DialogInterface.OnClickListener submitCallback, DialogInterface.OnClickListener cancelCallback) {
        if (null == promptMessage || isFinishing()) {
            return;
        }
        // A new view is inflated for each prompt and the editText field is pointed at it. This is
        // the field onGetPromptMessage later reads.
        promptView = LayoutInflater.from(this).inflate(R.layout.js_webview_prompt_view, null);
        editText = (EditText) promptView.findViewById(R.id.webview_editor);
        editText.setText("");
        editText.setHint(promptMessage.placeHolder);
        AlertDialog.Builder builder = buildDialog(promptMessage.title, promptMessage.message, promptMessage.okButton, promptMessage.cancelButton, submitCallback, cancelCallback);
        builder.setView(promptView);
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    @Override
    public String onGetFingerprint() {
        return "";
    }

    @Override
    public void onPublishMessage(String msgName, Object message) {
        //TODO:后续实现
    }

    @Override
    public boolean onUnsubscribeMessage(String msgName, String response) {
        // First tries to remove the entry by name. If that finds nothing or an empty response, it
        // removes the first entry whose response matches instead. Example: with {appear: "cb1"},
        // unsubscribing ("x", "cb1") removes appear and returns true. The loop breaks right after
        // removing, so the key iterator is not used again after the map changes.
        boolean isUnSubSuccess = false;
        if (null != msgMap && msgMap.size() > 0) {
            if (TextUtils.isEmpty(msgMap.remove(msgName))) {
                for (Iterator<String> it = msgMap.keySet().iterator(); it.hasNext(); ) {
                    String action = it.next();
                    if (TextUtils.equals(msgMap.get(action), response)) {
                        msgMap.remove(action);
                        isUnSubSuccess = true;
                        break;
                    }
                }
            } else {
                isUnSubSuccess = true;
            }
        }
        return isUnSubSuccess;
    }

    @Override
    public void onSubscribeMessage(String msgName, String response) {
        if (null == msgMap) {
            msgMap = new HashMap<>();
        }
        // A second subscription under the same name replaces the earlier response.
        msgMap.put(msgName, response);
    }

    @Override
    public String getMUserId() {
        return "-1";
    }

    @Override
    public String getUuid() {
        return "";
    }

    /**
     * Asks ActivityManager for the single most recent task and returns its top activity's class
     * name, or null if no task is returned.
     */
    private String getTopActivity() {
        String clsName = null;
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> runningTaskInfos = manager.getRunningTasks(1);
        if (null != runningTaskInfos && runningTaskInfos.size() > 0) {
            ComponentName cn = runningTaskInfos.get(0).topActivity;
            clsName = cn.getClassName();
        }
        return clsName;
    }

    /**
     * Counts the app as in the foreground when the top activity's class name starts with this
     * package name. Example: package "a.b" and top "a.b.Main" gives true.
     */
    private boolean isRunningForeground() {
        String pkName = getPackageName();
        String topAct = getTopActivity();
        return !TextUtils.isEmpty(pkName) && !TextUtils.isEmpty(topAct)
                && topAct.startsWith(pkName);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // "foreground" is sent only when the last onStop found the app had gone to the background.
        if (!isCurRunningForeground) {
            handleSubscribeMessage("foreground");
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The foreground check runs in onStop. "background" is sent before "disappear", and
        // "disappear" is sent on every stop.
        isCurRunningForeground = isRunningForeground();
        if (!isCurRunningForeground) {
            handleSubscribeMessage("background");
        }
        handleSubscribeMessage("disappear");
    }

    /**
     * Only foreground, background, appear, disappear and switchCity send their stored response to
     * the page. Other names can be subscribed but are ignored here.
     */
    protected void handleSubscribeMessage(String msgName) {
        if (null != msgMap && msgMap.size() > 0) {
            String response = msgMap.get(msgName);
            if (!TextUtils.isEmpty(response)) {
                switch (msgName) {
                    case "foreground":
                    case "background":
                    case "appear":
                    case "disappear":
                    case "switchCity":
                        jsBridge.jsResponseCallback(response);
                        break;
                    case "scroll":
                    case "resize":
                    case "loginSuccess":
                    default:
                        break;
                }
            }
        }
    }

    @Override
    public void onCityChanged(long id) {
        // Only positive city ids trigger a "switchCity" message.
        if (id > 0) {
            handleSubscribeMessage("switchCity");
        }
    }

    /**
     * Blocks WebView scrolling by consuming ACTION_MOVE events while enable is not 1. Taps and
     * other actions are not consumed, so they still reach the WebView.
     */
    private class WebviewTouchListener implements View.OnTouchListener {
        private int enable;

        void setEnable(int enable) {
            this.enable = enable;
        }

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {

            boolean isCatch = false;
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_MOVE:
                    if (1 != this.enable) {   //不可滚动
                        isCatch = true;
                    }
                    break;
            }
            return isCatch;
        }
    }

    /**
     * A static nested class, so it holds only the bridge and no reference to the activity. When a
     * bridge is present, every JS prompt is treated as a bridge message. confirm() resolves the
     * prompt without a value, and returning true stops the default prompt dialog from appearing.
     */
    private static class MyWebChromeClient extends WebChromeClient {
        private JsBridge pjsBridge;

        public MyWebChromeClient(JsBridge jsBridge) {
            pjsBridge = jsBridge;
        }

        @Override
        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
            boolean isPrompt;
            if (pjsBridge != null) {
                pjsBridge.handleMessageFromJs(message);
                result.confirm();
                isPrompt = true;
            } else {
                isPrompt = super.onJsPrompt(view, url, message, defaultValue, result);
            }
            return isPrompt;
        }
    }

    /**
     * Every override only calls super. Setting any WebViewClient makes links load inside this
     * WebView rather than being handed to another app.
     */
    private static class MyWebViewClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {

            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {

            super.onPageFinished(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

            super.onReceivedError(view, errorCode, description, failingUrl);
        }
    }

}
