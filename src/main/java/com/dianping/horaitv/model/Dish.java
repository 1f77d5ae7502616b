/*
 * Dish record read from JSON through Gson key names, with getters and setters. Equality covers id,
 * shop id, price, recommend count, name, label and picture URL. The type field is left out of both
 * equals and hashCode, so dishes that differ only in type are equal.
 */
package com.dianping.horaitv.model;

import android.text.TextUtils;

import com.dianping.horaitv.datasource.LoopItemDataSource;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Dish implements Serializable {

    /**
     * Each JSON key is pinned by the annotation, so renaming a Java field keeps the key as long as
     * the annotation stays.
     */
    @SerializedName("dishId")
    public int dishId;
    @SerializedName("dpShopId")
    public int dpShopId;
    @SerializedName("dishName")
    public String dishName;
    @SerializedName("showLabel")
    public String showLabel;
    @SerializedName("picUrl")
    public String picUrl;
    @SerializedName("price")
    public double price;
    @SerializedName("recommendCount")
    public int recommendCount;
    /**
     * This field has no SerializedName. It is set through setType and ignored by equals and
     * hashCode.
     */
    public int type;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public boolean equals(Object o) {

        if (this == o) return true;
        if (!(o instanceof Dish)) return false;
        final Dish other = (Dish) o;

        // Double.compare makes NaN equal NaN and 0.0 differ from -0.0, unlike ==. For example,
        // 12.5 against 12.5 gives 0 and the check passes. Strings use TextUtils.equals, so two
        // nulls count as equal.
        if ( this.getDishId() != other.getDishId()
                || this.getDpShopId() != other.getDpShopId()
                || Double.compare(other.getPrice(), this.getPrice()) != 0
                || this.getRecommendCount() != other.getRecommendCount()

                || !TextUtils.equals(this.getDishName(), other.getDishName())
                || !TextUtils.equals(this.getShowLabel(), other.getShowLabel())
                || !TextUtils.equals(this.getPicUrl(), other.getPicUrl())

                ) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Hashes the same seven fields that equals compares, with the primitives boxed, so equal
        // dishes give equal hashes.
        return LoopItemDataSource.hash(this.getDishId(), this.getDpShopId(), this.getDishName(),  this.getShowLabel(),  this.getPicUrl(), this.getPrice(), this.getRecommendCount());
    }

    public int getDishId() {
        return dishId;
    }

    public void setDishId(int dishId) {
        this.dishId = dishId;
    }

    public int getDpShopId() {
        return dpShopId;
    }

    public void setDpShopId(int dpShopId) {
        this.dpShopId = dpShopId;
    }

    public String getDishName() {
        return dishName;
    }

    public void setDishName(String dishName) {
        this.dishName = dishName;
    }

    public String getShowLabel() {
        return showLabel;
    }

    public void setShowLabel(String showLabel) {
        this.showLabel = showLabel;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public int getRecommendCount() {
        return recommendCount;
    }

    public void setRecommendCount(int recommendCount) {
        this.recommendCount = recommendCount;
    }
}
