package com.meituan.epassport.modules.login.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.meituan.epassport.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The items of a drop-down list (past accounts, dialling codes); one may be marked selected.
 */
public class PopupListAdapter extends BaseAdapter {

    public static class ItemModel {
        private final String text;
        private boolean selected;

        public ItemModel(String text, boolean selected) {
            this.text = text;
            this.selected = selected;
        }

        public String getText() {
            return text;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }
    }

    private final Context mContext;
    private List<ItemModel> mData;

    public PopupListAdapter(Context context, List<ItemModel> data) {
        mContext = context;
        mData = data;
    }

    /**
     * The texts as items; with selectFirst the first one starts selected.
     */
    public static List<ItemModel> transform(List<String> texts, boolean selectFirst) {
        List<ItemModel> items = new ArrayList<>();
        if (texts != null) {
            for (int i = 0; i < texts.size(); i++) {
                items.add(new ItemModel(texts.get(i), selectFirst && i == 0));
            }
        }
        return items;
    }

    public List<ItemModel> getData() {
        return mData;
    }

    public void setData(List<ItemModel> data) {
        mData = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mData == null ? 0 : mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(mContext);
        ItemModel item = mData.get(position);
        view.setText(item.getText());
        view.setTextColor(mContext.getResources().getColor(item.isSelected() ? R.color.biz_theme_color : R.color.biz_login_tab_normal));
        return view;
    }
}
