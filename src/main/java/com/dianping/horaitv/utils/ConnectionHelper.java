/*
 * Remembers one process-wide unionid; while none is set, isValidUnionid accepts any id, and once
 * one is set it accepts only an equal id.
 */
package com.dianping.horaitv.utils;

import android.text.TextUtils;

public class ConnectionHelper {
    private static String unionid = "";
    public static void setUnionid(String id){

        unionid = id;
    }
    public static boolean isUnionidExist(){
        return !TextUtils.isEmpty(unionid);
    }
    public static boolean isValidUnionid(String id){
        if(TextUtils.isEmpty(unionid) || unionid.equals(id)){
            return true;
        }
        return false;
    }
}
