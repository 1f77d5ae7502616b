package com.dianping.horaitv.fragment.loopdish;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.dianping.horaitv.fragment.LazyLoadFragment;
import com.dianping.horaitv.model.DPLoopItem;

/**
 * A page of the media loop; its item arrives in the arguments under "dploop".
 */
public abstract class BaseRecommandFragment extends LazyLoadFragment {

    protected DPLoopItem dpLoopItem;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            dpLoopItem = (DPLoopItem) getArguments().getSerializable("dploop");
        }
    }

    public boolean isPlaying() {
        return false;
    }
}
