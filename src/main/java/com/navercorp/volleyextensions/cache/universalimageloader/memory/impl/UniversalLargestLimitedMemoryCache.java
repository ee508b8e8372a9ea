/*
 * Adapts Universal Image Loader's LargestLimitedMemoryCache to the UniversalImageCache type,
 * building a new backing cache from the given size limit.
 */
package com.navercorp.volleyextensions.cache.universalimageloader.memory.impl;

import com.navercorp.volleyextensions.cache.universalimageloader.memory.UniversalImageCache;
import com.nostra13.universalimageloader.cache.memory.impl.LargestLimitedMemoryCache;

public class UniversalLargestLimitedMemoryCache extends UniversalImageCache {
	public UniversalLargestLimitedMemoryCache(int sizeLimit) {
		super(new LargestLimitedMemoryCache(sizeLimit));
	}
}
