package com.meituan.epassport.modules.login.model;

/**
 * The account service's answer to a logout.
 */
public class LogoutResult {
}
