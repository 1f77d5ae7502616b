package com.meituan.epassport.plugins.callbacks;

/**
 * Lets the host take part in sign-up.
 */
public class EpassportSignUpHook {
}
