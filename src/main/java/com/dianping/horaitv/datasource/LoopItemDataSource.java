/*
 * Turns a TV configuration and a media list into the ordered list of carousel items.
 * Recommendation content comes first: an optional QR-code card, then dish cards, then review
 * cards. Media cards follow. Each recommendation card's link is the shop URL plus a query suffix
 * that marks its kind. Two helpers compare item lists position by position to detect changes, and
 * a third combines values into one hash.
 */
package com.dianping.horaitv.datasource;

import android.text.TextUtils;

import com.dianping.horaitv.model.DPLoopItem;
import com.dianping.horaitv.model.Dish;
import com.dianping.horaitv.model.MediaInfo;
import com.dianping.horaitv.model.RecomInfo;
import com.dianping.horaitv.model.Recommand;
import com.dianping.horaitv.model.Review;
import com.dianping.horaitv.model.TVConfig;
import com.dianping.horaitv.utils.TVNovaLogUtil;
import com.dianping.util.CollectionUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LoopItemDataSource {
    /**
     * Query suffixes appended to the shop URL, one per card kind, so links from the shop card,
     * special dishes, user-recommended dishes and reviews differ.
     */
    public static final String SHOP_DETAIL = "?u_s=dc_1";
    public static final String SPECIAL_DISH = "?u_s=dc_2";
    public static final String USER_RECOMMAND_DISH = "?u_s=dc_3";
    public static final String REVIEW_LIST = "?u_s=dc_4";

    /**
     * Always returns a non-null list, which is empty for a null config. If anything throws, the
     * cards added before the failure are still returned, and the error is logged.
     */
    public static List<DPLoopItem> buildLoops(TVConfig tVConfig, List<MediaInfo> mediaInfoList) {
        List<DPLoopItem> dpLoopItems = new ArrayList<>();
        if (tVConfig == null) {
            return dpLoopItems;
        }
        try {
            Recommand recommand = tVConfig.getRecomInfo();
            // Recommendation cards are built only when both the wrapper and its inner
            // recommendation info exist; media cards are appended either way.
            if (recommand != null && recommand.getRecomInfo() != null) builDPLoopItems(recommand, recommand.getRecomInfo(), dpLoopItems);
            buildMediaInfoItems(mediaInfoList, dpLoopItems);
        } catch (Exception e) {
            e.printStackTrace();
            TVNovaLogUtil.e(LoopItemDataSource.class, "datautil", e.getMessage());
        }

        return dpLoopItems;
    }

    /**
     * Appends cards to the shared list in a fixed order: the QR card, then one dish group, then
     * reviews. When the open-content flag is off, no cards are added here.
     */
    private static void builDPLoopItems(Recommand recommand, RecomInfo dpShop, List<DPLoopItem> dpLoopItems) {
        if (recommand.isOpenDPContent()) {
            if (dpShop != null && dpShop.shopRecommandLables != null && dpShop.shopRecommandLables.length > 0) {
                // The QR card needs at least one label and a non-empty shop URL. Labels without a
                // URL only produce an error log.
                if (recommand.getShopUrl() != null && !TextUtils.isEmpty(recommand.getShopUrl())) {
                    DPLoopItem loopItem = new DPLoopItem();
                    loopItem.type = DPLoopItem.TYPE_QRCODE;
                    loopItem.shopRecommandLables = dpShop.shopRecommandLables;
                    loopItem.shopUrl = recommand.getShopUrl() + SHOP_DETAIL;
                    dpLoopItems.add(loopItem);
                } else {
                    TVNovaLogUtil.e(LoopItemDataSource.class, "shopUrl empty", "已打开优质内容且有标签但无shopUrl");
                }
            } else {
                //移除标签
                for (int i = 0, size = dpLoopItems.size(); i < size - 1; i++) {
                    DPLoopItem dpLoopItem = dpLoopItems.get(i);
                    if (dpLoopItem != null && dpLoopItem.getType() == DPLoopItem.TYPE_QRCODE) {
                        dpLoopItems.remove(dpLoopItem);
                    }
                }
            }
            // Only one dish group is used, and special dishes win. For example, with 2 special and
            // 3 user-recommended dishes, only the 2 special dishes become cards. Null dishes are
            // skipped.
            if (dpShop != null && dpShop.shopSpecialDishes != null && dpShop.shopSpecialDishes.length > 0) {
                for (Dish dish : dpShop.shopSpecialDishes) {
                    if (dish != null) {
                        DPLoopItem dpLoopItem = new DPLoopItem();
                        if (dpShop.shopSpecialDishes.length > 0) {
                            dpLoopItem.type = DPLoopItem.TYPE_DISH;
                            // The group marker is written onto the Dish object from the config
                            // itself: 0 for special dishes, 1 for user-recommended ones.
                            dish.type = 0;
                            dpLoopItem.dish = dish;
                            dpLoopItem.shopUrl = recommand.getShopUrl() + SPECIAL_DISH;
                        }
                        dpLoopItems.add(dpLoopItem);
                    }
                }
            } else if (dpShop != null && dpShop.userRecommandDishes != null && dpShop.userRecommandDishes.length > 0) {
                for (Dish dish : dpShop.userRecommandDishes) {
                    if (dish != null) {
                        DPLoopItem dpLoopItem = new DPLoopItem();
                        if (dpShop.userRecommandDishes.length > 0) {
                            dpLoopItem.type = DPLoopItem.TYPE_DISH;
                            dish.type = 1;
                            dpLoopItem.dish = dish;
                            dpLoopItem.shopUrl = recommand.getShopUrl() + USER_RECOMMAND_DISH;
                        }
                        dpLoopItems.add(dpLoopItem);
                    }
                }
            }
            // Review cards are added after whichever dish group was used, one per non-null review.
            if (dpShop != null && CollectionUtils.isNonEmpty(dpShop.userReviewList)) {
                Review[] userReviews = dpShop.userReviewList;
                for (Review review : userReviews) {
                    if (review != null) {
                        DPLoopItem dpLoopItem = new DPLoopItem();
                        if (dpShop.userReviewList.length > 0) {
                            dpLoopItem.type = DPLoopItem.TYPE_REVIEW;
                            dpLoopItem.userReview = review;
                            dpLoopItem.shopUrl = recommand.getShopUrl() + REVIEW_LIST;
                        }
                        dpLoopItems.add(dpLoopItem);
                    }
                }
            }
        } else {
            for (int i = 0, size = dpLoopItems.size(); i < size - 1; i++) {
                DPLoopItem dpLoopItem = dpLoopItems.get(i);
                if (dpLoopItem != null && dpLoopItem.getType() != DPLoopItem.TYPE_QRCODE) {
                    dpLoopItems.remove(dpLoopItem);
                }
            }
        }
    }

    public static void buildMediaInfoItems(List<MediaInfo> mediaInfoList, List<DPLoopItem> dpLoopItems) {
        if (mediaInfoList == null) return;
        for (MediaInfo media : mediaInfoList) {
            if (media != null) {
                DPLoopItem dpLoopItem = new DPLoopItem();
                dpLoopItem.type = DPLoopItem.TYPE_MEDIAINFO;
                dpLoopItem.mediaInfo = media;
                dpLoopItems.add(dpLoopItem);
            }
        }
    }

    /**
     * Combines the arguments with Arrays.hashCode, so the order of the values matters: hash(a, b)
     * and hash(b, a) usually differ.
     */
    public static int hash(Object... values) {
        return Arrays.hashCode(values);
    }

    /**
     * A null on either side counts as a change. Otherwise the lists differ if their sizes differ
     * or any pair at the same index is not equal. For example, [A, B] against [B, A] returns true.
     */
    public static boolean isDpLoopItemHasDiff(List<DPLoopItem> dpLoopItems, List<DPLoopItem> cloudDpLoopItems) {
        if (dpLoopItems == null) {
            return true;
        }
        if (cloudDpLoopItems == null) {
            return true;
        }
        if (dpLoopItems.size() == cloudDpLoopItems.size()) {
            for (int i = 0, size = dpLoopItems.size(); i < size; i++) {
                if (!dpLoopItems.get(i).equals(cloudDpLoopItems.get(i))) {
                    return true;
                }
            }
            return false;
        } else {
            return true;
        }
    }

    /**
     * Unlike the card comparison, a null on either side here means no change. Non-null lists are
     * compared by size, then element by element in order.
     */
    public static boolean isMediaInfoHasDiff(List<MediaInfo> mediaInfos, List<MediaInfo> cloudMediaInfos) {
        if (mediaInfos == null) {
            return false;
        }
        if (cloudMediaInfos == null) {
            return false;
        }
        if (mediaInfos.size() == cloudMediaInfos.size()) {
            for (int i = 0, size = mediaInfos.size(); i < size; i++) {
                if (!mediaInfos.get(i).equals(cloudMediaInfos.get(i))) {
                    return true;
                }
            }
            return false;
        } else {
            return true;
        }
    }
}
