/*
 * Wraps a FragmentManager and one container view id to swap fragments in that container and manage
 * the back stack. show and replace both replace the container's fragment, push a back-stack entry
 * named by the fragment's simple class name and commit allowing state loss. replace also sets
 * slide animations below Android Q. popBackStack() and popBackStack(String) refuse to pop when
 * exactly one entry is left.
 */
package com.meituan.android.yoda.util;

import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;

import com.meituan.android.yoda.R;

public class ChildFragmentManager {

    private static final String TAG = "ChildFragmentManager";

    private int containerResId;

    private FragmentManager mFragmentManager;

    public ChildFragmentManager(FragmentManager fragmentManager, int containerResId) {
        mFragmentManager = fragmentManager;
        this.containerResId = containerResId;
    }

    public void show(Fragment fragment, String tag) {
        if (mFragmentManager != null) {
            // The back-stack entry is named after the fragment's class, not the tag, so
            // popBackStack(String) must be given that simple name; the tag is only used by find.
            // commitAllowingStateLoss lets this run after state is saved, so the change may be
            // lost on restore.
            mFragmentManager
                    .beginTransaction()
                    .replace(containerResId, fragment, tag)

                    .addToBackStack(fragment.getClass().getSimpleName())
                    .commitAllowingStateLoss();
        }
    }

    public void replace(Fragment fragment, String tag) {
        if (mFragmentManager != null) {
            // From Android Q on, the transaction runs without custom animations.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                mFragmentManager
                        .beginTransaction()
                        .replace(containerResId, fragment, tag)
                        .addToBackStack(fragment.getClass().getSimpleName())
                        .commitAllowingStateLoss();
            } else {
                mFragmentManager
                        .beginTransaction()
                        .setCustomAnimations(R.anim.fragment_right_enter_anim, R.anim.fragment_left_exit_anim, R.anim.fragment_left_enter_anim, R.anim.fragment_right_exit_anim)
                        .replace(containerResId, fragment, tag)
                        .addToBackStack(fragment.getClass().getSimpleName())
                        .commitAllowingStateLoss();
            }
        }
    }

    public boolean popBackStack() {
        if (mFragmentManager != null) {
            // Refuses with one entry or none, so the first fragment stays; the pop itself runs
            // asynchronously.
            if (mFragmentManager.getBackStackEntryCount() <= 1) {
                return false;
            }
            mFragmentManager.popBackStack();
            return true;
        }
        return false;
    }

    public boolean popBackStack(String tag) {
        if (mFragmentManager != null) {
            // Only a count of exactly one blocks here; with an empty back stack the pop is still
            // requested.
            if (mFragmentManager.getBackStackEntryCount() == 1) {
                return false;
            }
            return popBackStack(tag, 0);
        }
        return false;
    }

    /**
     * Flag 0 pops the entries above the named one, while FragmentManager.POP_BACK_STACK_INCLUSIVE
     * also pops the named entry. Returns true whether or not any entry matched.
     */
    public boolean popBackStack(String tag, int flag) {
        mFragmentManager.popBackStack(tag, flag);
        return true;
    }

    public Fragment find(String tag) {
        // A null or empty tag returns null; otherwise the lookup uses the tag given to show or
        // replace.
        if (TextUtils.isEmpty(tag)) {
            return null;
        }

        return mFragmentManager.findFragmentByTag(tag);
    }
}
