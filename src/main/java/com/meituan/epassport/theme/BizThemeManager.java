package com.meituan.epassport.theme;

/**
 * The theme in force; EPassportSDK.install replaces the default.
 */
public class BizThemeManager {
    public static EPassportTheme THEME = new EPassportTheme();
}
