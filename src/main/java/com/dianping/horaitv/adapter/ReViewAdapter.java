/*
 * Shows review media in a RecyclerView as fixed 320×180 dp images loaded through Glide. The list
 * comes in through setReviewPics, and each bind sizes the image view and starts a load for image
 * entries (mediaType 0). Every other entry cancels any earlier load and clears the recycled image.
 */
package com.dianping.horaitv.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions;
import com.dianping.horaitv.GlideApp;
import com.dianping.horaitv.R;
import com.dianping.horaitv.model.ReviewPic;
import com.dianping.horaitv.utils.ScreenUtils;
import com.dianping.util.CollectionUtils;

import java.util.List;

public class ReViewAdapter extends RecyclerView.Adapter<ReViewAdapter.ReViewHolder> {

    /**
     * The list is held as given, and setReviewPics does not call any notify method itself.
     */
    private List<ReviewPic> reviewPics;

    public List<ReviewPic> getReviewPics() {
        return reviewPics;
    }

    public void setReviewPics(List<ReviewPic> reviewPics) {
        this.reviewPics = reviewPics;
    }


    @NonNull
    @Override
    public ReViewAdapter.ReViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_review_list,viewGroup,false);
        return new ReViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ReViewHolder reViewHolder, int position) {
        // An empty or null list binds nothing. getItemCount also reports 0 for null.
        if (CollectionUtils.isNonEmpty(reviewPics)) {
            // Converted on each bind from dp, so the size follows the device density.
            int w = (int) ScreenUtils.convertDpToPixel(320, reViewHolder.itemView.getContext());
            int h = ( int) ScreenUtils.convertDpToPixel(180, reViewHolder.itemView.getContext());

            ReviewPic rp = reviewPics.get(position);

            // The layout params are set to the same pixel size passed to override, so the decoded
            // image matches the view.
            reViewHolder.reviewPic.getLayoutParams().width = w;
            reViewHolder.reviewPic.getLayoutParams().height = h;

            // Only mediaType 0 is loaded. Other entries clear the recycled image.
            if (rp.mediaType == 0) {
                // A ".gif" suffix, matched case-sensitively, selects an animated load. url must be
                // non-null.
                if (rp.url.endsWith(".gif")) {
                    GlideApp.with(reViewHolder.itemView.getContext())
                            .asGif()
                            .load(rp.url)
                            .override(w ,h)
                            .centerCrop()
                            .placeholder(R.drawable.icon_img_normal)
                            .error(R.drawable.no_connection)
                            .into(reViewHolder.reviewPic);
                } else {
                    GlideApp.with(reViewHolder.itemView.getContext())
                            .asBitmap()
                            .load(rp.url)
                            .override(w ,h)
                            .centerCrop()
                            .transition(new BitmapTransitionOptions().crossFade(1000))
                            .placeholder(R.drawable.icon_img_normal)
                            .error(R.drawable.no_connection)
                            .into(reViewHolder.reviewPic);
                }
            } else {
                // Clearing cancels any pending Glide request on this recycled view, so an earlier
                // load cannot fill it later.
                GlideApp.with(reViewHolder.itemView.getContext()).clear(reViewHolder.reviewPic);
                reViewHolder.reviewPic.setImageDrawable(null);
            }
        }
    }

    @Override
    public int getItemCount() {
        return reviewPics == null ? 0 : reviewPics.size();
    }

    /**
     * Static, so it holds no reference to the adapter. ButterKnife.bind fills reviewPic through
     * the binding class.
     */
    static class ReViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.reviewPic)
        ImageView reviewPic;

        ReViewHolder(@NonNull View itemView) {
            super(itemView);
            ButterKnife.bind(this,itemView);
        }
    }


}
