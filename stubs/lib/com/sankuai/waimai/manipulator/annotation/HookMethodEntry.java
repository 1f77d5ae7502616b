// Stand-in for the manipulator bytecode-weaving library's annotation: marks a static method the
// build plugin calls on entry of className.methodName. No weaving plugin runs in this build.
package com.sankuai.waimai.manipulator.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target(ElementType.METHOD)
public @interface HookMethodEntry {
    String className();

    String methodName();

    String methodDesc();
}
