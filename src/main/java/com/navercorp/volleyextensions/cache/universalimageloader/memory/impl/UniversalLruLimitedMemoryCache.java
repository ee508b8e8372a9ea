/*
 * Adapts Universal Image Loader's LRULimitedMemoryCache to the UniversalImageCache type, building
 * a new backing cache from the given maxSize.
 */
package com.navercorp.volleyextensions.cache.universalimageloader.memory.impl;

import com.navercorp.volleyextensions.cache.universalimageloader.memory.UniversalImageCache;
import com.nostra13.universalimageloader.cache.memory.impl.LRULimitedMemoryCache;

public class UniversalLruLimitedMemoryCache extends UniversalImageCache {
	public UniversalLruLimitedMemoryCache(int maxSize) {
		super(new LRULimitedMemoryCache(maxSize));
	}
}
