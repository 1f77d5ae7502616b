/*
 * Gson-bound recommendation payload: user and shop dish arrays, recommended dish names, labels and
 * user reviews. Each field maps to the JSON key of the same name.
 */
package com.dianping.horaitv.model;

import com.google.gson.annotations.SerializedName;

public class RecomInfo {

    @SerializedName("userRecommandDishes")
    public Dish[] userRecommandDishes;
    @SerializedName("shopSpecialDishes")
    public Dish[] shopSpecialDishes;
    @SerializedName("shopRecommandDishes")
    public String[] shopRecommandDishes;
    @SerializedName("shopRecommandLables")
    public String[] shopRecommandLables;
    @SerializedName("userReviewList")
    public Review[] userReviewList;




}
