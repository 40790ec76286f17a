/*
 * Declares the application's Glide module through the GlideModule annotation, adding no
 * configuration.
 */
package ua.net.mivomex.contact.photo;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

@GlideModule
public final class MyAppGlideModule extends AppGlideModule { }
