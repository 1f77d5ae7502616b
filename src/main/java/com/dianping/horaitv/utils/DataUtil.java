/*
 * Turns a TV configuration and a media list into the ordered DPLoopItem list the display cycles
 * through, and compares such lists to spot changes. buildLoops puts the recommendation items
 * first, in the order shop QR code, dishes, reviews, and then appends one item per media entry.
 * Each recommendation item carries the shop URL plus one of the suffix constants at the end, which
 * tags the item's kind.
 */
package com.dianping.horaitv.utils;

import android.text.TextUtils;

import com.dianping.codelog.NovaCodeLog;
import com.dianping.horaitv.model.DPLoopItem;
import com.dianping.horaitv.model.Dish;
import com.dianping.horaitv.model.MediaInfo;
import com.dianping.horaitv.model.RecomInfo;
import com.dianping.horaitv.model.Recommand;
import com.dianping.horaitv.model.Review;
import com.dianping.horaitv.model.TVConfig;
import com.dianping.util.CollectionUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DataUtil {
    /**
     * A null config yields an empty list. If building throws, the error is logged and the items
     * added before the failure are still returned.
     */
    public static List<DPLoopItem> buildLoops(TVConfig tvConfig, List<MediaInfo> mediaInfos){
      List<DPLoopItem> loops = new ArrayList<DPLoopItem>();
        if (tvConfig == null) {
            return loops;
        }
        try {
            Recommand recommand = tvConfig.getRecomInfo();
            if (recommand != null) {
                RecomInfo recomInfo = recommand.getRecomInfo();
                if (recomInfo != null) {
                    builDPLoopItems(recommand, recomInfo, loops);
                }
            }
            buildMediaInfoItems(mediaInfos, loops);
        }catch (Exception e){
            e.printStackTrace();
            NovaCodeLog.e(DataUtil.class, "datautil",e.getMessage());
        }

        return loops;
    }

    /**
     * Recommendation items are added only when isOpenDPContent is true. The QR code item needs
     * both non-empty labels and a non-empty shop URL; when labels exist but the URL is empty, the
     * item is skipped and an error is logged.
     */
    private static void builDPLoopItems(Recommand recommand, RecomInfo recomInfo, List<DPLoopItem> loops) {
        if(recommand.isOpenDPContent()) {
            if (recomInfo != null && recomInfo.shopRecommandLables != null && recomInfo.shopRecommandLables.length > 0) {
                if (!TextUtils.isEmpty(recommand.getShopUrl())) {
                    DPLoopItem loopItem = new DPLoopItem();
                    // 门店标签推荐
                    loopItem.type = DPLoopItem.TYPE_QRCODE;
                    loopItem.shopRecommandLables = recomInfo.shopRecommandLables;
                    // For a shop URL u the stored link is u + "?u_s=dc_1".
                    loopItem.shopUrl = recommand.getShopUrl() + SHOP_DETAIL;
                    loops.add(loopItem);
                } else {
                    NovaCodeLog.e(DataUtil.class,"shopUrl empty","已打开优质内容且有标签但无shopUrl");
                }
            } else {
                int size = loops.size();
                for (int i = 0; i < size - 1; i++) {
                    DPLoopItem loopItem = loops.get(i);
                    if (loopItem != null && loopItem.getType() == DPLoopItem.TYPE_QRCODE) {
                        loops.remove(loopItem);
                    }
                }

            }

            // A null dish array is treated as empty.
            if (recomInfo != null && recomInfo.shopSpecialDishes != null && recomInfo.shopSpecialDishes.length > 0) {
                for (Dish dish : recomInfo.shopSpecialDishes) {
                    if (dish != null) {
                        DPLoopItem loopItem = new DPLoopItem();
                        if (recomInfo.shopSpecialDishes.length > 0) {
                            loopItem.type = DPLoopItem.TYPE_DISH;
                            // 招牌菜
                            dish.type = 0;
                            loopItem.dish = dish;
                            loopItem.shopUrl = recommand.getShopUrl() + SPECIAL_DISH;
                        }
                        loops.add(loopItem);
                    }
                }
            } else if (recomInfo != null && recomInfo.userRecommandDishes != null && recomInfo.userRecommandDishes.length > 0) {
                for (Dish dish : recomInfo.userRecommandDishes) {
                    if (dish != null) {
                        DPLoopItem loopItem = new DPLoopItem();
                        if (recomInfo.userRecommandDishes.length > 0) {
                            loopItem.type = DPLoopItem.TYPE_DISH;
                            // 用户推荐
                            dish.type = 1;
                            loopItem.dish = dish;
                            loopItem.shopUrl = recommand.getShopUrl() + USER_RECOMMAND_DISH;
                        }
                        loops.add(loopItem);
                    }
                }
            }

            // Reviews are added after the dishes whichever dish branch ran; null reviews are
            // skipped.
            if (recomInfo != null && CollectionUtils.isNonEmpty(recomInfo.userReviewList)) {
                for (Review userReview : recomInfo.userReviewList) {
                    if (userReview != null) {
                        DPLoopItem loopItem = new DPLoopItem();
                        if (recomInfo.userReviewList.length > 0) {
                            loopItem.type = DPLoopItem.TYPE_REVIEW;
                            loopItem.userReview = userReview;
                            loopItem.shopUrl = recommand.getShopUrl() + REVIEW_LIST;
                        }
                        loops.add(loopItem);
                    }
                }
            }
        } else {
            int size = loops.size();
            for (int i = 0; i < size - 1; i++) {
                DPLoopItem loopItem = loops.get(i);
                if (loopItem != null && loopItem.getType() != DPLoopItem.TYPE_QRCODE) {
                   loops.remove(loopItem);
                }
            }
        }
    }

    /**
     * Appends in list order; a null list adds nothing and null entries are skipped.
     */
    public static void buildMediaInfoItems(List<MediaInfo> mediaInfos, List<DPLoopItem> loops) {
        if (mediaInfos != null) {
            for (MediaInfo mediaInfo : mediaInfos) {
                if (mediaInfo != null) {
                    DPLoopItem loopItem = new DPLoopItem();
                    loopItem.type = DPLoopItem.TYPE_MEDIAINFO;
                    loopItem.mediaInfo = mediaInfo;
                    loops.add(loopItem);
                }
            }
        }

    }
    /**
     * Uses Arrays.hashCode, so the result depends on the argument order and on each argument's own
     * hashCode.
     */
    public static int hash(Object... objects){
        return Arrays.hashCode(objects);
    }

    /**
     * Reports a change when either list is null, when the sizes differ, or when any pair at the
     * same index is not equal by DPLoopItem.equals, so a reordering also counts as a change.
     */
    public static boolean isDpLoopItemHasDiff(List<DPLoopItem> newDPLoopItems, List<DPLoopItem> loopItems) {
        if (newDPLoopItems == null || loopItems == null)
            return true;
        if (newDPLoopItems.size() != loopItems.size())
            return true;
        for (int i = 0, size = newDPLoopItems.size(); i < size; i++) {
            DPLoopItem newDpLoopItem = newDPLoopItems.get(i);
            DPLoopItem oldDPLoopItem = loopItems.get(i);
            if (!newDpLoopItem.equals(oldDPLoopItem)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Here a null list on either side reports no change; otherwise the sizes and then
     * index-by-index equality decide.
     */
    public static boolean isMediaInfoHasDiff(List<MediaInfo> newMediaInfo, List<MediaInfo> oldMediaInfo) {
        if (newMediaInfo == null || oldMediaInfo == null)
            return false;
        if (newMediaInfo.size() != oldMediaInfo.size())
            return true;
        for (int i = 0, size = newMediaInfo.size(); i < size; i++) {
            MediaInfo newMedia = newMediaInfo.get(i);
            MediaInfo oldMedia = oldMediaInfo.get(i);
            if (!newMedia.equals(oldMedia)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Appended to the shop URL so that each loop item's link shows its source: shop, signature
     * dish, user recommendation or review list.
     */
    public static final String  SHOP_DETAIL = "?u_s=dc_1";//门店
    public static final String  SPECIAL_DISH = "?u_s=dc_2";//招牌菜
    public static final String  USER_RECOMMAND_DISH = "?u_s=dc_3";//用户推荐
    public static final String  REVIEW_LIST = "?u_s=dc_4";//评论列表
}
