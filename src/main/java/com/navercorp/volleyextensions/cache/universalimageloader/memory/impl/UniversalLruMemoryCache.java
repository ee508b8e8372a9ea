/*
 * Adapts Universal Image Loader's LruMemoryCache to the UniversalImageCache type, with a new
 * backing cache sized by maxSize.
 */
package com.navercorp.volleyextensions.cache.universalimageloader.memory.impl;

import com.navercorp.volleyextensions.cache.universalimageloader.memory.UniversalImageCache;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;

public class UniversalLruMemoryCache extends UniversalImageCache {
	public UniversalLruMemoryCache(int maxSize) {
		super(new LruMemoryCache(maxSize));
	}
}
