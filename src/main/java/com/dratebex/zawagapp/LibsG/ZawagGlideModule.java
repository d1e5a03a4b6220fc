package com.dratebex.zawagapp.LibsG;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

/**
 * The app's Glide module. Glide's annotation processor generates
 * com.dratebex.zawagapp.LibsG.GlideApp from it, the entry point the screens load images with.
 */
@GlideModule
public final class ZawagGlideModule extends AppGlideModule {
}
