package com.dianping.horaitv;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

/**
 * Glide 注解处理器模块，用于生成 GlideApp
 */
@GlideModule
public final class MyAppGlideModule extends AppGlideModule {
}
