/*
 * Holds one constant string that UpdateCallBack passes to the update library's update call.
 */
package com.dianping.horaitv.view.updater;

public class Const {
    public static final String MD5 =  "638c81261479c2104ede3f2518e91725";


}
