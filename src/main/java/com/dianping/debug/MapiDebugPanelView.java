/*
 * A compound row for the debug screen that inflates debug_panel_view into itself. It shows a
 * title, a subtitle and either a switch, a clickable router label or neither. Fixed internal
 * listeners on the switch and the label forward events to replaceable fields, so callbacks can be
 * set or swapped at any time without registering again on the child views. Attributes from the
 * MapiDebugSwitcherView styleable set the texts, whether the switch is enabled, and the action
 * type.
 */
package com.dianping.debug;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.dianping.dataservice.mapi.R;

public class MapiDebugPanelView extends RelativeLayout {

    /**
     * 标题
     */
    private TextView tvTitle;

    /**
     * 副标题
     */
    private TextView tvSubtitle;

    /**
     * 开关按钮
     */
    private Switch swToggle;

    /**
     * 跳转TextView
     */
    private TextView tvRouter;

    /**
     * These are the targets the child listeners forward to; while they are null, events are
     * dropped.
     */
    private CompoundButton.OnCheckedChangeListener innerListener;
    private OnClickListener innerClickListener;

    public MapiDebugPanelView(Context context) {
        this(context, null);
    }

    public MapiDebugPanelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Applies action type 0 and vertical padding before reading attributes, so a view built in
     * code shows the switch. When enableSwitch is absent from the XML it defaults to true.
     */
    public MapiDebugPanelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflate(context, R.layout.debug_panel_view, this);
        tvTitle = findViewById(R.id.tv_title);
        tvSubtitle = findViewById(R.id.tv_sub_title);
        swToggle = findViewById(R.id.switcher);
        tvRouter = findViewById(R.id.tv_router);
        tvRouter.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (innerClickListener != null) {
                    innerClickListener.onClick(v);
                }
            }
        });
        swToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (innerListener != null) {
                    innerListener.onCheckedChanged(buttonView, isChecked);
                }
            }
        });
        int type = 0;
        setActionType(type);
        // The padding values are raw pixels, not density-independent units.
        setPadding(0, 20, 0, 20);
        if (attrs != null) {
            final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MapiDebugSwitcherView);
            String title = a.getString(R.styleable.MapiDebugSwitcherView_titleText);
            setTitle(title);
            String subtitle = a.getString(R.styleable.MapiDebugSwitcherView_subtitleText);
            setSubTitle(subtitle);
            String routerText = a.getString(R.styleable.MapiDebugSwitcherView_routerText);
            setRouterText(routerText);
            boolean enableSwitcher = a.getBoolean(R.styleable.MapiDebugSwitcherView_enableSwitch, true);
            setSwitchEnabled(enableSwitcher);
            type = a.getInt(R.styleable.MapiDebugSwitcherView_actionType, 0);
            setActionType(type);
            // The TypedArray is released only after every attribute has been read from it.
            a.recycle();
        }

    }

    public void setTitle(String title) {
        tvTitle.setText(title);
    }

    public void setSubTitle(String title) {
        tvSubtitle.setText(title);
    }

    public void setRouterText(String text) {
        tvRouter.setText(text);
    }

    /**
     * If the state actually changes, setChecked fires the forwarding listener, which passes the
     * change on only when a callback is set.
     */
    public void setSwitchChecked(boolean checked) {
        swToggle.setChecked(checked);
    }

    public void setSwitchEnabled(boolean enabled) {
        swToggle.setEnabled(enabled);
    }

    public void setSwitchChangedListener(CompoundButton.OnCheckedChangeListener listener) {
        this.innerListener = listener;
    }

    /**
     * Type 0 shows the switch, 1 shows the router label and 2 hides both. Any other value leaves
     * the current visibility unchanged.
     */
    public void setActionType(int type) {
        switch (type) {
            case 0:
                swToggle.setVisibility(View.VISIBLE);
                tvRouter.setVisibility(View.GONE);
                break;
            case 1:
                swToggle.setVisibility(View.GONE);
                tvRouter.setVisibility(View.VISIBLE);
                break;
            case 2:
                swToggle.setVisibility(View.GONE);
                tvRouter.setVisibility(View.GONE);
                break;
        }
    }
}
