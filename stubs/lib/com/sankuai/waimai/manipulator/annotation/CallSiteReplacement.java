// Stand-in for the manipulator bytecode-weaving library's annotation: marks a static method that
// the build plugin puts in place of calls to targetClass's method of the same name. No weaving
// plugin runs in this build, so the marked methods are only called directly.
package com.sankuai.waimai.manipulator.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target(ElementType.METHOD)
public @interface CallSiteReplacement {
    String targetClass();

    String methodName() default "";
}
