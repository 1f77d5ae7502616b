package com.dianping.logreportswitcher;

import java.util.Arrays;
import java.util.List;

class Constant {
    /** The switches a caller may ask for. */
    static final List<String> TYPE_LIST = Arrays.asList("base", "metric", "mobileapi", "crash", "jni", "anr");
}
