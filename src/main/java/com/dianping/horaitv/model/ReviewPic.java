/*
 * Picture or video attached to a review, parsed from JSON. equals compares all five fields, and
 * hashCode hashes the same five through the local hash helper.
 */
package com.dianping.horaitv.model;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Arrays;

public class ReviewPic implements Serializable {

    @SerializedName("reviewId")
    public int reviewId;
    @SerializedName("picId")
    public int picId;
    @SerializedName("url")
    public String url;
    @SerializedName("videoUrl")
    public String videoUrl;
    @SerializedName("mediaType")
    public int mediaType;


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ReviewPic)) return false;
        final ReviewPic other = (ReviewPic) o;

        if (this.reviewId != other.reviewId
                || this.picId != other.picId
                || this.mediaType != other.mediaType
                || !TextUtils.equals(this.url, other.url)
                || !TextUtils.equals(this.videoUrl, other.videoUrl)
                ) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        return hash(this.reviewId, this.picId, this.url, this.videoUrl, this.mediaType);
    }

    /**
     * The varargs arrive boxed in an Object array. Arrays.hashCode starts at 1, then for each
     * value multiplies by 31 and adds that value's hashCode, using 0 for null.
     */
    public static int hash(Object... values) {
        return Arrays.hashCode(values);
    }
}
