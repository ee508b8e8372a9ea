/*
 * Adapts Universal Image Loader's LimitedAgeMemoryCache to UniversalImageCache, wrapping the given
 * cache so its entries are bounded by maxAge while it still stores the bitmaps.
 */
package com.navercorp.volleyextensions.cache.universalimageloader.memory.impl;

import android.graphics.Bitmap;

import com.navercorp.volleyextensions.cache.universalimageloader.memory.UniversalImageCache;
import com.nostra13.universalimageloader.cache.memory.MemoryCacheAware;
import com.nostra13.universalimageloader.cache.memory.impl.LimitedAgeMemoryCache;

public class UniversalLimitedAgeMemoryCache extends UniversalImageCache {
	public UniversalLimitedAgeMemoryCache(MemoryCacheAware<String, Bitmap> cache, long maxAge) {
		super(new LimitedAgeMemoryCache(cache, maxAge));
	}
}
