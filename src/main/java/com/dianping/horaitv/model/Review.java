/*
 * User review read from JSON: title, body, time, nickname, bigFace, level and an array of
 * ReviewPic items. equals compares every field, with pictures checked element by element through
 * ReviewPic.equals. hashCode combines the same fields, so equal reviews hash alike.
 */
package com.dianping.horaitv.model;

import android.text.TextUtils;

import com.dianping.horaitv.datasource.LoopItemDataSource;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Arrays;

public class Review implements Serializable {

    @SerializedName("reviewId")
    public int reviewId;
    @SerializedName("reviewTitle")
    public String reviewTitle;
    @SerializedName("reviewBody")
    public String reviewBody;
    @SerializedName("addTime")
    public String addTime;
    @SerializedName("userNickName")
    public String userNickName;
    @SerializedName("bigFace")
    public String bigFace;
    @SerializedName("userLevel")
    public int userLevel;
    @SerializedName("reviewPicList")
    public ReviewPic[] reviewPicList;

    @Override
    public boolean equals(Object o) {

        if (this == o) return true;
        if (!(o instanceof Review)) return false;
        final Review other = (Review) o;

        // Arrays.equals is true for two null arrays, or for arrays of the same length with
        // pairwise equal elements. So a null picture list differs from an empty array.
        if (this.reviewId != other.reviewId
                || this.userLevel != other.userLevel
                || !TextUtils.equals(this.reviewTitle, other.reviewTitle)
                || !TextUtils.equals(this.reviewBody, other.reviewBody)
                || !Arrays.equals(this.reviewPicList, other.reviewPicList)
                || !TextUtils.equals(this.addTime, other.addTime)
                || !TextUtils.equals(this.userNickName, other.userNickName)
                || !TextUtils.equals(this.bigFace, other.bigFace)

                ) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        int result = LoopItemDataSource.hash(this.reviewId, this.reviewTitle, this.reviewBody, this.addTime, this.userNickName, this.bigFace, this.userLevel);
        // Arrays.hashCode hashes the array contents, matching the element-wise check in equals,
        // and a null array contributes 0.
        result = 31 * result + Arrays.hashCode(this.reviewPicList);
        return result;
    }
}
