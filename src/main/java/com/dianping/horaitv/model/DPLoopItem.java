/*
 * Carousel entry that holds a dish, a user review, recommendation labels, a shop URL or media
 * info, with type saying which one. equals checks type, dish, labels, review and media info with
 * null-safe comparisons, and shopUrl plays no part. hashCode mixes those same fields, so equal
 * items hash alike.
 */
package com.dianping.horaitv.model;

import com.dianping.horaitv.datasource.LoopItemDataSource;

import java.io.Serializable;
import java.util.Arrays;

/**
 * 轮播实体类分为： "菜品" "评论" "广告媒资" "二维码"
 */
public class DPLoopItem implements Serializable {

    public static final int TYPE_DISH = 0;
    public static final int TYPE_REVIEW = 1;
    public static final int TYPE_QRCODE = 2;
    public static final int TYPE_MEDIAINFO = 3;



    /**
     * A new item is a dish entry until setType changes it.
     */
    public int type = TYPE_DISH;
    public Dish dish;
    public Review userReview;
    //推荐标签
    public String[] shopRecommandLables;

    //二维码
    public String shopUrl;


    public MediaInfo mediaInfo;

    public Review getUserReview() {
        return userReview;
    }

    public MediaInfo getMediaInfo() {
        return mediaInfo;
    }

    public void setMediaInfo(MediaInfo mediaInfo) {
        this.mediaInfo = mediaInfo;
    }

    public void setUserReview(Review userReview) {
        this.userReview = userReview;
    }


    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public Dish getDish() {
        return dish;
    }

    public void setDish(Dish dish) {
        this.dish = dish;
    }

    @Override
    public boolean equals(Object o) {

        if (this == o) return true;
        if (!(o instanceof DPLoopItem)) return false;

        DPLoopItem item = (DPLoopItem) o;

        if (getType() != item.getType()
                || !equals(getDish(), item.getDish())
                || !Arrays.equals(shopRecommandLables, item.shopRecommandLables)
                || !equals(getUserReview(), item.getUserReview())
                || !equals(getMediaInfo(), item.getMediaInfo())
                ) {
            return false;
        }
        return true;
    }

    /**
     * This null-safe helper is true when both arguments are the same reference or both are null;
     * otherwise it uses the first object's equals.
     */
    public static boolean equals(Object object, Object other) {
        return object == other || (object != null && object.equals(other));
    }

    @Override
    public int hashCode() {
        int result = LoopItemDataSource.hash(getType(), getDish(), getUserReview(), getMediaInfo());
        // The label array is folded in separately with Arrays.hashCode, which hashes its contents
        // and so matches the Arrays.equals check in equals.
        result = 31 * result + Arrays.hashCode(shopRecommandLables);
        return result;
    }
}
