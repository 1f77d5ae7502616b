// Stand-in for the Logan library's upload environment (com.dianping.networklog): who the uploaded
// log belongs to.
package com.dianping.networklog;

public class LoganEnvironment {
    private String unionid;
    private String userid;

    public void setUnionid(String unionid) {
        this.unionid = unionid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    String getUnionid() {
        return unionid;
    }

    String getUserid() {
        return userid;
    }
}
