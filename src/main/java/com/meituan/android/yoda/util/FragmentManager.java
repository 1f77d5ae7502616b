/*
 * A process-wide singleton remembers one activity, held weakly, and the tags it showed there.
 * show() switches to a new activity by forgetting the old tags. recycle() removes the recorded
 * pages in one transaction and then resets. Both methods are synchronized on the singleton.
 */
package com.meituan.android.yoda.util;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import com.meituan.android.yoda.interfaces.ICreator;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Shows the verification pages in their activity's container, each under its creator's tag; a
 * page already shown under that tag is reused. recycle() takes the shown pages away again.
 */
public final class FragmentManager {
    private static final FragmentManager INSTANCE = new FragmentManager();

    private WeakReference<FragmentActivity> mActivityRef;
    /**
     * Tags are appended without a duplicate check, so a tag shown twice appears twice.
     */
    private final List<String> mShownTags = new ArrayList<>();

    private FragmentManager() {
    }

    public static FragmentManager singleInstance() {
        return INSTANCE;
    }

    public synchronized void show(FragmentActivity activity, int containerId, ICreator<Fragment> creator) {
        if (ViewUtil.isActivityFinishing(activity) || creator == null) {
            return;
        }
        // A different activity starts a fresh tag list, so recycle() only touches pages of the
        // latest one.
        if (mActivityRef == null || mActivityRef.get() != activity) {
            mActivityRef = new WeakReference<>(activity);
            mShownTags.clear();
        }
        android.support.v4.app.FragmentManager manager = activity.getSupportFragmentManager();
        // Reusing a fragment already registered under the tag avoids a second instance; the
        // creator is asked only when none exists.
        Fragment fragment = manager.findFragmentByTag(creator.getTag());
        if (fragment == null) {
            fragment = creator.getTarget();
        }
        // A null from the creator means nothing is shown or recorded.
        if (fragment != null) {
            new ChildFragmentManager(manager, containerId).show(fragment, creator.getTag());
            mShownTags.add(creator.getTag());
        }
    }

    public synchronized void recycle() {
        FragmentActivity activity = mActivityRef == null ? null : mActivityRef.get();
        if (!ViewUtil.isActivityFinishing(activity)) {
            FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
            for (String tag : mShownTags) {
                Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(tag);
                if (fragment != null) {
                    transaction.remove(fragment);
                }
            }
            // commitAllowingStateLoss lets the removal go through even after the activity has
            // saved its state.
            transaction.commitAllowingStateLoss();
        }
        mActivityRef = null;
        mShownTags.clear();
    }
}
