/*
 * Wraps a window's callback so touch events can be observed without changing how the window
 * behaves. bind replaces the callback with a wrapper that forwards each call to the callback it
 * replaced. Only dispatchTouchEvent adds work: it passes each event, with whether the original
 * handled it, to TouchEventDispatcher, using the decor view as root. The wrapper carries the
 * EmptyInterface marker, so binding the same window again leaves it unchanged.
 */
package com.meituan.android.yoda.model.behavior.tool;

import android.os.Build;
import android.support.annotation.Nullable;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SearchEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;

import com.meituan.android.yoda.interfaces.EmptyInterface;

public class WindowCallbackHookTool {

    public static void bind(Window window) {
        Window.Callback callback = window.getCallback();

        //防止重复绑定.
        if (!(callback instanceof EmptyInterface)) {
            // The decor view is captured once here and used as the root from which the touch
            // consumer is later searched.
            window.setCallback(new KMWindowCallback(window.getDecorView(), callback));
        }
    }

    /**
     * Delegates every callback to originCallback. When there is none, boolean methods answer
     * false, view and action-mode methods answer null, and void methods do nothing.
     */
    private static class KMWindowCallback implements Window.Callback, EmptyInterface {
        /**
         * May be null if the window had no callback before binding.
         */
        private Window.Callback originCallback;
        private View rootView;

        KMWindowCallback(View view, Window.Callback originCallback) {
            this.rootView = view;
            this.originCallback = originCallback;
        }

        @Override
        public boolean dispatchKeyEvent(KeyEvent event) {
            // Key events pass through untouched; with no original callback the key is reported as
            // unhandled.
            return originCallback != null && originCallback.dispatchKeyEvent(event);
        }

        @Override
        public boolean dispatchKeyShortcutEvent(KeyEvent event) {
            return originCallback != null && originCallback.dispatchKeyShortcutEvent(event);
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent event) {
            // Defaults to not consumed when there is no original callback, so no consumer view is
            // looked up on the down event.
            boolean consumed = false;
            if (originCallback != null) {
                // The original dispatch runs first, so the flag reflects whether the view
                // hierarchy actually handled this event.
                consumed = originCallback.dispatchTouchEvent(event);
            }

            // Runs for every touch action, consumed or not. The dispatcher only records, and the
            // returned flag is left exactly as the original produced it.
            TouchEventDispatcher.set(rootView, event, consumed);

            return consumed;
        }

        @Override
        public boolean dispatchTrackballEvent(MotionEvent event) {
            return originCallback != null && originCallback.dispatchTrackballEvent(event);
        }

        @Override
        public boolean dispatchGenericMotionEvent(MotionEvent event) {
            return originCallback != null && originCallback.dispatchGenericMotionEvent(event);
        }

        @Override
        public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
            return originCallback != null && originCallback.dispatchPopulateAccessibilityEvent(event);
        }

        @Nullable
        @Override
        public View onCreatePanelView(int featureId) {
            // Returning null lets the window build its default panel view.
            return originCallback == null ? null : originCallback.onCreatePanelView(featureId);
        }

        @Override
        public boolean onCreatePanelMenu(int featureId, Menu menu) {
            return originCallback != null && originCallback.onCreatePanelMenu(featureId, menu);
        }

        @Override
        public boolean onPreparePanel(int featureId, View view, Menu menu) {
            return originCallback != null
                    && originCallback.onPreparePanel(featureId, view, menu);

        }

        @Override
        public boolean onMenuOpened(int featureId, Menu menu) {
            return originCallback != null && originCallback.onMenuOpened(featureId, menu);
        }

        @Override
        public boolean onMenuItemSelected(int featureId, MenuItem item) {
            return originCallback != null && originCallback.onMenuItemSelected(featureId, item);
        }

        @Override
        public void onWindowAttributesChanged(WindowManager.LayoutParams attrs) {
            // Void callbacks are simply dropped when no original callback exists.
            if (originCallback != null) {
                originCallback.onWindowAttributesChanged(attrs);
            }
        }

        @Override
        public void onContentChanged() {
            if (originCallback != null) {
                originCallback.onContentChanged();
            }
        }

        @Override
        public void onWindowFocusChanged(boolean hasFocus) {
            if (originCallback != null) {
                originCallback.onWindowFocusChanged(hasFocus);
            }
        }

        @Override
        public void onAttachedToWindow() {
            if (originCallback != null) {
                originCallback.onAttachedToWindow();
            }
        }

        @Override
        public void onDetachedFromWindow() {
            if (originCallback != null) {
                originCallback.onDetachedFromWindow();
            }
        }

        @Override
        public void onPanelClosed(int featureId, Menu menu) {
            if (originCallback != null) {
                originCallback.onPanelClosed(featureId, menu);
            }
        }

        @Override
        public boolean onSearchRequested() {
            return originCallback != null && originCallback.onSearchRequested();
        }

        public boolean onSearchRequested(SearchEvent searchEvent) {
            // The SearchEvent overload exists only from API level M onward. Below that it answers
            // false without consulting the original callback.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                return false;
            }
            return originCallback != null && originCallback.onSearchRequested(searchEvent);
        }

        @Nullable
        @Override
        public ActionMode onWindowStartingActionMode(ActionMode.Callback callback) {
            // Null lets the system handle the action mode itself.
            return originCallback == null ? null : originCallback.onWindowStartingActionMode(callback);
        }

        @Nullable
        public ActionMode onWindowStartingActionMode(ActionMode.Callback callback, int type) {
            // The typed action-mode overload is also limited to API level M and later; older
            // levels get null without consulting the original callback.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                return null;
            }
            return originCallback == null ? null : originCallback.onWindowStartingActionMode(callback, type);
        }

        @Override
        public void onActionModeStarted(ActionMode mode) {
            if (originCallback != null) {
                originCallback.onActionModeStarted(mode);
            }
        }

        @Override
        public void onActionModeFinished(ActionMode mode) {
            if (originCallback != null) {
                originCallback.onActionModeFinished(mode);
            }
        }
    }

}
