/*
 * BaseInfo message carrying a single call text; getContent and setContent read and write the
 * package-private callContent field.
 */
package com.dianping.horaitv.model;

public class CallNumInfo extends BaseInfo {
    String callContent;

    public String getContent() {
        return callContent;
    }

    public void setContent(String content) {
        this.callContent = content;
    }
}
