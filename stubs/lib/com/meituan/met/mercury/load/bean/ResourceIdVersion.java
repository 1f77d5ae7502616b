// Stand-in for the resource loader's bean com.meituan.met.mercury.load.bean.ResourceIdVersion:
// a resource's name (id) and version.
package com.meituan.met.mercury.load.bean;

public class ResourceIdVersion {
    public String id;
    public String version;
}
