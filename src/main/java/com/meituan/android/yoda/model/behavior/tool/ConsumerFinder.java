package com.meituan.android.yoda.model.behavior.tool;

import android.view.View;
import android.view.ViewGroup;

/**
 * Finds the view that took a touch: the deepest pressed view under the window's root.
 */
final class ConsumerFinder {

    private ConsumerFinder() {
    }

    static View findTargetView(View root) {
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View target = findTargetView(group.getChildAt(i));
                if (target != null) {
                    return target;
                }
            }
        }
        return root != null && root.isPressed() ? root : null;
    }
}
