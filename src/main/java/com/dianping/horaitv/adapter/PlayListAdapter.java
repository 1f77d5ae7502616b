/*
 * Shows media items as cards in a RecyclerView, with an add entry kept at the front. setMediaInfos
 * prepares the list and refreshes; onBindViewHolder picks per item between the add look and a
 * cover loaded by Glide, and clicks carry the item and its current position to the listener. A
 * main-thread Handler moves focus to the first card after binding until releaseHandler stops it.
 */
package com.dianping.horaitv.adapter;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dianping.horaitv.R;
import com.dianping.horaitv.model.MediaInfo;

import java.util.List;

/**
 * 播放列表: the list handed in gets an "add" item (empty path) at index 0; a click on it or on a
 * media item goes to the OnItemClickListener.
 */
public class PlayListAdapter extends RecyclerView.Adapter<PlayListAdapter.PlayListViewHolder> {

    private List<MediaInfo> mediaInfos;
    private OnItemClickListener onItemClickListener;
    private boolean showEditMode = false;
    private Handler handler = new Handler(Looper.getMainLooper());

    public void setMediaInfos(List<MediaInfo> mediaInfos) {
        // The add entry goes into the caller's own list, and only when the list is empty or its
        // head has a path, so passing back the list from getMediaInfos adds no second one; e.g.
        // [a.mp4, b.jpg] becomes [添加, a.mp4, b.jpg]. The list must not be null.
        if (mediaInfos.isEmpty() || !TextUtils.isEmpty(mediaInfos.get(0).getPath())) {
            MediaInfo add = new MediaInfo();
            add.setPath("");
            add.setDisplayName("添加");
            mediaInfos.add(0, add);
        }
        this.mediaInfos = mediaInfos;
        notifyDataSetChanged();
    }

    public List<MediaInfo> getMediaInfos() {
        return mediaInfos;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Shows the delete mark on the media items.
     */
    public void setShowEditMode() {
        showEditMode = true;
        notifyDataSetChanged();
    }

    /**
     * Drops any pending focus request and disables further ones, since onBindViewHolder posts only
     * while handler is non-null; nothing here turns it back on.
     */
    public void releaseHandler() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    @NonNull
    @Override
    public PlayListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new PlayListViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_playlist, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull PlayListViewHolder holder, int position) {
        final MediaInfo mediaInfo = mediaInfos.get(position);
        // An empty or null path marks the add entry, which shows the add label and never the
        // delete mark, even in edit mode.
        boolean isAdd = TextUtils.isEmpty(mediaInfo.getPath());
        holder.name.setText(mediaInfo.getDisplayName());
        holder.add.setVisibility(isAdd ? View.VISIBLE : View.GONE);
        holder.delete.setVisibility(!isAdd && showEditMode ? View.VISIBLE : View.GONE);
        if (isAdd) {
            holder.cover.setImageDrawable(null);
        } else {
            // Videos show a frame, images the picture.
            Glide.with(holder.itemView.getContext()).load(mediaInfo.getPath()).centerCrop()
                    .placeholder(R.drawable.icon_img_normal).error(R.drawable.no_connection).into(holder.cover);
        }
        holder.itemView.setOnClickListener(v -> {
            if (onItemClickListener != null) {
                // The position is read at click time rather than captured at bind, so an item that
                // shifted since binding reports where it is now; it is NO_POSITION (-1) while the
                // holder has no position.
                onItemClickListener.onItemClick(mediaInfo, holder.getAdapterPosition());
            }
        });
        // The first item (the add item) takes the focus, so the remote control starts there.
        if (position == 0 && handler != null) {
            handler.post(holder.itemView::requestFocus);
        }
    }

    @Override
    public int getItemCount() {
        return mediaInfos == null ? 0 : mediaInfos.size();
    }

    static class PlayListViewHolder extends RecyclerView.ViewHolder {
        final ImageView cover;
        final TextView add;
        final TextView delete;
        final TextView name;

        PlayListViewHolder(View itemView) {
            super(itemView);
            cover = itemView.findViewById(R.id.itemCover);
            add = itemView.findViewById(R.id.itemAdd);
            delete = itemView.findViewById(R.id.itemDelete);
            name = itemView.findViewById(R.id.itemName);
        }
    }
}
